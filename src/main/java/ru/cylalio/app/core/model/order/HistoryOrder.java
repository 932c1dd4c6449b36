/*
 * Holds one past order from the order history answer. Details carries the header fields: buyer,
 * sums, payment, manager and status. Each Position is one ordered product. Both nested types have
 * only getters, so every value comes from the JSON, with snake_case keys mapped by @JsonProperty.
 */
package ru.cylalio.app.core.model.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One order of the history with its lines: the order under "order", the lines under "positions".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryOrder {
    /**
     * Null when the answer has no "order" object.
     */
    private HistoryOrder.Details order;

    /**
     * Kept in the order of the JSON array, and null when "positions" is absent.
     */
    private List<HistoryOrder.Position> positions;

    public HistoryOrder.Details getOrder() {
        return order;
    }

    public List<HistoryOrder.Position> getPositions() {
        return positions;
    }

    /**
     * payBtn is non-empty while the order can be paid; payStatus is "да" once it is paid.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Details {
        private Long id;

        @JsonProperty("first_name")
        private String firstName;

        @JsonProperty("last_name")
        private String lastName;

        private String patronymic;

        private String code;

        /**
         * Kept as the server's string; it is not parsed into a date here.
         */
        @JsonProperty("created_at")
        private String createdAt;

        private String phone;

        /**
         * Sums are Doubles, unlike the whole Long prices of CartProduct, so fractional amounts
         * come through unrounded.
         */
        private Double sum;

        @JsonProperty("old_sum")
        private Double oldSum;

        /**
         * A Double like sum, so a missing key leaves it null rather than 0.
         */
        @JsonProperty("discount_sum")
        private Double discountSum;

        @JsonProperty("currency_name")
        private String currencyName;

        @JsonProperty("payment_company_name")
        private String paymentCompanyName;

        @JsonProperty("manager_full_name")
        private String managerFullName;

        @JsonProperty("status_label")
        private String statusLabel;

        @JsonProperty("city_name")
        private String cityName;

        private String address;

        /**
         * A string, not a boolean, so callers test whether it is empty rather than whether it is
         * true.
         */
        @JsonProperty("pay_btn")
        private String payBtn;

        /**
         * Only the exact string "да" counts as paid, so compare it literally.
         */
        @JsonProperty("pay_status")
        private String payStatus;

        public Long getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPatronymic() {
            return patronymic;
        }

        public String getCode() {
            return code;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getPhone() {
            return phone;
        }

        public Double getSum() {
            return sum;
        }

        public Double getOldSum() {
            return oldSum;
        }

        public Double getDiscountSum() {
            return discountSum;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public String getPaymentCompanyName() {
            return paymentCompanyName;
        }

        public String getManagerFullName() {
            return managerFullName;
        }

        public String getStatusLabel() {
            return statusLabel;
        }

        public String getCityName() {
            return cityName;
        }

        public String getAddress() {
            return address;
        }

        public String getPayBtn() {
            return payBtn;
        }

        public String getPayStatus() {
            return payStatus;
        }
    }

    /**
     * One ordered product: quantity lines of numberInLine pieces each.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Position {
        /**
         * The line's sum as sent by the server; nothing here computes it from quantity.
         */
        private Double sum;

        /**
         * With quantity 3 and numberInLine 5, the position holds 15 pieces.
         */
        private Integer quantity;

        @JsonProperty("number_in_line")
        private Integer numberInLine;

        /**
         * Lets the position refer back to the product, whose own details are not copied here.
         */
        @JsonProperty("product_id")
        private Long productId;

        private String image;

        public Double getSum() {
            return sum;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public Integer getNumberInLine() {
            return numberInLine;
        }

        public Long getProductId() {
            return productId;
        }

        public String getImage() {
            return image;
        }
    }
}
