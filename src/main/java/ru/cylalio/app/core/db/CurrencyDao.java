/*
 * Reads and writes the currency table of the shared DatabaseManager through an ORMLite Dao keyed
 * by the Long id.
 */
package ru.cylalio.app.core.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.cylalio.app.core.model.Currency;

/**
 * The currencies the server offers. getInstance returns null before DBFactory.initManager.
 */
public class CurrencyDao {

    private final Dao<Currency, Long> dao;

    private CurrencyDao(DatabaseManager manager) throws SQLException {
        dao = manager.getDao(Currency.class);
    }

    /**
     * Builds a new wrapper on each call rather than caching one.
     */
    public static CurrencyDao getInstance() throws SQLException {
        DatabaseManager manager = DBFactory.getManager();
        return manager != null ? new CurrencyDao(manager) : null;
    }

    public Currency getById(Long id) throws SQLException {
        // Returns null when no row has this id.
        return dao.queryForId(id);
    }

    public List<Currency> getAll() throws SQLException {
        return dao.queryForAll();
    }

    /**
     * A currency whose id is already stored replaces that row.
     */
    public void save(List<Currency> currencies) throws SQLException {
        // Rows are written one at a time, so if one write throws, those before it stay saved; an
        // empty list changes nothing.
        for (Currency currency : currencies) {
            dao.createOrUpdate(currency);
        }
    }
}
