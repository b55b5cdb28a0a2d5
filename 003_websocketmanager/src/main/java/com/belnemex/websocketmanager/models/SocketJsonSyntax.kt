/*
 * Pairs JSON structural markers with the single characters they stand for as keys.
 */
package com.belnemex.websocketmanager.models

enum class SocketJsonSyntax(val key: String) {
    START_OBJECT("{"),
    END_OBJECT("}"),
    START_ARRAY("["),
    STRING_CONTAINER("\"")
}
