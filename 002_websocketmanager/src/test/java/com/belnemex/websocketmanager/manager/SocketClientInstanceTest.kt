/*
 * Runs SocketClientManager and SocketClientInstance against a real socket.io server started once
 * on a free local port. Each test builds a fresh manager through connect(), which also stores it
 * so the per-test teardown can disconnect it. Connection hooks and reported errors are collected
 * in blocking queues, and tests wait on those queues with a time limit. The server's one "echo"
 * handler both broadcasts and acknowledges, so a single send covers subscriptions,
 * acknowledgements and parsing.
 */
package com.belnemex.websocketmanager.manager

import com.belnemex.websocketmanager.configuration.SocketClientConfiguration
import com.belnemex.websocketmanager.configuration.SocketHooksCallback
import com.belnemex.websocketmanager.errors.SocketManagerException
import com.belnemex.websocketmanager.errors.childs.SocketManagerInvalidUrlException
import com.belnemex.websocketmanager.errors.childs.SocketNotConnectedException
import com.belnemex.websocketmanager.errors.childs.SocketUnknownException
import com.belnemex.websocketmanager.models.SocketJsonTokenType
import com.belnemex.websocketmanager.models.SocketManagerEntity
import com.belnemex.websocketmanager.models.SocketToken
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.net.ServerSocket
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class SocketClientInstanceTest {
    companion object {
        private val serverUrl = "http://127.0.0.1:${freePort()}"
        /**
         * Shared by all tests in the class, so a test that reads it clears it first to drop echoes
         * from earlier tests.
         */
        private val receivedByServer = LinkedBlockingQueue<Any>()
        private val server = SocketIOServer(Configuration().apply {
            hostname = "127.0.0.1"
            port = serverUrl.substringAfterLast(':').toInt()
        })

        /**
         * Binding port 0 asks the OS for an unused port, and use closes the probe so the port can
         * be bound again. Another process may still grab it in the meantime.
         */
        private fun freePort() = ServerSocket(0).use { it.localPort }

        @JvmStatic
        @BeforeAll
        fun startServer() {
            // "echo" keeps what it gets, emits it back on "news" and acks with it.
            server.addEventListener("echo", Any::class.java) { client, data, ack ->
                receivedByServer.add(data)
                // The data comes back twice: as a "news" event to the sender and as the
                // acknowledgement payload.
                client.sendEvent("news", data)
                ack.sendAckData(data)
            }
            server.start()
        }

        @JvmStatic
        @AfterAll
        fun stopServer() = server.stop()
    }

    /**
     * JUnit builds a new test instance per method, so these queues start empty in every test.
     */
    private val errors = LinkedBlockingQueue<SocketManagerException>()
    private val hookEvents = LinkedBlockingQueue<String>()
    private var manager = SocketClientManager()

    /**
     * Returns null after 10 seconds without an element, so a missing event shows up as a failed
     * assertion instead of a hang.
     */
    private fun <T> BlockingQueue<T>.next(): T? = poll(10, TimeUnit.SECONDS)

    private fun connect(url: String = serverUrl): SocketClientManager {
        // The error listener is registered before build() so that a bad URL is reported, not
        // thrown. The hooks come after build() because they need the socket it creates.
        manager = SocketClientManager()
            .initSocketManager(SocketClientInstance())
            .initInstanceConfiguration(SocketClientConfiguration(serverUrl = url))
            .registerErrorListener { errors.add(it) }
            .build()
            .registerSocketConnectionHooks(object : SocketHooksCallback {
                override fun onSocketConnected() { hookEvents.add("connected") }
                override fun onSocketDisconnected() { hookEvents.add("disconnected") }
                override fun onSocketConnectionError() { hookEvents.add("connect error") }
            })
            .registerDefaultSocketInstanceCallbacks()
        manager.connectSocketInstance()
        return manager
    }

    /**
     * Waits for the connect hook before returning, so the caller always gets a live connection.
     */
    private fun connected(): SocketClientManager = connect().also { assertEquals("connected", hookEvents.next()) }

    @AfterEach
    fun disconnect() = manager.disconnectSocketInstance()

    @Test
    fun connectsAndDisconnectsWithHooksHeard() {
        val manager = connected()
        assertTrue(manager.isSocketConnected())
        manager.disconnectSocketInstance()
        assertEquals("disconnected", hookEvents.next())
        assertFalse(manager.isSocketConnected())
    }

    @Test
    fun connectErrorReachesHooksAndErrorListener() {
        // Nothing listens on this second free port, so the connect fails. The hook and the default
        // connect-error callback are separate listeners, and each one records the failure.
        connect("http://127.0.0.1:${freePort()}")
        assertEquals("connect error", hookEvents.next())
        assertTrue(errors.next() is SocketUnknownException)
    }

    @Test
    fun subscriptionReceivesWhatServerEmitsOnTopic() {
        val manager = connected()
        val news = LinkedBlockingQueue<Any?>()
        // The subscription is in place before the send, so the "news" echo cannot be missed.
        manager.onSubscribeTopic("news") { news.add(it) }
        manager.onSendEvent("echo", "hello") { }
        assertEquals("hello", news.next())
    }

    @Test
    fun sendEventGetsServerAck() {
        val acks = LinkedBlockingQueue<Any?>()
        connected().onSendEvent("echo", 42) { acks.add(it) }
        assertEquals(42, acks.next())
    }

    @Test
    fun entityEventDeliversJsonTextAndGetsAck() {
        val manager = connected()
        receivedByServer.clear()
        val acks = LinkedBlockingQueue<Any?>()
        // The entity wrapping {"a": 1} is sent as JSON text in the converter's layout: an opening
        // brace, then a newline, tab and space before each entry, then a closing brace on its own
        // line.
        manager.onSendEvent("echo", SocketManagerEntity(mapOf("a" to 1))) { acks.add(it) }
        assertEquals("{\n\t \"a\":1\n}", receivedByServer.next())
        // The acknowledgement echoes the identical text.
        assertEquals("{\n\t \"a\":1\n}", acks.next())
    }

    @Test
    fun parsedEventReturnsTokensOfServerReply() {
        val tokens = LinkedBlockingQueue<ArrayList<SocketToken>>()
        // The reply is the converter's text for this entity. Parsing turns the whole number 1 into
        // a DOUBLE token with the value 1.0, and each token keeps its key.
        connected().onSendParsedEvent("echo", SocketManagerEntity(mapOf("a" to 1, "b" to "x"))) { tokens.add(it) }
        assertEquals(
            listOf(SocketToken(SocketJsonTokenType.DOUBLE, 1.0, "a"), SocketToken(SocketJsonTokenType.STRING, "x", "b")),
            tokens.next()
        )
    }
    @Test
    fun invalidServerUrlReachesErrorListener() {
        // A space is illegal in a URI host, so building the socket fails. The listener is
        // registered first, so the failure reaches the queue instead of being thrown.
        connect("http://bad host")
        assertTrue(errors.next() is SocketManagerInvalidUrlException)
    }

    @Test
    fun sendAfterDisconnectReportsNotConnected() {
        val manager = connected()
        manager.disconnectSocketInstance()
        assertEquals("disconnected", hookEvents.next())
        // This callback fails the test if an acknowledgement ever arrives after the disconnect.
        manager.onSendEvent("echo", 1) { throw AssertionError("sent while disconnected") }
        assertTrue(errors.next() is SocketNotConnectedException)
    }
}
