package ru.cylalio.app.core.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to a promo code: the details under the "Discount" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscountDto {
    @JsonProperty("Discount")
    private DiscountDto.Details details;

    public DiscountDto.Details getDetails() {
        return details;
    }

    /**
     * message is shown to the user; discountList holds the codes now applied to the cart.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Details {
        private String message;

        private String[] discountList;

        public String getMessage() {
            return message;
        }

        public String[] getDiscountList() {
            return discountList;
        }
    }
}
