/*
 * Declares one void method that looks up a city by name.
 */
package ru.cylalio.app.core.service.interfaces;

public interface IGeoService {
    void findCityByName(String name);
}
