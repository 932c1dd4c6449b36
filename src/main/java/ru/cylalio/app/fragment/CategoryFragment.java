/*
 * Shows a product list for a category, a collection, a keyword search or one of the fixed
 * selections (new, popular, with video, sellout, rating, in stock, leaders), with sorting,
 * filtering and three display modes. onCreateView binds the views, registers OttoHandler and asks
 * ProductService for page 1. The answers arrive later as bus messages in OttoHandler, which fills
 * the adapters and stores the last batch in products. The modes keep their own adapters (grid,
 * list, two columns), and switching modes swaps which one is attached and refills it from
 * products. Paging runs through EndlessRecyclerScrollListener, or through a separate scroll
 * listener for search driven by searchPage, isLoading and isLastSearchPage.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.NewItemsAdapter;
import ru.cylalio.app.adapter.ProductsRecyclerAdapter;
import ru.cylalio.app.adapter.ProductsRecyclerAdapter2;
import ru.cylalio.app.adapter.SortSpinnerAdapter;
import ru.cylalio.app.annotation.AppStateParam;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.dto.ProductListDto;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.model.category.filter.Filter;
import ru.cylalio.app.core.model.dto.CategoryProductsDto;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.model.product.ProductColor;
import ru.cylalio.app.core.model.wishlist.WishList;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.core.service.ProductService;
import ru.cylalio.app.core.service.WishListService;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.dialog.AddToCartBottomSheet;
import ru.cylalio.app.dialog.AddToWishBottomSheet;
import ru.cylalio.app.dialog.FilterDialogFragment;
import ru.cylalio.app.listener.EndlessRecyclerScrollListener;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.util.RecyclerMarginDecorator;
import ru.cylalio.app.util.Utils;
import ru.cylalio.app.view.NpaGridLayoutManager;

/**
 * Show products of current category or main category.
 */
public class CategoryFragment extends AppFragment implements ProductsRecyclerAdapter.CategoryRecyclerInterface, NewItemsAdapter.OnClickListener {

    /**
     * Page size for every request except the first tab-mode page, and for every load-more page.
     */
    public static final int DEFAULT_PRODUCT_COUNT = 50;
    /**
     * Argument key that isTabCategory() reads; it counts only while the isTabCategory field is
     * still true.
     */
    public static final String IS_TAB_CATEGORY = "isTabCategory";
    /**
     * If fragment is shown as a tab (and the argument flag is set), only 26 products are loaded.
     */
    private boolean isTabCategory = true;
    private TextView emptyContentView;
    private ProgressDialog progressDialog;
    private View view,
            firstLoadProgress,
            loadMoreProgress;
    private Context context;
    private ImageSwitcher switchLayoutManager;
    private RecyclerView productsRecycler;
    private RecyclerView newsItemRecycler;
    private NewItemsAdapter newItemsAdapter;
    private Spinner sortSpinner;
    private EndlessRecyclerScrollListener endlessRecyclerScrollListener;
    private LinearLayoutManager productsRecyclerLayoutManager;
    private ProductsRecyclerAdapter productsRecyclerAdapter;
    private FilterDialogFragment filterDialogFragment;
    /**
     * Filter choices cached from the first FILTER_OPTIONS_GET_SUCCESS. While this is null, a
     * filter tap fetches them; once set, a tap opens the dialog at once.
     */
    private Filter.Options filterOptions;
    private ImageView filterButton;
    private TextView tvFilter;
    private Toolbar toolbar;
    private Category category;
    private Collection collection;
    private ImageView firstMode, secondMode, thirdMode;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pull-to-refresh reruns the first-page load through obtainProductsByCategoryType.
     */
    private SwipeRefreshListener swipeRefreshListener = new SwipeRefreshListener();
    private OttoHandler ottoHandler = new OttoHandler();
    /**
     * Sort parameters sent with every product and search request; the sort spinner rebuilds them,
     * and position 0 leaves them empty.
     */
    private Map<String, String> sortOptions = new HashMap<>();
    /**
     * While true, the sort spinner ignores its next selection callback, so the selection made when
     * it is set up does not reload. Every product success handler sets it false.
     */
    private boolean firstTimeSort = true;
    /**
     * The product-type flags below are set only by the AppStateParam setData. They are compared
     * with distinct strings, so at most one is true; when all are false, a plain category,
     * collection or search is loaded.
     */
    private boolean newProducts;
    private boolean popularProducts;
    private boolean withVideoProducts;
    private boolean sellOutProducts;
    private boolean ratingProducts;
    private boolean inStockProducts;
    private boolean leadersProducts;
    /**
     * Products from the latest page. A category success replaces it, and a later search page adds
     * to it. Mode switches refill the list-mode adapters from it.
     */
    private Set<Product> products;
    /**
     * Null means no search is active; setData turns a blank query into null.
     */
    private String searchQuery = null;
    /**
     * Last chosen sort position; prepareSortSpinner reselects it when the view is rebuilt.
     */
    private int currentSortSpinnerPosition = 0;
    /**
     * Filter query from the filter dialog, sent with every request; null or empty shows the
     * unselected filter icon.
     */
    private String filterParameters = null;
    //Toolbar offset, restored when the view is recreated.
    private int toolbarOffset = -1;
    /**
     * True while productsAdapter (list mode) is attached to productsRecycler. The grid and list
     * buttons check it so that a repeated tap does nothing.
     */
    private boolean isList = false;

    /**
     * Adapter for list mode (view type 1); its own click listener opens product details.
     */
    ProductsRecyclerAdapter2 productsAdapter;

    /**
     * Layout-manager scroll state, saved in onPause and at each category success and restored in
     * onResume. While it is non-null, setData does not show the loading text again.
     */
    private Parcelable recyclerState;
    private List<ProductColor> selectedColors = new ArrayList<>();
    /**
     * Current search page; it goes back to 1 on each reload and goes up as the search scroll
     * listener pages.
     */
    private int searchPage = 1;
    /**
     * True while a search page request is pending; it blocks the search scroll listener until
     * searchProductsSuccess clears it.
     */
    private boolean isLoading = false;
    /**
     * Set by a search error, after which the search scroll listener stops asking for pages.
     */
    private boolean isLastSearchPage = false;

    /**
     * Only stores args. The arguments read later are "category_id" (long) and IS_TAB_CATEGORY
     * (boolean).
     */
    public static CategoryFragment getInstance(Bundle args) {
        CategoryFragment categoryFragment = new CategoryFragment();

        categoryFragment.setArguments(args);

        return categoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, null);

        context = getActivity();

        // Order matters: init binds the toolbar and the other views that setData and decorate use.
        // The handlers are set before setData starts loading, so no answer can come first.
        // decorate runs after setData, so its size and collection titles replace any title set
        // while loading starts.
        init();
        setHandlers();
        setData();
        decorate();
        setListeners();

        return view;
    }

    /**
     * Filled from app state, with arguments in the declared order. It also clears isTabCategory,
     * so a fragment set up this way never uses the tab-mode rules, even when its arguments say so.
     */
    @AppStateParam
    public void setData(Category category, String searchQuery, String productType, String filterParameters, Collection collection) {
        this.category = category;

        this.isTabCategory = false;
        // A blank or whitespace-only query, for example "  ", becomes null, so getProducts takes
        // the non-search branch.
        this.searchQuery = (searchQuery == null || searchQuery.trim().isEmpty()) ? null : searchQuery;
        this.filterParameters = (filterParameters == null || filterParameters.trim().isEmpty()) ? null : filterParameters;
        // A collection whose id is null counts as no collection, so the category branch is used.
        this.collection = collection.getId() == null ? null : collection;

        // Define what products need to load.
        newProducts = productType.equals("newProducts");
        popularProducts = productType.equals("popularProducts");
        withVideoProducts = productType.equals("withVideoProducts");
        sellOutProducts = productType.equals("selloutProducts");
        ratingProducts = productType.equals("ratingProducts");
        inStockProducts = productType.equals("inStockProducts");
        leadersProducts = productType.equals("leadersProducts");
    }

    /**
     * Decorate screen.
     */
    private void decorate() {
        // Runs after setData, so these titles replace the one set when loading started. When the
        // filter holds "size-50-70" and a collection is also set, the collection title wins
        // because it is applied last.
        if (filterParameters != null && filterParameters.contains("size-50-70")) {
            toolbar.setTitle("Большие размеры");
        }

        if (collection != null) {
            // A collection without a name gets a fixed fallback title.
            toolbar.setTitle(collection.getName() != null ? collection.getName() : "Коллекция");
        }
    }

    /**
     * Set listeners.
     */
    private void setListeners() {
        // retryBtn is bound in init, so this must run after it; a retry repeats the connectivity
        // check and the first-page request.
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        retryBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                obtainProductsByCategoryType();
            }
        });
    }

    /**
     * Init views and elements.
     */
    private void init() {
        // parentView, noConnectionView and retryBtn are assigned here;
        // obtainProductsByCategoryType toggles the first two for the offline screen.
        parentView = view.findViewById(R.id.category_coordinator);
        noConnectionView = view.findViewById(R.id.noConnectionView);
        retryBtn = view.findViewById(R.id.drawer_retry_btn);
        emptyContentView = view.findViewById(R.id.category_products_empty);
        loadMoreProgress = view.findViewById(R.id.category_load_more_progress);
        firstLoadProgress = view.findViewById(R.id.first_load_progress);
        sortSpinner = view.findViewById(R.id.category_sort_spinner);
        switchLayoutManager = view.findViewById(R.id.category_switch_layout_manager);
        firstMode = view.findViewById(R.id.iv_first_mode);
        secondMode = view.findViewById(R.id.second_mode);
        thirdMode = view.findViewById(R.id.third_mode);

        // Non-cancelable progress dialog shown only while filter options are being fetched; the
        // filter-options and network-error handlers dismiss it.
        progressDialog = Utils.generateProgressDialog(getActivity(), false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Utils.getSwipeRefreshLayoutColors());

        toolbar = view.findViewById(R.id.toolbar);
        initToolbar();
    }

    /**
     * Toolbar initialization.
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        // The back arrow uses the activity's own back handling.
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
    }

    private void setData() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist, the category from "category_id" replaces any category set by
            // the AppStateParam setData. A missing key reads as 0.
            category = CategoryService.me(requireContext()).get(bundle.getLong("category_id"));
        }

        AppBarLayout appBarLayout = view.findViewById(R.id.category_appbar_layout);
        // -1 means no offset has been recorded yet. Otherwise the app bar is moved back to where
        // it was when the view was destroyed, which happens for example after returning from
        // product details.
        if (toolbarOffset != -1) {
            appBarLayout.offsetTopAndBottom(toolbarOffset);
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Remembered on every scroll of the app bar, so that the next view creation can
                // restore it.
                toolbarOffset = verticalOffset;
            }
        });

        // Sets the title only when there are no arguments and no selection flag from this list
        // applies. The search query takes priority over the category title, and the selection
        // getters set their own titles.
        if (getArguments() == null && !newProducts && !popularProducts && !withVideoProducts
                && !sellOutProducts && !ratingProducts && category != null) {
            toolbar.setTitle((searchQuery != null) ? searchQuery : category.getTitle());
        }

        filterButton = view.findViewById(R.id.category_filter_button);
        // First tap shows the progress dialog and requests the options.
        // getFilterOptionsForCategorySuccess caches them and opens the dialog, and later taps open
        // it directly.
        filterButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (filterOptions == null) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }

                    final CategoryService categoryService = CategoryService.me(requireContext());
                    categoryService.getFilterOptions(category);
                } else {
                    openDialogFragment(filterOptions);
                }
            }
        });


        tvFilter = view.findViewById(R.id.tv_filter);
        // Same behavior as the filter icon, but with a plain click listener.
        tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterOptions == null) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }

                    final CategoryService categoryService = CategoryService.me(requireContext());
                    categoryService.getFilterOptions(category);
                } else {
                    openDialogFragment(filterOptions);
                }
            }
        });
        // The icon shows whether a filter query is active.
        if (filterParameters == null || filterParameters.isEmpty()) {
            filterButton.setImageResource(R.drawable.filter_unselected);
        } else {
            filterButton.setImageResource(R.drawable.filter_selected);
        }

        // Call getProducts only if recycler adapter is empty.
        if (productsRecyclerAdapter == null || productsRecyclerAdapter.getItemCount() == 0) {
            prepareRecyclerAdapter();
            obtainProductsByCategoryType();
        }

        // Must run after the adapters exist, because it attaches them to the recyclers.
        prepareProductRecycler(view);
        prepareSortSpinner();

        // recyclerState is null only before the first pause or success, so the loading text shows
        // only on a first display.
        if (recyclerState == null) {
            emptyContentView.setText("Загрузка товаров...");
            checkEmptyContent(true);
        }
    }

    /**
     * Get products by category type.
     */
    private void obtainProductsByCategoryType() {
        // With no connection, the refresh spinner stops and the offline view replaces the content;
        // no request is made. Otherwise the first matching selection flag loads page 1 of that
        // selection; with no flag, getProducts loads the category, collection or search.
        if (!ru.cylalio.app.core.util.Utils.isConnectedToInternet(context))
        {
            swipeRefreshLayout.setRefreshing(false);
            parentView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
        }
        else{
            parentView.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
            if (newProducts) {
                getNewProducts(1);

                return;
            }

            if (popularProducts) {
                getPopularProducts(1);

                return;
            }

            if (withVideoProducts) {
                getWithVideoProducts(1);

                return;
            }

            if (sellOutProducts) {
                getSelloutProducts(1);

                return;
            }

            if (ratingProducts) {
                getRatingProducts(1);

                return;
            }

            if (inStockProducts) {
                getInStockProducts(1);

                return;
            }

            if (leadersProducts) {
                getLeadersProducts(1);

                return;
            }

            getProducts();
        }
    }


    /**
     * Get products from all categories or searching current products by keyword.
     */
    private void getProducts() {
        // Without a search, the collection branch applies only when setData kept a collection with
        // an id. Without a collection, the selection flags are checked in this order, and then the
        // category is loaded.
        if (searchQuery == null) {
            final boolean isTabCategory = isTabCategory();
            if (collection == null) {
                if (newProducts) {
                    getNewProducts(1);
                    return;
                }

                if (popularProducts) {
                    getPopularProducts(1);
                    return;
                }

                if (withVideoProducts) {
                    getWithVideoProducts(1);
                    return;
                }

                if (sellOutProducts) {
                    getSelloutProducts(1);
                    return;
                }

                if (ratingProducts) {
                    getRatingProducts(1);
                    return;
                }

                if (leadersProducts) {
                    getLeadersProducts(1);
                    return;
                }

                if (inStockProducts) {
                    getInStockProducts(1);
                    return;
                }

                final ProductService productService = ProductService.me(requireContext());
                // A missing category or category id is sent as id 0.
                final long id = category != null && category.getId() != null
                        ? category.getId()
                        : 0L;
                // Tab mode asks for 26 products instead of DEFAULT_PRODUCT_COUNT, always as page
                // 1.
                productService.getFromCategory(id, isTabCategory  ? 26 : DEFAULT_PRODUCT_COUNT,
                        1, filterParameters, sortOptions, isTabCategory, false);
            } else {
                final ProductService productService = ProductService.me(requireContext());
                // A collection whose id is null is sent as id 0.
                final long id = collection.getId() != null ? collection.getId() : 0L;
                productService.getFromCollection(id, isTabCategory  ? 26 : DEFAULT_PRODUCT_COUNT,
                        1, filterParameters, sortOptions);
            }
        } else {
            // A reload starts the search over from page 1; the scroll listener asks for later pages
            // once it has come, not while the emptied list still loads.
            searchPage = 1;
            isLoading = true;
            ProductService.me(requireContext()).searchByKeyword(searchQuery, sortOptions, searchPage);
        }
    }

    /**
     * Each selection getter sets the toolbar title and then asks for one page of
     * DEFAULT_PRODUCT_COUNT products with the current filter and sort; the answer comes back
     * through OttoHandler.
     */
    private void getNewProducts(int page) {
        toolbar.setTitle(getString(R.string.label_new_products));
        final ProductService productService = ProductService.me(requireContext());
        productService.getNew(DEFAULT_PRODUCT_COUNT, page, filterParameters, sortOptions);
    }

    private void getSellOutProducts(int page) {
        toolbar.setTitle(getString(R.string.sellout_products));
        final ProductService productService = ProductService.me(requireContext());
        productService.getProductsSellout(DEFAULT_PRODUCT_COUNT, page, filterParameters, sortOptions);
    }

    private void getPopularProducts(int page) {
        toolbar.setTitle(getString(R.string.label_popular_products));
        final ProductService productService = ProductService.me(requireContext());
        productService.getPopular(DEFAULT_PRODUCT_COUNT, page, filterParameters, sortOptions);
    }

    /**
     * Uses the leaders title but requests through getPopular with the same arguments as
     * getPopularProducts.
     */
    private void getLeadersProducts(int page) {
        toolbar.setTitle(getString(R.string.label_leader_products));
        final ProductService productService = ProductService.me(requireContext());
        productService.getPopular(DEFAULT_PRODUCT_COUNT, page, filterParameters, sortOptions);
    }

    /**
     * This is the sellout getter that the dispatchers call; it requests through getSellout.
     */
    private void getSelloutProducts(int page) {
        toolbar.setTitle(getString(R.string.sellout_products));
        final ProductService productService = ProductService.me(requireContext());
        productService.getSellout(DEFAULT_PRODUCT_COUNT, page, filterParameters, sortOptions);
    }

    private void getWithVideoProducts(int page) {
        toolbar.setTitle(getString(R.string.products_with_video));
        final ProductService productService = ProductService.me(requireContext());
        productService.getWithVideo(DEFAULT_PRODUCT_COUNT, page, filterParameters, sortOptions);
    }

    private void getRatingProducts(int page) {
        toolbar.setTitle(getString(R.string.products_high_rating));
        final ProductService productService = ProductService.me(requireContext());
        productService.getRating(DEFAULT_PRODUCT_COUNT, page, filterParameters, sortOptions);
    }

    private void getInStockProducts(int page) {
        toolbar.setTitle(getString(R.string.label_in_stock_products));
        final ProductService productService = ProductService.me(requireContext());
        productService.getInStock(DEFAULT_PRODUCT_COUNT, page, filterParameters, sortOptions);
    }

    /**
     * Set Otto request handlers.
     */
    private void setHandlers() {
        // Registers the bus handler before setData sends the first request, so its answer has a
        // receiver.
        setOttoHandler(ottoHandler);
    }

    /**
     * Prepare recycler adapter with onClickListener.
     */
    private void prepareRecyclerAdapter() {
        // Builds the three display adapters. The grid adapter uses this fragment as its
        // CategoryRecyclerInterface, the list adapter opens product details itself, and the
        // two-column adapter uses this fragment's NewItemsAdapter callbacks.
        productsRecyclerAdapter =
                new ProductsRecyclerAdapter(getActivity(), this);

        productsAdapter =
                new ProductsRecyclerAdapter2(getActivity(), new ProductsRecyclerAdapter2.CategoryRecyclerInterface() {
                    @Override
                    public void onProductSelected(View view, Product product) {
                        // Adds a fade reenter transition only above API 21; older versions skip
                        // it.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            setReenterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                        }
                        // Moves the app to product details for this product id through AppState.
                        AppState.me().setState(new AppState.AppStateEvent(getActivity(),
                                FragmentState.PRODUCT_DETAILS, product.getId()));
                    }
                });


        // Tapping the "all" entry in this adapter does nothing.
        newItemsAdapter = new NewItemsAdapter(requireActivity(), this, new NewItemsAdapter.OnClickAllListener() {
            @Override
            public void onClickAll() {

            }
        });

        newItemsAdapter.setFromFilter(true);

    }

    /**
     * Prepare sort spinner and listener.
     */
    private void prepareSortSpinner() {
        // A new adapter is created each time the view is built. The saved position is restored
        // without animation, and any old listener is removed before the new one is set.
        final SortSpinnerAdapter sortSpinnerAdapter = new SortSpinnerAdapter(getActivity());
        sortSpinner.setAdapter(sortSpinnerAdapter);
        sortSpinner.setSelection(currentSortSpinnerPosition, false);
        sortSpinner.setOnItemSelectedListener(null);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at -1, so the first real choice always differs from it; it belongs to this
            // listener and starts over each time the spinner is prepared.
            private int lastSortSpinnerPosition = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Kept even when the callback is ignored, so a rebuilt view shows the same choice.
                currentSortSpinnerPosition = position;

                if (firstTimeSort) {
                    firstTimeSort = false;

                    return;
                }

                // Only a changed position reloads. The grid adapter is emptied and the loading
                // text shown, then sortOptions is rebuilt from scratch and the list is requested
                // again.
                if (position != lastSortSpinnerPosition) {
                    productsRecyclerAdapter.clear();
                    checkEmptyContent(true);
                    lastSortSpinnerPosition = position;
                    sortOptions.clear();

                    // For example, position 3 gives {"price_asc": ""} and position 4 gives
                    // {"price_desc": "desc"}. Position 0, or any position outside 0..7, leaves an
                    // empty map, which means default order.
                    switch (position) {
                        case 0:
                            sortOptions = new HashMap<String, String>(0);
                            break;
                        case 1:
                            sortOptions.put("popular", "desc");
                            break;
                        case 2:
                            sortOptions.put("rating", "desc");
                            break;
                        case 3:
                            sortOptions.put("price_asc", "");
                            break;
                        case 4:
                            sortOptions.put("price_desc", "desc");
                            break;
                        case 5:
                            sortOptions.put("discount", "desc");
                            break;
                        case 6:
                            sortOptions.put("update", "desc");
                            break;
                        case 7:
                            sortOptions.put("recommended", "desc");
                            break;
                    }

                    showProgressAndGetProducts();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Show progress bar and get products.
     */
    private void showProgressAndGetProducts() {
        // productsRecyclerAdapter was already cleared by the spinner listener; this clears the
        // list-mode and two-column adapters before the reload.
        loadMoreProgress.setVisibility(View.VISIBLE);
        productsAdapter.clear();
        newItemsAdapter.clear();
        getProducts();
    }

    /**
     * Prepare products recycler view.
     */
    private void prepareProductRecycler(View view) {
        // Reads the saved view type. Type 0 attaches the grid adapter plus the search paging
        // listener, type 1 attaches the list adapter, and type 2 puts the two-column adapter
        // straight into productsRecycler. Any other value keeps the one-column manager with no
        // adapter attached here.
        productsRecycler = view.findViewById(R.id.category_products_recycler);
        newsItemRecycler = view.findViewById(R.id.newsItemRecycler);
        productsRecycler.addItemDecoration(new RecyclerMarginDecorator(getActivity(), RecyclerMarginDecorator.ORIENTATION.BOTH));
        productsRecycler.setItemAnimator(new DefaultItemAnimator());
        productsRecycler.setHasFixedSize(true);
        switchLayoutManager.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The switcher creates plain ImageViews for its two child slots.
                return new ImageView(context);
            }
        });

        // One-column manager shared by modes 0 and 1; mode 2 replaces it below.
        productsRecyclerLayoutManager = new NpaGridLayoutManager(getActivity(), 1);
        productsRecycler.setLayoutManager(productsRecyclerLayoutManager);
        // newsItemRecycler always shows the two-column adapter; thirdMode makes it visible.
        newsItemRecycler.setAdapter(newItemsAdapter);

        int layoutTypeId = StorageUtils.me(requireContext()).getViewType();

        if (layoutTypeId == 0) {
            isList = false;
            // Grid mode attaches productsRecyclerAdapter with the lower image quality setting.
            productsRecyclerAdapter.defineImagesQuality(false);
            productsAdapter.setSpanCountTwo(false);
            productsRecycler.setAdapter(productsRecyclerAdapter);

            productsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (!isLoading && !isLastSearchPage) {

                        // Worked case: with 50 items loaded, last visible position 49 and first
                        // visible position 44, the check below passes and page 2 is requested.
                        int firstVisiblePosition = productsRecyclerLayoutManager.findFirstVisibleItemPosition();
                        int totalItemCount = productsRecyclerLayoutManager.getItemCount();

                        // Search paging fires only when three things hold: the last item is
                        // visible, the list is scrolled off its first item, and a search is
                        // active. A result that fits on one screen therefore never requests page
                        // 2. isLoading blocks repeat requests until searchProductsSuccess clears
                        // it, and isLastSearchPage stops paging after any search error.
                        if (productsRecyclerLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1 && firstVisiblePosition != 0 && searchQuery != null) {

                            // searchPage goes up before the request, so with page 1 shown this
                            // asks for page 2. searchProductsSuccess then appends, because
                            // searchPage is no longer 1.
                            searchPage++;

                            ProductService productService = ProductService.me(requireContext());
                            productService.searchByKeyword(searchQuery, sortOptions, searchPage);

                            // Set after the request, and cleared only by searchProductsSuccess.
                            isLoading = true;
                            loadMoreProgress.setVisibility(View.VISIBLE);
                        }

                    }

                }
            });


            productsRecycler.setVisibility(View.VISIBLE);
            newsItemRecycler.setVisibility(View.GONE);

        } else if (layoutTypeId == 1) {
            // List mode refills productsAdapter from the last batch, when one exists, before it is
            // attached.
            isList = true;

            if (products != null) {
                productsAdapter.addProducts(products);
            }

            productsRecyclerLayoutManager = new NpaGridLayoutManager(getActivity(), 1);

            productsRecycler.setLayoutManager(productsRecyclerLayoutManager);

            productsRecycler.setAdapter(productsAdapter);

            productsAdapter.defineImagesQuality(true);
            productsAdapter.setSpanCountTwo(false);

            productsRecycler.setVisibility(View.VISIBLE);
            newsItemRecycler.setVisibility(View.GONE);

        } else if (layoutTypeId == 2) {


            // Type 2 puts the two-column adapter into productsRecycler itself and leaves isList
            // false.
            productsRecyclerLayoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
            productsRecycler.setLayoutManager(productsRecyclerLayoutManager);
            productsRecycler.setAdapter(newItemsAdapter);

        }

        // Add on scroll listener for loading more products.
        endlessRecyclerScrollListener = new EndlessRecyclerScrollListener(productsRecyclerLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                // Handles paging only without a search; search pages come from the separate scroll
                // listener. current_page comes from EndlessRecyclerScrollListener, and the branch
                // order matches getProducts.
                if (searchQuery == null) {

                    loadMoreProgress.setVisibility(View.VISIBLE);

                    if (collection == null) {
                        if (newProducts) {
                            getNewProducts(current_page);
                            return;
                        }

                        if (popularProducts) {
                            getPopularProducts(current_page);
                            return;
                        }

                        if (withVideoProducts) {
                            getWithVideoProducts(current_page);
                            return;
                        }

                        if (sellOutProducts) {
                            getSelloutProducts(current_page);
                            return;
                        }

                        if (ratingProducts) {
                            getRatingProducts(current_page);
                            return;
                        }

                        if (inStockProducts) {
                            getInStockProducts(current_page);
                            return;
                        }

                        if (leadersProducts) {
                            getLeadersProducts(current_page);
                            return;
                        }

                        final ProductService productService = ProductService.me(requireContext());
                        final long id = category != null && category.getId() != null ? category.getId() : 0L;
                        // Later pages always ask for DEFAULT_PRODUCT_COUNT products, tab mode
                        // included.
                        productService.getFromCategory(id, DEFAULT_PRODUCT_COUNT,
                                current_page, filterParameters, sortOptions, isTabCategory(), false);
                    } else {
                        final ProductService productService = ProductService.me(requireContext());
                        final long id = collection.getId() != null ? collection.getId() : 0L;
                        productService.getFromCollection(id, DEFAULT_PRODUCT_COUNT,
                                current_page, filterParameters, sortOptions);
                    }
                }

            }
        };
        productsRecycler.addOnScrollListener(endlessRecyclerScrollListener);

        // The two-column recycler gets its own two-column manager, whatever mode is saved.
        newsItemRecycler.setLayoutManager(new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false));


        switchLayoutManager.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
            }
        });


        firstMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Acts only when list mode is on. It switches back to the grid adapter, keeps the
                // current layout manager, and animates it to a single column.
                if (isList) {

                    isList = false;

                    switchLayoutManager.setImageResource(R.drawable.grid_on);
                    firstMode.setImageResource(R.drawable.second_on);
                    secondMode.setImageResource(R.drawable.first_off);
                    thirdMode.setImageResource(R.drawable.third_off);

                    productsRecyclerAdapter.defineImagesQuality(false);
                    productsAdapter.setSpanCountTwo(false);

                    productsRecycler.setAdapter(productsRecyclerAdapter);

                    animateRecyclerLayoutChange(1);

                    productsRecycler.setVisibility(View.VISIBLE);
                    newsItemRecycler.setVisibility(View.GONE);

                }
            }
        });

        secondMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Acts only when list mode is off. It attaches a new one-column manager and the
                // list adapter, then refills both list-mode adapters from the last batch.
                if (!isList) {

                    isList = true;

                    switchLayoutManager.setImageResource(R.drawable.grid_off);
                    firstMode.setImageResource(R.drawable.second_off);
                    secondMode.setImageResource(R.drawable.first_on);
                    thirdMode.setImageResource(R.drawable.third_off);

                    productsRecyclerLayoutManager = new NpaGridLayoutManager(getActivity(), 1);
                    productsRecycler.setLayoutManager(productsRecyclerLayoutManager);
                    productsRecycler.setAdapter(productsAdapter);

                    productsAdapter.defineImagesQuality(true);
                    productsAdapter.setSpanCountTwo(false);

                    if (products != null) {
                        productsAdapter.addProducts(products);
                        newItemsAdapter.updateData(products);
                    }
                    animateRecyclerLayoutChange(1);

                }

                // Runs even when list mode was already on, so this button also brings
                // productsRecycler back after the two-column view.
                productsRecycler.setVisibility(View.VISIBLE);
                newsItemRecycler.setVisibility(View.GONE);


            }
        });


        thirdMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only swaps which recycler is visible and updates the icons; isList and
                // productsRecycler's adapter stay as they were.
                firstMode.setImageResource(R.drawable.first_off);
                secondMode.setImageResource(R.drawable.second_off);
                thirdMode.setImageResource(R.drawable.third_on);

                productsRecycler.setVisibility(View.GONE);
                newsItemRecycler.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * If product recycler content is empty shows empty message.
     */
    private void checkEmptyContent() {
        // Shows the "not found" text when the grid adapter is empty.
        checkEmptyContent(false);
    }

    /**
     * If product recycler content is empty shows different message.
     *
     * @param isShowSearchMsg true if progress in call or data is load, false otherwise.
     */
    private void checkEmptyContent(boolean isShowSearchMsg) {
        // Only the grid adapter's count is checked. When it has items, the text is left as it is.
        if (productsRecyclerAdapter == null || productsRecyclerAdapter.getItemCount() <= 0) {
            emptyContentView.setText(isShowSearchMsg ? "Загрузка товаров..." : "Товары не найдены");
        }
    }


    /**
     * Animate recycler view while replacing layout manager.
     */
    private void animateRecyclerLayoutChange(int spanCount) {
        // Fades the list out over 400 ms, then sets the span count (only on an
        // NpaGridLayoutManager) and relayouts, then fades back in over 400 ms, so about 800 ms in
        // all. Every caller passes 1.
        Animation fadeOut = new AlphaAnimation(1, 0);

        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(400);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation _animation) {
                if (productsRecyclerLayoutManager instanceof NpaGridLayoutManager) {
                    ((NpaGridLayoutManager) productsRecyclerLayoutManager).setSpanCount(spanCount);
                }
                productsRecyclerLayoutManager.requestLayout();
                Animation fadeIn = new AlphaAnimation(0, 1);

                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.setDuration(400);
                productsRecycler.startAnimation(fadeIn);
            }

            public void onAnimationRepeat(Animation _animation) {
            }

            public void onAnimationStart(Animation _animation) {
            }
        });
        productsRecycler.startAnimation(fadeOut);
    }

    /**
     * Open filter dialog fragment.
     */
    private void openDialogFragment(Filter.Options filterOptions) {
        // The dialog is built once and reused. Its callbacks write into the options object passed
        // on the first call, since the parameter shadows the field.
        if (filterDialogFragment == null) {
            this.filterDialogFragment = FilterDialogFragment.newInstance(filterOptions, new FilterDialogFragment.FilterDialogInterface() {

                @Override
                public void onFilterSelected(String filterQuery, String priceRange, long startCategoryId, String sizeRange, List<ProductColor> colors) {
                    // A price range "min-max" is split on '-', so "500-3000" sets min 500 and max
                    // 3000. An empty string keeps the previous selection.
                    if (!priceRange.isEmpty()) {
                        final String priceRanges[] = priceRange.split("-");
                        filterOptions.setSelectedMinPrice(Integer.parseInt(priceRanges[0]));
                        filterOptions.setSelectedMaxPrice(Integer.parseInt(priceRanges[1]));
                    }

                    if (!sizeRange.isEmpty()) {
                        final String sizeRanges[] = sizeRange.split("-");
                        filterOptions.setSelectedMinSize(Integer.parseInt(sizeRanges[0]));
                        filterOptions.setSelectedMaxSize(Integer.parseInt(sizeRanges[1]));
                    }

                    // Stored so that the next time the dialog opens, it shows these colors as
                    // chosen.
                    selectedColors = colors;

                    // Applying a filter replaces the filter query, marks the icon, empties all
                    // three adapters and reloads page 1 with the new query.
                    filterParameters = filterQuery;
                    filterButton.setImageResource(R.drawable.filter_selected);
                    productsAdapter.clear();
                    productsRecyclerAdapter.clear();
                    newItemsAdapter.clear();
                    getProducts();

                    loadMoreProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void viewFilterSelected(int viewId) {
                    // Mirrors the mode buttons: 0 is the grid adapter, 1 is the list adapter with
                    // a refill, and any other id puts the two-column adapter into productsRecycler
                    // without changing isList.
                    if (viewId == 0) {
                        isList = false;

                        productsRecyclerLayoutManager = new NpaGridLayoutManager(getActivity(), 1);
                        productsRecycler.setLayoutManager(productsRecyclerLayoutManager);

                        productsRecyclerAdapter.defineImagesQuality(false);
                        productsAdapter.setSpanCountTwo(false);

                        productsRecycler.setAdapter(productsRecyclerAdapter);
                        animateRecyclerLayoutChange(1);

                        productsRecycler.setVisibility(View.VISIBLE);
                        newsItemRecycler.setVisibility(View.GONE);

                    } else if (viewId == 1) {

                        isList = true;

                        productsRecyclerLayoutManager = new NpaGridLayoutManager(getActivity(), 1);
                        productsRecycler.setLayoutManager(productsRecyclerLayoutManager);
                        productsRecycler.setAdapter(productsAdapter);

                        productsAdapter.defineImagesQuality(true);
                        productsAdapter.setSpanCountTwo(false);


                        if (products != null) {
                            productsAdapter.addProducts(products);
                            newItemsAdapter.updateData(products);
                        }
                        animateRecyclerLayoutChange(1);

                        productsRecycler.setVisibility(View.VISIBLE);
                        newsItemRecycler.setVisibility(View.GONE);
                    } else {

                        productsRecyclerLayoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
                        productsRecycler.setLayoutManager(productsRecyclerLayoutManager);
                        productsRecycler.setAdapter(newItemsAdapter);


                        animateRecyclerLayoutChange(1);
                    }

                }

                @Override
                public void onFilterCancelled() {
                    // Cancelling clears the price and size selections to -1 and drops the filter
                    // query, but does not reload the list.
                    filterOptions.setSelectedMinPrice(-1);
                    filterOptions.setSelectedMaxPrice(-1);
                    filterOptions.setSelectedMinSize(-1);
                    filterOptions.setSelectedMaxSize(-1);
                    filterParameters = null;
                    filterButton.setImageResource(R.drawable.filter_unselected);
                }
            });
        }

        if (filterDialogFragment != null) {
            filterDialogFragment.setSelectedColors(selectedColors);
            // The tag includes the options' category id, so different categories get separate
            // tags.
            filterDialogFragment.show(getFragmentManager(), "filterDialogFragment" + filterOptions.getCategoryId());
        }
    }

    /**
     * Check whether fragment is shown as a category tab.
     *
     * @return true if belong, false otherwise.
     */
    private boolean isTabCategory() {
        // All three must hold: arguments exist, IS_TAB_CATEGORY is true in them, and the
        // AppStateParam setData has not cleared the field. For example, tab arguments plus a
        // setData call give false.
        return getArguments() != null && getArguments().getBoolean(IS_TAB_CATEGORY) && isTabCategory;
    }

    @Override
    public void onResume() {
        // Restores the scroll position saved in onPause, or at the last category success, before
        // the fragment resumes.
        if (recyclerState != null) {
            productsRecycler.getLayoutManager().onRestoreInstanceState(recyclerState);
        }

        super.onResume();
        // Registers again because onPause calls unregOtto; answers that reach the bus while the
        // fragment is paused are not handled by it.
        setOttoHandler(ottoHandler);

        // Hides both progress views when the two-column adapter already holds products from
        // before.
        if (newItemsAdapter.getItemCount() > 0) {
            firstLoadProgress.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Saved before super.onPause so that onResume can put the list back at the same place.
        recyclerState = productsRecycler.getLayoutManager().onSaveInstanceState();

        super.onPause();
        unregOtto();
    }

    /**
     * Swipe refresh layout listener.
     */
    private class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            obtainProductsByCategoryType();
        }
    }

    /**
     * Click from the grid adapter: sets a fade reenter transition above API 21 and opens product
     * details.
     */
    @Override
    public void onProductSelected(View view, Product product) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            setReenterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
        }

        AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PRODUCT_DETAILS, product.getId()));
    }

    @Override
    public void onCartClickListener(Product product) {
        // A null product is ignored; otherwise an add-to-cart sheet opens and a short toast shows
        // the product name.
        if (product == null) {
            return;
        }
        final AddToCartBottomSheet sheet = new AddToCartBottomSheet();
        sheet.setProduct(product);
        sheet.show(getChildFragmentManager(), "AddToCartBottomSheet");
        Toast.makeText(getContext(), product.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHeartClickListener(final Product product) {
        if (product == null) {
            return;
        }
        // A product already in a wishlist is removed, and the WISHLIST_REMOVE_PRODUCT_SUCCESS
        // handler reloads the list.
        if (product.getCountWishList() >= 1) {
            WishListService.me().removeProduct(product.getId());
        } else {
            final AddToWishBottomSheet sheet = new AddToWishBottomSheet();

            sheet.setProduct(product);
            sheet.setWishListDoneListener(new AddToWishBottomSheet.WishListDoneListener(){
                @Override
                public void done() {
                    // After the sheet adds the product, page 1 is reloaded through the same
                    // branches as onLoadMore. There is no search branch, and DEFAULT_PRODUCT_COUNT
                    // is used even in tab mode.
                    loadMoreProgress.setVisibility(View.VISIBLE);

                    if (collection == null) {

                        if (newProducts) {
                            getNewProducts(1);
                            return;
                        }

                        if (popularProducts) {
                            getPopularProducts(1);
                            return;
                        }

                        if (withVideoProducts) {
                            getWithVideoProducts(1);
                            return;
                        }

                        if (sellOutProducts) {
                            getSelloutProducts(1);
                            return;
                        }

                        if (ratingProducts) {
                            getRatingProducts(1);
                            return;
                        }

                        if (leadersProducts) {
                            getLeadersProducts(1);
                            return;
                        }

                        if (inStockProducts) {
                            getInStockProducts(1);
                            return;
                        }

                        final ProductService productService = ProductService.me(requireContext());
                        final long id = category != null && category.getId() != null ? category.getId() : 0L;
                        productService.getFromCategory(id, DEFAULT_PRODUCT_COUNT,
                                1, filterParameters, sortOptions, isTabCategory(), false);
                    } else {
                        final ProductService productService = ProductService.me(requireContext());
                        final long id = collection.getId() != null ? collection.getId() : 0L;
                        productService.getFromCollection(id, DEFAULT_PRODUCT_COUNT,
                                1, filterParameters, sortOptions);
                    }
                }
            });

            sheet.show(getChildFragmentManager(), "AddToWishBottomSheet");
            Toast.makeText(getContext(), product.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClickWish(final Product product, int position) {
        if (product == null) {
            return;
        }
        // Removal updates the local product and both list-mode adapters at once, without waiting
        // for the service reply; the removal success message also triggers a reload.
        if (product.getCountWishList() >= 1) {
            WishListService.me().removeProduct(product.getId());
            product.setCountWishList(0);
            productsAdapter.notifyDataSetChanged();
            newItemsAdapter.notifyDataSetChanged();
            Toast.makeText(context, " Удалено из Избранного", Toast.LENGTH_SHORT).show();
        } else {
            final AddToWishBottomSheet sheet = new AddToWishBottomSheet();

            sheet.setProduct(product);
            sheet.setWishListDoneListener(new AddToWishBottomSheet.WishListDoneListener() {
                @Override
                public void done() {
                    // The mark is set only after the sheet reports done, and then both list-mode
                    // adapters redraw.
                    product.setCountWishList(1);
                    productsAdapter.notifyDataSetChanged();
                    newItemsAdapter.notifyDataSetChanged();
                }
            });
            sheet.show(getChildFragmentManager(), "AddToWishBottomSheet");
        }
    }

    /**
     * Click from the two-column adapter; opens product details without any transition.
     */
    @Override
    public void onClickProduct(Product product) {
        AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PRODUCT_DETAILS,
                product.getId()));
    }

    @Override
    public void onClickCart(Product product, int position) {
        // Same as onCartClickListener, for the two-column adapter; the position is not used.
        if (product == null) {
            return;
        }
        final AddToCartBottomSheet sheet = new AddToCartBottomSheet();
        sheet.setProduct(product);
        sheet.show(getChildFragmentManager(), "AddToCartBottomSheet");
        Toast.makeText(getContext(), product.getName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Bus callbacks, each chosen by the message types in its Subscribe annotation. setOttoHandler
     * registers it in onCreateView and onResume.
     */
    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe({MessageType.CATEGORY_PRODUCTS_SUCCESS, MessageType.ITEMS_NEW_SUCCESS, MessageType.ITEMS_POPULAR_SUCCESS,
                MessageType.ITEMS_IN_STOCK_SUCCESS, MessageType.ITEMS_WITH_VIDEO_SUCCESS, MessageType.ITEMS_SELLOUT_SUCCESS,
                MessageType.ITEMS_RATING_SUCCESS})
        public void getProductsFromCategorySuccess(ProductListDto productListDto) {

            // Saves the scroll position first, so that the next onResume restores it after the
            // list changes.
            recyclerState = productsRecycler.getLayoutManager().onSaveInstanceState();
            swipeRefreshLayout.setRefreshing(false);
            // Tab mode stops here; getProductsFromCategoryMainTabSuccess fills the list for tab
            // fragments instead.
            if (isTabCategory()) {
                return;
            }

            firstTimeSort = false;
            // A batch marked to be cleared empties all three adapters first; otherwise its
            // products are appended to them.
            if (productListDto.isShouldBeCleared()) {
                productsRecyclerAdapter.clear();
                productsAdapter.clear();
                newItemsAdapter.clear();
            }

            // A LinkedHashSet drops products that are equal by Product equality within this batch
            // and keeps the server order.
            Set<Product> productSet = new LinkedHashSet<>(productListDto.getProducts().size());
            for (Product product : productListDto.getProducts()) {
                productSet.add(product);
            }

            // products now holds only this batch, and mode switches later refill from it.
            products = productSet;
            productsRecyclerAdapter.addProducts(productSet);
            newItemsAdapter.updateData(products);
            productsAdapter.addProducts(products);
            checkEmptyContent();
            loadMoreProgress.setVisibility(View.GONE);
            firstLoadProgress.setVisibility(View.GONE);
        }

        @Subscribe(MessageType.CATEGORY_PRODUCTS_ERROR)
        public void getProductsFromCategoryError(Long ownerCategoryId) {
            swipeRefreshLayout.setRefreshing(false);
            if (loadMoreProgress != null) {
                loadMoreProgress.setVisibility(View.GONE);
            }

            if (firstLoadProgress != null) {
                firstLoadProgress.setVisibility(View.GONE);
            }

            // The empty view replaces the list when a non-tab fragment has no products. Tab
            // fragments get it only when the error's category id matches their "category_id"; the
            // Long is unboxed for that comparison.
            if (!isTabCategory() && productsRecyclerAdapter.getItemCount() == 0) {
                emptyContentView.setVisibility(View.VISIBLE);
                productsRecycler.setVisibility(View.INVISIBLE);
            }

            if (getArguments() != null && ownerCategoryId == getArguments().getLong("category_id", 0L)) {
                emptyContentView.setVisibility(View.VISIBLE);
                productsRecycler.setVisibility(View.INVISIBLE);
            }

            checkEmptyContent();
        }

        @Subscribe(MessageType.PRODUCT_SEARCH_SUCCESS)
        public void searchProductsSuccess(ArrayList<Product> products) {
            firstTimeSort = false;
            // Duplicates within a page are dropped here too, keeping their order.
            Set<Product> productSet = new LinkedHashSet<>(products.size());

            for (Product product : products) {
                productSet.add(product);
            }

            // With no query, or on page 1, the grid adapter and products are replaced. Later pages
            // are added to both. Only the grid adapter receives search results.
            if (searchQuery == null) {
                productsRecyclerAdapter.clear();
                CategoryFragment.this.products = productSet;
                productsRecyclerAdapter.addProducts(productSet);
            } else {
                if (searchPage == 1) {
                    productsRecyclerAdapter.clear();
                    CategoryFragment.this.products = productSet;
                    productsRecyclerAdapter.addProducts(productSet);
                } else {
                    CategoryFragment.this.products.addAll(productSet);
                    productsRecyclerAdapter.addProducts(productSet);
                }
            }

            checkEmptyContent();
            loadMoreProgress.setVisibility(View.GONE);
            firstLoadProgress.setVisibility(View.GONE);

            // Cleared last, which lets the search scroll listener ask for the next page again.
            isLoading = false;
        }

        @Subscribe(MessageType.PRODUCT_SEARCH_ERROR)
        public void searchProductsError(String error) {
            if (loadMoreProgress != null) {
                loadMoreProgress.setVisibility(View.GONE);
            }

            if (firstLoadProgress != null) {
                firstLoadProgress.setVisibility(View.GONE);
            }

            // The empty view replaces the list on any search error, whatever the page.
            emptyContentView.setVisibility(View.VISIBLE);
            productsRecycler.setVisibility(View.INVISIBLE);

            // Stays true for this fragment instance, so the search scroll listener makes no more
            // page requests.
            isLastSearchPage = true;

            checkEmptyContent();
        }

        @Subscribe(MessageType.WISHLIST_REMOVE_PRODUCT_SUCCESS)
        public void removeProductFromWishlistSuccess(WishList wish) {

            // Reloads page 1 through the connectivity check so that the wishlist marks are up to
            // date.
            obtainProductsByCategoryType();

            Toast.makeText(context, " Удалено из Избранного", Toast.LENGTH_SHORT).show();

        }

        @Subscribe(MessageType.CATEGORY_PRODUCTS_MAIN_TAB_SUCCESS)
        public void getProductsFromCategoryMainTabSuccess(CategoryProductsDto categoryProductsDto) {
            swipeRefreshLayout.setRefreshing(false);

            // Many tab fragments can receive this message; only the one whose "category_id"
            // argument matches the DTO's category takes it.
            if (getArguments() == null || categoryProductsDto.getCategoryId() != getArguments().getLong("category_id", 0)) {
                return;
            }

            firstTimeSort = false;
            // Tab results fill only the grid adapter, and they are appended without clearing it
            // first.
            products = categoryProductsDto.getProducts();
            productsRecyclerAdapter.addProducts(categoryProductsDto.getProducts());
            checkEmptyContent();
            loadMoreProgress.setVisibility(View.GONE);
            firstLoadProgress.setVisibility(View.GONE);
        }

        @Subscribe(MessageType.FILTER_OPTIONS_GET_SUCCESS)
        public void getFilterOptionsForCategorySuccess(Filter.Options filterOptions) {
            // Dismisses the progress dialog shown by the filter tap.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            CategoryFragment.this.filterOptions = filterOptions;

            // A non-tab fragment always opens the dialog. A tab fragment opens it only when the
            // options belong to its own category, so other tabs that get the same message stay
            // closed.
            if (!isTabCategory()) {
                openDialogFragment(CategoryFragment.this.filterOptions);
            } else if (getArguments() != null && CategoryFragment.this.filterOptions.getCategoryId() == getArguments().getLong("category_id", 0)) {
                openDialogFragment(CategoryFragment.this.filterOptions);
            }
        }

        /**
         * Dismisses the progress dialog and shows the error text as a toast.
         */
        @Subscribe(MessageType.FILTER_OPTIONS_GET_ERROR)
        public void getFilterOptionsForCategoryError(String error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String error) {
            // Stops the refresh spinner, dismisses the progress dialog, shows the error and sets
            // the empty text; the progress views keep their state.
            swipeRefreshLayout.setRefreshing(false);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

            checkEmptyContent();
        }
    }

}
