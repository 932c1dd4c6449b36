/*
 * Generic wrapper that Jackson fills from each server answer: meta carries the status and message,
 * and data the payload of type T, which subclasses such as SearchResponse fix. Keys the classes do
 * not declare are ignored at both levels.
 */
package ru.cylalio.app.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's envelope: {"meta": {"status": "SUCCESS|ERROR", "message": "..."}, "data": ...}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestResponse<T> {

    public enum Status {
        SUCCESS,
        ERROR
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Meta {
        private Status status;
        private String message;

        public Status getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    private Meta meta;
    private T data;

    public Meta getMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }
}
