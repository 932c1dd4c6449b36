/*
 * Product record that serves both as a Jackson target for the shop's JSON and as an ORMLite row in
 * the product table. Annotated fields map snake_case JSON keys and column names. Fields without
 * @DatabaseField, such as the image, color, size, accessory, option and variant lists and the
 * origin, travel only through JSON. Flag setters take strings and turn "0" into false and anything
 * else into true. The main image path is made absolute when read, and equality rests on id alone.
 */
package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "product")
public class Product {

    public static final String TABLE_NAME = "product";
    public static final String PRODUCT_ID = "product_id";

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setCountWishList(Integer countWishList){
        this.countWishList = countWishList;
    }

    /**
     * Primary key of the product table and the only input to equals and hashCode. It should be set
     * before a product is used as a hash key, because changing it afterwards makes the entry
     * unreachable.
     */
    @DatabaseField(id = true)
    private Long id;

    /**
     * The annotations fix both the JSON key and the column name, so renaming the Java field leaves
     * both mappings intact.
     */
    @JsonProperty("category_id")
    @DatabaseField(columnName = "category_id")
    private Long categoryId;

    private String name;
    private String name2;

    @JsonProperty("front_name")
    @DatabaseField(columnName = "front_name")
    private String frontName;

    private String description;

    /**
     * The three prices are separate nullable Doubles, and nothing in this class derives one from
     * another.
     */
    @JsonProperty("total_price")
    @DatabaseField(columnName = "total_price")
    private Double totalPrice;

    @JsonProperty("sellout_total_price")
    @DatabaseField(columnName = "sellout_total_price")
    private Double selloutTotalPrice;

    @JsonProperty("trade_total_price")
    @DatabaseField(columnName = "trade_total_price")
    private Double tradeTotalPrice;

    /**
     * wholesale and weight have no column, so they are lost when a product is reloaded from the
     * database.
     */
    private Integer wholesale;

    /**
     * Key and column are both spelled orign_id, and the field keeps that same spelling.
     */
    @JsonProperty("orign_id")
    @DatabaseField(columnName = "orign_id")
    private Integer orignId;

    @JsonProperty("number_in_line")
    @DatabaseField(columnName = "number_in_line")
    private Integer numberInLine;

    private Double weight;

    @JsonProperty("line_weight")
    @DatabaseField(columnName = "line_weight")
    private Double lineWeight;

    /**
     * Primitive flag, so it stays false when the JSON key is absent. When the key is present, the
     * String setter decides the value.
     */
    @JsonProperty("in_stock")
    @DatabaseField(columnName = "in_stock")
    private boolean inStock;

    @JsonProperty("new_good")
    @DatabaseField(columnName = "new_good")
    private boolean newGood;

    /**
     * Holds the path exactly as given. Only getMainImage adds the host prefix, so the stored
     * column keeps the raw value.
     */
    @JsonProperty("main_image")
    @DatabaseField(columnName = "main_image")
    private String mainImage;

    @JsonProperty("main_video")
    @DatabaseField(columnName = "main_video")
    private String mainVideo;

    @JsonProperty("user_id")
    @DatabaseField(columnName = "user_id")
    private Long userId;

    @JsonProperty("sell_out")
    @DatabaseField(columnName = "sell_out")
    private boolean sellOut;

    @JsonProperty("to_top")
    @DatabaseField(columnName = "to_top")
    private boolean toTop;

    /**
     * Primitive int, so a product with no rating key reads 0 rather than null.
     */
    @JsonProperty("rating")
    @DatabaseField(columnName = "rating")
    private int rating;

    /**
     * onesize and hits have no column, so they come only from JSON.
     */
    private boolean onesize;

    private Long hits;

    @JsonProperty("old_price")
    @DatabaseField(columnName = "old_price")
    private Double oldPrice;

    @DatabaseField(columnName = "bonus")
    private Double bonus;

    @DatabaseField(columnName = "certificate")
    private String certificate;

    /**
     * Kept as a String, unlike the boolean flags, and never converted by the "0" rule.
     */
    @DatabaseField(columnName = "free_delivery")
    @JsonProperty("free_delivery")
    private String freeDelivery;

    @DatabaseField(columnName = "guarantees")
    private String guarantees;

    /**
     * The JSON key _created_date maps to the column created_at. The value is kept as unparsed
     * text, and updatedAt below works the same way.
     */
    @JsonProperty("_created_date")
    @DatabaseField(columnName = "created_at")
    private String createdAt;

    @JsonProperty("_update_date")
    @DatabaseField(columnName = "updated_at")
    private String updatedAt;

    /**
     * discount, countdown, every list and the origin are JSON-only. A product read back from the
     * table has them null.
     */
    private Integer discount;
    private String countdown;
    private List<ProductImage> images;
    private List<ProductColor> colors;
    private List<ProductSize> sizes;
    private List<ProductAccessory> accessories;
    private List<ProductOption> options;
    private ProductOrigin orign;
    private List<ProductVariant> variants;

    /**
     * Persisted. getCountWishList gives 0 when it is null.
     */
    @JsonProperty("count_wish_list")
    @DatabaseField(columnName = "count_wish_list")
    Integer countWishList;

    @JsonProperty("shop_name")
    @DatabaseField(columnName = "shop_name")
    private String shopName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getFrontName() {
        return frontName;
    }

    public void setFrontName(String frontName) {
        this.frontName = frontName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Double getSelloutTotalPrice() {
        return selloutTotalPrice;
    }

    public void setSelloutTotalPrice(Double selloutTotalPrice) {
        this.selloutTotalPrice = selloutTotalPrice;
    }

    public Double getTradeTotalPrice() {
        return tradeTotalPrice;
    }

    public void setTradeTotalPrice(Double tradeTotalPrice) {
        this.tradeTotalPrice = tradeTotalPrice;
    }

    public Integer getWholesale() {
        return wholesale;
    }

    public void setWholesale(Integer wholesale) {
        this.wholesale = wholesale;
    }

    public Integer getOrignId() {
        return orignId;
    }

    public void setOrignId(Integer orignId) {
        this.orignId = orignId;
    }

    public Integer getNumberInLine() {
        return numberInLine;
    }

    public void setNumberInLine(Integer numberInLine) {
        this.numberInLine = numberInLine;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getLineWeight() {
        return lineWeight;
    }

    public void setLineWeight(Double lineWeight) {
        this.lineWeight = lineWeight;
    }

    public boolean isInStock() {
        return inStock;
    }

    /**
     * A null input sets the flag to true, and so does "false", because only the exact string "0"
     * yields false; for example, "0" gives false and "1" gives true.
     */
    public void setInStock(String inStock) {
        this.inStock = !"0".equals(inStock);
    }

    public boolean isNewGood() {
        return newGood;
    }

    /**
     * Same "0"-only-is-false rule as setInStock.
     */
    public void setNewGood(String isNew) {
        this.newGood = !"0".equals(isNew);
    }

    public String getMainImage() {
        // A null path is returned as null and never gets the prefix.
        if (mainImage == null) {
            return mainImage;
        }
        // The startsWith check also matches https, so a path that is already absolute passes
        // through unchanged, while "/img/a.jpg" comes back with the host prepended.
        return mainImage.startsWith("http") ? mainImage : "https://shop.example" + mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getMainVideo() {
        return mainVideo;
    }

    public void setMainVideo(String mainVideo) {
        this.mainVideo = mainVideo;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isSellOut() {
        return sellOut;
    }

    /**
     * Same "0"-only-is-false rule as setInStock.
     */
    public void setSellOut(String isSellOut) {
        this.sellOut = !"0".equals(isSellOut);
    }

    public boolean isToTop() {
        return toTop;
    }

    /**
     * Same "0"-only-is-false rule as setInStock.
     */
    public void setToTop(String toTop) {
        this.toTop = !"0".equals(toTop);
    }

    public boolean isOnesize() {
        return onesize;
    }

    /**
     * Same "0"-only-is-false rule as setInStock.
     */
    public void setOnesize(String onesize) {
        this.onesize = !"0".equals(onesize);
    }

    public Long getHits() {
        return hits;
    }

    public void setHits(Long hits) {
        this.hits = hits;
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(Double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public Double getBonus() {
        return bonus;
    }

    public void setBonus(Double bonus) {
        this.bonus = bonus;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getFreeDelivery() {
        return freeDelivery;
    }

    public void setFreeDelivery(String freeDelivery) {
        this.freeDelivery = freeDelivery;
    }

    public String getGuarantees() {
        return guarantees;
    }

    public void setGuarantees(String guarantees) {
        this.guarantees = guarantees;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public List<ProductImage> getImages() {
        return images;
    }

    public void setImages(List<ProductImage> images) {
        this.images = images;
    }

    public List<ProductColor> getColors() {
        return colors;
    }

    public void setColors(List<ProductColor> colors) {
        this.colors = colors;
    }

    public List<ProductSize> getSizes() {
        return sizes;
    }

    public void setSizes(List<ProductSize> sizes) {
        this.sizes = sizes;
    }

    public List<ProductAccessory> getAccessories() {
        return accessories;
    }

    public void setAccessories(List<ProductAccessory> accessories) {
        this.accessories = accessories;
    }

    public List<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(List<ProductOption> options) {
        this.options = options;
    }

    public ProductOrigin getOrign() {
        return orign;
    }

    public void setOrign(ProductOrigin orign) {
        this.orign = orign;
    }

    public List<ProductVariant> getVariants() {
        return variants;
    }

    public void setVariants(List<ProductVariant> variants) {
        this.variants = variants;
    }

    /**
     * 0 if countWishList was never set or was null in the JSON.
     */
    public int getCountWishList() {
        return countWishList != null ? countWishList : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass instead of instanceof means a subclass instance never equals a plain Product,
        // even with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Product product = (Product) o;

        // Two products that both have a null id count as equal.
        return id != null ? id.equals(product.id) : product.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes on id alone to stay consistent with equals, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
