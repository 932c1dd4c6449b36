/*
 * Behaves just as NewItemsAdapter, overriding nothing, and only offers the same constructor under
 * its own type.
 */
package ru.cylalio.app.adapter;

import androidx.fragment.app.FragmentActivity;

public class PopularItemsAdapter extends NewItemsAdapter {

    public PopularItemsAdapter(FragmentActivity activity, OnClickListener onClickListener, OnClickAllListener onClickAllListener) {
        super(activity, onClickListener, onClickAllListener);
    }

}
