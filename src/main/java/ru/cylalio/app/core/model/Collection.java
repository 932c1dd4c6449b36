/*
 * Jackson-mapped holder for a named item with an image, banner text and end date; unknown JSON
 * keys are skipped, and the banner and date fields read snake_case keys. Setters store values
 * exactly as given, and only the image getter alters what it returns.
 */
package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Collection {
    private Long id;

    private String name;

    private String image;

    @JsonProperty("text_baner")
    private String textBanner;

    @JsonProperty("end_date")
    private String endDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        // Any value not starting with "http" (so both http and https links pass through) gets a
        // fixed host prepended, e.g. "/img/a.png" becomes that host followed by "/img/a.png"; null
        // stays null, and the stored field itself is never changed.
        if (image != null && !image.startsWith("http")) {
            return "https://shop.example" + image;
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTextBanner() {
        return textBanner;
    }

    public void setTextBanner(String textBanner) {
        this.textBanner = textBanner;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
