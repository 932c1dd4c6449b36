/*
 * Jackson-serialised wrapper that places a list of cart entries under the JSON key "Cart";
 * addProductToDelete fills it with one entry built from a product id.
 */
package ru.cylalio.app.core.model.cart;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CartToDelete {
    @JsonProperty("Cart")
    private List<CartProductToDelete> cartProducts;

    public List<CartProductToDelete> getCartProducts() {
        return cartProducts;
    }

    public void setCartProducts(List<CartProductToDelete> cartProducts) {
        this.cartProducts = cartProducts;
    }

    public List<CartProductToDelete> addProductToDelete(Long productId) {
        CartProductToDelete product = new CartProductToDelete();
        product.setId(productId);

        // The list is replaced, not appended to, so after two calls only the last id remains; the
        // same new list is also returned to the caller.
        cartProducts = new ArrayList<>();
        cartProducts.add(product);
        return cartProducts;
    }
}
