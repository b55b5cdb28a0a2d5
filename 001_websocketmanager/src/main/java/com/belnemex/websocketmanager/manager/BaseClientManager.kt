package com.belnemex.websocketmanager.manager

/**
 * The manager side of the shared contract: it takes the socket instance it drives, and build()
 * checks the setup before any lifecycle call is let through.
 */
abstract class BaseClientManager<SocketInstance, ReturnType> : BaseClientManagerSharedCallbacks<SocketInstance, ReturnType>() {
    abstract fun initSocketManager(socketInstance: BaseSocketInstance<SocketInstance>): ReturnType
    abstract fun isSocketConnected(): Boolean
    abstract fun build(): ReturnType
}
