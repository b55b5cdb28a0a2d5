package com.belnemex.websocketmanager.errors

/**
 * Base of every error the socket manager throws or reports to its error listener.
 */
open class SocketManagerException(message: String) : Exception(message)
