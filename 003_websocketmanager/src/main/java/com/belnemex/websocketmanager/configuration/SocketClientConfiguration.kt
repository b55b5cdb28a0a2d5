/*
 * Holds a socket client's connection settings as an immutable value with defaults for every field,
 * so callers set only the fields they need.
 */
package com.belnemex.websocketmanager.configuration

data class SocketClientConfiguration(val isForceNewSession: Boolean = false,
                                     val port: Int = 80,
                                     val isForceReconnectionEnabled: Boolean = false,
                                     val numberOfReconnectionRetries: Int = Int.MAX_VALUE,
                                     val reconnectionDelay: Long = 1000,
                                     val connectionTimeout: Long = 20000,
                                     val isUpgrade: Boolean = true,
                                     val supportedTransports: ArrayList<SocketManagerTransport> = arrayListOf(SocketManagerTransport.WEB_SOCKET),
                                     val isRememberUpgradeEnabled: Boolean = true,
                                     val isConnectionSecured: Boolean = true,
                                     val serverUrl: String = "http://localhost:$port")
