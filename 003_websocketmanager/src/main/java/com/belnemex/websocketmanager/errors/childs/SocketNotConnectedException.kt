/*
 * Manager error with a fixed message stating the socket is not connected.
 */
package com.belnemex.websocketmanager.errors.childs

import com.belnemex.websocketmanager.errors.SocketManagerException

class SocketNotConnectedException : SocketManagerException("Socket Manager SDK - Socket is not connected")
