/*
 * Declares void fetches of a page by id and of bonus data.
 */
package ru.cylalio.app.core.service.interfaces;

public interface IPageService {

    void get(Long id);

    void getBonus();
}
