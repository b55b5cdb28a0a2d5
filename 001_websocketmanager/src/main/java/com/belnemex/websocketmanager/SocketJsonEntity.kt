package com.belnemex.websocketmanager

/**
 * Values are typed non-null Any, so entries cannot hold null.
 */
data class SocketJsonEntity(val values: Map<String, Any>)
