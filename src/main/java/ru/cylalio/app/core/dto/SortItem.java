package ru.cylalio.app.core.dto;

/**
 * A sort choice: key is the sort parameter, title the text the spinner shows through toString.
 */
public class SortItem {
    private String key;

    private String title;

    public SortItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
