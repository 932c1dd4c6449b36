package ru.cylalio.app.core.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * receiptUrl is the payment page opened in the web view.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentReceiptDto {
    private String receiptUrl;

    public String getReceiptUrl() {
        return receiptUrl;
    }
}
