/*
 * Reads only an accessory's name from the JSON; every other key is ignored.
 */
package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductAccessory {
    private String name;

    public String getName() {
        return name;
    }
}
