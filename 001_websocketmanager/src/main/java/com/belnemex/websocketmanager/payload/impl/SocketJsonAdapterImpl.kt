package com.belnemex.websocketmanager.payload.impl

import java.util.ArrayList

/**
 * This interface allows us to
 * define our own method of serializing the message
 * payload, converting your objects into a string.
 *
 */

interface SocketJsonAdapterImpl {


    fun getJson(payload : Map<String,Any>) : String

    /**
     * Takes java.util.ArrayList specifically, so other List types won't match this overload.
     */
    fun getJson(payload : ArrayList<Map<String,Any>>) : String
}
