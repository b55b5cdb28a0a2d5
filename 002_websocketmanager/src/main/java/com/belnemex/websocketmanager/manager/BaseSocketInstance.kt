package com.belnemex.websocketmanager.manager

/**
 * The socket instance that a manager drives; its chaining calls return the instance itself.
 */
abstract class BaseSocketInstance<SocketInstance> : BaseClientManagerSharedCallbacks<SocketInstance, BaseSocketInstance<SocketInstance>>() {
    abstract fun isInstanceConnected(): Boolean
    abstract fun buildSocketInstance()
}
