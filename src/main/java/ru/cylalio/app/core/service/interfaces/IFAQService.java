/*
 * Declares a single void getAll for FAQ entries.
 */
package ru.cylalio.app.core.service.interfaces;

public interface IFAQService {

    void getAll();
}
