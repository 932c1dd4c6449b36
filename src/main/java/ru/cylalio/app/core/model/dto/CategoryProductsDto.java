package ru.cylalio.app.core.model.dto;

import java.util.Set;

import ru.cylalio.app.core.model.product.Product;

/**
 * One page of a category's products, tagged with the category so only its own tab takes it.
 */
public class CategoryProductsDto {
    private long categoryId;

    private Set<Product> products;

    public CategoryProductsDto(long categoryId, Set<Product> products) {
        this.categoryId = categoryId;
        this.products = products;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public Set<Product> getProducts() {
        return products;
    }
}
