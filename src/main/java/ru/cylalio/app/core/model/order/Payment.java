/*
 * A read-only payment method from the server: id identifies the choice, and name and description
 * are its text.
 */
package ru.cylalio.app.core.model.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A payment method offered in the cart total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment {
    /**
     * A boxed Long, so it is null if the key is missing.
     */
    private Long id;

    private String name;

    private String description;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
