/*
 * Shows the details screen for one product. It reads a product id from the arguments, asks
 * ProductService for that product, and fills the views once the event bus delivers PRODUCT_SUCCESS
 * to the inner OttoHandler. That handler then asks for category products, the user's cart and the
 * wish list, and each answer comes back as another bus message. The click listeners and bus
 * handlers share the loaded product, the chosen color and size, and two wish-list flags. The
 * scroll listener is attached in onResume and removed in onPause, and it moves the image area and
 * header at different speeds as the page scrolls.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.ColorSpinnerAdapter;
import ru.cylalio.app.adapter.DetailImagesAdapter;
import ru.cylalio.app.adapter.ProductImagesRecyclerAdapter;
import ru.cylalio.app.adapter.RelatedProductsRecyclerAdapter;
import ru.cylalio.app.adapter.SizeSpinnerAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.dto.ProductListDto;
import ru.cylalio.app.core.model.Page;
import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.category.CategoryDetails;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.model.product.ProductAccessory;
import ru.cylalio.app.core.model.product.ProductColor;
import ru.cylalio.app.core.model.product.ProductImage;
import ru.cylalio.app.core.model.product.ProductOption;
import ru.cylalio.app.core.model.product.ProductSize;
import ru.cylalio.app.core.model.wishlist.WishList;
import ru.cylalio.app.core.model.wishlist.WishListProduct;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CartService;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.core.service.ProductService;
import ru.cylalio.app.core.service.WishListService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.TimeUtils;
import ru.cylalio.app.dialog.ProductImagesDialogFragment;
import ru.cylalio.app.dialog.ShowVideoDialog;
import ru.cylalio.app.dialog.SizeChartDialogFragment;
import ru.cylalio.app.fragment.chat.detail.ChatDetailActivity;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.util.RecyclerMarginDecorator;
import ru.cylalio.app.util.Utils;

/**
 * Product page fragment: onCreateView wires everything and starts the load, and almost all view
 * filling is deferred until OttoHandler receives the product.
 */
public class ProductDetailsFragment extends AppFragment {
    private View view;
    private Context context;
    private Product product;
    /**
     * Id of the product to show. The constructor sets it to 0 and setData replaces it from the
     * "product_id" argument; it is also the id used for wish-list add and remove.
     */
    private Long productId;
    /**
     * Chosen color and size start as null and are set only by the spinner listeners;
     * postProductToCart refuses to add to the cart while either is still null.
     */
    private ProductColor selectedProductColor = null;
    private ProductSize selectedProductSize = null;
    private ViewPager imagesPager;
    private TabLayout tabLayout;
    private LinearLayout imagesPagerContainer;
    private ProductImagesRecyclerAdapter productImagesAdapter;
    private DetailImagesAdapter detailImagesAdapter;
    private RecyclerView productImagesRecycler, relatedProductsRecycler, sameProductsRecycler, seenProductsRecycler;
    private RelatedProductsRecyclerAdapter relatedProductsAdapter, sameProductsAdapter, seenProductsAdapter;
    private SizeSpinnerAdapter sizeVariantSpinnerAdapter;
    private ProgressBar productProgress;
    private ScrollView productScrollLayout;
    private View addToCart;
    private View goToChat;
    private RelativeLayout productContainer;
    private FloatingActionButton wishlistButton;
    private TextView productUpdatedAt, productName, productPriceDiscountPercent, productPriceDiscount, productPrice,
            productBonus, productBonusPopup, description, name, article, accessories, certificate, freeDelivery,
            inStock, isNew, sellOut, origin, options, numberInLine, weight, sizeChart, isSellOut, isInStock;
    private Spinner sizeSpinner, colorSpinner;
    /**
     * Whether this product counts as wished. prepareWishListButton sets it from the server list,
     * and both wish toggles flip it before their request is answered so the icon changes at once.
     */
    private boolean isInWishList = false;
    private RatingBar ratingBar;
    private ImageView addToCartImage;
    private TextView addToCartText;
    private View countdownHolder;
    private CountdownView countdownView;

    /**
     * Built in setListeners, added to the scroll view's tree observer in onResume and removed in
     * onPause.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollViewListener;
    /**
     * Optional listener told true or false when the wish state is first loaded, toggled, or
     * confirmed by the server.
     */
    private ProductDetailWishCallback productDetailWishCallback;
    private OttoHandler ottoHandler = new OttoHandler();
    /**
     * Guard that blocks a second wish-list toggle while one request is in flight. A toggle sets
     * it, and each WISHLIST add or remove success or error handler clears it.
     */
    private boolean wishListOperationRunning = false;
    /**
     * Modal progress dialog created in init; shown for the size-chart request and closed by the
     * category, cart and bonus-page handlers.
     */
    private ProgressDialog progressDialog;

    /**
     * Callback a host can set to mirror this screen's wish-list state, for example on a favourite
     * icon of its own.
     */
    interface ProductDetailWishCallback {
        void wishCallback(boolean isInWish);
    }

    /**
     * The 0 default keeps productId non-null, so obtainData can run even when no arguments were
     * given.
     */
    public ProductDetailsFragment() {
        productId = 0L;
    }

    public void setProductDetailWishCallback(ProductDetailWishCallback productDetailWishCallback) {
        this.productDetailWishCallback = productDetailWishCallback;
    }

    /**
     * Factory that attaches the given arguments; setData later reads "product_id" from them.
     */
    public static ProductDetailsFragment getInstance(Bundle args) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned as the fragment's root view.
        view = inflater.inflate(R.layout.product_details_fragment, null);

        context = getActivity();

        setData();

        init();

        setHandlers();

        setListeners();

        obtainData();

        return view;
    }

    private void setData() {
        Bundle args = getArguments();

        if (args != null) {
            // Bundle.getLong gives 0 when the key is absent, so a missing id ends up as product 0,
            // the same as the default.
            productId = args.getLong("product_id");
        }
    }

    /**
     * Looks up and caches every view, creates the progress dialog and size adapter, and sets up
     * three horizontal product carousels. The image recycler's adapter is not set here; it is
     * built only after the product arrives.
     */
    private void init() {
        ratingBar = view.findViewById(R.id.ratingBarItemDetail);
        progressDialog = Utils.generateProgressDialog(context, false);

        sizeVariantSpinnerAdapter = new SizeSpinnerAdapter(context);
        productScrollLayout = view.findViewById(R.id.product_scroll_layout);
        productProgress = view.findViewById(R.id.product_progress);
        wishlistButton = view.findViewById(R.id.product_add_to_wish_list);
        productName = view.findViewById(R.id.product_name);
        productPrice = view.findViewById(R.id.product_price);
        productPriceDiscount = view.findViewById(R.id.product_price_discount);
        productBonus = view.findViewById(R.id.product_bonus);
        productBonusPopup = view.findViewById(R.id.product_bonus_popup);
        productPriceDiscountPercent = view.findViewById(R.id.product_price_discount_percent);
        productUpdatedAt = view.findViewById(R.id.product_updated_at);
        description = view.findViewById(R.id.description);
        name = view.findViewById(R.id.name);
        article = view.findViewById(R.id.article);
        accessories = view.findViewById(R.id.accessories);
        weight = view.findViewById(R.id.weight);
        numberInLine = view.findViewById(R.id.number_in_line);
        certificate = view.findViewById(R.id.certificate);
        freeDelivery = view.findViewById(R.id.free_delivery);
        inStock = view.findViewById(R.id.in_stock);
        isNew = view.findViewById(R.id.product_is_new);
        isInStock = view.findViewById(R.id.product_is_in_stock);
        isSellOut = view.findViewById(R.id.product_is_sell_out);
        sellOut = view.findViewById(R.id.sell_out);
        origin = view.findViewById(R.id.orign);
        options = view.findViewById(R.id.options);
        sizeChart = view.findViewById(R.id.size_chart);
        sizeSpinner = view.findViewById(R.id.product_size_spinner);
        colorSpinner = view.findViewById(R.id.product_color_spinner);
        productImagesRecycler = view.findViewById(R.id.product_images_recycler_view);
        addToCart = view.findViewById(R.id.product_add_to_cart_layout);
        goToChat = view.findViewById(R.id.product_go_to_chat);
        addToCartText = view.findViewById(R.id.product_add_to_cart_text);
        addToCartImage = view.findViewById(R.id.product_add_to_cart_image);
        productContainer = view.findViewById(R.id.product_container);
        countdownHolder = view.findViewById(R.id.countdownHolder);
        countdownView = view.findViewById(R.id.countdown_timer);
        imagesPager = view.findViewById(R.id.product_images_view_pager);
        tabLayout = view.findViewById(R.id.product_images_tab_layout);
        imagesPagerContainer = view.findViewById(R.id.images_pager_container);

        // relatedProductsAdapter
        relatedProductsRecycler = view.findViewById(R.id.product_recommended_images_recycler);
        // Each carousel scrolls horizontally and gets the same horizontal margin decoration.
        relatedProductsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        relatedProductsRecycler.addItemDecoration(new RecyclerMarginDecorator(context, RecyclerMarginDecorator.ORIENTATION.HORIZONTAL));
        relatedProductsAdapter = new RelatedProductsRecyclerAdapter(getActivity(), new RelatedProductsRecyclerAdapter.RelatedProductsRecyclerInterface() {
            @Override
            public void onRelatedProductSelected(View view, int position, Product relatedProduct) {
                if (relatedProduct != null) {
                    // Tapping a related product asks AppState to open another PRODUCT_DETAILS
                    // screen for that product's id; a null item is ignored.
                    AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PRODUCT_DETAILS, relatedProduct.getId()));
                }
            }
        });
        relatedProductsRecycler.setAdapter(relatedProductsAdapter);

        // sameProductsAdapter
        sameProductsRecycler = view.findViewById(R.id.product_same_images_recycler);
        sameProductsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        sameProductsRecycler.addItemDecoration(new RecyclerMarginDecorator(context, RecyclerMarginDecorator.ORIENTATION.HORIZONTAL));
        // Same setup as the related carousel, but this one is filled by
        // CATEGORY_SAME_PRODUCTS_SUCCESS.
        sameProductsAdapter = new RelatedProductsRecyclerAdapter(getActivity(), new RelatedProductsRecyclerAdapter.RelatedProductsRecyclerInterface() {
            @Override
            public void onRelatedProductSelected(View view, int position, Product sameProduct) {
                if (sameProduct != null) {
                    AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PRODUCT_DETAILS, sameProduct.getId()));
                }
            }
        });
        sameProductsRecycler.setAdapter(sameProductsAdapter);

        // seenProductsAdapter
        seenProductsRecycler = view.findViewById(R.id.product_seen_recycler);
        seenProductsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        seenProductsRecycler.addItemDecoration(new RecyclerMarginDecorator(context, RecyclerMarginDecorator.ORIENTATION.HORIZONTAL));
        // Filled by CATEGORY_SEEN_PRODUCTS_SUCCESS; taps open the chosen product the same way.
        seenProductsAdapter = new RelatedProductsRecyclerAdapter(getActivity(), new RelatedProductsRecyclerAdapter.RelatedProductsRecyclerInterface() {
            @Override
            public void onRelatedProductSelected(View view, int position, Product sameProduct) {
                if (sameProduct != null) {
                    AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PRODUCT_DETAILS, sameProduct.getId()));
                }
            }
        });
        seenProductsRecycler.setAdapter(seenProductsAdapter);
    }

    private void setHandlers() {
        // Registers the inner handler so bus messages for this screen reach its @Subscribe
        // methods.
        setOttoHandler(ottoHandler);
    }

    /**
     * Creates the scroll listener and the click handlers for the bonus popup, size chart, add to
     * cart, chat and free-delivery label. Several of them read product, so they only work once
     * PRODUCT_SUCCESS has stored it.
     */
    private void setListeners() {
        final View productBackground = view.findViewById(R.id.product_background);

        // Parallax effect. Take a wish button 56 px wide and an image area 600 px tall. At scrollY
        // 80 the button moves 80/4 = 20 px right; from scrollY 112 on it stays at 56/2 = 28 px,
        // which is where the quarter-speed slide ends. At scrollY 300 the images move down 150 px,
        // half the scroll, and the ratio 300/600 = 0.5 becomes the background alpha.
        scrollViewListener = new ViewTreeObserver.OnScrollChangedListener() {
            // Hysteresis flag shared by both blocks below. Once the ratio reaches 0.9, the alpha
            // is set one last time and then left alone until the ratio drops to 0.99 or lower.
            private boolean alphaFull = false;

            @Override
            public void onScrollChanged() {
                int scrollY = productScrollLayout.getScrollY();

                // Both ratios default to 1.0, so once the scroll passes an image area's height the
                // background is treated as fully opaque.
                float productImagesRatio = 1.0f;
                float imagesPagerRatio = 1.0f;
                float translationProductImagesRecycler;
                float translationImagesPager;
                float ratio;

                if (productImagesRecycler != null) {
                    // Below twice the button width the button slides at a quarter of the scroll;
                    // past that point it is held at half its width.
                    if (wishlistButton.getWidth() * 2 > scrollY) {
                        ratio = (scrollY / 4.0f);
                        wishlistButton.setTranslationX(ratio);
                    } else {
                        translationProductImagesRecycler = (wishlistButton.getWidth() / 2.0f);
                        wishlistButton.setTranslationX(translationProductImagesRecycler);
                    }

                    // Past the image height the translation is no longer updated, so the images
                    // keep their last offset.
                    if (productImagesRecycler.getHeight() > scrollY) {
                        translationProductImagesRecycler = (scrollY / 2.0f);
                        productImagesRecycler.setTranslationY(translationProductImagesRecycler);

                        productImagesRatio = ((float) scrollY / productImagesRecycler.getHeight());
                    }

                    if (alphaFull) {
                        if (productImagesRatio <= 0.99) {
                            alphaFull = false;
                        }
                    } else {
                        // Crossing 0.9 latches the flag, but the alpha is still set for this step,
                        // so the fade ends at the current ratio.
                        if (productImagesRatio >= 0.9) {
                            alphaFull = true;
                        }

                        productBackground.setAlpha(productImagesRatio);
                    }
                }

                // Repeats the same effect for the pager container. It shares alphaFull with the
                // block above, so when both areas exist the pager's ratio is the last alpha
                // written.
                if (imagesPagerContainer != null) {
                    if (wishlistButton.getWidth() * 2 > scrollY) {
                        ratio = (scrollY / 4.0f);
                        wishlistButton.setTranslationX(ratio);
                    } else {
                        translationProductImagesRecycler = (wishlistButton.getWidth() / 2.0f);
                        wishlistButton.setTranslationX(translationProductImagesRecycler);
                    }

                    if (imagesPagerContainer.getHeight() > scrollY) {
                        translationImagesPager = (scrollY / 2.0f);
                        imagesPagerContainer.setTranslationY(translationImagesPager);

                        // Here the ratio is pager-relative; for example, scrollY 240 over a 480 px
                        // container gives 0.5.
                        imagesPagerRatio = ((float) scrollY / imagesPagerContainer.getHeight());
                    }

                    if (alphaFull) {
                        if (imagesPagerRatio <= 0.99) {
                            alphaFull = false;
                        }
                    } else {
                        if (imagesPagerRatio >= 0.9) {
                            alphaFull = true;
                        }

                        productBackground.setAlpha(imagesPagerRatio);
                    }
                }
            }
        };

        productBonusPopup.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the bonus-program info page through AppState, using a fixed page id and
                // title instead of loading the page here.
                Page page = new Page();
                page.setTitle("Бонусная программа");
                page.setId(155L);
                AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.INFO_PAGE, page));
            }
        });

        sizeChart.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog stays up until getCategoryDetailsSuccess or getCategoryDetailsError
                // closes it; the request uses the loaded product's category id.
                progressDialog.show();
                CategoryService.me(requireContext()).getDetails(product.getCategoryId());
            }
        });

        addToCart.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Every check and the request itself are in postProductToCart;
                // checkIfProductInCart removes this listener once the product is found in the
                // cart.
                postProductToCart();
            }
        });

        goToChat.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the chat screen for the product owner's user id, passed as the "userId"
                // extra.
                Intent intent = new Intent(requireContext(), ChatDetailActivity.class);
                intent.putExtra("userId", product.getUserId());
                startActivityForResult(intent, 235);
            }
        });

        freeDelivery.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Same pattern as the bonus popup, but for the delivery info page.
                Page page = new Page();
                page.setTitle("Доставка");
                page.setId(175L);
                AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.INFO_PAGE, page));
            }
        });
    }

    private void obtainData() {
        // The response arrives as PRODUCT_SUCCESS, which builds the page, or as PRODUCT_ERROR.
        ProductService.me(requireContext()).get(productId);
    }

    /**
     * Fills the color spinner from the product. Each selection rebuilds the image list: the
     * color's own images if it has any, otherwise the main image followed by the product gallery,
     * with the main video added at position 0. Both image adapters must already exist when a
     * selection is reported; getProductSuccess creates them right after this call.
     */
    private void prepareColorSpinner() {
        colorSpinner.setVisibility(View.VISIBLE);
        ColorSpinnerAdapter colorVariantSpinnerAdapter = new ColorSpinnerAdapter(getActivity());
        colorVariantSpinnerAdapter.setProductColorList(product.getColors());
        colorSpinner.setAdapter(colorVariantSpinnerAdapter);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null item leaves the current color and images as they are; only the adapter is
                // re-attached.
                ProductColor productColor = (ProductColor) parent.getItemAtPosition(position);

                if (productColor != null) {
                    ProductDetailsFragment.this.selectedProductColor = productColor;

                    String[] colorImage = productColor.getImages();

                    // The list is cleared first so images from the previously chosen color do not
                    // stay behind.
                    productImagesAdapter.clearAll();

                    if (colorImage != null && colorImage.length != 0) {
                        for (int i = 0; i < colorImage.length; i++) {
                            productImagesAdapter.add(i, colorImage[i]);
                        }
                    } else {
                        // Fallback list: the main image, if present, at index 0, then gallery
                        // image i at index i + 1.
                        List<ProductImage> productImages = product.getImages();

                        if (product.getMainImage() != null) {
                            productImagesAdapter.add(0, product.getMainImage());
                        }

                        for (int i = 0; i < productImages.size(); i++) {
                            productImagesAdapter.add(i + 1, productImages.get(i).getImage());
                        }
                    }

                    // The main video, if any, goes to the first position.
                    if (product.getMainVideo() != null && !product.getMainVideo().isEmpty()) {
                        productImagesAdapter.add(0, product.getMainVideo());
                        // Tells the pager adapter that position 0 holds the video, not an image.
                        detailImagesAdapter.setVideoPosition(0);
                    }

                    // The pager gets the recycler adapter's URL list, so both show the same items
                    // in the same order.
                    detailImagesAdapter.setList(productImagesAdapter.getProductImagesUrls());
                }

                // Setting the adapter again makes the recycler bind the rebuilt list.
                productImagesRecycler.setAdapter(productImagesAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the size spinner from the product's sizes. A size counts as chosen only if it has a
     * name; a nameless entry leaves the previous choice in place, and losing the selection clears
     * it, which blocks adding to the cart.
     */
    private void prepareSizeSpinner() {
        sizeVariantSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeVariantSpinnerAdapter.setProductSizeList(product.getSizes());
        sizeSpinner.setAdapter(sizeVariantSpinnerAdapter);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ProductSize productSize = sizeVariantSpinnerAdapter.getItem(position);

                if (productSize != null && productSize.getName() != null) {
                    ProductDetailsFragment.this.selectedProductSize = productSize;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedProductSize = null;
            }
        });
    }

    /**
     * Creates the horizontal image recycler and the pager adapter with matching callbacks. An
     * image tap opens a full-screen gallery at the tapped position, and a video tap plays the main
     * video. It also sizes the image area from the screen height.
     */
    private void prepareProductImagesLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        productImagesRecycler.setLayoutManager(layoutManager);
        productImagesAdapter = new ProductImagesRecyclerAdapter(getActivity(), new ProductImagesRecyclerAdapter.ProductImagesRecyclerInterface() {
            @Override
            public void onImageSelected(View view, int position) {
                // The gallery shows the selected color's images when it has any; otherwise it
                // shows the main image first and then the product gallery, matching the fallback
                // order in the color listener.
                String[] colorImage = selectedProductColor.getImages();
                ProductImagesDialogFragment productImagesDialogFragment = null;

                if (selectedProductColor != null && colorImage != null && colorImage.length != 0) {
                    productImagesDialogFragment = ProductImagesDialogFragment.newInstance(colorImage, position);
                } else {
                    List<ProductImage> productImages = new ArrayList<>();
                    ProductImage productMainImage = new ProductImage(product.getMainImage());

                    productImages.add(productMainImage);
                    productImages.addAll(product.getImages());

                    productImagesDialogFragment = ProductImagesDialogFragment.newInstance(productImages, position);
                }

                if (productImagesDialogFragment != null) {
                    productImagesDialogFragment.show(getFragmentManager(), ProductImagesDialogFragment.class.getSimpleName());
                }
            }

            @Override
            public void onVideoClick(int position) {
                // Does nothing when the product has no main video, so a tap on a non-video item is
                // harmless.
                if (product.getMainVideo() == null || product.getMainVideo().isEmpty()) {
                    return;
                }

                ShowVideoDialog showVideoDialog = new ShowVideoDialog(product.getMainVideo());

                if (getFragmentManager() != null) {
                    showVideoDialog.show(getFragmentManager(), "ShowVideoDialog");
                }
            }
        });

        ViewGroup.LayoutParams controlImageLayoutParams = productImagesRecycler.getLayoutParams();
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

        // The image area gets 40% of the screen height on medium density or lower, and 48% above
        // that. For example, a 1920 px tall high-density screen gives (int)(1920 × 0.48) = 921 px,
        // and an 800 px medium screen gives 320 px.
        if(metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            controlImageLayoutParams.height = (int) (metrics.heightPixels * 0.4);
        } else {
            controlImageLayoutParams.height = (int) (metrics.heightPixels * 0.48);
        }

        // The pager adapter takes the same tap handling as the recycler, so image and video taps
        // behave the same in both views.
        detailImagesAdapter = new DetailImagesAdapter(
            requireContext(),
            new ProductImagesRecyclerAdapter.ProductImagesRecyclerInterface() {
                @Override
                public void onImageSelected(View view, int position) {
                    String[] colorImage = selectedProductColor.getImages();
                    ProductImagesDialogFragment productImagesDialogFragment = null;

                    if (selectedProductColor != null && colorImage != null && colorImage.length != 0) {
                        productImagesDialogFragment = ProductImagesDialogFragment.newInstance(colorImage, position);
                    } else {
                        List<ProductImage> productImages = new ArrayList<>();
                        ProductImage productMainImage = new ProductImage(product.getMainImage());

                        productImages.add(productMainImage);
                        productImages.addAll(product.getImages());

                        productImagesDialogFragment = ProductImagesDialogFragment.newInstance(productImages, position);
                    }

                if (productImagesDialogFragment != null) {
                    productImagesDialogFragment.show(getFragmentManager(), ProductImagesDialogFragment.class.getSimpleName());
                }
                }

                @Override
                public void onVideoClick(int position) {
                    if (product.getMainVideo() == null || product.getMainVideo().isEmpty()) {
                        return;
                    }

                    ShowVideoDialog showVideoDialog = new ShowVideoDialog(product.getMainVideo());

                    if (getFragmentManager() != null) {
                        showVideoDialog.show(getFragmentManager(), "ShowVideoDialog");
                    }
                }
            }
        );

        imagesPager.setAdapter(detailImagesAdapter);
        // Links the tab dots to the pager; passing true keeps the tabs in step when the pager
        // adapter's data changes.
        tabLayout.setupWithViewPager(imagesPager, true);
    }

    /**
     * Adds one unit of the product, with the chosen color and size, at the product's total price.
     * It stops with a toast when either choice is missing.
     */
    private void postProductToCart() {
        if (selectedProductColor == null || selectedProductSize == null) {
            Toast.makeText(context, "Не выбран цвет или размер", Toast.LENGTH_SHORT).show();

            return;
        }

        if (addToCartImage != null) {
            // The cart icon is hidden while the request runs; showAddedProductNotification or
            // sendCartError shows it again.
            addToCartImage.setVisibility(View.INVISIBLE);
        }

        CartService.me().addProduct(new CartProduct(
                product.getId(),
                selectedProductColor.getId(),
                selectedProductSize.getId(),
                1,
                product.getTotalPrice(),
                product.getShopName()
        ));
    }

    /**
     * Marks the product as wished if any wish-list entry has the same product id, sets the
     * matching icon, and installs the toggle handler. The scan only ever sets the flag to true;
     * when nothing matches, the earlier value is kept.
     */
    private void prepareWishListButton(WishList wishList) {
        if (product != null) {
            for (WishListProduct wishListProduct : wishList.getWishListProducts()) {
                if (product.getId().equals(wishListProduct.getProductId())) {
                    isInWishList = true;
                    break;
                }
            }
        }

        if (isInWishList) {
            wishlistButton.setBackgroundResource(R.drawable.wish_list_pressed);
        } else {
            wishlistButton.setBackgroundResource(R.drawable.wish_list);
        }

        wishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is optimistic: the flag and icon change before the request, and
                // further taps are ignored until a wish-list success or error handler clears the
                // guard.
                if (!wishListOperationRunning) {
                    wishListOperationRunning = true;

                    if (isInWishList) {
                        isInWishList = false;
                        wishlistButton.setBackgroundResource(R.drawable.wish_list);
                        WishListService.me().removeProduct(productId);
                    } else {
                        isInWishList = true;
                        wishlistButton.setBackgroundResource(R.drawable.wish_list_pressed);
                        // The current color and size are sent when chosen; otherwise null is
                        // passed for each.
                        WishListService.me().addProduct(productId, selectedProductColor != null ? selectedProductColor.getId() : null,
                                selectedProductSize != null ? selectedProductSize.getId() : null);
                    }
                }
            }
        });
    }

    /**
     * Called on CART_SEND_SUCCESS. It shows the cart icon again and offers a snackbar action that
     * opens the cart through AppState; the snackbar text is made white.
     */
    private void showAddedProductNotification() {
        if (addToCartImage != null) {
            addToCartImage.setVisibility(View.VISIBLE);
        }

        Snackbar snackbar = Snackbar.make(productContainer, getString(R.string.added_to_cart), Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .setAction(R.string.Go_to_cart, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.CART_DETAILS));
                    }
                });

        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    /**
     * Stops at the first cart entry for this product. It greys the button, removes its click
     * listener and changes its label to "В корзине", so it cannot be pressed again while this view
     * lives.
     */
    private void checkIfProductInCart(List<CartProduct> cartProducts) {
        for (CartProduct cartProduct : cartProducts) {
            if (product.getId().equals(cartProduct.getProductId())) {
                addToCart.setBackgroundColor(Color.parseColor("#808080"));
                addToCart.setOnClickListener(null);
                addToCartText.setText("В корзине");
                break;
            }
        }
    }

    private class OttoHandler extends AbstractOttoHandler {
        @Subscribe(MessageType.PRODUCT_SUCCESS)
        public void getProductSuccess(Product product) {
            ProductDetailsFragment.this.product = product;

            prepareColorSpinner();
            prepareSizeSpinner();
            prepareProductImagesLayout();

            productScrollLayout.setVisibility(View.VISIBLE);
            productProgress.setVisibility(View.GONE);
            productName.setText(product.getFrontName());
            ratingBar.setRating(product.getRating());

            // Assumes the parent is a ProductDetailsHolderFragment; any other parent type would
            // make this cast throw ClassCastException.
            ProductDetailsHolderFragment parentHolder = (ProductDetailsHolderFragment) getParentFragment();

            if (parentHolder != null) {
                parentHolder.setTitle(product.getFrontName());
                // The holder's favourite action does the same guarded, optimistic toggle as the
                // wish button, but it also tells productDetailWishCallback right away.
                parentHolder.setFavouriteClick(new ProductDetailsHolderFragment.FavouriteClick() {
                    @Override
                    public void favoriteClick() {
                        if (!wishListOperationRunning) {
                            wishListOperationRunning = true;
                            if (isInWishList) {
                                isInWishList = false;
                                if (productDetailWishCallback != null) {
                                    productDetailWishCallback.wishCallback(false);
                                }
                                wishlistButton.setBackgroundResource(R.drawable.wish_list);
                                WishListService.me().removeProduct(productId);
                            } else {
                                isInWishList = true;
                                wishlistButton.setBackgroundResource(R.drawable.wish_list_pressed);
                                if (productDetailWishCallback != null) {
                                    productDetailWishCallback.wishCallback(true);
                                }
                                WishListService.me().addProduct(productId, selectedProductColor != null ? selectedProductColor.getId() : null,
                                        selectedProductSize != null ? selectedProductSize.getId() : null);
                            }
                        }
                    }
                });
            }

            if (productDetailWishCallback != null) {
                // Only a count of exactly 1 counts as wished for the first report; 0 or 2, for
                // example, report false.
                productDetailWishCallback.wishCallback(product.getCountWishList() == 1);
            }

            Double oldPrice = product.getOldPrice();

            // The old price is shown struck through only when it is present and non-zero;
            // otherwise its view is hidden.
            if (oldPrice != null && oldPrice != 0d) {
                String currencyName = Configs.me().getString(Configs.ConfigParameters.CURRENCY_NAME);
                productPrice.setVisibility(View.VISIBLE);
                productPrice.setText(ru.cylalio.app.core.util.Utils.formatPrice(oldPrice) + " " + currencyName);
                productPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                productPrice.setVisibility(View.GONE);
            }

            // The countdown text is parsed with the dd.MM.yyyy pattern. A result of 0 hides the
            // timer; any other value is passed to the timer.
            long time = TimeUtils.convertTimestampToMilliseconds(product.getCountdown(),
                "dd.MM.yyyy");

            if (time != 0) {
                countdownHolder.setVisibility(View.VISIBLE);
                countdownView.start(time);
            } else {
                countdownHolder.setVisibility(View.GONE);
            }

            // These badges are only ever made visible here, never hidden, so they keep whatever
            // visibility the layout gives them when a flag is false.
            if (product.isNewGood()) {
                isNew.setVisibility(View.VISIBLE);
            }

            if (product.isInStock()) {
                isInStock.setVisibility(View.VISIBLE);
            }

            if (product.isSellOut()) {
                isSellOut.setVisibility(View.VISIBLE);
            }

            String currencyName = Configs.me().getString(Configs.ConfigParameters.CURRENCY_NAME);
            productPriceDiscount.setText(ru.cylalio.app.core.util.Utils.formatPrice(product.getTotalPrice()) + " " + currencyName);
            // A null bonus shows as 0; for example, it reads "Бонус за покупку: 0" followed by the
            // currency name.
            productBonus.setText("Бонус за покупку: " + (product.getBonus() != null ? ru.cylalio.app.core.util.Utils.formatPrice(product.getBonus()) : 0) + " " + currencyName);
            productPriceDiscountPercent.setText("-" + product.getDiscount() + "%");
            // Falls back to the creation time when the update time is null or the all-zero
            // timestamp text.
            productUpdatedAt.setText((product.getUpdatedAt() == null) || product.getUpdatedAt().equals("0000-00-00 00:00:00") ? product.getCreatedAt() : product.getUpdatedAt());
            description.setText(product.getDescription());
            name.setText(product.getFrontName());
            article.setText(String.valueOf(product.getId()));
            // Shows per-unit weight times the number in line; for example, 50 and 4 give "200
            // гр.".
            weight.setText((product.getWeight() * product.getNumberInLine()) + " гр.");
            numberInLine.setText(String.valueOf(product.getNumberInLine()));
            certificate.setText(product.getCertificate());
            freeDelivery.setText(Utils.convertHtmlToText(product.getFreeDelivery()));
            inStock.setText("да");
            sellOut.setText(!product.isSellOut() ? "нет" : "да");
            String originName = "-";

            if (product.getOrign() != null && product.getOrign().getName() != null) {
                originName = product.getOrign().getName();
            }

            origin.setText(originName);

            // ACCESSORIES
            List<ProductAccessory> accessoriesList = product.getAccessories();
            String accessoriesString = "-";

            // Names are joined with ", "; for example, A, B and C give "A, B, C". An empty or null
            // list keeps "-".
            if (accessoriesList != null && !accessoriesList.isEmpty()) {
                for (int i = 0; i < accessoriesList.size(); i++) {
                    if (i == 0) accessoriesString = accessoriesList.get(i).getName();
                    if (i > 0) accessoriesString += ", " + accessoriesList.get(i).getName();
                }
            }

            accessories.setText(accessoriesString);

            // OPTIONS
            List<ProductOption> optionsList = product.getOptions();
            String optionsString = "-";
            ProductOption option;

            // Each option becomes "label: value" on its own line, with every literal "()" removed
            // from the value. For example, "Cotton ()" becomes "Cotton ".
            if (optionsList != null && !optionsList.isEmpty()) {
                for (int i = 0; i < optionsList.size(); i++) {
                    option = optionsList.get(i);

                    if (i == 0) {
                        optionsString = option.getLabel() + ": " + option.getValue().replace("()", "");
                    }

                    if (i > 0) {
                        optionsString += "\n" + option.getLabel() + ": " + option.getValue().replace("()", "");
                    }
                }
            }

            options.setText(optionsString);

            if (product.getCategoryId() != null) {
                // Asks for products in this product's category to fill the carousels. It is
                // skipped when the category id is null.
                ProductService.me(requireContext()).getFromCategory(product.getCategoryId(), 10, 1, "", null, true);
            }

            // The cart answer feeds checkIfProductInCart, and the wish-list answer feeds
            // prepareWishListButton.
            CartService.me().getUserCart(true);
            WishListService.me().getUserWishList();
        }

        @Subscribe(MessageType.PRODUCT_ERROR)
        public void getProductError(String error) {
            // Only the spinner is hidden; the content stays invisible because the scroll layout is
            // made visible only on success.
            productProgress.setVisibility(View.GONE);
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.CATEGORY_RELATED_PRODUCTS_SUCCESS)
        public void getProductsFromCategorySuccess(ProductListDto productListDto) {
            // Adds the delivered list to the related carousel; the same and seen handlers below do
            // the same for their carousels.
            relatedProductsAdapter.add(productListDto.getProducts());
        }

        @Subscribe(MessageType.CATEGORY_PRODUCTS_ERROR)
        public void getProductsFromCategoryError(Long productCategoryId) {
        }

        @Subscribe(MessageType.CATEGORY_SAME_PRODUCTS_SUCCESS)
        public void getSameProductsFromCategorySuccess(ProductListDto productListDto) {
            sameProductsAdapter.add(productListDto.getProducts());
        }

        @Subscribe(MessageType.CATEGORY_SEEN_PRODUCTS_SUCCESS)
        public void getSeenProductsFromCategorySuccess(ProductListDto productListDto) {
            seenProductsAdapter.add(productListDto.getProducts());
        }

        @Subscribe(MessageType.CART_SEND_SUCCESS)
        public void sendCartSuccess(Cart cart) {
            // Refreshes the cart badge before confirming the add with a snackbar.
            MainActivity.updateCartCountNotification(true);
            showAddedProductNotification();
        }

        @Subscribe(MessageType.CART_SEND_ERROR)
        public void sendCartError(String error) {
            // Shows the cart icon again after a failed add so the button does not stay blank.
            if (addToCartImage != null) {
                addToCartImage.setVisibility(View.VISIBLE);
            }

            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.WISHLIST_GET_SUCCESS)
        public void getWishlistSuccess(WishList wishList) {
            prepareWishListButton(wishList);
        }

        @Subscribe(MessageType.WISHLIST_GET_ERROR)
        public void getWishlistError(String error) {
            // Without a wish list the toggle cannot work, so the button is hidden.
            wishlistButton.setVisibility(View.GONE);
        }

        @Subscribe(MessageType.WISHLIST_ADD_PRODUCT_SUCCESS)
        public void addProductToWishlistSuccess(WishList wishList) {
            if (productDetailWishCallback != null) {
                productDetailWishCallback.wishCallback(true);
            }

            wishListOperationRunning = false;
            final String message = getString(R.string.Product_added_to_wishlist);
            Snackbar snackbar =  Snackbar.make(productContainer, message, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .setAction(R.string.Go_to_wishlist, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.WISH_DETAILS));
                        }
                    });

            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

        @Subscribe(MessageType.WISHLIST_ADD_PRODUCT_ERROR)
        public void addProductToWishlistError(String error) {
            // Only the guard is released; the optimistic flag and icon set by the toggle stay as
            // they were.
            wishListOperationRunning = false;
        }

        @Subscribe(MessageType.WISHLIST_REMOVE_PRODUCT_SUCCESS)
        public void removeProductFromWishlistSuccess(WishList wishList) {
            if (productDetailWishCallback != null) {
                productDetailWishCallback.wishCallback(false);
            }

            Toast.makeText(context," Удалено из Избранного", Toast.LENGTH_SHORT).show();
            wishListOperationRunning = false;
        }

        @Subscribe(MessageType.WISHLIST_REMOVE_PRODUCT_ERROR)
        public void removeProductFromWishlistError(String error) {
            wishListOperationRunning = false;
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(Throwable throwable) {
        }

        @Subscribe(MessageType.CATEGORY_DETAILS_SUCCESS)
        public void getCategoryDetailsSuccess(CategoryDetails categoryDetails) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (categoryDetails.getSizeChart() == null) {
                Toast.makeText(context,"Размерная сетка отсутствует", Toast.LENGTH_SHORT).show();
                return;
            }

            SizeChartDialogFragment sizeChartDialogFragment = SizeChartDialogFragment.newInstance(categoryDetails);
            sizeChartDialogFragment.show(getFragmentManager(), "SizeChartDialog");
        }

        @Subscribe(MessageType.CATEGORY_DETAILS_ERROR)
        public void getCategoryDetailsError(String error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.CART_GET_SUCCESS)
        public void getCartSuccess(ArrayList<CartProduct> cartProducts) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            checkIfProductInCart(cartProducts);
        }

        @Subscribe(MessageType.PAGE_BONUS_GET_SUCCESS)
        public void getBonusPageSuccess(Page page) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Subscribe(MessageType.PAGE_BONUS_GET_ERROR)
        public void getBonusPageError(String error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        if (productScrollLayout != null) {
            productScrollLayout.getViewTreeObserver().addOnScrollChangedListener(scrollViewListener);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (productScrollLayout != null) {
            // Detaches the listener so it does not run while the fragment is paused; onResume adds
            // it again.
            productScrollLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollViewListener);
        }

        super.onPause();
    }
}
