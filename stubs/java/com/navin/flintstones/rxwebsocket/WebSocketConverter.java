/*
 * Stand-in for the rxwebsocket library's WebSocketConverter (com.navin.flintstones.rxwebsocket), which no
 * registry here serves. Written from its callers: core/network/socket/WebSocketConverterFactory.kt and
 * RxWebsocket beside it.
 */
package com.navin.flintstones.rxwebsocket;

import java.lang.reflect.Type;

/**
 * Turns one value into another: a text frame into a message object, or a message object into a text frame.
 */
public interface WebSocketConverter<F, T> {

    T convert(F value) throws Exception;

    /**
     * Gives RxWebsocket the converters for a type: frames are read with responseBodyConverter and sent with
     * requestBodyConverter. A factory that cannot handle a type returns null.
     */
    abstract class Factory {

        public abstract WebSocketConverter<String, ?> responseBodyConverter(Type type);

        public abstract WebSocketConverter<?, String> requestBodyConverter(Type type);
    }
}
