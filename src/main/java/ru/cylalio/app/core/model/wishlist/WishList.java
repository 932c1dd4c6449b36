package ru.cylalio.app.core.model.wishlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The user's wish list under the "Wish" key, in requests and answers alike.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WishList {
    @JsonProperty("Wish")
    private List<WishListProduct> wishListProducts;

    public List<WishListProduct> getWishListProducts() {
        return wishListProducts;
    }

    public void setWishListProducts(List<WishListProduct> wishListProducts) {
        this.wishListProducts = wishListProducts;
    }
}
