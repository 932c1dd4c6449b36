/*
 * Hosts the product details screen: a toolbar with a back arrow and a favourite icon above a tab
 * strip bound to a ViewPager. The ViewPager holds a single tab, a ProductDetailsFragment built
 * with the product id in its arguments. That child reports the wish state back through a callback
 * that swaps the heart icon. Clicks on the icon go to a FavouriteClick listener set from outside,
 * and setTitle lets callers replace the toolbar title once the view exists.
 */
package ru.cylalio.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.annotation.AppStateParam;

public class ProductDetailsHolderFragment extends AppFragment {

    /**
     * Stays 0 until setData supplies the real id; the child receives whatever value is here when
     * the view is created.
     */
    private Long productId = 0L;
    private ImageView favImageView;
    private Toolbar toolbar;
    private FavouriteClick favouriteClick;
    private Drawable navigationIcon;

    public ProductDetailsHolderFragment() { }

    /**
     * May be null; a click on the icon then does nothing.
     */
    public void setFavouriteClick(FavouriteClick favouriteClick) {
        this.favouriteClick = favouriteClick;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.product_details_holder_fragment, container, false);

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The adapter is attached first, so setupWithViewPager finds the single page title and
        // creates one tab for it.
        tabLayout.setupWithViewPager(viewPager);

        toolbar = view.findViewById(R.id.toolbar);
        favImageView = view.findViewById(R.id.ivFavourite);
        initToolbar();

        favImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(favouriteClick != null){
                    favouriteClick.favoriteClick();
                }
            }
        });

        return view;
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.title_product_details);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
    }

    /**
     * Before onCreateView the toolbar is still null, so the title is dropped rather than stored.
     */
    public void setTitle(String title) {
        if(toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @AppStateParam
    public void setData(Long productId) {
        this.productId = productId;
    }

	private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        Adapter adapter = new Adapter(getChildFragmentManager());

        Bundle bundle = new Bundle();
        bundle.putLong("product_id", productId);

        ProductDetailsFragment fragment = ProductDetailsFragment.getInstance(bundle);
        fragment.setProductDetailWishCallback(new ProductDetailsFragment.ProductDetailWishCallback() {
            @Override
            public void wishCallback(boolean isSelected) {
                // true shows the filled heart; false shows the outlined white icon.
                if (isSelected) favImageView.setImageResource(R.drawable.ic_heart_selected);
                else favImageView.setImageResource(R.drawable.ic_favorite_border_white_24dp);
            }
        });
        adapter.addFragment(fragment, "О товаре");

        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps two parallel lists, so the title at index i belongs to the page at index i.
     */
    private class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position beyond the pages added throws IndexOutOfBoundsException.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {

            // Both lists are appended together, which keeps them the same length.
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }

    interface FavouriteClick {
        void favoriteClick();
    }
}
