package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * info, when present, is shown instead of name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductSize {
    private Long id;

    private String name;

    private String info;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Sizes with the same id are equal, so repeated sizes of a product can be dropped.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductSize that = (ProductSize) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
