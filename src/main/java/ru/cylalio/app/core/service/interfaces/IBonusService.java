/*
 * Declares void methods that read bonus data and apply a point count.
 */
package ru.cylalio.app.core.service.interfaces;

public interface IBonusService {

    void getBonus();

    void applyBonus(int points);
}
