package ru.cylalio.app.core.model.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

/**
 * An order as listed in the history and as returned when one is placed. The keys match those of
 * HistoryOrder.Details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {
    private Long id;

    private String code;

    @JsonProperty("created_at")
    private String createdAt;

    private Double sum;

    @JsonProperty("currency_name")
    private String currencyName;

    @JsonProperty("status_label")
    private String statusLabel;

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Double getSum() {
        return sum;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    /**
     * Newest first: orders with a higher id come earlier. Orders without an id go last.
     */
    public static class OrderComparator implements Comparator<Order> {
        @Override
        public int compare(Order o1, Order o2) {
            if (o1.getId() == null) return o2.getId() == null ? 0 : 1;
            if (o2.getId() == null) return -1;
            return o2.getId().compareTo(o1.getId());
        }
    }
}
