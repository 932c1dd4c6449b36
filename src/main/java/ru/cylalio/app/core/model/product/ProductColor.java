/*
 * Color choice of a product, read from JSON and stored in the product_color table with id,
 * group_id, name and code. Its image path array has no column and so comes only from JSON. Reading
 * images returns a fresh array in which every relative path has the host prefix added.
 */
package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "product_color")
public class ProductColor implements Serializable {

    public static final String TABLE_NAME = "product_color";

    @DatabaseField(id = true)
    private Long id;

    @JsonProperty("group_id")
    @DatabaseField(columnName = "group_id")
    private Long groupId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String code;
    private String[] images;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Builds a new array on each call, so changing the returned array leaves the stored paths
     * untouched.
     */
    public String[] getImages() {
        if (images != null) {
            String[] innerImages = new String[images.length];
            for (int i = 0; i < images.length; i++) {
                // An entry such as "/c/red.png" gets the host prefix, while an entry that already
                // starts with http is copied as is.
                if (!images[i].startsWith("http")) {
                    innerImages[i] = "https://shop.example" + images[i];
                } else {
                    innerImages[i] = images[i];
                }
            }
            return innerImages;
        } else {
            // A null array yields an empty array, so callers never receive null.
            return new String[]{};
        }

    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
