/*
 * Wraps one Long read from a JSON object under the capitalised key UserCurrency, and skips every
 * other key in that object.
 */
package ru.cylalio.app.core.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCurrencyDto {

    @JsonProperty("UserCurrency")
    private Long userCurrency;

    public Long getUserCurrency() {
        return userCurrency;
    }

    public void setUserCurrency(Long userCurrency) {
        this.userCurrency = userCurrency;
    }
}
