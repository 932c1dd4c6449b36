/*
 * Opens the SQLite file through ORMLite's helper and creates one table per entity class listed in
 * TABLES. onUpgrade drops each listed table and then calls onCreate, so a version change rebuilds
 * the schema empty. Each clear method empties a single table, for the cart, wish-list, category or
 * currency data, and leaves the schema in place.
 */
package ru.cylalio.app.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.model.product.ProductColor;
import ru.cylalio.app.core.model.product.ProductImage;
import ru.cylalio.app.core.model.wishlist.WishListProduct;
import ru.cylalio.app.core.util.Utils;

/**
 * The local database: the cart, category, currency and wish-list tables that the services fill
 * from the server answers, and the product tables.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "cylalio.db";
    /**
     * Raising this number makes the helper run onUpgrade on the next open, which deletes all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * onCreate and onUpgrade both walk this array, so a new entity must be added here to get a
     * table.
     */
    private static final Class<?>[] TABLES = {
            CartProduct.class, Category.class, Currency.class, WishListProduct.class,
            Product.class, ProductColor.class, ProductImage.class
    };

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // The overridden method cannot throw SQLException, so the failure is rethrown
            // unchecked and the database open fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The tables hold only copies of server data, so an upgrade starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // ignoreErrors is true, so a table that does not exist is skipped instead of
                // stopping the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    public void clearCartProductsTable() {
        clearTable(CartProduct.class);
    }

    public void clearWishListProductsTable() {
        clearTable(WishListProduct.class);
    }

    public void clearCategoryTable() {
        clearTable(Category.class);
    }

    public void clearCurrencyTable() {
        clearTable(Currency.class);
    }

    private void clearTable(Class<?> table) {
        try {
            // Deletes every row but keeps the table.
            TableUtils.clearTable(getConnectionSource(), table);
        } catch (SQLException e) {
            // The error goes to Utils.handleException and is not thrown, so the caller returns
            // normally either way.
            Utils.handleException(e);
        }
    }
}
