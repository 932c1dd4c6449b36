/*
 * Serves both as the JSON form of a wish list entry and as a row of the wish_list_product table,
 * so one object goes from the server's answer into local storage. Each field maps a snake_case
 * JSON key and a column of the same name. id is the table's only primary key, and the setters let
 * the app fill a new entry before sending it.
 */
package ru.cylalio.app.core.model.wishlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One wish list entry. id is the server's entry id, which removal needs, and the primary key of
 * the local table.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "wish_list_product")
public class WishListProduct {

    public static final String TABLE_NAME = "wish_list_product";

    /**
     * As the primary key, one id can occupy only one row.
     */
    @JsonProperty("id")
    @DatabaseField(id = true)
    private Long id;

    @JsonProperty("product_id")
    @DatabaseField(columnName = "product_id")
    private Long productId;

    @JsonProperty("color_id")
    @DatabaseField(columnName = "color_id")
    private Long colorId;

    @JsonProperty("size_id")
    @DatabaseField(columnName = "size_id")
    private Long sizeId;

    /**
     * Has a setter but no getter here.
     */
    @JsonProperty("user_id")
    @DatabaseField(columnName = "user_id")
    private Long userId;

    @JsonProperty("name")
    @DatabaseField
    private String name;

    @JsonProperty("image")
    @DatabaseField
    private String image;

    /**
     * Prices are Doubles here, unlike CartProduct, where price and total are rounded to whole
     * Longs.
     */
    @JsonProperty("old_price")
    @DatabaseField(columnName = "old_price")
    private Double oldPrice;

    @JsonProperty("old_price_percent")
    @DatabaseField(columnName = "old_price_percent")
    private Integer oldPricePercent;

    /**
     * Stays fractional, for example 1299.5, because this class has no rounding setter.
     */
    @JsonProperty("total_price")
    @DatabaseField(columnName = "total_price")
    private Double totalPrice;

    public Long getId() {
        return id;
    }

    /**
     * Lets the app set the server's entry id, which removal needs.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getColorId() {
        return colorId;
    }

    public void setColorId(Long colorId) {
        this.colorId = colorId;
    }

    public Long getSizeId() {
        return sizeId;
    }

    public void setSizeId(Long sizeId) {
        this.sizeId = sizeId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public Integer getOldPricePercent() {
        return oldPricePercent;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }
}
