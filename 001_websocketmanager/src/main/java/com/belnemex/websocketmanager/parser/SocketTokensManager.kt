package com.belnemex.websocketmanager.parser

import com.belnemex.websocketmanager.errors.childs.SocketJsonNotValidException
import com.belnemex.websocketmanager.errors.childs.SocketUnknownException
import com.belnemex.websocketmanager.models.SocketJsonSyntax
import com.belnemex.websocketmanager.models.SocketJsonTokenType
import com.belnemex.websocketmanager.models.SocketToken
import com.belnemex.websocketmanager.parser.impl.SocketTokensManagerImpl

class SocketTokensManager : SocketTokensManagerImpl {

    private val jsonTokens = arrayListOf<SocketToken>()

    override fun getTokens(json: String): ArrayList<SocketToken> {
        // Only the first character decides the shape. An empty string throws on indexing before
        // either check runs.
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
        // Characters are copied up to the first closing brace, including the input's own opening
        // brace, which the next step strips.
        for (line in json) {
            if(Character.valueOf(line).equals(SocketJsonSyntax.END_OBJECT.key)) {
                jsonObject = jsonObject.plus('}')
                break
            }
            jsonObject = jsonObject.plus(line)
        }

        // Every brace is removed, so nested objects are flattened into the same pair list.
        jsonObject = jsonObject
            .replace(SocketJsonSyntax.START_OBJECT.key , "")
            .replace(SocketJsonSyntax.END_OBJECT.key , "")
            .trim()

        // Each comma-separated segment becomes one token. A lone pair has no comma and is parsed
        // whole.
        if(jsonObject.contains(","))
            jsonObject.split(",").forEach { parsedLine ->
                objectTokens.add(parseParamLine(parsedLine))
            }
        else
            objectTokens.add(parseParamLine(jsonObject))
        return objectTokens
    }

    private fun parseParamLine(line: String): SocketToken {
        var tokenType : SocketJsonTokenType = SocketJsonTokenType.OBJECT
        // Only the first two colon segments are used. A segment with no colon throws when reading
        // index 1.
        val paramSegments = line.trim().split(":")
        val key = paramSegments[0].replace(SocketJsonSyntax.STRING_CONTAINER.key, "").trim()
        val value = paramSegments[1].trim()

        // toBooleanStrictOrNull accepts only exact "true" or "false".
        val isBooleanValue = value.toBooleanStrictOrNull() != null
        val isDoubleValue = value.toDoubleOrNull() != null
        val isLongValue = value.toLongOrNull() != null
        val isStringValue = value.contains(SocketJsonSyntax.STRING_CONTAINER.key)

        return when {
            isBooleanValue -> {
                tokenType = SocketJsonTokenType.BOOLEAN
                SocketToken(tokenType , value.toBoolean() , key)
            }
            // Long is tested before double because "5" also parses as a double. "5" becomes LONG,
            // "3.5" becomes DOUBLE.
            isLongValue -> {
                tokenType = SocketJsonTokenType.LONG
                SocketToken(tokenType , value.toLong() , key)
            }
            // Without a dot a double-parsable value such as "1e5" falls through to the string
            // check.
            isDoubleValue && value.contains(".") -> {
                tokenType = SocketJsonTokenType.DOUBLE
                SocketToken(tokenType , value.toDouble() , key)
            }
            isStringValue -> {
                tokenType = SocketJsonTokenType.STRING
                SocketToken(tokenType , value.replace(SocketJsonSyntax.STRING_CONTAINER.key, "").trim() , key)
            }
            else -> throw SocketUnknownException("Unknown Key in Json Parser : $line")
        }
    }

    // Array parsing only walks the characters and produces no tokens
    private fun parseJsonArray(json : String){
        json.forEach { }
    }
}
