/*
 * Jackson bean for a FAQ entry, read from the server with unknown keys ignored; it has getters
 * only.
 */
package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One FAQ entry. answer is HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QA {
    private String question;

    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
