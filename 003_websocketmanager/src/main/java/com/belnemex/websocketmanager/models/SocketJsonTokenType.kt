/*
 * Enumerates six token kinds: object, boolean, long, double, string and null.
 */
package com.belnemex.websocketmanager.models

enum class SocketJsonTokenType {
    OBJECT,
    BOOLEAN,
    LONG,
    DOUBLE,
    STRING,
    NULL
}
