package com.belnemex.websocketmanager.payload

import com.belnemex.websocketmanager.models.SocketManagerEntity
import com.belnemex.websocketmanager.payload.impl.SocketJsonAdapterImpl

class SocketPayloadConverterManager : SocketJsonAdapterImpl {
    override fun getJson(payload: SocketManagerEntity): String {
        // Only the entity's values map is written.
        val params = payload.values

        return parseJsonObject(payload = params)
    }

    override fun getJson(payload: ArrayList<SocketManagerEntity>): String {
        var jsonResult = ""
        jsonResult += "[\n"
        jsonResult += payload.joinToString(",\n") { getJson(it) }
        jsonResult += "\n]"

        return jsonResult


    }

    private fun parseJsonObject(payload: Map<String, Any>): String {
        var jsonResult = ""

        jsonResult += "{\n"
        payload.onEach { entry ->
            val key = entry.key
            val value = entry.value
            // Values of any other type add nothing to the output.
            when (value) {
                is String -> {
                    jsonResult += "\t \"${key}\":\"${value}\",\n"
                }

                is Number -> {
                    jsonResult += "\t \"${key}\":${value},\n"
                }

                is Boolean -> {
                    jsonResult += "\t \"${key}\":${value},\n"
                }

                is Map<*, *> -> {
                    // Nested maps are written inline by recursion, in the same field format.
                    jsonResult += "\t \"${key}\":${(parseJsonObject(value as Map<String, Any>))},\n"
                }

                is ArrayList<*> -> {
                    // Each list element is cast to SocketManagerEntity and written as an array
                    // through getJson.
                    jsonResult += "\t \"${key}\":${(getJson(value as ArrayList<SocketManagerEntity>))},\n"
                }
            }
        }
        jsonResult = jsonResult.removeSuffix(",\n")
        jsonResult += "\n}"

        return jsonResult

    }

}
