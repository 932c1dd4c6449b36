package ru.cylalio.app.core.dto;

import java.util.List;

import ru.cylalio.app.core.model.product.Product;

/**
 * One page of products. shouldBeCleared is true for the first page, so a list starts over.
 */
public class ProductListDto {
    private List<Product> products;

    private boolean shouldBeCleared;

    public ProductListDto(List<Product> products, boolean shouldBeCleared) {
        this.products = products;
        this.shouldBeCleared = shouldBeCleared;
    }

    public List<Product> getProducts() {
        return products;
    }

    public boolean isShouldBeCleared() {
        return shouldBeCleared;
    }
}
