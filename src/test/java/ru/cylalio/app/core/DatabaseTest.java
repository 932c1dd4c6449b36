/*
 * Checks the local tables behind the app's services. Each test empties the cart, wish-list,
 * category and currency tables, then fills some of them through the DAO singletons with rows
 * Jackson reads from server-shaped JSON, and asserts what the DAOs give back. Categories are
 * stored one nesting level at a time and then looked up by parent, id and title. Repeated saves
 * are checked to update rows by id, and clearing one table is checked to leave the others alone.
 */
package ru.cylalio.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.core.db.CartDao;
import ru.cylalio.app.core.db.CategoryDao;
import ru.cylalio.app.core.db.CurrencyDao;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.db.WishListDao;
import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.model.wishlist.WishListProduct;

/** The rules of the local tables that the services rest on, with rows read from server-shaped JSON. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Each readValue call passes a TypeReference, so the JSON array becomes a typed list of model
     * objects rather than a list of maps.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Before
    public void emptyTables() throws Exception {
        AppRunner.freshApp();
        // The manager must be set up before the clears below, since each getManager call relies on
        // it; clearing all four tables gives every test empty tables whatever an earlier test
        // left.
        DBFactory.initManager(RuntimeEnvironment.getApplication());
        DBFactory.getManager().clearCartProductsTable();
        DBFactory.getManager().clearWishListProductsTable();
        DBFactory.getManager().clearCategoryTable();
        DBFactory.getManager().clearCurrencyTable();
    }

    @Test
    public void categoriesAreFoundByParentAndListedFromTheTop() throws Exception {
        List<Category> menu = mapper.readValue("["
                + "{\"id\":1,\"title\":\"Women\",\"items\":["
                + "  {\"id\":11,\"parent_id\":1,\"title\":\"Dresses\",\"items\":["
                + "    {\"id\":111,\"parent_id\":11,\"title\":\"Summer\",\"items\":[]}]},"
                + "  {\"id\":12,\"parent_id\":1,\"title\":\"Shoes\",\"items\":[]}]},"
                + "{\"id\":2,\"parent_id\":0,\"title\":\"Men\",\"items\":[]}]", new TypeReference<List<Category>>() { });
        // Stored level by level, as CategoryService does.
        for (Category category : menu) {
            // Only the two nested levels this JSON holds are walked; a deeper level would stay
            // unsaved.
            CategoryDao.getInstance().save(category);
            for (Category child : category.getItems()) {
                CategoryDao.getInstance().save(child);
                for (Category grandChild : child.getItems()) {
                    CategoryDao.getInstance().save(grandChild);
                }
            }
        }

        CategoryDao categories = CategoryDao.getInstance();
        // getAll yields only the top level, in this order: Women, which has no parent_id, and Men,
        // whose parent_id is 0. That is two rows, though five are stored.
        assertEquals(Arrays.asList(1L, 2L), ids(categories.getAll()));
        assertEquals(Arrays.asList(11L, 12L), ids(categories.getChildren(1L)));
        assertEquals(Arrays.asList(111L), ids(categories.getChildren(11L)));
        // A leaf such as 111 gives null, not an empty list, so callers have to check for null.
        assertNull(categories.getChildren(111L));
        // Dresses (11) carries parent_id 1, so looking that id up as a parent gives Women.
        assertEquals(Long.valueOf(1), categories.getParent(categories.getById(11L).getParentId()).getId());
        assertEquals(Long.valueOf(12), categories.searchByTitle("Shoes").getId());
        // A title holding an apostrophe and double quotes, matching no row, has to come back as
        // null rather than make the query fail.
        assertNull(categories.searchByTitle("Women's \"best\""));
    }

    @Test
    public void saveReplacesRowsWithTheSameId() throws Exception {
        CartDao.getInstance().save(mapper.readValue("[{\"id\":5,\"product_id\":50,\"quantity\":1},{\"id\":6,\"product_id\":60,\"quantity\":1}]",
                new TypeReference<List<CartProduct>>() { }));
        // The second save carries only row 5, yet row 6 must survive. So save updates by id
        // instead of replacing the table, and row 5 keeps first place, now with quantity 3.
        CartDao.getInstance().save(mapper.readValue("[{\"id\":5,\"product_id\":50,\"quantity\":3}]",
                new TypeReference<List<CartProduct>>() { }));
        List<CartProduct> cart = CartDao.getInstance().getCartProducts();
        assertEquals(2, cart.size());
        assertEquals(Integer.valueOf(3), cart.get(0).getQuantity());

        WishListDao.getInstance().save(mapper.readValue("[{\"id\":70,\"product_id\":7,\"name\":\"old\"}]",
                new TypeReference<List<WishListProduct>>() { }));
        // The same id 70 again leaves one row, holding the newer name.
        WishListDao.getInstance().save(mapper.readValue("[{\"id\":70,\"product_id\":7,\"name\":\"new\"}]",
                new TypeReference<List<WishListProduct>>() { }));
        List<WishListProduct> wishes = WishListDao.getInstance().getWishListProducts();
        assertEquals(1, wishes.size());
        assertEquals(Long.valueOf(70), wishes.get(0).getId());
        assertEquals("new", wishes.get(0).getName());

        CurrencyDao.getInstance().save(mapper.readValue("[{\"id\":1,\"name\":\"руб\",\"symbol\":\"RUB\"},{\"id\":2,\"name\":\"$\",\"symbol\":\"USD\"}]",
                new TypeReference<List<Currency>>() { }));
        // Currency 2 is renamed in place, and the table still holds two rows.
        CurrencyDao.getInstance().save(mapper.readValue("[{\"id\":2,\"name\":\"дол\",\"symbol\":\"USD\"}]",
                new TypeReference<List<Currency>>() { }));
        assertEquals(2, CurrencyDao.getInstance().getAll().size());
        assertEquals("дол", CurrencyDao.getInstance().getById(2L).getName());
    }

    @Test
    public void clearingEmptiesOnlyThatTable() throws Exception {
        CartDao.getInstance().save(mapper.readValue("[{\"id\":5,\"product_id\":50,\"quantity\":1}]",
                new TypeReference<List<CartProduct>>() { }));
        WishListDao.getInstance().save(mapper.readValue("[{\"id\":70,\"product_id\":7}]",
                new TypeReference<List<WishListProduct>>() { }));

        // The wish-list row saved above must outlive this clear.
        DBFactory.getManager().clearCartProductsTable();

        assertTrue(CartDao.getInstance().getCartProducts().isEmpty());
        assertEquals(1, WishListDao.getInstance().getWishListProducts().size());
    }

    /**
     * Keeps the ids in the order the DAO returned them, so the assertions check ordering as well
     * as membership.
     */
    private static List<Long> ids(List<Category> categories) {
        List<Long> ids = new ArrayList<>();
        for (Category category : categories) {
            ids.add(category.getId());
        }
        return ids;
    }
}
