/*
 * Wraps a socket.io client Socket behind the shared callback contract, building it from a
 * SocketClientConfiguration and sending every failure to a single error listener. Calls have to
 * come in a set order: initInstanceConfiguration, then registerErrorListener, then
 * buildSocketInstance, and only after that the hook and default-callback registrations, which
 * attach to the built socket. SocketManagerEntity payloads are turned into JSON text by the
 * payload converter, and onSendParsedEvent parses the acknowledgement text back into tokens.
 */
package com.belnemex.websocketmanager.manager

import com.belnemex.websocketmanager.configuration.SocketClientConfiguration
import com.belnemex.websocketmanager.configuration.SocketHooksCallback
import com.belnemex.websocketmanager.errors.SocketManagerException
import com.belnemex.websocketmanager.errors.childs.SocketManagerInvalidUrlException
import com.belnemex.websocketmanager.errors.childs.SocketUnknownException
import com.belnemex.websocketmanager.models.SocketManagerEntity
import com.belnemex.websocketmanager.models.SocketToken
import com.belnemex.websocketmanager.parser.SocketTokensManager
import com.belnemex.websocketmanager.payload.SocketPayloadConverterManager

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException
import java.util.ArrayList

/**
 * The socket.io instance that SocketClientManager drives. The socket exists once
 * buildSocketInstance has run; before that every call on it does nothing.
 */
class SocketClientInstance : BaseSocketInstance<Socket>() {
    private var socket: Socket? = null
    /**
     * If buildSocketInstance runs before initInstanceConfiguration, the first read of this
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var configuration: SocketClientConfiguration
    /**
     * Holds one listener; calling registerErrorListener again replaces it. While this is null, a
     * bad URL is thrown from buildSocketInstance and other reported errors are dropped.
     */
    private var errorListenerCallback: ((SocketManagerException) -> Unit)? = null
    /**
     * Both helpers are created with the instance and reused for every send.
     */
    private val payloadConverter = SocketPayloadConverterManager()
    private val tokensManager = SocketTokensManager()

    override fun initInstanceConfiguration(configuration: SocketClientConfiguration): BaseSocketInstance<Socket> {
        this.configuration = configuration
        return this
    }

    @Throws(SocketManagerInvalidUrlException::class)
    override fun buildSocketInstance() {
        // Copies each configuration field onto the matching socket.io option; transports are
        // passed as an array of their names.
        val options = IO.Options().apply {
            forceNew = configuration.isForceNewSession
            port = configuration.port
            reconnection = configuration.isForceReconnectionEnabled
            reconnectionAttempts = configuration.numberOfReconnectionRetries
            reconnectionDelay = configuration.reconnectionDelay
            timeout = configuration.connectionTimeout
            upgrade = configuration.isUpgrade
            transports = configuration.supportedTransports.map { it.transportName }.toTypedArray()
            rememberUpgrade = configuration.isRememberUpgradeEnabled
            secure = configuration.isConnectionSecured
        }
        // The listener is checked only now, so it must be registered before this call for a bad
        // URL to be reported rather than thrown. When it is reported, socket stays null and every
        // later call does nothing.
        try {
            socket = IO.socket(configuration.serverUrl, options)
        } catch (e: URISyntaxException) {
            when (errorListenerCallback != null) {
                true -> errorListenerCallback?.invoke(SocketManagerInvalidUrlException())
                else -> throw SocketManagerInvalidUrlException()
            }
        }
    }

    override fun registerErrorListener(errorListener: (SocketManagerException) -> Unit): BaseSocketInstance<Socket> {
        errorListenerCallback = errorListener
        return this
    }

    override fun registerSocketConnectionHooks(listener: SocketHooksCallback): BaseSocketInstance<Socket> {
        // Each on returns the socket, so the hooks chain; with no socket, the whole chain is
        // skipped.
        socket?.on(Socket.EVENT_CONNECT) { listener.onSocketConnected() }
            ?.on(Socket.EVENT_DISCONNECT) { listener.onSocketDisconnected() }
            ?.on(Socket.EVENT_CONNECT_ERROR) { listener.onSocketConnectionError() }
        return this
    }

    override fun registerDefaultSocketInstanceCallbacks(): BaseSocketInstance<Socket> {
        // This adds a listener next to any connect-error hook. The message is the first argument's
        // text, or "null" when the event carries none.
        socket?.on(Socket.EVENT_CONNECT_ERROR) { args ->
            errorListenerCallback?.invoke(SocketUnknownException("${args.firstOrNull()}"))
        }
        return this
    }

    override fun connectSocketInstance() {
        socket?.connect()
    }

    override fun disconnectSocketInstance() {
        socket?.disconnect()
    }

    override fun isInstanceConnected(): Boolean = socket?.connected() ?: false

    /**
     * Every call adds one more listener for the topic. The callback gets only the first argument,
     * or null when there is none.
     */
    override fun onSubscribeTopic(topicName: String, result: (Any?) -> Unit) {
        socket?.on(topicName) { args -> result(args.firstOrNull()) }
    }

    override fun onSendEvent(eventName: String, payload: Any, result: (Any?) -> Unit) {
        // The payload is wrapped in a one-element array so that it goes out as a single argument.
        // The acknowledgement passes on its first argument, or null.
        socket?.emit(eventName, arrayOf(payload), Ack { args -> result(args.firstOrNull()) })
    }

    /**
     * An entity argument picks this more specific overload. It converts the entity to a JSON
     * String, and that String then resolves to the Any overload.
     */
    override fun onSendEvent(eventName: String, payload: SocketManagerEntity, result: (Any?) -> Unit) {
        onSendEvent(eventName, payloadConverter.getJson(payload), result)
    }

    override fun onSendParsedEvent(eventName: String, payload: SocketManagerEntity, result: (ArrayList<SocketToken>) -> Unit) {
        // The acknowledgement is turned into a string and tokenized. A SocketManagerException from
        // parsing goes to the listener instead of escaping the socket callback.
        onSendEvent(eventName, payloadConverter.getJson(payload)) { response ->
            try {
                result(tokensManager.getTokens(response.toString()))
            } catch (e: SocketManagerException) {
                errorListenerCallback?.invoke(e)
            }
        }
    }
}
