package com.belnemex.websocketmanager.parser

import com.belnemex.websocketmanager.models.SocketJsonTokenType
import com.belnemex.websocketmanager.models.SocketToken
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SocketTokensManagerTest {

    @Test
    fun objectGivesDoubleForWholeNumberAndStringForQuotedValue() {
        assertEquals(
            listOf(SocketToken(SocketJsonTokenType.DOUBLE, 5.0, "a"), SocketToken(SocketJsonTokenType.STRING, "x", "b")),
            SocketTokensManager().getTokens("{\"a\": 5, \"b\": \"x\"}")
        )
    }
}
