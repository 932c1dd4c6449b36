package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One search suggestion. id is the product id as text; "0" marks the "more results" footer.
 * label is HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchHintItem {
    private String id;

    private String label;

    private String image;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }
}
