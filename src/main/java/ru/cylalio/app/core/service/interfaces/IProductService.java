/*
 * Declares product listing queries, single-product fetch, keyword search, search hints and order
 * rules. Most listing methods share one shape: a count or limit, a page, a filter string and a
 * sort-option map. Every method is void.
 */
package ru.cylalio.app.core.service.interfaces;

import java.util.Map;

public interface IProductService {

    /**
     * Six-parameter overload. The seven-parameter getFromCategory adds a forMainTab flag and names
     * its size parameter count instead of limit.
     */
    void getFromCategory(long categoryId, int limit, int page, String filterOptions, Map<String, String> sortOptions, boolean isRelatedProducts);

    void getNew(int count, int page, String filterParameters, Map<String, String> sortOptions);

    void getPopular(int count, int page, String filterParameters, Map<String, String> sortOptions);

    void getRating(int count, int page, String filterParameters, Map<String, String> sortOptions);

    void get(Long productId);

    void getInStock(int count, int page, String filterParameters, Map<String, String> sortOptions);

    void getOrderRules();

    void getWithVideo(int count, int page, String filterParameters, Map<String, String> sortOptions);

    void getSellout(int count, int page, String filterParameters, Map<String, String> sortOptions);

    /**
     * Unlike the listing methods, it takes no count and no filter string.
     */
    void searchByKeyword(String keyword, Map<String, String> sortOptions, int page);

    void searchHintByKeyword(String keyword);

    /**
     * Has the same parameter list as getSellout.
     */
    void getProductsSellout(int count, int page, String filterParameters, Map<String, String> sortOptions);

    /**
     * Overload of getFromCategory with an extra forMainTab flag; implementations must provide
     * both.
     */
    void getFromCategory(long categoryId, int count, int page, String filterOptions, Map<String, String> sortOptions, boolean forMainTab, boolean isRelatedProducts);

    /**
     * Paged text search only. searchByKeyword takes sort options and a page but no limit.
     */
    void search(String query, int page, int limit);

    /**
     * Selects by collection id instead of category id and has no related-products flag.
     */
    void getFromCollection(long collectionId, int count, int page, String filterOptions, Map<String, String> sortOptions);
}
