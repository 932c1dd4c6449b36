/*
 * Serves both directions: setRecoveryPasswordDetails fills the outgoing RecoveryForm, and
 * getMessage reads the reply text after deserialization.
 */
package ru.cylalio.app.core.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sent as {"RecoveryForm": {"loginOrEmail"}}; the answer's data carries the text to show in
 * "message".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PasswordRecoveryDto {
    @JsonProperty("RecoveryForm")
    private PasswordRecoveryDto.Details recoveryPasswordDetails;

    /**
     * Has no setter and no request key of its own; only an answer fills it.
     */
    private String message;

    public void setRecoveryPasswordDetails(PasswordRecoveryDto.Details recoveryPasswordDetails) {
        this.recoveryPasswordDetails = recoveryPasswordDetails;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Inner, not static: create it as outerDto.new Details().
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Details {
        @JsonProperty("loginOrEmail")
        private String loginOrEmail;

        public void setLoginOrEmail(String loginOrEmail) {
            this.loginOrEmail = loginOrEmail;
        }
    }
}
