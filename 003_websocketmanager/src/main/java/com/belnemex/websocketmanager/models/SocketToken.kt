package com.belnemex.websocketmanager.models

/**
 * value holds a Boolean, Long, Double or String matching type, or null for NULL; key is null
 * unless set.
 */
data class SocketToken(
    val type: SocketJsonTokenType,
    val value: Any?,
    val key : String? = null
)
