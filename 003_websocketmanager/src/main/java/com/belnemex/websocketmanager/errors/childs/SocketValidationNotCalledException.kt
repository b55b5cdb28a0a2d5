/*
 * Manager error with a fixed message saying build() was not called first.
 */
package com.belnemex.websocketmanager.errors.childs

import com.belnemex.websocketmanager.errors.SocketManagerException

class SocketValidationNotCalledException : SocketManagerException("Socket Manager SDK - build() was not called")
