/*
 * Hands every payload to a SocketPayloadConverterManager that is created on first use and then
 * reused, and returns its JSON text unchanged.
 */
package com.belnemex.websocketmanager.payload

import com.belnemex.websocketmanager.payload.impl.SocketJsonAdapterImpl

class SocketJsonAdapter : SocketJsonAdapterImpl {

    private val jsonConverter : SocketPayloadConverterManager by lazy { SocketPayloadConverterManager() }

    override fun getJson(payload: Map<String, Any>): String {
        return jsonConverter.getJson(payload)
    }

    override fun getJson(payload: ArrayList<Map<String, Any>>): String {
        return jsonConverter.getJson(payload)
    }

}
