/*
 * Image of a product, stored in the product_image table by id and path. Its getter turns a
 * relative path into an absolute one on each read and returns null when no path is set.
 */
package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "product_image")
public class ProductImage {

    public static final String TABLE_NAME = "product_image";
    @DatabaseField(id = true)
    private Long id;
    @DatabaseField
    private String image;

    public ProductImage(){}

    /**
     * Sets only the path and leaves id null until it is assigned.
     */
    public ProductImage(String image) {
        this.image = image;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImage() {
        if (image == null) {
            return image;
        }
        // The prefix is applied only on read, so the field and its column keep the raw relative
        // path.
        return image.startsWith("http") ? image : "https://shop.example" + image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
