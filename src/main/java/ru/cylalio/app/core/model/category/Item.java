/*
 * Empty class with no fields or methods, so it carries no data.
 */
package ru.cylalio.app.core.model.category;

public class Item {
}
