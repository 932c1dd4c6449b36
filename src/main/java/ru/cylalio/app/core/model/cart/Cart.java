package ru.cylalio.app.core.model.cart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The user's cart lines under the "Cart" key, in requests and answers alike, as in CartToDelete.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cart {
    @JsonProperty("Cart")
    private List<CartProduct> cartProducts;

    public List<CartProduct> getCartProducts() {
        return cartProducts;
    }

    public void setCartProducts(List<CartProduct> cartProducts) {
        this.cartProducts = cartProducts;
    }
}
