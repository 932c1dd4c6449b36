package ru.cylalio.app.core.network.socket;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.navin.flintstones.rxwebsocket.WebSocketConverter;

import java.io.StringWriter;

/**
 * Writes a message object as one JSON text frame, with the Gson settings of the Gson given (null
 * properties are left out unless that Gson serializes nulls).
 */
public class GsonRequestConverter<T> implements WebSocketConverter<T, String> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public GsonRequestConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public String convert(T value) throws Exception {
        StringWriter writer = new StringWriter();
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        jsonWriter.close();
        return writer.toString();
    }
}
