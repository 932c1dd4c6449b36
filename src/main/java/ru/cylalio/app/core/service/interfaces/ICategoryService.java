package ru.cylalio.app.core.service.interfaces;

import java.util.List;
import java.util.Map;

import ru.cylalio.app.core.model.category.Category;

public interface ICategoryService {

    void getAll(boolean fromLocalDatabase);

    /**
     * get, getChildren, getParent and searchByTitle return directly, unlike the void getAll,
     * getFilterOptions and getDetails.
     */
    Category get(Long id);

    List<Category> getChildren(Category category);

    Category getParent(Category category);

    Category searchByTitle(String title);

    void getFilterOptions(Category category);

    String formSortOptionsParameter(Map<String, String> sortOptions);

    void getDetails(Long id);
}
