package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One news entry. The list gives id and img; the single entry adds title (plain text), title2 and
 * content (both HTML). id stays text because it is handed on as a String.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsResponse {
    private String id;

    private String img;

    private String title;

    private String title2;

    private String content;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }

    public String getContent() {
        return content;
    }
}
