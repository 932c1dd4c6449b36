package ru.cylalio.app.core.service.interfaces;

import java.util.Map;

public interface IProductService {

    void getFromCategory(long categoryId, int page, int limit, String sortOptions, Map<String, String> filterOptions, boolean withSubcategproes);

    void getNew(int page, int limit, String sort, Map<String, String> filterOptions);

    void getPopular(int page, int limit, String sort, Map<String, String> filterOptions);

    void getRating(int page, int limit, String sort, Map<String, String> filterOptions);

    void get(Long productId);

    void getInStock(int page, int limit, String sort, Map<String, String> filterOptions);

    void getOrderRules();

    void getWithVideo(int page, int limit, String sort, Map<String, String> filterOptions);

    void getSellout(int page, int limit, String sort, Map<String, String> filterOptions);

    void searchByKeyword(String keyword, Map<String, String> filters, int type);

    void searchHintByKeyword(String keyword);

    /**
     * Takes the same parameters as getSellout but is a separate method.
     */
    void getProductsSellout(int page, int limit, String sort, Map<String, String> filterOptions);

    /**
     * Overload of getFromCategory with an extra isSingleRequest flag; implementations must provide
     * both.
     */
    void getFromCategory(long categoryId, int page, int limit, String sortOptions, Map<String, String> filterOptions, boolean withSubcategproes, boolean isSingleRequest);

    /**
     * Paged text search only. searchByKeyword takes filters and a type but no page.
     */
    void search(String query, int page, int limit);

    void getFromCollection(long collectionId, int page, int limit, String sort, Map<String, String> filterOptions);
}
