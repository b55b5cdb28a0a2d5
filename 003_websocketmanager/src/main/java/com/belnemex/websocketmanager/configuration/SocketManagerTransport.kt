/*
 * Names socket transports; WEB_SOCKET carries the string "websocket" as its transportName.
 */
package com.belnemex.websocketmanager.configuration

enum class SocketManagerTransport(val transportName: String) {
    WEB_SOCKET("websocket")
}
