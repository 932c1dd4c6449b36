/*
 * Jackson mapping for cart totals, where the whole summary sits under the key "CartTotal" and is
 * read into the nested Details object. Details holds money sums, weights, currency, bonus figures
 * and lists of Payment and Discount objects; snake_case keys are bound through @JsonProperty,
 * while fields without it bind under their own names. Both levels ignore keys they do not declare,
 * so extra keys do not break parsing. Accessors apply no conversion or defaults, so an absent key
 * leaves its field null.
 */
package ru.cylalio.app.core.model.cart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import ru.cylalio.app.core.model.Discount;
import ru.cylalio.app.core.model.order.Payment;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartTotal {
    /**
     * The object under "CartTotal" becomes details; if that key is missing or null, getDetails
     * returns null, so callers must check before reading any sum.
     */
    @JsonProperty("CartTotal")
    private CartTotal.Details details;

    public CartTotal.Details getDetails() {
        return details;
    }

    public void setDetails(CartTotal.Details details) {
        this.details = details;
    }

    /**
     * Every field below is a boxed type or a list, so null means the key was absent or null rather
     * than zero or empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Details {
        @JsonProperty("old_price_discount_sum")
        private Double oldPriceDiscountSum;

        /**
         * The cost is kept as text rather than a number, so any arithmetic on it needs parsing by
         * the caller.
         */
        @JsonProperty("cargo_cost")
        private String cargoCost;

        /**
         * Weight is stored twice, as text here and as a Double under total_weight_num; each is
         * read from its own key, and nothing in this class keeps the two consistent.
         */
        @JsonProperty("total_weight")
        private String totalWeight;

        @JsonProperty("total_weight_num")
        private Double totalWeightNum;

        @JsonProperty("cart_total_price")
        private Double cartTotalPrice;

        private Double thievery;

        @JsonProperty("total_thievery")
        private Double totalThievery;

        @JsonProperty("funded_discount_sum")
        private Double fundedDiscountSum;

        @JsonProperty("currency_name")
        private String currencyName;

        /**
         * Bound under the keys paymentCompanies and discountCodeList as named, with each element
         * mapped by the Payment and Discount classes.
         */
        private List<Payment> paymentCompanies;

        private List<Discount> discountCodeList;

        private Integer bonus;

        @JsonProperty("bonus_sum")
        private Double bonusSum;

        /**
         * used_bonus_sum is an Integer while bonus_sum is a Double, so combining the two in
         * arithmetic needs a conversion.
         */
        @JsonProperty("used_bonus_sum")
        private Integer usedBonusSum;

        /**
         * Like the other sums this is a Double, so amounts such as 0.1 + 0.2 are not exact; round
         * before displaying or comparing them.
         */
        @JsonProperty("total_adjustment")
        private Double totalAdjustment;

        public Double getOldPriceDiscountSum() {
            return oldPriceDiscountSum;
        }

        public void setOldPriceDiscountSum(Double oldPriceDiscountSum) {
            this.oldPriceDiscountSum = oldPriceDiscountSum;
        }

        public String getCargoCost() {
            return cargoCost;
        }

        public void setCargoCost(String cargoCost) {
            this.cargoCost = cargoCost;
        }

        public String getTotalWeight() {
            return totalWeight;
        }

        public void setTotalWeight(String totalWeight) {
            this.totalWeight = totalWeight;
        }

        public Double getTotalWeightNum() {
            return totalWeightNum;
        }

        public void setTotalWeightNum(Double totalWeightNum) {
            this.totalWeightNum = totalWeightNum;
        }

        public Double getCartTotalPrice() {
            return cartTotalPrice;
        }

        public void setCartTotalPrice(Double cartTotalPrice) {
            this.cartTotalPrice = cartTotalPrice;
        }

        public Double getThievery() {
            return thievery;
        }

        public void setThievery(Double thievery) {
            this.thievery = thievery;
        }

        public Double getTotalThievery() {
            return totalThievery;
        }

        public void setTotalThievery(Double totalThievery) {
            this.totalThievery = totalThievery;
        }

        public Double getFundedDiscountSum() {
            return fundedDiscountSum;
        }

        public void setFundedDiscountSum(Double fundedDiscountSum) {
            this.fundedDiscountSum = fundedDiscountSum;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public void setCurrencyName(String currencyName) {
            this.currencyName = currencyName;
        }

        public List<Payment> getPaymentCompanies() {
            return paymentCompanies;
        }

        public void setPaymentCompanies(List<Payment> paymentCompanies) {
            this.paymentCompanies = paymentCompanies;
        }

        public List<Discount> getDiscountCodeList() {
            return discountCodeList;
        }

        public void setDiscountCodeList(List<Discount> discountCodeList) {
            this.discountCodeList = discountCodeList;
        }

        public Integer getBonus() {
            return bonus;
        }

        public void setBonus(Integer bonus) {
            this.bonus = bonus;
        }

        public Double getBonusSum() {
            return bonusSum;
        }

        public void setBonusSum(Double bonusSum) {
            this.bonusSum = bonusSum;
        }

        public Integer getUsedBonusSum() {
            return usedBonusSum;
        }

        public void setUsedBonusSum(Integer usedBonusSum) {
            this.usedBonusSum = usedBonusSum;
        }

        public Double getTotalAdjustment() {
            return totalAdjustment;
        }

        public void setTotalAdjustment(Double totalAdjustment) {
            this.totalAdjustment = totalAdjustment;
        }
    }
}
