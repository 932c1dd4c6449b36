/*
 * Builds a new SearchHintAdapter on each call, handing it a SearchHintItemListener bound to the
 * fragment.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.adapter.SearchHintAdapter

internal class SearchHintAdapterProvider(val fragment: OverviewFragment) : () -> SearchHintAdapter {
    override fun invoke(): SearchHintAdapter {
        return SearchHintAdapter(SearchHintItemListener(fragment))
    }
}
