/*
 * Read-only value of a filter attribute, filled by Jackson from the server's id and name keys.
 */
package ru.cylalio.app.core.model.category.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One selectable value of a filter attribute.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttributeItem {
    /**
     * A boxed Long, so it stays null when the server omits the id.
     */
    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
