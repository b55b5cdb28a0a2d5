/*
 * SocketClientManager wraps a BaseSocketInstance<Socket> and forwards lifecycle and messaging
 * calls to it, returning itself from setup calls so they can be chained. The setup calls
 * initSocketManager and initInstanceConfiguration, plus an optional registerErrorListener, must
 * come before build(). build() checks both pieces, passes the configuration to the instance,
 * builds it and sets the registration flag. Hooks, connect, disconnect and isSocketConnected are
 * gated on that flag, and onStartValidation reports the failure either through the error listener
 * or by throwing. The messaging calls ignore the flag and check only the connection state.
 */
package com.belnemex.websocketmanager.manager

import com.belnemex.websocketmanager.configuration.SocketClientConfiguration
import com.belnemex.websocketmanager.configuration.SocketHooksCallback
import com.belnemex.websocketmanager.errors.SocketManagerException
import com.belnemex.websocketmanager.errors.childs.SocketInitException
import com.belnemex.websocketmanager.errors.childs.SocketNotConnectedException
import com.belnemex.websocketmanager.errors.childs.SocketValidationNotCalledException
import com.belnemex.websocketmanager.models.SocketToken

import io.socket.client.Socket

class SocketClientManager : BaseClientManager<Socket, SocketClientManager>() {
    private var socketInstance: BaseSocketInstance<Socket>? = null
    private var configuration: SocketClientConfiguration? = null
    /**
     * Set only by build(), and true only when both the configuration and the socket instance were
     * present at that time.
     */
    private var isBuildSuccessfullyRegistered: Boolean = false
    /**
     * When set, every failure in this class is passed here instead of being thrown.
     */
    private var errorListenerCallback: ((SocketManagerException) -> Unit)? = null

    override fun initSocketManager(socketInstance: BaseSocketInstance<Socket>): SocketClientManager {
        this.socketInstance = socketInstance
        return this
    }

    override fun registerSocketConnectionHooks(listener: SocketHooksCallback): SocketClientManager {
        if (isBuildSuccessfullyRegistered) {
            this.socketInstance?.registerSocketConnectionHooks(listener)
        } else onStartValidation()
        return this
    }

    override fun registerDefaultSocketInstanceCallbacks(): SocketClientManager {
        if (isBuildSuccessfullyRegistered) {
            this.socketInstance?.registerDefaultSocketInstanceCallbacks()
        } else onStartValidation()
        return this
    }

    override fun initInstanceConfiguration(configuration: SocketClientConfiguration): SocketClientManager {
        this.configuration = configuration
        return this
    }

    override fun registerErrorListener(errorListener: (SocketManagerException) -> Unit): SocketClientManager {
        this.errorListenerCallback = errorListener
        // The instance receives the listener only if initSocketManager already ran; the manager
        // keeps its own copy either way for its own reports.
        this.socketInstance?.registerErrorListener(errorListener)
        return this
    }

    @Throws(SocketValidationNotCalledException::class)
    override fun connectSocketInstance() {
        if (isBuildSuccessfullyRegistered) {
            this.socketInstance?.connectSocketInstance()
        } else onStartValidation()
    }

    override fun onSubscribeTopic(topicName: String, result: (response: Any) -> Unit) {
        // The comparison is with false, so a null instance yields null and takes the else branch,
        // where the safe call makes the whole call do nothing.
        if (this.socketInstance?.isInstanceConnected() == false) {
            // Without a registered listener, nothing is thrown and the subscription is simply
            // dropped.
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        } else
            this.socketInstance?.onSubscribeTopic(topicName,result)
    }

    override fun onSendEvent(eventName: String, payload: Any, result: (response: Any) -> Unit) {
        if (this.socketInstance?.isInstanceConnected() == false) {
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        } else this.socketInstance?.onSendEvent(eventName,payload,result)
    }

    override fun onSendJsonEvent(eventName: String, payload: Map<String, Any>, result: (response: Any) -> Unit) {
        if (this.socketInstance?.isInstanceConnected() == false) {
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        } else this.socketInstance?.onSendJsonEvent(eventName,payload,result)
    }

    override fun onSendJsonEvent(eventName: String, payload: Map<String, Any>) {
        if (this.socketInstance?.isInstanceConnected() == false) {
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        } else this.socketInstance?.onSendJsonEvent(eventName,payload)
    }

    override fun onSendParsedEvent(eventName: String, payload: Map<String, Any>, result: (response: ArrayList<SocketToken>) -> Unit) {
        if (this.socketInstance?.isInstanceConnected() == false) {
            errorListenerCallback?.invoke(SocketNotConnectedException())
            return
        } else this.socketInstance?.onSendParsedEvent(eventName,payload,result)
    }

    @Throws(SocketValidationNotCalledException::class)
    override fun disconnectSocketInstance() {
        if (isBuildSuccessfullyRegistered) {
            this.socketInstance?.disconnectSocketInstance()
        } else onStartValidation()
    }

    @Throws(SocketValidationNotCalledException::class)
    override fun isSocketConnected(): Boolean {
        return if (isBuildSuccessfullyRegistered) {
            // A null instance is treated as not connected.
            this.socketInstance?.isInstanceConnected() ?: false
        } else {
            // This false is reached only when a listener absorbed the report, since
            // onStartValidation throws otherwise.
            onStartValidation()
            false
        }
    }

    @Throws(SocketInitException::class)
    override fun build(): SocketClientManager {
        // Captured once, so both checks below use the same decision about whether to report or
        // throw.
        val isErrorListenerRegistered = this.errorListenerCallback != null
        if (this.configuration == null) {
            // With a listener, build keeps going after reporting instead of stopping, so the
            // checks below still run.
            if (isErrorListenerRegistered) this.errorListenerCallback?.invoke(
                SocketInitException.configurationInstance
            )
            else
                throw SocketInitException.configurationInstance
        }
        if (this.socketInstance == null) {
            if (isErrorListenerRegistered) this.errorListenerCallback?.invoke(SocketInitException.socketInstance)
            else
                throw SocketInitException.socketInstance
        }

        // Only a build with both pieces is registered, so later calls are refused after a reported
        // one.
        this.isBuildSuccessfullyRegistered = this.configuration != null && this.socketInstance != null

        // If configuration is null, the inner let yields null and build returns early, so
        // buildSocketInstance is skipped; if socketInstance is null, the whole block is skipped.
        this.socketInstance?.let {
            this.configuration?.let { configuration -> it.initInstanceConfiguration(configuration) }
                ?: return this
        }
        // Runs after the configuration has been applied, so the instance is built with it; this is
        // a no-op when no instance was given.
        this.socketInstance?.buildSocketInstance()
        return this
    }



    /**
     * Reports that build() was not called: through the error listener if one is registered, otherwise by throwing.
     */
    private fun onStartValidation() {
        // This is the same report-or-throw choice that build() makes for missing pieces.
        if (this.errorListenerCallback != null) {
            this.errorListenerCallback?.invoke(SocketValidationNotCalledException())
        } else
            throw SocketValidationNotCalledException()
    }

}
