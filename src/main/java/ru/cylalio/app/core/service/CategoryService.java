/*
 * Serves product categories in two ways. Lookups such as get, searchByTitle, getChildren and
 * getParent read CategoryDao on the caller's thread and return null on a database error. getAll,
 * getDetails and getFilterOptions each start a new thread and report their results as MessageType
 * messages through the shared Observer, not as return values. getAll posts any cached categories
 * first and may then call getFromNetwork, which posts the server tree and rebuilds the local
 * category table from it. The Context kept by the shared instance supplies the auth token from
 * StorageUtils and, when needed, initialises the database manager.
 */
package ru.cylalio.app.core.service;

import android.content.Context;
import android.util.Log;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.db.CategoryDao;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.db.DatabaseManager;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.model.category.CategoryDetails;
import ru.cylalio.app.core.model.category.filter.Filter;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.ICategoryService;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.core.util.Utils;

public class CategoryService implements ICategoryService {
    /**
     * Shared instance, created on the first call to me and reused after that.
     */
    private static CategoryService instance;
    /**
     * Used to read the token from StorageUtils and to initialise DBFactory when it has no manager
     * yet.
     */
    private Context context;

    /**
     * Only the Context passed on the first call is kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static CategoryService me(Context context) {
        if (instance == null) {
            instance = new CategoryService(context);
        }
        return instance;
    }

    public CategoryService(Context context) {
        this.context = context;
    }

    @Override
    public Category get(Long id) {
        try {
            // A SQLException is swallowed, so a null result can also mean a database failure.
            return CategoryDao.getInstance().getById(id);
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public void getDetails(final Long categoryId) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // A null categoryId is sent as 0; execute() blocks this worker thread until
                    // the response arrives.
                    Response<RestResponse<CategoryDetails>> response = RestApiStorage.me().getApiCategory()
                            .getDetails(categoryId != null ? categoryId : 0, StorageUtils.me(context).getToken()).execute();
                    RestResponse<CategoryDetails> restResponse = response.body();
                    // Retrofit leaves the body null for non-2xx responses, so a server error ends
                    // in the else branch below.
                    if (restResponse != null) {
                        CategoryDetails details = restResponse.getData();
                        if (details == null) {
                            Observer.getInstance().send(MessageType.CATEGORY_DETAILS_ERROR, "Ошибка при получении информации о категории");
                            return;
                        }
                        Observer.getInstance().send(MessageType.CATEGORY_DETAILS_SUCCESS, details);
                    } else {
                        Observer.getInstance().send(MessageType.CATEGORY_DETAILS_ERROR, "Ошибка при получении информации о категории");
                    }
                } catch (Exception e) {
                    // Network and parsing exceptions give the same error message as a missing
                    // body, so subscribers cannot tell the causes apart.
                    Observer.getInstance().send(MessageType.CATEGORY_DETAILS_ERROR, "Ошибка при получении информации о категории");
                }
            }
        };
        thread.start();
    }

    @Override
    public void getAll(boolean fromLocalDatabase) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    List<Category> categories = CategoryDao.getInstance().getAll(); // локально
                    if (categories != null && !categories.isEmpty()) {
                        Observer.getInstance().send(MessageType.CATEGORY_SUCCESS, categories);
                        if (fromLocalDatabase) // достаточно локальных данных, сеть не запрашиваем
                            return;
                    }
                    getFromNetwork();
                } catch (NullPointerException e) {
                    try {
                        getFromNetwork();
                    } catch (Exception e1) {
                        Utils.handleException(e1);
                        Log.e("CategoryService", String.valueOf(e1.getMessage()));
                        Observer.getInstance().send(MessageType.CATEGORY_ERROR, "Ошибка при получении категорий");
                    }
                } catch (Exception e) {
                    Utils.handleException(e);
                    Log.e("CategoryService", String.valueOf(e.getMessage()));
                    Observer.getInstance().send(MessageType.CATEGORY_ERROR, "Ошибка при получении категорий");
                }
            }
        };
        thread.start();
    }

    /**
     * Callers must handle exceptions. The payload is a list of lists and only the first inner list
     * is used, so an empty outer list throws. A null body sends CATEGORY_ERROR.
     */
    private void getFromNetwork() throws Exception {
        Response<RestResponse<List<List<Category>>>> response = RestApiStorage.me().getApiCategory()
                .getAll(StorageUtils.me(context).getToken()).execute();
        RestResponse<List<List<Category>>> restResponse = response.body();
        if (restResponse != null) {
            // A null data field throws here and reaches getAll's NullPointerException handler,
            // which triggers the single retry.
            List<Category> categories = restResponse.getData().get(0);
            if (categories != null && !categories.isEmpty()) {
                // Success is posted before saving, so if a save then throws, getAll also posts
                // CATEGORY_ERROR after this success.
                Observer.getInstance().send(MessageType.CATEGORY_SUCCESS, categories);
                DatabaseManager dbm = DBFactory.getManager();
                // The manager may not exist yet when this runs before the database was set up
                // elsewhere, so it is created here from the stored context.
                if (dbm == null) {
                    DBFactory.initManager(context);
                    dbm = DBFactory.getManager();
                }
                dbm.clearCategoryTable(); // очищаем таблицу категорий при новом заполнении
                if (CategoryDao.getInstance() != null) {
                    // Exactly three levels are stored: each top category, its items and their
                    // items. Categories nested any deeper are posted to subscribers but never
                    // written to the table.
                    for (Category category : categories) {
                        CategoryDao.getInstance().save(category);
                        for (Category ctg : category.getItems()) {
                            CategoryDao.getInstance().save(ctg);
                            for (Category ctg2 : ctg.getItems()) {
                                CategoryDao.getInstance().save(ctg2);
                            }
                        }
                    }
                }

            } else {
                Log.e("CategoryService", "categories is empty or null");
                Observer.getInstance().send(MessageType.CATEGORY_ERROR, "Ошибка при получении категорий");
            }
        } else {
            Observer.getInstance().send(MessageType.CATEGORY_ERROR, "Ошибка при получении категорий");
        }
    }

    @Override
    public Category searchByTitle(String title) {
        // A null title returns at once without touching the database.
        if (title == null)
            return null;
        try {
            return CategoryDao.getInstance().searchByTitle(title);
        } catch (SQLException e) {
            Utils.handleException(e);
            return null;
        }
    }

    @Override
    public List<Category> getChildren(Category category) {
        // An id of 0 stands for no category here and yields null, not an empty list.
        if (category.getId() == 0) {
            return null;
        }
        try {
            return CategoryDao.getInstance().getChildren(category.getId());
        } catch (SQLException e) {
            Utils.handleException(e);
            return null;
        }

    }

    @Override
    public Category getParent(Category category) {
        // Null is returned both for a missing category and for a top-level one with no parentId; a
        // SQLException also gives null.
        if (category != null && category.getParentId() != null) {
            try {
                return CategoryDao.getInstance().getParent(category.getParentId());
            } catch (SQLException e) {
                Utils.handleException(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void getFilterOptions(final Category category) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // A null id is sent as 0, and the same value is stamped on the options below
                    // so subscribers know which category they belong to.
                    long id = category.getId() != null ? category.getId() : 0;
                    Response<RestResponse<Filter>> response = RestApiStorage.me().getApiCategory()
                            .getFilterOptions(id, StorageUtils.me(context).getToken()).execute();
                    RestResponse<Filter> restResponse = response.body();
                    if (restResponse != null && restResponse.getData() != null) {
                        Filter.Options options = restResponse.getData().getOptions();
                        options.setCategoryId(id);
                        Observer.getInstance().send(MessageType.FILTER_OPTIONS_GET_SUCCESS, options);
                    } else {
                        Observer.getInstance().send(MessageType.FILTER_OPTIONS_GET_ERROR, "Не удалось получить список фильтров");
                    }
                } catch (Exception e) {
                    // Unlike the other methods, failures are posted as RETROFIT_ERROR carrying the
                    // exception object instead of a text message.
                    Observer.getInstance().send(MessageType.RETROFIT_ERROR, e);
                }
            }
        };
        thread.start();
    }

    /**
     * Joins entries with "-", writing "key.value" or just "key" when the value is empty. For
     * example {price:"asc", new:""} builds "price.asc-new-" and the trailing dash is cut, giving
     * "price.asc-new". Entry order follows the map's iteration order, and a null or empty map
     * gives "".
     */
    @Override
    public String formSortOptionsParameter(Map<String, String> sortOptions) {
        if (sortOptions == null) {
            return "";
        }
        String parameter = "";
        for (Map.Entry<String, String> item : sortOptions.entrySet()) {
            if (item.getValue().isEmpty()) {
                parameter += item.getKey() + "-";
            } else {
                parameter += item.getKey() + "." + item.getValue() + "-";
            }
        }
        return !parameter.isEmpty() ? parameter.substring(0, parameter.length() - 1) : parameter;
    }
}
