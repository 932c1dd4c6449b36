/*
 * Holds a category's id and size chart read from JSON, where the chart arrives under the key
 * size_chart and any unknown keys are ignored.
 */
package ru.cylalio.app.core.model.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryDetails {
    private Long id;
    @JsonProperty("size_chart")
    private String sizeChart;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSizeChart() {
        return sizeChart;
    }

    public void setSizeChart(String sizeChart) {
        this.sizeChart = sizeChart;
    }
}
