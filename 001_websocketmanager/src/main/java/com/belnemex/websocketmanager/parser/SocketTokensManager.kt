/*
 * Turns JSON text into a flat list of typed SocketTokens by scanning characters, without building
 * a tree. getTokens checks the first character and sends objects to parseJsonObject and arrays to
 * parseJsonArray. Both cut the text into pairs or elements, and each piece reaches
 * parseParamValue, which picks the token type from the value's text. Object pairs carry their key
 * and plain array elements carry none.
 */
package com.belnemex.websocketmanager.parser

import com.belnemex.websocketmanager.errors.childs.SocketJsonNotValidException
import com.belnemex.websocketmanager.errors.childs.SocketUnknownException
import com.belnemex.websocketmanager.models.SocketJsonSyntax
import com.belnemex.websocketmanager.models.SocketJsonTokenType
import com.belnemex.websocketmanager.models.SocketToken
import com.belnemex.websocketmanager.parser.impl.SocketTokensManagerImpl

class SocketTokensManager : SocketTokensManagerImpl {

    /**
     * Holds the tokens of the latest array parse. parseJsonArray clears it on entry and getTokens
     * returns this same instance, so a list returned for an earlier array changes when the next
     * array is parsed.
     */
    private val jsonTokens = arrayListOf<SocketToken>()

    override fun getTokens(json: String): ArrayList<SocketToken> {
        // The first character must be an opening brace or bracket, so leading whitespace is
        // rejected with SocketJsonNotValidException, and an empty string throws on reading index
        // 0.
        if( json[0].toString() != SocketJsonSyntax.START_OBJECT.key && json[0].toString() != SocketJsonSyntax.START_ARRAY.key )
            throw SocketJsonNotValidException()
        if( json[0].toString() == SocketJsonSyntax.START_OBJECT.key ) {
            return parseJsonObject(json)
        }else if( json[0].toString() == SocketJsonSyntax.START_ARRAY.key ){
            parseJsonArray(json)
        }
        return jsonTokens
    }

    private fun parseJsonObject(json : String): ArrayList<SocketToken>{
        var jsonObject = "{"
        val objectTokens = arrayListOf<SocketToken>()
        // Copying stops at the first closing brace, even one inside a string or a nested object,
        // and later text is dropped. The added leading brace is then stripped along with every
        // other brace.
        for (character in json) {
            if(character.toString() == SocketJsonSyntax.END_OBJECT.key) {
                jsonObject = jsonObject.plus('}')
                break
            }
            jsonObject = jsonObject.plus(character)
        }

        jsonObject = jsonObject
            .replace(SocketJsonSyntax.START_OBJECT.key , "")
            .replace(SocketJsonSyntax.END_OBJECT.key , "")
            .trim()

        // Each segment between commas outside quoted values becomes one token. A lone pair has no
        // comma and is parsed whole; an empty object gives no token.
        if(jsonObject.contains(","))
            jsonObject.split(Regex(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")).forEach { parsedLine ->
                objectTokens.add(parseParamLine(parsedLine))
            }
        else if(jsonObject.isNotEmpty())
            objectTokens.add(parseParamLine(jsonObject))
        return objectTokens
    }

    private fun parseParamLine(line: String): SocketToken {
        // The key ends at the first colon and the rest is the value. A segment with no colon throws
        // when reading index 1.
        val paramSegments = line.trim().split(":", limit = 2)
        val key = paramSegments[0].replace(SocketJsonSyntax.STRING_CONTAINER.key, "").trim()
        val value = paramSegments[1].trim()
        return parseParamValue(line, key, value)
    }

    /**
     * Types one value: a pair's value with its key, or a plain array element with no key.
     */
    private fun parseParamValue(line: String, key: String?, value: String): SocketToken {
        var tokenType : SocketJsonTokenType = SocketJsonTokenType.OBJECT

        val isBooleanValue = value.toBooleanStrictOrNull() != null
        val isDoubleValue = value.toDoubleOrNull() != null
        val isLongValue = value.toLongOrNull() != null
        val isStringValue = value.contains(SocketJsonSyntax.STRING_CONTAINER.key)

        // The checks run in order: strict true or false, a whole number, a number containing a
        // dot, any text with a quote, then the bare word null. So 3.0 becomes DOUBLE, a quoted
        // true becomes STRING, and 1e5 matches none and throws.
        return when {
            isBooleanValue -> {
                tokenType = SocketJsonTokenType.BOOLEAN
                SocketToken(tokenType , value.toBoolean() , key)
            }
            isLongValue -> {
                tokenType = SocketJsonTokenType.LONG
                SocketToken(tokenType , value.toLong() , key)
            }
            isDoubleValue && value.contains(".") -> {
                tokenType = SocketJsonTokenType.DOUBLE
                SocketToken(tokenType , value.toDouble() , key)
            }
            isStringValue -> {
                tokenType = SocketJsonTokenType.STRING
                // Every quote is removed, not just the outer pair, and the text is then trimmed.
                SocketToken(tokenType , value.replace(SocketJsonSyntax.STRING_CONTAINER.key, "").trim() , key)
            }
            value == "null" -> {
                tokenType = SocketJsonTokenType.NULL
                SocketToken(tokenType , null , key)
            }
            else -> throw SocketUnknownException("Unknown Key in Json Parser : $line")
        }
    }

    // Elements are split on the commas outside quoted values and nested objects and arrays. An
    // object element gives its key/value tokens, a plain element one token with no key.
    private fun parseJsonArray(json : String){
        jsonTokens.clear()
        fun parseElement(element: String) {
            val value = element.trim()
            if (value.startsWith(SocketJsonSyntax.START_OBJECT.key)) jsonTokens.addAll(parseJsonObject(value))
            else if (value.isNotEmpty()) jsonTokens.add(parseParamValue(value, null, value))
        }
        var depth = 0
        var isInString = false
        var element = ""
        for (character in json.trim().removePrefix(SocketJsonSyntax.START_ARRAY.key).removeSuffix("]")) {
            if (character == '"') isInString = !isInString
            // A comma splits only at depth 0 outside a string. For [1,{"a":true},"x"] the elements
            // are 1, {"a":true} and "x", giving LONG 1, BOOLEAN true keyed a, and STRING x.
            if (character == ',' && depth == 0 && !isInString) {
                parseElement(element)
                element = ""
                continue
            }
            if (character == '{' || character == '[') depth++
            if (character == '}' || character == ']') depth--
            element += character
        }
        // The last element has no trailing comma, so it is parsed after the loop. An empty array
        // leaves only blank text, which adds no token.
        parseElement(element)
    }
}
