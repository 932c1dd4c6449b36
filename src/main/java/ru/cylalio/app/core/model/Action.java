package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A banner or action. type names a constant of Type, and typeId holds the id of the category or
 * collection it opens, as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Action {

    public enum Type {
        category, collection
    }

    private String image;

    private String type;

    @JsonProperty("type_id")
    private String typeId;

    private String title;

    /**
     * 1 means the action never ends, so no countdown is shown.
     */
    private int endless;

    /**
     * Server text in the form yyyy-MM-dd HH:mm:ss.
     */
    @JsonProperty("end_date")
    private String endDate;

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public int getEndless() {
        return endless;
    }

    public String getEndDate() {
        return endDate;
    }
}
