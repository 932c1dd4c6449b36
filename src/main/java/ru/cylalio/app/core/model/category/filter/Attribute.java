package ru.cylalio.app.core.model.category.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter attribute (code is used in the filter string) with its values. selection holds the
 * names the user ticked, in click order; it never comes from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attribute {
    private String name;

    private String code;

    private List<AttributeItem> items;

    public List<String> selection = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<AttributeItem> getItems() {
        return items;
    }

    public List<String> getSelection() {
        return selection;
    }
}
