package ru.cylalio.app.adapter;

import androidx.fragment.app.FragmentActivity;

/**
 * Adds nothing to NewItemsAdapter: rows, footer and clicks are inherited.
 */
public class PopularItemsAdapter extends NewItemsAdapter {

    public PopularItemsAdapter(FragmentActivity mcontext, OnClickListener onClickListener, OnClickAllListener onClickAllListener) {
        super(mcontext, onClickListener, onClickAllListener);
    }

}
