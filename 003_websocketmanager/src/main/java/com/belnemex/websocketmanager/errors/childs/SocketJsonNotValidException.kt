/*
 * Manager error with a fixed message saying the JSON is neither object nor array.
 */
package com.belnemex.websocketmanager.errors.childs

import com.belnemex.websocketmanager.errors.SocketManagerException

class SocketJsonNotValidException : SocketManagerException("Socket Manager SDK - Json is not an object or an array")
