/*
 * Parses a JSON string with Jackson and returns the text at meta.message.
 */
package ru.cylalio.app.core.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class Mapper {

    public static String getMessageFromMeta(String metaJson) {
        String message = "";

        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode rootNode = mapper.readTree(metaJson);
            JsonNode metaNode = rootNode.path("meta");
            // path never returns null: a missing meta or message yields a missing node, whose
            // asText is an empty string.
            message = metaNode.path("message").asText();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return message;
    }
}
