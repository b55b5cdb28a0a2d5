/*
 * Wraps a BaseSocketInstance<Socket> in a chainable manager that checks its setup before passing
 * calls through to the instance. initSocketManager and initInstanceConfiguration store the two
 * required pieces. build() checks that both are present, sets isBuildSuccessfullyRegistered, hands
 * the configuration to the instance and builds it. The hook, callback, connect, disconnect and
 * isSocketConnected calls are gated on that flag, so they work only after a successful build.
 * Wherever a check fails, the error goes to the registered error listener if there is one;
 * otherwise it is thrown, so registerErrorListener should come before build.
 */
package com.belnemex.websocketmanager.manager

import com.belnemex.websocketmanager.configuration.SocketClientConfiguration
import com.belnemex.websocketmanager.configuration.SocketHooksCallback
import com.belnemex.websocketmanager.errors.SocketManagerException
import com.belnemex.websocketmanager.errors.childs.SocketInitException
import com.belnemex.websocketmanager.errors.childs.SocketNotConnectedException
import com.belnemex.websocketmanager.errors.childs.SocketValidationNotCalledException
import com.belnemex.websocketmanager.models.SocketManagerEntity
import com.belnemex.websocketmanager.models.SocketToken

import io.socket.client.Socket

import java.util.ArrayList

class SocketClientManager: BaseClientManager<Socket, SocketClientManager>() {
    /**
     * Stays null until initSocketManager is called; every forwarded call uses ?. and does nothing
     * while it is null.
     */
    private var socketInstance: BaseSocketInstance<Socket>? = null
    private var configuration: SocketClientConfiguration? = null
    /**
     * Set only by build(). It is true only when both configuration and socketInstance were present
     * at that call.
     */
    private var isBuildSuccessfullyRegistered = false
    // When set, validation errors are reported here instead of being thrown
    private var errorListenerCallback: ((SocketManagerException) -> Unit)? = null

    override fun initSocketManager(socketInstance: BaseSocketInstance<Socket>): SocketClientManager {
        this.socketInstance = socketInstance
        return this
    }

    override fun registerSocketConnectionHooks(listener: SocketHooksCallback): SocketClientManager {
        return when {
            isBuildSuccessfullyRegistered -> {
                socketInstance?.registerSocketConnectionHooks(listener)
                this
            }
            errorListenerCallback != null -> {
                errorListenerCallback?.invoke(SocketValidationNotCalledException())
                this
            }
            else -> {
                throw SocketValidationNotCalledException()
            }
        }
    }

    override fun registerDefaultSocketInstanceCallbacks(): SocketClientManager {
        return when {
            isBuildSuccessfullyRegistered -> {
                socketInstance?.registerDefaultSocketInstanceCallbacks()
                this
            }
            errorListenerCallback != null -> {
                errorListenerCallback?.invoke(SocketValidationNotCalledException())
                this
            }
            else -> {
                throw SocketValidationNotCalledException()
            }
        }
    }


    override fun initInstanceConfiguration(configuration: SocketClientConfiguration): SocketClientManager {
        this.configuration = configuration
        return this
    }

    override fun registerErrorListener(errorListener: (SocketManagerException) -> Unit): SocketClientManager {
        errorListenerCallback = errorListener
        // The listener reaches the instance only if initSocketManager was called first; if the
        // instance is still null, only the manager keeps the listener.
        socketInstance?.registerErrorListener(errorListener)
        return this
    }


    @Throws(SocketValidationNotCalledException::class)
    override fun connectSocketInstance() {
        when {
            isBuildSuccessfullyRegistered -> {
                socketInstance?.connectSocketInstance()
            }
            errorListenerCallback != null -> {
                errorListenerCallback?.invoke(SocketValidationNotCalledException())
            }
            else -> {
                throw SocketValidationNotCalledException()
            }
        }
    }

    override fun onSubscribeTopic(topicName: String, result: (Any?) -> Unit) {
        // Subscribe and send are not gated on the build flag, only on the live connection state.
        // When not connected, they report SocketNotConnectedException to the listener if one is
        // set, then return without ever calling result.
        if(socketInstance != null && !socketInstance!!.isInstanceConnected()) {
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        }
        // If socketInstance is null, the check above is skipped and this call does nothing, so
        // result is never invoked.
        socketInstance?.onSubscribeTopic(topicName, result)
    }

    override fun onSendEvent(eventName: String, payload: Any, result: (Any?) -> Unit) {
        if(socketInstance != null && !socketInstance!!.isInstanceConnected()) {
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        }
        socketInstance?.onSendEvent(eventName, payload, result)
    }

    override fun onSendEvent(eventName: String, payload: SocketManagerEntity, result: (Any?) -> Unit) {
        if(socketInstance != null && !socketInstance!!.isInstanceConnected()) {
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        }
        socketInstance?.onSendEvent(eventName, payload, result)
    }

    override fun onSendParsedEvent(eventName: String, payload: SocketManagerEntity, result: (ArrayList<SocketToken>) -> Unit) {
        if(socketInstance != null && !socketInstance!!.isInstanceConnected()) {
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        }
        socketInstance?.onSendParsedEvent(eventName, payload, result)
    }

    @Throws(SocketValidationNotCalledException::class)
    override fun disconnectSocketInstance() {
        when {
            isBuildSuccessfullyRegistered -> {
                socketInstance?.disconnectSocketInstance()
            }
            errorListenerCallback != null -> {
                errorListenerCallback?.invoke(SocketValidationNotCalledException())
            }
            else -> {
                throw SocketValidationNotCalledException()
            }
        }
    }

    @Throws(SocketValidationNotCalledException::class)
    override fun isSocketConnected(): Boolean {
        return when {
            isBuildSuccessfullyRegistered -> {
                // Unlike the other gated calls, this one returns false rather than throwing after
                // reporting, so callers that have a listener get a usable Boolean.
                socketInstance?.isInstanceConnected() ?: false
            }
            errorListenerCallback != null -> {
                errorListenerCallback?.invoke(SocketValidationNotCalledException())
                false
            }
            else -> {
                throw SocketValidationNotCalledException()
            }
        }
    }

    @Throws(SocketInitException::class)
    override fun build(): SocketClientManager {
        // Captured once so that both checks below follow the same report-or-throw choice.
        val isErrorListenerRegistered = errorListenerCallback != null
        // Without a listener, this throw stops build, so when both pieces are missing only the
        // configuration error surfaces. With a listener, both errors are reported one after the
        // other.
        if (configuration == null) {
            when (isErrorListenerRegistered) {
                true -> errorListenerCallback?.invoke(SocketInitException.configurationInstance)
                else -> throw SocketInitException.configurationInstance
            }
        }

        if (socketInstance == null) {
            when (isErrorListenerRegistered) {
                true -> errorListenerCallback?.invoke(SocketInitException.socketInstance)
                else -> throw SocketInitException.socketInstance
            }
        }

        // Only a build with both pieces is registered, so later calls are refused after a reported
        // one.
        isBuildSuccessfullyRegistered = configuration != null && socketInstance != null
        // If configuration is null, or socketInstance is null so the safe call yields null, the
        // chain is null and build returns before buildSocketInstance. For example, a missing
        // configuration with a listener present reports the error, leaves the flag false and
        // returns here.
        configuration?.let { socketInstance?.initInstanceConfiguration(it) } ?: return this
        // Runs only after the instance has received the configuration on the line above.
        socketInstance?.buildSocketInstance()
        return this
    }
}
