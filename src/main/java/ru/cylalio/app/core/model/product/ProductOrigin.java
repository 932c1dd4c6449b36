/*
 * Reads only the origin's name; any other key in its JSON object is skipped.
 */
package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where the product comes from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductOrigin {
    private String name;

    public String getName() {
        return name;
    }
}
