/*
 * Defines a SocketManagerException subtype for an invalid connection URL.
 */
package com.belnemex.websocketmanager.errors.childs

import com.belnemex.websocketmanager.errors.SocketManagerException

/**
 * There are no constructor parameters, so every instance carries the same fixed message.
 */
class SocketManagerInvalidUrlException : SocketManagerException("Socket Manager SDK - Invalid Url to Connect")
