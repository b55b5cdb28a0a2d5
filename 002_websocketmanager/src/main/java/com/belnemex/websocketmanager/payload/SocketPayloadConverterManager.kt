/*
 * Builds JSON text by string concatenation from entity value maps. A single entity becomes an
 * object through parseJsonObject, a list becomes an array of such objects, and nested maps and
 * lists recurse back into the same functions. Keys and string values pass through
 * escapeJsonString, and entries whose value is none of the handled types are left out of the
 * output.
 */
package com.belnemex.websocketmanager.payload

import com.belnemex.websocketmanager.models.SocketManagerEntity
import com.belnemex.websocketmanager.payload.impl.SocketJsonAdapterImpl

class SocketPayloadConverterManager : SocketJsonAdapterImpl {
    override fun getJson(payload: SocketManagerEntity): String {
        return parseJsonObject(payload = payload.values)
    }

    /**
     * Each element is written by the single-entity getJson and joined with ",\n", so an empty list
     * gives "[\n\n]".
     */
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
        // Every written entry ends with ",\n", so pairs can be appended without checking whether
        // another follows.
        payload.onEach { entry ->
            val key = escapeJsonString(entry.key)
            val value = entry.value
            when (value) {
                is String -> {
                    jsonResult += "\t \"${key}\":\"${escapeJsonString(value)}\",\n"
                }

                is Number -> {
                    jsonResult += "\t \"${key}\":${value},\n"
                }

                is Boolean -> {
                    jsonResult += "\t \"${key}\":${value},\n"
                }

                is Map<*, *> -> {
                    jsonResult += "\t \"${key}\":${parseJsonObject(value as Map<String, Any>)},\n"
                }

                is ArrayList<*> -> {
                    // Written as an array in getJson's format: entities and maps as objects,
                    // strings quoted and other elements, such as numbers, as they are.
                    jsonResult += "\t \"${key}\":${value.joinToString(",\n", "[\n", "\n]") { element ->
                        when (element) {
                            is SocketManagerEntity -> getJson(element)
                            is Map<*, *> -> parseJsonObject(element as Map<String, Any>)
                            is String -> "\"${escapeJsonString(element)}\""
                            else -> "$element"
                        }
                    }},\n"
                }
            }
        }
        // Only the final ",\n" is stripped, e.g. one entry "a" to 1 gives "{\n\t \"a\":1\n}"; an
        // empty map gives "{\n\n}" because "{\n" has no such suffix.
        jsonResult = jsonResult.removeSuffix(",\n")
        jsonResult += "\n}"

        return jsonResult

    }

    private fun escapeJsonString(text: String): String {
        val builder = StringBuilder()
        for (c in text) {
            when (c) {
                '"' -> builder.append("\\\"")
                '\\' -> builder.append("\\\\")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '\t' -> builder.append("\\t")
                '\b' -> builder.append("\\b")
                '\u000C' -> builder.append("\\f")
                else -> if (c < ' ') builder.append(String.format("\\u%04x", c.code)) else builder.append(c)
            }
        }
        return builder.toString()
    }

}
