package com.belnemex.websocketmanager.parser

import com.belnemex.websocketmanager.errors.childs.SocketJsonNotValidException
import com.belnemex.websocketmanager.errors.childs.SocketUnknownException
import com.belnemex.websocketmanager.models.SocketJsonSyntax
import com.belnemex.websocketmanager.models.SocketJsonTokenType
import com.belnemex.websocketmanager.models.SocketToken
import com.belnemex.websocketmanager.parser.impl.SocketTokensManagerImpl

class SocketTokensManager : SocketTokensManagerImpl {
    private val jsonTokens = ArrayList<SocketToken>()


    override fun getTokens(json: String): ArrayList<SocketToken> {
        // An empty string fails at json[0] with an index exception before this check; only input
        // starting with the object or array marker gets past it.
        if (json[0].toString() != SocketJsonSyntax.START_OBJECT.key && json[0].toString() != SocketJsonSyntax.START_ARRAY.key) {
            throw SocketJsonNotValidException()
        }

        // Object input returns a new list from parseJsonObject, so jsonTokens is left untouched.
        if (json[0].toString() == SocketJsonSyntax.START_OBJECT.key) {
            return parseJsonObject(json)
        }
        if (json[0].toString() == SocketJsonSyntax.START_ARRAY.key) {
            parseJsonArray(json)
        }


        return jsonTokens
    }

    private fun parseJsonObject(json: String): ArrayList<SocketToken> {

        val objectTokens = ArrayList<SocketToken>()

        var jsonObject = "{"
        // Copies only up to the first END_OBJECT, so everything after the first closing brace,
        // nested or not, is dropped.
        for (character in json) {
            if (character.toString() == SocketJsonSyntax.END_OBJECT.key) {
                jsonObject += '}'
                break
            }
            jsonObject += character
        }

        //Now we have the JsonObject (ONLY ..)
        jsonObject = jsonObject
            .replace(SocketJsonSyntax.START_OBJECT.key, "")
            .replace(SocketJsonSyntax.END_OBJECT.key, "").trim()

        // Each piece between commas outside quoted values must be one key:value pair, e.g.
        // "a":1,"b":true gives two tokens; an empty object gives none.
        if (jsonObject.contains(",")) {
            jsonObject.split(Regex(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")).forEach { line ->
                objectTokens.add(parseParamLine(line))
            }
        } else if (jsonObject.isNotEmpty()) {
            objectTokens.add(parseParamLine(jsonObject))
        }

        return objectTokens

    }

    private fun parseParamLine(line: String): SocketToken {
        // The key ends at the first colon and the rest is the value; a line without a colon
        // throws.
        val paramSegments = line.trim().split(":", limit = 2)
        val key = paramSegments[0].replace(SocketJsonSyntax.STRING_CONTAINER.key, "").trim()
        val value = paramSegments[1].trim()
        return parseParamValue(line, key, value)
    }

    /**
     * Types one value: a pair's value with its key, or a plain array element with no key.
     */
    private fun parseParamValue(line: String, key: String?, value: String): SocketToken {
        var tokenType = SocketJsonTokenType.OBJECT

        val isBoolean = value.toBooleanStrictOrNull() != null
        val isDouble = value.toDoubleOrNull() != null
        val isLong = value.toLongOrNull() != null
        val isString = value.contains(SocketJsonSyntax.STRING_CONTAINER.key)

        // Order decides the type: exact true or false first, then any number, so 5 becomes DOUBLE
        // 5.0; then quoted text, then null, and anything else throws.
        return when {
            isBoolean -> {
                tokenType = SocketJsonTokenType.BOOLEAN
                SocketToken(type = tokenType, key = key, value = value.toBoolean())
            }

            isDouble -> {
                tokenType = SocketJsonTokenType.DOUBLE
                SocketToken(type = tokenType, key = key, value = value.toDouble())

            }

            isLong -> {
                tokenType = SocketJsonTokenType.LONG
                SocketToken(type = tokenType, key = key, value = value.toLong())

            }

            isString -> {
                tokenType = SocketJsonTokenType.STRING
                SocketToken(
                    type = tokenType,
                    key = key,
                    value = value.replace(SocketJsonSyntax.STRING_CONTAINER.key, "").trim()
                )

            }

            value == "null" -> {
                tokenType = SocketJsonTokenType.NULL
                SocketToken(type = tokenType, key = key, value = null)
            }

            else -> throw SocketUnknownException("Unknown Key in Json Parser : $line")
        }

    }

    // Elements are split on the commas outside quoted values and nested objects and arrays. An
    // object element gives its key/value tokens, a plain element one token with no key.
    private fun parseJsonArray(json: String) {
        jsonTokens.clear()
        fun parseElement(element: String) {
            val value = element.trim()
            when {
                value.startsWith(SocketJsonSyntax.START_OBJECT.key) -> jsonTokens.addAll(parseJsonObject(value))
                value.isNotEmpty() -> jsonTokens.add(parseParamValue(value, null, value))
            }
        }
        var depth = 0
        var isInString = false
        var element = ""
        json.trim().removePrefix(SocketJsonSyntax.START_ARRAY.key).removeSuffix("]").forEach { character ->
            if (character == '"') isInString = !isInString
            when {
                character == ',' && depth == 0 && !isInString -> {
                    parseElement(element)
                    element = ""
                    return@forEach
                }
                character == '{' || character == '[' -> depth++
                character == '}' || character == ']' -> depth--
            }
            element += character
        }
        parseElement(element)
    }
}
