/*
 * Wraps a PopularItemsAdapter's view-type lookup as an (Int) -> Int function, in the form
 * GridSpanSizeLookup expects.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.adapter.PopularItemsAdapter

class PopularItemsViewTypeCallBack(private val adapter: PopularItemsAdapter): (Int) -> Int {
    override fun invoke(position: Int): Int {
        return adapter.getItemViewType(position)
    }
}
