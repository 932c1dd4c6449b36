package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An information page. Screens build one with only id and title to ask for it; content (HTML)
 * comes from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page {
    private Long id;

    private String title;

    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }
}
