/*
 * Base activity that keeps its own list of pushed fragments and shows only the top one in
 * R.id.container, replacing whatever was there. A push adds to the list and then swaps. A pop
 * swaps to an earlier entry, trims the list and tells AppState to drop the same number of fragment
 * states, so the list and AppState stay in step. The back button first lets the current fragment
 * consume the press, then pops, and leaves the activity only when one fragment or fewer remains.
 */
package ru.cylalio.app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.AppState;
import ru.cylalio.app.R;
import ru.cylalio.app.listener.OnBackPressedListener;

public class ListFragmentStackActivity extends AppCompatActivity {

    /**
     * Holds fragments in push order, with the visible fragment last. It is created in onCreate, so
     * push and pop must not run before that.
     */
    private List<Fragment> fragmentList;
    private Fragment currentFragment;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        fragmentList = new ArrayList<>();
        init();

    }

    private void init() {

    }

    protected void replaceFragment( Fragment fragment ) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
        this.currentFragment=fragment;
    }

    public void pushFragment( Fragment fragment ) {
        fragmentList.add(fragment);
        replaceFragment(fragment);
    }

    public void popFragment() {
        // Shows the second-to-last entry before removing the last, so it needs at least two
        // entries; otherwise get(size - 2) throws.
        replaceFragment(fragmentList.get(fragmentList.size() - 2));
        fragmentList.remove(fragmentList.size() - 1);
        AppState.me().removeCurrentFragmentState();
    }

    public void popFragment( int count ) {
        // With five entries and a count of 2, index 2 is shown and the last two are removed,
        // leaving three. The count must be smaller than the list size.
        replaceFragment(fragmentList.get(fragmentList.size() - count - 1));
        for (int i = 0; i < count; i++) {
            fragmentList.remove(fragmentList.size() - 1);
        }
        AppState.me().removeCurrentFragmentState(count);
    }

    public int getFragmentStackCount() {
        return fragmentList.size();
    }

    public void clearFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(getCurrentFragment());
        fragmentList.clear();
    }

    public boolean hasPrevFragment() {
        return fragmentList.size()>1;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onBackPressed() {
        // Pops or finishes only when the current fragment does not implement
        // OnBackPressedListener, or when its onBackPressed returns false.
        if (!(getCurrentFragment() instanceof OnBackPressedListener && ((OnBackPressedListener)getCurrentFragment()).onBackPressed())) {
            if (hasPrevFragment()) {
                popFragment();
            } else {
                super.onBackPressed();
            }

        }
    }
}
