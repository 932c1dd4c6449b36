package ru.cylalio.app.core.model.product;

/**
 * A quantity choice with its label, e.g. 3 and "3 линейки".
 */
public class ProductQuantity {
    private int value;

    private String label;

    public ProductQuantity(int value, String label) {
        this.value = value;
        this.label = label;
    }
}
