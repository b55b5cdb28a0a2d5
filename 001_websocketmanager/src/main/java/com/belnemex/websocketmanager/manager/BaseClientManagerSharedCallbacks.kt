package com.belnemex.websocketmanager.manager

import com.belnemex.websocketmanager.configuration.SocketClientConfiguration
import com.belnemex.websocketmanager.configuration.SocketHooksCallback
import com.belnemex.websocketmanager.errors.SocketManagerException
import com.belnemex.websocketmanager.models.SocketToken

/**
 * Shared contract for socket managers. The registration and configuration methods return
 * ReturnType so setup calls can be chained; SocketClientManager passes itself as ReturnType, so
 * each such call returns the same manager. Subscribe, send, connect and disconnect return Unit and
 * therefore end a chain. Both send-JSON overloads take the payload as a map of field names to
 * values. The parsed variant delivers its response as a list of SocketToken, while the other send
 * and subscribe callbacks receive Any.
 */
abstract class BaseClientManagerSharedCallbacks<SocketInstance, ReturnType> {
    /**
     * Register socket connection callbacks with [SocketHooksCallback]
     *
     * @param [listener] callback to listen on the socket connection events.
     */
    abstract fun registerSocketConnectionHooks(listener: SocketHooksCallback): ReturnType

    /**
     * Register default socket instance callbacks
     */
    abstract fun registerDefaultSocketInstanceCallbacks(): ReturnType

    /**
     * initialize Socket configuration instance [SocketClientConfiguration] within the socket manager instance
     *
     * @param [configuration] uses socket configuration instance [SocketClientConfiguration] to apply the configuration
     * within the socket manager class
     */
    abstract fun initInstanceConfiguration(configuration: SocketClientConfiguration): ReturnType

    /**
     * Register error listener callback to get exceptions when it's thrown
     */
    abstract fun registerErrorListener(errorListener: (SocketManagerException) -> Unit): ReturnType

    /**
     * subscribe to specific topic to listen on the socket events
     *
     * @param [topicName] name of the topic to listen for the socket events
     * @param result event response
     */
    abstract fun onSubscribeTopic(topicName: String, result: (response: Any) -> Unit)

    /**
     * send an event with json object body within the socket instance.
     *
     * @param [eventName] event name to identify the event you're sending to
     * @param [payload] payload to send in the socket event within the json object
     */
    abstract fun onSendJsonEvent(eventName: String, payload: Map<String, Any>)

    /**
     * send an event with json object body within the socket instance.
     *
     * @param [eventName] event name to identify the event you're sending to
     * @param [payload] payload to send in the socket event within the json object
     * @param [result] callback receiving the event response
     */
    abstract fun onSendJsonEvent(eventName: String, payload: Map<String, Any>, result: (response: Any) -> Unit)

    /**
     * send a parsed event within the socket instance.
     *
     * @param [eventName] event name to identify the event you're sending to
     * @param [payload] payload to send in the socket event within the json object
     * @param [result] list of objects that saved in [SocketToken]
     */
    abstract fun onSendParsedEvent(eventName: String, payload: Map<String, Any>, result: (response: ArrayList<SocketToken>) -> Unit)

    /**
     * send event within the socket instance.
     *
     * @param [eventName] event name to identify the event you're sending to
     * @param [payload] payload to send in the socket event
     * @param [result] callback receiving the event response
     */
    abstract fun onSendEvent(eventName: String, payload: Any, result: (response: Any) -> Unit)

    /**
     * disconnect the websocket instance.
     */
    abstract fun disconnectSocketInstance()

    /**
     * establish websocket connection within the socket instance passed to the manager.
     */
    abstract fun connectSocketInstance()
}
