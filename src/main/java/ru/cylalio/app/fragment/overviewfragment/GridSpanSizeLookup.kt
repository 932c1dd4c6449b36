/*
 * Sizes grid cells by view type: the callback maps an adapter position to its view type, and only
 * the footer type gets a wider cell.
 */
package ru.cylalio.app.fragment.overviewfragment

import androidx.recyclerview.widget.GridLayoutManager
import ru.cylalio.app.adapter.NewItemsAdapter

class GridSpanSizeLookup(private val callBack: (Int) -> Int): GridLayoutManager.SpanSizeLookup() {
    // Footer items take two spans, all others one.
    override fun getSpanSize(position: Int): Int {
        // The callback, such as NewItemsViewTypeCallBack, asks the adapter. In a two-span grid a
        // footer at position 8 fills the whole row, while other items take half.
        val type = callBack.invoke(position)
        return if (type == NewItemsAdapter.TYPE_FOOTER) {
            2
        } else 1
    }
}
