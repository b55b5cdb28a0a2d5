/*
 * Holds one entity payload as a map of named values.
 */
package com.belnemex.websocketmanager.models

data class SocketManagerEntity(val values: Map<String, Any>)
