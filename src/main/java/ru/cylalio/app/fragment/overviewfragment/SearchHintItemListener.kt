/*
 * Reacts to taps in the search-hint list. A hint opens the product details screen for that hint's
 * id, and the footer reruns the fragment's current query as a full search.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.adapter.SearchHintAdapter
import ru.cylalio.app.core.model.SearchHintItem

class SearchHintItemListener(private val fragment: OverviewFragment): SearchHintAdapter.SearchHintListener {
    override fun itemClick(item: SearchHintItem?) {
        // The id is converted to Long. If either the item or its id is null, the event carries a
        // null id.
        AppState.me().setState(AppState.AppStateEvent(
                fragment.activity,
                FragmentState.PRODUCT_DETAILS,
                item?.id?.toLong()
        ))
    }

    /**
     * Reads fragment.searchQuery at tap time, so the search uses whatever query is current then.
     */
    override fun footerMoreClick() = fragment.onSearchSubmitted(fragment.searchQuery)

}
