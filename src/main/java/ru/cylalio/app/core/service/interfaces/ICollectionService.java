/*
 * Declares a single void getAll for collections.
 */
package ru.cylalio.app.core.service.interfaces;

public interface ICollectionService {

    void getAll();
}
