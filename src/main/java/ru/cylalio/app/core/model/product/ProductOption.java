package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A "label: value" line of the product description.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductOption {
    private String label;

    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
