package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Outer wrapper whose values sit under the "Bonus" key, as CartTotal does with "CartTotal".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bonus {
    @JsonProperty("Bonus")
    private Bonus.Details details;

    public Bonus.Details getDetails() {
        return details;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Details {
        /**
         * Whole number of bonus points that the order will use.
         */
        @JsonProperty("used_bonus")
        private Integer usedBonus;

        public Integer getUsedBonus() {
            return usedBonus;
        }
    }
}
