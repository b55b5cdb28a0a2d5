/*
 * Builds JSON text from maps by string concatenation. The list overload wraps its maps' objects in
 * brackets. parseJsonObject writes each pair as an escaped key and a value formatted by type,
 * recursing into nested maps and into the map elements of lists. Pairs keep the map's iteration
 * order.
 */
package com.belnemex.websocketmanager.payload

import com.belnemex.websocketmanager.payload.impl.SocketJsonAdapterImpl

class SocketPayloadConverterManager : SocketJsonAdapterImpl {

    override fun getJson(payload: Map<String, Any>): String {
       return parseJsonObject(payload)
    }

    override fun getJson(payload: ArrayList<Map<String, Any>>): String {
        var jsonResult = ""
        jsonResult += '['
        // Each map becomes an object and the objects are joined by commas in list order, so an
        // empty list gives [].
        jsonResult += payload.joinToString(",") { map -> getJson(map) }
        jsonResult += ']'
        return jsonResult
    }

    private fun parseJsonObject(payload: Map<String, Any>) : String{
        var jsonResult = ""
        jsonResult += '{'

        for((rawKey, value) in payload.entries){
            val key = escapeJsonString(rawKey)
            // A value of a type not matched below, such as a List that is not an ArrayList,
            // matches no branch, and its pair is left out without error.
            when (value) {
                is String ->{
                    jsonResult += "\"$key\":\"${escapeJsonString(value)}\","
                }
                is Number ->{
                    jsonResult += "\"$key\":$value,"
                }
                is Boolean ->{
                    jsonResult += "\"$key\":$value,"
                }
                is Map<*, *> ->{
                    jsonResult += "\"$key\":${parseJsonObject(value as Map<String, Any>)},"
                }
                is ArrayList<*> ->{
                    // Written as an array in the list overload's format: maps as objects, strings
                    // quoted and other elements, such as numbers, as they are.
                    jsonResult += "\"$key\":${value.joinToString(",", "[", "]") { element ->
                        when (element) {
                            is Map<*, *> -> parseJsonObject(element as Map<String, Any>)
                            is String -> "\"${escapeJsonString(element)}\""
                            else -> "$element"
                        }
                    }},"
                }
            }
        }
        //delete "," from end
        jsonResult = jsonResult.removeSuffix(",")
        // An empty map has no trailing comma to remove and gives {}.
        jsonResult += '}'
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
