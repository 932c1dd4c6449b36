/*
 * Jackson bean holding one promo code; other keys are ignored.
 */
package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Discount {
    private String code;

    public String getCode() {
        return code;
    }
}
