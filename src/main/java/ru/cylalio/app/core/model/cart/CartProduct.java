package ru.cylalio.app.core.model.cart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One cart line. id is the server's cart line id and the primary key of the local table, which is
 * refilled from each cart the server returns. Prices of a line are whole numbers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "cart_product")
public class CartProduct {

    public static final String TABLE_NAME = "cart_product";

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
     * Number of lines (sets of numberInLine pieces) ordered.
     */
    @JsonProperty("quantity")
    @DatabaseField
    private Integer quantity;

    @JsonProperty("number_in_line")
    @DatabaseField(columnName = "number_in_line")
    private Integer numberInLine;

    @JsonProperty("price")
    @DatabaseField
    private Long price;

    @JsonProperty("total_price")
    @DatabaseField(columnName = "total_price")
    private Long totalPrice;

    @JsonProperty("old_price")
    @DatabaseField(columnName = "old_price")
    private Double oldPrice;

    @JsonProperty("old_price_percent")
    @DatabaseField(columnName = "old_price_percent")
    private Integer oldPricePercent;

    @JsonProperty("name")
    @DatabaseField
    private String name;

    @JsonProperty("color_name")
    @DatabaseField(columnName = "color_name")
    private String colorName;

    @JsonProperty("size_name")
    @DatabaseField(columnName = "size_name")
    private String sizeName;

    @JsonProperty("shop_name")
    @DatabaseField(columnName = "shop_name")
    private String shopName;

    @JsonProperty("image")
    @DatabaseField
    private String image;

    @JsonProperty("cart_id")
    @DatabaseField(columnName = "cart_id")
    private Long cartId;

    @JsonProperty("user_id")
    @DatabaseField(columnName = "user_id")
    private Long userId;

    /**
     * No-argument constructor needed by Jackson and ORMLite.
     */
    public CartProduct() {
    }

    /**
     * A new line to add. The product's price is rounded to whole units.
     */
    public CartProduct(Long productId, Long colorId, Long sizeId, int quantity, Double price, String shopName) {
        this.productId = productId;
        this.colorId = colorId;
        this.sizeId = sizeId;
        this.quantity = quantity;
        this.price = price != null ? Math.round(price) : null;
        this.shopName = shopName;
    }

    public Long getId() {
        return id;
    }

    public Long getProductId() {
        return productId;
    }

    public void setColorId(Long colorId) {
        this.colorId = colorId;
    }

    public void setSizeId(Long sizeId) {
        this.sizeId = sizeId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getNumberInLine() {
        return numberInLine;
    }

    public Long getPrice() {
        return price;
    }

    public Long getTotalPrice() {
        return totalPrice;
    }

    /**
     * Takes a double so both whole and fractional totals can be given; it is rounded to whole
     * units.
     */
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = Math.round(totalPrice);
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public Integer getOldPricePercent() {
        return oldPricePercent;
    }

    public String getName() {
        return name;
    }

    public String getColorName() {
        return colorName;
    }

    public String getSizeName() {
        return sizeName;
    }

    public String getShopName() {
        return shopName;
    }

    public String getImage() {
        return image;
    }

    public void setCartId(Long cartId) {
        this.cartId = cartId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
