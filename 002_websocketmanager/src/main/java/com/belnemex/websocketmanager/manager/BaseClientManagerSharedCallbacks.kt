/*
 * Declares the common contract for socket client managers, generic over the socket type and the
 * manager's own type. The four setup methods return ReturnType so that calls can be chained. The
 * lifecycle and messaging methods return nothing and hand back results only through the callbacks
 * passed to them.
 */
package com.belnemex.websocketmanager.manager

import com.belnemex.websocketmanager.configuration.SocketClientConfiguration
import com.belnemex.websocketmanager.configuration.SocketHooksCallback
import com.belnemex.websocketmanager.errors.SocketManagerException
import com.belnemex.websocketmanager.models.SocketManagerEntity
import com.belnemex.websocketmanager.models.SocketToken

import java.util.ArrayList

abstract class BaseClientManagerSharedCallbacks<SocketInstance, ReturnType> {
    abstract fun initInstanceConfiguration(configuration: SocketClientConfiguration): ReturnType
    abstract fun registerSocketConnectionHooks(listener: SocketHooksCallback): ReturnType
    abstract fun registerDefaultSocketInstanceCallbacks(): ReturnType
    /**
     * The listener receives SocketManagerException failures, which lets an implementation report
     * problems instead of throwing them.
     */
    abstract fun registerErrorListener(errorListener: (SocketManagerException) -> Unit): ReturnType
    abstract fun connectSocketInstance()
    abstract fun onSubscribeTopic(topicName: String, result: (Any?) -> Unit)
    abstract fun onSendEvent(eventName: String, payload: Any, result: (Any?) -> Unit)
    /**
     * This overload takes the library's SocketManagerEntity payload, while the overload above
     * takes any object.
     */
    abstract fun onSendEvent(eventName: String, payload: SocketManagerEntity, result: (Any?) -> Unit)
    /**
     * Unlike onSendEvent, the result arrives as a list of SocketToken values rather than a raw
     * Any?.
     */
    abstract fun onSendParsedEvent(eventName: String, payload: SocketManagerEntity, result: (ArrayList<SocketToken>) -> Unit)
    abstract fun disconnectSocketInstance()
}
