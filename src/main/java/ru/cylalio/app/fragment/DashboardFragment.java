/*
 * Hosts two tabbed pages, the overview and the promotions list, in a ViewPager linked to a
 * TabLayout. setupViewPager fills a small pager adapter that keeps pages and titles in parallel
 * lists, then the tab layout takes its tabs and titles from that pager.
 */
package ru.cylalio.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.fragment.overviewfragment.OverviewFragment;

public class DashboardFragment extends AppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ViewPager viewPager = root.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = root.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        return root;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        Adapter viewPagerAdapter = new Adapter(getChildFragmentManager());

        // The order of addFragment calls sets the page and tab order, so the overview is at
        // position 0.
        viewPagerAdapter.addFragment(new OverviewFragment(), "Главная");
         viewPagerAdapter.addFragment(new ActionsFragment(), "Акции");

        // A limit of 2 with two pages keeps both pages alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Pages and titles are stored in two lists that share indices; getItem and getPageTitle read
     * the same position from each.
     */
    private class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Adding to both lists together keeps each fragment at the same index as its title.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }
}
