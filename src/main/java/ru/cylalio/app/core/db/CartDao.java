package ru.cylalio.app.core.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.cylalio.app.core.model.cart.CartProduct;

/**
 * The local copy of the user's cart. getInstance returns null before DBFactory.initManager.
 */
public class CartDao {

    private final Dao<CartProduct, Long> dao;

    private CartDao(DatabaseManager manager) throws SQLException {
        dao = manager.getDao(CartProduct.class);
    }

    public static CartDao getInstance() throws SQLException {
        DatabaseManager manager = DBFactory.getManager();
        return manager != null ? new CartDao(manager) : null;
    }

    public List<CartProduct> getCartProducts() throws SQLException {
        return dao.queryForAll();
    }

    /**
     * A product whose id is already stored replaces that row.
     */
    public void save(List<CartProduct> cartProducts) throws SQLException {
        for (CartProduct cartProduct : cartProducts) {
            dao.createOrUpdate(cartProduct);
        }
    }
}
