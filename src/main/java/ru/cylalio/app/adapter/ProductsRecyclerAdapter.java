/*
 * Shows a set of products as RecyclerView cards, each with an image pager, rating, price block,
 * wishlist heart and status labels. Products live in an insertion-ordered set that addProducts
 * merges into and clear empties, and both call notifyDataSetChanged so positions are read again
 * from the set's order. onCreateViewHolder picks one of two layouts from showAsGrid, and
 * onBindViewHolder resets the per-product views so a recycled holder does not show the previous
 * item's state. Taps on the card, the pager images, the cart and the heart are passed to the
 * CategoryRecyclerInterface given to the constructor.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.core.util.Utils;

public class ProductsRecyclerAdapter extends RecyclerView.Adapter<ProductsRecyclerAdapter.ViewHolder> {
	private final Context context;
	private LayoutInflater layoutInflater;
	private final CategoryRecyclerInterface categoryRecyclerInterface;
	/**
	 * Positions follow insertion order, and a product equal to one already present is not added
	 * again.
	 */
	private Set<Product> products = new LinkedHashSet<>();
	private boolean loadHighRes = false;
	/**
	 * Read only when a holder is created, so it affects only holders inflated after it changes.
	 */
	private boolean showAsGrid = false;

	/**
	 * Receives every tap on a card, with the product bound to that holder at the moment of the
	 * tap.
	 */
	public interface CategoryRecyclerInterface {
		void onProductSelected(View v, Product p);
		void onCartClickListener(Product p);
		void onHeartClickListener(Product p);
	}

	public ProductsRecyclerAdapter(Context context, CategoryRecyclerInterface categoryRecyclerInterface) {
		this.context = context;
		this.categoryRecyclerInterface = categoryRecyclerInterface;
		// With false, loadHighRes becomes true only on an xlarge screen on Wi-Fi.
		defineImagesQuality(false);
	}

	/**
	 * Copies the whole set into a list on each call, so each bind costs time proportional to the
	 * set's size. pos must be below getItemCount().
	 */
	private Product getItem(int pos) {
		final ArrayList<Product> productsVectorList = new ArrayList<>(products);
		return productsVectorList.get(pos);
	}

	@Override
	public int getItemCount() {
		return products.size();
	}

	/**
	 * No notify here, so cards already on screen keep their layout until new holders are created.
	 */
	public void setShowAsGrid(boolean showAsGrid) {
		this.showAsGrid = showAsGrid;
	}

	public void addProducts(Set<Product> newProducts) {
		// Appended products go after the existing ones, and duplicates are skipped.
		products.addAll(newProducts);
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Built once from the first parent's context and reused for all later holders.
		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		View v;
		if (showAsGrid)
			v = layoutInflater.inflate(R.layout.list_item_products, parent, false);
		else
			v = layoutInflater.inflate(R.layout.category_item_products, parent, false);

	    return new ViewHolder(v, categoryRecyclerInterface);
	}

	@Override
	public void onBindViewHolder(@NonNull ProductsRecyclerAdapter.ViewHolder holder, int position) {
		Product p = getItem(position);
		// The listeners installed in the ViewHolder constructor read this field at tap time, so
		// they report the product bound last.
		holder.bindContent(p);
		holder.productNameTV.setText(holder.product.getFrontName());
		holder.ratingBar.setRating(p.getRating());
		// Page order is the main image first, then the gallery images in order. For example, one
		// main image and two gallery images give three pages.
		ArrayList<String> images = new ArrayList<>();
		images.add(p.getMainImage());
		for (int i = 0; i < p.getImages().size(); i++) {
			images.add((p.getImages().get(i).getImage()));
		}

		final ImageViewPagerAdapter imageViewPagerAdapter = new ImageViewPagerAdapter(images);
		imageViewPagerAdapter.setImageClickListener(pos -> {
			categoryRecyclerInterface.onProductSelected(holder.itemView, p);
		});

		// A recycled holder still carries the listeners of its earlier binds.
		holder.viewPager.clearOnPageChangeListeners();
		holder.viewPager.setAdapter(imageViewPagerAdapter);
		holder.tabLayout.setupWithViewPager(holder.viewPager,true);

		// Wrap-around paging. With 3 pages, a drag on page 0 toward the start cannot move the
		// pager, so the pixel offset stays 0. The state then goes idle with current item 0 equal
		// to dragStart, and the pager jumps to page 2.
		holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// The page a drag started on, or -1 once the pages have moved.
			private int dragStart = -1;

			@Override
			public void onPageSelected(int i) {
			}

			@Override
			public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
				// Any nonzero pixel offset means the pager really moved, so the drag no longer
				// counts as an edge bounce.
				if (positionOffsetPixels != 0) dragStart = -1;
			}

			@Override
			public void onPageScrollStateChanged(int i) {
				// When a drag past an edge page settles back on it, jump to the opposite edge
				if (i == ViewPager.SCROLL_STATE_DRAGGING) {
					dragStart = holder.viewPager.getCurrentItem();
				} else if(i == ViewPager.SCROLL_STATE_IDLE && holder.viewPager.getCurrentItem() == dragStart){
					int index = holder.viewPager.getCurrentItem();
					if (index == 0) {
						// Passing false makes the jump instant instead of animating across the
						// middle pages.
						holder.viewPager.setCurrentItem(imageViewPagerAdapter.getCount() - 1, false);
					} else if (index == imageViewPagerAdapter.getCount() - 1) {
						holder.viewPager.setCurrentItem(0, false);
					}
				}
			}
		});

		String currency = StorageUtils.me(context).getCurrencyName();
		ViewGroup.LayoutParams params = holder.productPriceDiscountPercent.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (p.getDiscount() == null || p.getDiscount() == 0) {
			// setWidth fixes both the minimum and maximum width, so the badge collapses to nothing
			// but stays in the layout.
			holder.productPriceDiscountPercent.setWidth(0);
		} else {
			// Undoes the zero width a recycled holder may carry from an undiscounted product.
			holder.productPriceDiscountPercent.setMaxWidth(Integer.MAX_VALUE);
			holder.productPriceDiscountPercent.setLayoutParams(params);
			holder.productPriceDiscountPercent.setText("-" + holder.product.getDiscount() + "%");
		}

		Double oldPrice = holder.product.getOldPrice();
		// With no old price there is one unstruck primary-colour price. Clearing only the strike
		// flag keeps the other paint flags.
		if (oldPrice == null || oldPrice == 0) {
			holder.productPriceTV.setVisibility(View.VISIBLE);
			holder.productPriceDiscountTV.setVisibility(View.GONE);
			holder.ivHeart.setVisibility(View.VISIBLE);
			holder.ivCart.setVisibility(View.VISIBLE);
			holder.productPriceTV.setText(Utils.formatPrice(holder.product.getTotalPrice()) + " " + currency);
			holder.productPriceTV.setPaintFlags(holder.productPriceTV.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			holder.productPriceTV.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
		} else {
			// For example, an old price of 1200 and a total of 900 show 1200 struck through in the
			// secondary colour, with 900 in the discount view.
			holder.productPriceTV.setVisibility(View.VISIBLE);
			holder.productPriceDiscountTV.setVisibility(View.VISIBLE);
			holder.productPriceTV.setText(Utils.formatPrice(oldPrice) + " " + currency);
			holder.productPriceTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.productPriceTV.setTextColor(ContextCompat.getColor(context, R.color.textSecondary));
			holder.productPriceDiscountTV.setText(Utils.formatPrice(holder.product.getTotalPrice()) + " " + currency);
		}

		// A wishlist count of 1 or more shows the filled heart.
		if (p.getCountWishList()>=1){
			holder.ivHeart.setImageResource(R.drawable.ic_heart_selected);
		}else {
			holder.ivHeart.setImageResource(R.drawable.ic_heart_unselected);

		}

		// Each label that applies is appended followed by "; ". The same flags also toggle their
		// own badge views.
		String options = "";
		if (p.isNewGood()) {
			options += "Новинка" + "; ";
			holder.isNew.setVisibility(View.VISIBLE);
		} else {
			holder.isNew.setVisibility(View.GONE);
		}

		if (p.isInStock()) {
			options += "На складе" + "; ";
			holder.isInStock.setVisibility(View.VISIBLE);
		} else {
			holder.isInStock.setVisibility(View.GONE);
		}

		if (p.isSellOut()) {
			options += "Распродажа" + "; ";
			holder.isSellOut.setVisibility(View.VISIBLE);
		} else {
			holder.isSellOut.setVisibility(View.GONE);
		}

		// The string is empty only when none of the three flags is set.
		if (options.trim().isEmpty()) {
			holder.productOptions.setVisibility(View.GONE);
		} else {
			// Drops the trailing "; ". For example, "Новинка; На складе; " becomes "Новинка; На
			// складе".
			options = options.substring(0, options.length() - 2);
			holder.productOptions.setText(options);
			holder.productOptions.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up its views once, and installs its listeners once per holder rather than on each
	 * bind.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView productNameTV;
		TextView productPriceTV;
		TextView productPriceDiscountTV;
		TextView productPriceDiscountPercent;
		TextView isNew;
		TextView isInStock;
		TextView isSellOut;
		TextView productOptions;
		RatingBar ratingBar;
		Product product;
		CategoryRecyclerInterface categoryRecyclerInterface;
		private TabLayout tabLayout;
		private ViewPager viewPager;
		ImageView ivCart,ivHeart;


		public ViewHolder(View v, CategoryRecyclerInterface categoryRecyclerInterface) {
			super(v);
			productNameTV =  v.findViewById(R.id.product_item_name);
			productOptions = v.findViewById(R.id.product_options);
			productPriceTV = v.findViewById(R.id.product_item_price);
			productPriceDiscountTV = v.findViewById(R.id.product_item_discount);
			productPriceDiscountPercent = v.findViewById(R.id.product_price_discount_percent);
			isNew = v.findViewById(R.id.product_is_new);
			isInStock = v.findViewById(R.id.product_is_in_stock);
			isSellOut = v.findViewById(R.id.product_is_sell_out);
			viewPager = v.findViewById(R.id.viewpager);
			tabLayout = v.findViewById(R.id.tablayout);
			ivCart = v.findViewById(R.id.iv_cart);
			ivHeart = v.findViewById(R.id.iv_heart);
			ratingBar=v.findViewById(R.id.ratingBarItem);

			this.categoryRecyclerInterface = categoryRecyclerInterface;
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					categoryRecyclerInterface.onProductSelected(v, product);
				}
			});
			ivCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					categoryRecyclerInterface.onCartClickListener(product);
				}
			});
			ivHeart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					categoryRecyclerInterface.onHeartClickListener(product);
				}
			});

		}

		void bindContent(Product product) {
			this.product = product;
		}
	}

	/**
	 * Empties the list and redraws, leaving no cards shown.
	 */
	public void clear() {
		this.products.clear();
		notifyDataSetChanged();
	}

	/**
	 * If the screen is xlarge and the device is on Wi-Fi, the result is true whatever the
	 * argument. Otherwise false gives false, and true requires a normal-or-larger screen with at
	 * least xhigh density (320 dpi). The closing notify rebinds visible cards.
	 */
	public void defineImagesQuality(boolean allowHighRes) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Masking screenLayout leaves the size class, and the size constants rise from small to
		// xlarge, so >= compares sizes.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE && Utils.isWiFiConnection(context)) {
			loadHighRes = true;
		} else {
			if (allowHighRes) {
				loadHighRes = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_NORMAL && dpi >= DisplayMetrics.DENSITY_XHIGH;
			} else {
				loadHighRes = false;
			}
		}
		this.notifyDataSetChanged();
	}
}
