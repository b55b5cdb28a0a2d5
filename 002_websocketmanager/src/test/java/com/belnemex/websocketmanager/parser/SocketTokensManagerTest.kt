/*
 * Pins down how SocketTokensManager flattens JSON text into SocketToken lists: keys, value types,
 * quoting, and rejection of bad input. It also feeds output from SocketPayloadConverterManager
 * back through the parser to show the two agree.
 */
package com.belnemex.websocketmanager.parser

import com.belnemex.websocketmanager.errors.childs.SocketJsonNotValidException
import com.belnemex.websocketmanager.errors.childs.SocketUnknownException
import com.belnemex.websocketmanager.models.SocketJsonTokenType
import com.belnemex.websocketmanager.models.SocketManagerEntity
import com.belnemex.websocketmanager.models.SocketToken
import com.belnemex.websocketmanager.payload.SocketPayloadConverterManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SocketTokensManagerTest {

    @Test
    fun objectGivesDoubleForWholeNumberAndStringForQuotedValue() {
        // Every number, even the whole number 5, becomes a DOUBLE, and quoted values become
        // STRING. The third argument is the key, and tokens keep source order.
        assertEquals(
            listOf(SocketToken(SocketJsonTokenType.DOUBLE, 5.0, "a"), SocketToken(SocketJsonTokenType.STRING, "x", "b")),
            SocketTokensManager().getTokens("{\"a\": 5, \"b\": \"x\"}")
        )
    }

    @Test
    fun converterJsonOfEntityAndOfListReadsBack() {
        val converter = SocketPayloadConverterManager()
        assertEquals(
            listOf(SocketToken(SocketJsonTokenType.DOUBLE, 1.5, "a"), SocketToken(SocketJsonTokenType.BOOLEAN, true, "b")),
            SocketTokensManager().getTokens(converter.getJson(SocketManagerEntity(mapOf("a" to 1.5, "b" to true))))
        )
        // A list of entities is written as one JSON array, and its objects' members flatten into a
        // single list that keeps each key. The integer 1 comes back as 1.0.
        assertEquals(
            listOf(SocketToken(SocketJsonTokenType.DOUBLE, 1.0, "a"), SocketToken(SocketJsonTokenType.STRING, "y", "b")),
            SocketTokensManager().getTokens(
                converter.getJson(arrayListOf(SocketManagerEntity(mapOf("a" to 1)), SocketManagerEntity(mapOf("b" to "y"))))
            )
        )
    }

    @Test
    fun quotedTextIsEscapedAndListOfPlainValuesIsWrittenAsJsonArray() {
        // Tracing the expected text: entries start with a newline, a tab and a space, and are
        // separated by a comma; the quote inside a"b is escaped with a backslash; the list opens
        // with "[" and a newline, has one item per line, and closes with a newline and "]".
        assertEquals(
            "{\n\t \"s\":\"a\\\"b\",\n\t \"l\":[\n\"x\",\n1\n]\n}",
            SocketPayloadConverterManager().getJson(SocketManagerEntity(mapOf("s" to "a\"b", "l" to arrayListOf("x", 1))))
        )
    }

    @Test
    fun arrayOfPlainValuesAndObjectsGivesFreshTokensOnEachCall() {
        val tokensManager = SocketTokensManager()
        val json = "[1, \"a\", true, {\"b\": 2.5}]"
        // The first result is discarded, so the assertion shows that a reused parser starts each
        // call with an empty list.
        tokensManager.getTokens(json)
        // Array elements carry no key, while the nested object's member carries its key "b".
        assertEquals(
            listOf(
                SocketToken(SocketJsonTokenType.DOUBLE, 1.0),
                SocketToken(SocketJsonTokenType.STRING, "a"),
                SocketToken(SocketJsonTokenType.BOOLEAN, true),
                SocketToken(SocketJsonTokenType.DOUBLE, 2.5, "b")
            ),
            tokensManager.getTokens(json)
        )
    }

    @Test
    fun quotedCommasAndColonsStayInValuesAndEmptyObjectOrNullValueParse() {
        // Commas and colons inside quotes stay part of the value rather than splitting entries,
        // and JSON null yields a NULL token whose value is null.
        assertEquals(
            listOf(
                SocketToken(SocketJsonTokenType.STRING, "a,b", "url"),
                SocketToken(SocketJsonTokenType.STRING, "12:30", "time"),
                SocketToken(SocketJsonTokenType.NULL, null, "n")
            ),
            SocketTokensManager().getTokens("{\"url\": \"a,b\", \"time\": \"12:30\", \"n\": null}")
        )
        assertEquals(listOf(SocketToken(SocketJsonTokenType.STRING, "a,b")), SocketTokensManager().getTokens("[\"a,b\"]"))
        // An empty object gives an empty list, not an error.
        assertEquals(emptyList<SocketToken>(), SocketTokensManager().getTokens("{}"))
    }

    @Test
    fun inputThatIsNoObjectOrArrayOrHasUnknownValueIsRefused() {
        // A bare number is neither an object nor an array, so it is refused as invalid JSON.
        assertThrows<SocketJsonNotValidException> { SocketTokensManager().getTokens("5") }
        // An unknown unquoted word raises a different exception from the one for a bad top level.
        assertThrows<SocketUnknownException> { SocketTokensManager().getTokens("{\"a\": nope}") }
    }
}
