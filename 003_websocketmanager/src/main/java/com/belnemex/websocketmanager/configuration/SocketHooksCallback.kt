package com.belnemex.websocketmanager.configuration

/**
 * Connection events that the socket instance forwards.
 */
interface SocketHooksCallback {
    fun onSocketConnected()
    fun onSocketDisconnected()
    fun onSocketConnectionError()
}
