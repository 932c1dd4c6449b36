package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A data block of the form {"result": ..., "totalFound": n}; totalFound is sent with search
 * results only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseWithResult<T> {
    private T result;
    private Integer totalFound;

    public T getResult() {
        return result;
    }

    public Integer getTotalFound() {
        return totalFound;
    }
}
