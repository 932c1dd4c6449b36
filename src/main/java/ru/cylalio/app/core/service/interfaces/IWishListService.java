package ru.cylalio.app.core.service.interfaces;

public interface IWishListService {

    /**
     * Adding needs color and size ids; removing needs only the product id.
     */
    void addProduct(Long productId, Long colorId, Long sizeId);

    void removeProduct(Long productId);

    void getUserWishList();
}
