package com.belnemex.websocketmanager.payload.impl

import com.belnemex.websocketmanager.models.SocketManagerEntity

/**
 * Serializes an entity payload, or a list of them, into a string.
 */
interface SocketJsonAdapterImpl {
    fun getJson(payload: SocketManagerEntity): String
    fun getJson(payload: ArrayList<SocketManagerEntity>): String
}
