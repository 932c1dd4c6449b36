package ru.cylalio.app.core.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.cylalio.app.core.model.wishlist.WishListProduct;

/**
 * The local copy of the user's wish list, kept under the server's entry ids. getInstance returns
 * null before DBFactory.initManager.
 */
public class WishListDao {

    private final Dao<WishListProduct, Long> dao;

    private WishListDao(DatabaseManager manager) throws SQLException {
        dao = manager.getDao(WishListProduct.class);
    }

    public static WishListDao getInstance() throws SQLException {
        DatabaseManager manager = DBFactory.getManager();
        return manager != null ? new WishListDao(manager) : null;
    }

    public List<WishListProduct> getWishListProducts() throws SQLException {
        return dao.queryForAll();
    }

    /**
     * An entry whose id is already stored replaces that row.
     */
    public void save(List<WishListProduct> wishListProducts) throws SQLException {
        for (WishListProduct wishListProduct : wishListProducts) {
            dao.createOrUpdate(wishListProduct);
        }
    }
}
