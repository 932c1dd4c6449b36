/*
 * Declares void fetches for banner groups, for news banners by page, and for news by id.
 */
package ru.cylalio.app.core.service.interfaces;

public interface IBannerService {

    void getTopBanners();

    void getNewsBanners(int page);

    void getBottomBanners();

    void getLimitedBanners();

    void getHotBanners();

    void getNewsById(String newsId);
}
