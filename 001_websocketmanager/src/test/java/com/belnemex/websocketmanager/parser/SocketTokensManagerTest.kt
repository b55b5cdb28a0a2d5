/*
 * Pins down how SocketTokensManager flattens JSON text into SocketToken lists, including keys,
 * value types, quoting and rejection of bad input. It also round-trips output from the JSON
 * adapter and the payload converter through the parser.
 */
package com.belnemex.websocketmanager.parser

import com.belnemex.websocketmanager.errors.childs.SocketJsonNotValidException
import com.belnemex.websocketmanager.errors.childs.SocketUnknownException
import com.belnemex.websocketmanager.models.SocketJsonTokenType
import com.belnemex.websocketmanager.models.SocketToken
import com.belnemex.websocketmanager.payload.SocketJsonAdapter
import com.belnemex.websocketmanager.payload.SocketPayloadConverterManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SocketTokensManagerTest {

    @Test
    fun objectGivesLongForWholeNumberAndStringForQuotedValue() {
        // A whole number becomes LONG and a quoted value becomes STRING. The third constructor
        // argument is the key, and tokens follow source order.
        assertEquals(
            listOf(SocketToken(SocketJsonTokenType.LONG, 5L, "a"), SocketToken(SocketJsonTokenType.STRING, "x", "b")),
            SocketTokensManager().getTokens("{\"a\": 5, \"b\": \"x\"}")
        )
    }

    @Test
    fun adapterJsonOfMapAndOfListReadsBack() {
        val adapter = SocketJsonAdapter()
        assertEquals(
            listOf(SocketToken(SocketJsonTokenType.DOUBLE, 1.5, "a"), SocketToken(SocketJsonTokenType.BOOLEAN, true, "b")),
            SocketTokensManager().getTokens(adapter.getJson(mapOf("a" to 1.5, "b" to true)))
        )
        // A list of maps is written as one JSON array, and its objects' members flatten into a
        // single token list that keeps each key.
        assertEquals(
            listOf(SocketToken(SocketJsonTokenType.LONG, 1L, "a"), SocketToken(SocketJsonTokenType.STRING, "y", "b")),
            SocketTokensManager().getTokens(adapter.getJson(arrayListOf(mapOf("a" to 1), mapOf("b" to "y"))))
        )
    }

    @Test
    fun listOfPlainValuesIsWrittenAsJsonArray() {
        // This output is compact, with no spaces, and the list goes out as a JSON array holding
        // the mixed values "x" and 1.
        assertEquals(
            "{\"l\":[\"x\",1]}",
            SocketPayloadConverterManager().getJson(mapOf("l" to arrayListOf("x", 1)))
        )
    }

    @Test
    fun arrayOfPlainValuesAndObjectsGivesFreshTokensOnEachCall() {
        val tokensManager = SocketTokensManager()
        val json = "[1, \"a\", true, {\"b\": 2.5}]"
        // The first result is thrown away, so the next assertion shows that a reused parser does
        // not carry tokens over between calls.
        tokensManager.getTokens(json)
        // Array elements have no key, while the member of the nested object carries its key "b".
        assertEquals(
            listOf(
                SocketToken(SocketJsonTokenType.LONG, 1L),
                SocketToken(SocketJsonTokenType.STRING, "a"),
                SocketToken(SocketJsonTokenType.BOOLEAN, true),
                SocketToken(SocketJsonTokenType.DOUBLE, 2.5, "b")
            ),
            tokensManager.getTokens(json)
        )
    }

    @Test
    fun quotedCommasAndColonsStayInValuesAndEmptyObjectOrNullValueParse() {
        // Commas and colons inside quotes stay part of the string rather than splitting entries,
        // and a JSON null gives a NULL token whose value is null.
        assertEquals(
            listOf(
                SocketToken(SocketJsonTokenType.STRING, "a,b", "url"),
                SocketToken(SocketJsonTokenType.STRING, "12:30", "time"),
                SocketToken(SocketJsonTokenType.NULL, null, "n")
            ),
            SocketTokensManager().getTokens("{\"url\": \"a,b\", \"time\": \"12:30\", \"n\": null}")
        )
        assertEquals(listOf(SocketToken(SocketJsonTokenType.STRING, "a,b")), SocketTokensManager().getTokens("[\"a,b\"]"))
        // An empty object yields an empty list, not an error.
        assertEquals(emptyList<SocketToken>(), SocketTokensManager().getTokens("{}"))
    }

    @Test
    fun inputThatIsNoObjectOrArrayOrHasUnknownValueIsRefused() {
        // A bare number is neither an object nor an array, so it is refused as invalid JSON.
        assertThrows<SocketJsonNotValidException> { SocketTokensManager().getTokens("5") }
        // An unquoted word that is no JSON literal fails with a different exception from the one
        // for the bad top level.
        assertThrows<SocketUnknownException> { SocketTokensManager().getTokens("{\"a\": nope}") }
    }
}
