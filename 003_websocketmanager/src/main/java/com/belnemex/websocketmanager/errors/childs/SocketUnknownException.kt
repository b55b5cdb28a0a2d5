/*
 * Manager error that takes its message from the caller, unlike the fixed-message ones.
 */
package com.belnemex.websocketmanager.errors.childs

import com.belnemex.websocketmanager.errors.SocketManagerException

class SocketUnknownException(message: String) : SocketManagerException(message)
