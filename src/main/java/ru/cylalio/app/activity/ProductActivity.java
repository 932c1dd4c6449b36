/*
 * Opens the product screens from an intent, using its extras to decide which fragment state
 * AppState receives first. The order of priority is new products, then popular products, then a
 * product id, then a search query, then a category. The first match wins, and if none matches no
 * state is set.
 */
package ru.cylalio.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.category.Category;

public class ProductActivity extends ListFragmentStackActivity {

    private boolean newProducts;
    private boolean popularProducts;
    private Long productId;
    private String searchQuery;
    private Category category;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity);
        decorate();
        // Must run before the branches below, which read only the fields this call fills in.
        getExtras();
        if(newProducts) {
            AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.PRODUCT_CATEGORY, new Category(), "", "newProducts","", new Collection()));
            return;
        } else if(popularProducts) {
            AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.PRODUCT_CATEGORY, new Category(), "", "popularProducts","", new Collection()));
            return;
        } else {
            // getLong returns 0 when the key is missing, so 0 counts as no product id. Null means
            // the intent carried no extras bundle at all.
            if(productId != null && productId != 0L) {
                AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.PRODUCT_DETAILS, productId));
                return;
            } else if(searchQuery != null) {
                AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.PRODUCT_CATEGORY, new Category(), searchQuery, "","", new Collection()));
                return;
            } else {
                // Reached only when no other extra applies; a null category here sets no state.
                if(category != null)
                    AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.PRODUCT_CATEGORY, category, "","","", new Collection()));
            }
        }
    }

    private void decorate() {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The action bar's up arrow behaves like the back button, so it pops the fragment
            // stack before leaving the activity.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getExtras() {
        Bundle extras;
        // Missing booleans default to false and a missing query to null; with no extras at all,
        // every field keeps its initial value.
        if((extras=getIntent().getExtras())!=null) {
            newProducts = extras.getBoolean("newProducts");
            popularProducts = extras.getBoolean("popularProducts");
            productId = extras.getLong("product_id");
            searchQuery = extras.getString("search_query");
        }
        if(getIntent()!=null) category = getIntent().getParcelableExtra("category");
    }
}
