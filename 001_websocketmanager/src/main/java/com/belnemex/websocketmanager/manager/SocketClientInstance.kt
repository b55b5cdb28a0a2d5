/*
 * Wraps a socket.io client around a stored configuration. initInstanceConfiguration must run
 * first, then buildSocketInstance turns that configuration into IO.Options and creates the socket.
 * Hook, topic and emit calls are meant to follow the build. Errors go to the registered error
 * listener when one is set. JSON sends are turned into strings by SocketJsonAdapter, and parsed
 * replies are split into SocketToken lists by SocketTokensManager.
 */
package com.belnemex.websocketmanager.manager

import com.belnemex.websocketmanager.configuration.SocketClientConfiguration
import com.belnemex.websocketmanager.configuration.SocketHooksCallback
import com.belnemex.websocketmanager.errors.SocketManagerException
import com.belnemex.websocketmanager.errors.childs.SocketManagerInvalidUrlException
import com.belnemex.websocketmanager.errors.childs.SocketUnknownException
import com.belnemex.websocketmanager.models.SocketToken
import com.belnemex.websocketmanager.parser.SocketTokensManager
import com.belnemex.websocketmanager.payload.SocketJsonAdapter

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException

/**
 * The socket.io instance that SocketClientManager drives. The socket exists once
 * buildSocketInstance has run; before that every call on it does nothing.
 */
class SocketClientInstance : BaseSocketInstance<Socket>() {
    private var socket: Socket? = null
    /**
     * Reading this before initInstanceConfiguration throws UninitializedPropertyAccessException,
     * so buildSocketInstance depends on that call.
     */
    private lateinit var configuration: SocketClientConfiguration
    /**
     * Stays null until registerErrorListener runs. It must be set before buildSocketInstance if
     * URL errors are to be reported instead of thrown.
     */
    private var errorListenerCallback: ((SocketManagerException) -> Unit)? = null
    private val jsonAdapter: SocketJsonAdapter by lazy { SocketJsonAdapter() }
    private val tokensManager: SocketTokensManager by lazy { SocketTokensManager() }

    override fun initInstanceConfiguration(configuration: SocketClientConfiguration): BaseSocketInstance<Socket> {
        this.configuration = configuration
        return this
    }

    @Throws(SocketManagerInvalidUrlException::class)
    override fun buildSocketInstance() {
        // Copies each option from the configuration as it is. Transports become an array of their
        // transportName values.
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
        try {
            this.socket = IO.socket(configuration.serverUrl, options)
        } catch (e: URISyntaxException) {
            // With a listener set, the invalid URL is only reported: socket stays null and the
            // method returns normally. Without a listener the exception is thrown to the caller.
            if (this.errorListenerCallback != null) {
                this.errorListenerCallback?.invoke(SocketManagerInvalidUrlException())
            } else
                throw SocketManagerInvalidUrlException()
        }
    }

    override fun registerErrorListener(errorListener: (SocketManagerException) -> Unit): BaseSocketInstance<Socket> {
        this.errorListenerCallback = errorListener
        return this
    }

    override fun registerSocketConnectionHooks(listener: SocketHooksCallback): BaseSocketInstance<Socket> {
        // Adds one listener per event. If the socket has not been built, the safe calls skip all
        // three.
        this.socket?.on(Socket.EVENT_CONNECT) { listener.onSocketConnected() }
            ?.on(Socket.EVENT_DISCONNECT) { listener.onSocketDisconnected() }
            ?.on(Socket.EVENT_CONNECT_ERROR) { listener.onSocketConnectionError() }
        return this
    }

    override fun registerDefaultSocketInstanceCallbacks(): BaseSocketInstance<Socket> {
        // The message is the first event argument as text, or "null" when the event has no
        // arguments.
        this.socket?.on(Socket.EVENT_CONNECT_ERROR) { args ->
            this.errorListenerCallback?.invoke(SocketUnknownException("${args.firstOrNull()}"))
        }
        return this
    }

    override fun connectSocketInstance() {
        this.socket?.connect()
    }

    override fun disconnectSocketInstance() {
        this.socket?.disconnect()
    }

    override fun isInstanceConnected(): Boolean {
        // Returns false when no socket has been built.
        return this.socket?.connected() ?: false
    }

    override fun onSubscribeTopic(topicName: String, result: (response: Any) -> Unit) {
        // Only the first argument of each event reaches result.
        this.socket?.on(topicName) { args -> result(args[0]) }
    }

    override fun onSendEvent(eventName: String, payload: Any, result: (response: Any) -> Unit) {
        // The payload goes out as a single argument. The server's acknowledgement delivers its
        // first argument to result.
        this.socket?.emit(eventName, arrayOf(payload), Ack { args -> result(args[0]) })
    }

    override fun onSendJsonEvent(eventName: String, payload: Map<String, Any>) {
        // Sent without an acknowledgement, so no reply is delivered.
        this.socket?.emit(eventName, this.jsonAdapter.getJson(payload))
    }

    override fun onSendJsonEvent(eventName: String, payload: Map<String, Any>, result: (response: Any) -> Unit) {
        // The JSON string goes out as the single payload of an acknowledged emit.
        onSendEvent(eventName, this.jsonAdapter.getJson(payload), result)
    }

    override fun onSendParsedEvent(eventName: String, payload: Map<String, Any>, result: (response: ArrayList<SocketToken>) -> Unit) {
        // The reply is turned into a string and parsed into tokens. If parsing throws
        // SocketManagerException, result is never called and the error goes to the listener, or is
        // dropped if none is set.
        onSendEvent(eventName, this.jsonAdapter.getJson(payload)) { response ->
            try {
                result(this.tokensManager.getTokens(response.toString()))
            } catch (e: SocketManagerException) {
                this.errorListenerCallback?.invoke(e)
            }
        }
    }
}
