/*
 * Contract that turns a JSON string into an ArrayList of SocketToken values.
 */
package com.belnemex.websocketmanager.parser.impl

import com.belnemex.websocketmanager.models.SocketToken

interface SocketTokensManagerImpl {
    fun getTokens(json: String): ArrayList<SocketToken>
}
