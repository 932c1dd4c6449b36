/*
 * Holds the filter choices the server offers for a category, with the bounds the user picks stored
 * beside them on the same Options object. The server fills colors, sizes, prices and attributes.
 * The app sets categoryId and the four selected bounds through setters and reads them back when
 * building a query.
 */
package ru.cylalio.app.core.model.category.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import ru.cylalio.app.core.model.product.ProductColor;

/**
 * Filter choices of a category under the "options" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Filter {
    /**
     * Null when the answer has no "options" object, so callers must check getOptions before use.
     */
    private Filter.Options options;

    public Filter.Options getOptions() {
        return options;
    }

    /**
     * sizes and prices each hold [min, max]. categoryId and the selected bounds are set by the app
     * (-1 means no bound chosen).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Options {
        private List<ProductColor> colors;

        private String[] sizes;

        /**
         * For example {100, 5000} offers prices from 100 to 5000; the selected bounds are then
         * picked within that range.
         */
        private int[] prices;

        /**
         * Each Attribute keeps its own selection list, so ticked values live inside this list
         * rather than in separate fields.
         */
        private List<Attribute> attributes;

        /**
         * A primitive long, so it reads 0 until setCategoryId is called.
         */
        private long categoryId;

        /**
         * With selectedMinPrice 500 and selectedMaxPrice -1, only a lower bound has been chosen.
         */
        private int selectedMinPrice = -1;

        private int selectedMaxPrice = -1;

        /**
         * Same -1 rule as the price bounds: -1 means the user chose no size limit on that side.
         */
        private int selectedMinSize = -1;

        private int selectedMaxSize = -1;

        public List<ProductColor> getColors() {
            return colors;
        }

        public String[] getSizes() {
            return sizes;
        }

        public int[] getPrices() {
            return prices;
        }

        public List<Attribute> getAttributes() {
            return attributes;
        }

        public long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(long categoryId) {
            this.categoryId = categoryId;
        }

        public int getSelectedMinPrice() {
            return selectedMinPrice;
        }

        public void setSelectedMinPrice(int selectedMinPrice) {
            this.selectedMinPrice = selectedMinPrice;
        }

        public int getSelectedMaxPrice() {
            return selectedMaxPrice;
        }

        public void setSelectedMaxPrice(int selectedMaxPrice) {
            this.selectedMaxPrice = selectedMaxPrice;
        }

        public int getSelectedMinSize() {
            return selectedMinSize;
        }

        public void setSelectedMinSize(int selectedMinSize) {
            this.selectedMinSize = selectedMinSize;
        }

        public int getSelectedMaxSize() {
            return selectedMaxSize;
        }

        public void setSelectedMaxSize(int selectedMaxSize) {
            this.selectedMaxSize = selectedMaxSize;
        }
    }
}
