package ru.cylalio.app.core.model.cart;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Serialized as {"id": cart line id}.
 */
public class CartProductToDelete {
    @JsonProperty("id")
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }
}
