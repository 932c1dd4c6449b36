package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An order rule shown under a product. content is HTML; id is the page id opened on a tap.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductArticle {
    private Long id;

    private String title;

    private String content;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
