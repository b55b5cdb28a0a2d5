package com.belnemex.websocketmanager.errors.childs

import com.belnemex.websocketmanager.errors.SocketManagerException

/**
 * One value for each piece that build() needs and finds missing.
 */
class SocketInitException private constructor(message: String) : SocketManagerException(message) {
    companion object {
        val configurationInstance get() = SocketInitException("Socket Manager SDK - Configuration instance is not initialized")
        val socketInstance get() = SocketInitException("Socket Manager SDK - Socket instance is not initialized")
    }
}
