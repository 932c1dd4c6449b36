package ru.cylalio.app.core.model.commision;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The extra services offered when ordering, under the "commission" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {
    private List<Commission> commission;

    public List<Commission> getCommission() {
        return commission;
    }
}
