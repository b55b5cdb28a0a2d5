/*
 * Declares an empty class with no members, state or behavior.
 */
package com.belnemex.websocketmanager

class SocketExample
