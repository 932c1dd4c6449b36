package ru.cylalio.app.core.model.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to sign-in and registration. key is the token sent later as key_id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginDto {
    private String key;

    public String getKey() {
        return key;
    }
}
