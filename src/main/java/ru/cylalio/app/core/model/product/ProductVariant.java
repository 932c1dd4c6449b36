package ru.cylalio.app.core.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A product variant. Nothing of it is read, so every key is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductVariant {
}
