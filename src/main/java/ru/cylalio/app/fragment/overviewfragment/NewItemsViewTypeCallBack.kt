/*
 * Wraps a NewItemsAdapter's view-type lookup as an (Int) -> Int function, in the form
 * GridSpanSizeLookup expects.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.adapter.NewItemsAdapter

class NewItemsViewTypeCallBack(private val adapter: NewItemsAdapter): (Int) -> Int {
    override fun invoke(position: Int): Int {
        return adapter.getItemViewType(position)
    }
}
