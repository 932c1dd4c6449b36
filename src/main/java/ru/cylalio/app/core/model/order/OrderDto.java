/*
 * Builds the JSON body sent to place an order. The caller creates a Details from an OrderDto
 * instance, fills the buyer, delivery, payment and extra-service fields through its setters, then
 * passes it to setOrderDetails. There are no getters, so the object is only written out.
 */
package ru.cylalio.app.core.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Request body of a new order: the details under the "Order" key. commission lists the ids of
 * the chosen extra services.
 */
public class OrderDto {
    @JsonProperty("Order")
    private OrderDto.Details orderDetails;

    public void setOrderDetails(OrderDto.Details orderDetails) {
        this.orderDetails = orderDetails;
    }

    /**
     * Inner, not static: it must be created as outerDto.new Details().
     */
    public class Details {
        /**
         * The city is sent by id, not by name.
         */
        @JsonProperty("city_id")
        private Long cityId;

        @JsonProperty("email")
        private String email;

        @JsonProperty("last_name")
        private String lastName;

        @JsonProperty("first_name")
        private String firstName;

        @JsonProperty("patronymic")
        private String patronymic;

        @JsonProperty("phone")
        private String phone;

        @JsonProperty("address")
        private String address;

        /**
         * Takes a Long id, the same type that Payment.getId returns.
         */
        @JsonProperty("payment_company")
        private Long paymentCompany;

        @JsonProperty("comments")
        private String comments;

        /**
         * Service ids travel as strings, for example ["2", "5"] when two services are chosen.
         */
        @JsonProperty("commission")
        private List<String> commission;

        public void setCityId(Long cityId) {
            this.cityId = cityId;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setPatronymic(String patronymic) {
            this.patronymic = patronymic;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPaymentCompany(Long paymentCompany) {
            this.paymentCompany = paymentCompany;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public void setCommission(List<String> commission) {
            this.commission = commission;
        }
    }
}
