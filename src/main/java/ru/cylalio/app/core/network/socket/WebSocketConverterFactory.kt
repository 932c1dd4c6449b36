/*
 * Turns WebSocket text frames into typed objects and typed objects back into text, using Gson type
 * adapters. Each converter gets the adapter Gson returns for the requested reflective type.
 */
package ru.cylalio.app.core.network.socket

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.navin.flintstones.rxwebsocket.WebSocketConverter
import java.lang.reflect.Type

class WebSocketConverterFactory private constructor(private val mGson: Gson) : WebSocketConverter.Factory() {
    override fun responseBodyConverter(type: Type): WebSocketConverter<String, *> {
        val adapter = mGson.getAdapter(TypeToken.get(type))
        return GsonResponseConverter(mGson, adapter)
    }

    override fun requestBodyConverter(type: Type): WebSocketConverter<*, String> {
        val adapter = mGson.getAdapter(TypeToken.get(type))
        return GsonRequestConverter(mGson, adapter)
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to build the factory.
         */
        fun create(gson: Gson): WebSocketConverterFactory {
            return WebSocketConverterFactory(gson)
        }
    }
}
