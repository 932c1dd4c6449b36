package ru.cylalio.app.core.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.cylalio.app.core.model.category.Category;

/**
 * The category tree, one row per category with its parent's id; a top-level category has no
 * parent (null or 0). getInstance returns null before DBFactory.initManager.
 */
public class CategoryDao {

    private final Dao<Category, Long> dao;

    private CategoryDao(DatabaseManager manager) throws SQLException {
        dao = manager.getDao(Category.class);
    }

    public static CategoryDao getInstance() throws SQLException {
        DatabaseManager manager = DBFactory.getManager();
        return manager != null ? new CategoryDao(manager) : null;
    }

    public Category getById(Long id) throws SQLException {
        return dao.queryForId(id);
    }

    /**
     * The first category with exactly this title, or null.
     */
    public Category searchByTitle(String title) throws SQLException {
        return dao.queryBuilder().where().eq(Category.TITLE, new SelectArg(title)).queryForFirst();
    }

    /**
     * The children of this category, or null for a leaf: the screens open a leaf's products.
     */
    public List<Category> getChildren(Long parentId) throws SQLException {
        List<Category> children = dao.queryBuilder().where().eq(Category.PARENT_ID, new SelectArg(parentId)).query();
        return children.isEmpty() ? null : children;
    }

    public Category getParent(Long parentId) throws SQLException {
        return dao.queryForId(parentId);
    }

    /**
     * The top-level categories only.
     */
    public List<Category> getAll() throws SQLException {
        return dao.queryBuilder().where().isNull(Category.PARENT_ID).or().eq(Category.PARENT_ID, new SelectArg(0L)).query();
    }

    /**
     * A category whose id is already stored replaces that row; its items are not stored.
     */
    public void save(Category category) throws SQLException {
        dao.createOrUpdate(category);
    }
}
