package ru.cylalio.app.fragment.overviewfragment

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Span size depends only on the view type that callBack returns for a position.
 */
class GridSpanSizeLookup(private val callBack: (Int) -> Int): GridLayoutManager.SpanSizeLookup() {
    // Items of view type 1 take two spans, all others one.
    override fun getSpanSize(position: Int): Int {
        val type = callBack.invoke(position)
        return if (type == 1) {
            2
        } else 1
    }
}
