package ru.cylalio.app.core.network.socket;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.navin.flintstones.rxwebsocket.WebSocketConverter;

import java.io.StringReader;

/**
 * Reads one JSON text frame into a message object, with the Gson settings (e.g. leniency) of the
 * Gson given.
 */
public class GsonResponseConverter<T> implements WebSocketConverter<String, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public GsonResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(String value) throws Exception {
        JsonReader jsonReader = gson.newJsonReader(new StringReader(value));
        return adapter.read(jsonReader);
    }
}
