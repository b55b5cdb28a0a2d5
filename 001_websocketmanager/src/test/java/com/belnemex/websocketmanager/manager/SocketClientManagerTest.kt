/*
 * Checks that SocketClientManager guards its lifecycle: using it before build() or building it
 * without a configuration is refused with specific exceptions.
 */
package com.belnemex.websocketmanager.manager

import com.belnemex.websocketmanager.errors.SocketManagerException
import com.belnemex.websocketmanager.errors.childs.SocketInitException
import com.belnemex.websocketmanager.errors.childs.SocketValidationNotCalledException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SocketClientManagerTest {

    @Test
    fun connectBeforeBuildThrowsWithoutListenerAndIsReportedWithOne() {
        // With no listener registered, the failure escapes as an exception.
        assertThrows<SocketValidationNotCalledException> { SocketClientManager().connectSocketInstance() }

        val errors = mutableListOf<SocketManagerException>()
        SocketClientManager().registerErrorListener { errors.add(it) }.connectSocketInstance()
        // single() also fails if the error was reported more than once.
        assertTrue(errors.single() is SocketValidationNotCalledException)
    }

    @Test
    fun buildWithoutConfigurationThrowsSocketInitException() {
        val error = assertThrows<SocketInitException> { SocketClientManager().build() }
        // Compares messages, so the test pins down which SocketInitException case is raised.
        assertEquals(SocketInitException.configurationInstance.message, error.message)
    }
}
