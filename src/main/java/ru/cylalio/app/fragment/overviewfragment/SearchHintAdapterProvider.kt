package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.adapter.SearchHintAdapter

internal class SearchHintAdapterProvider(val fragment: OverviewFragment) : () -> SearchHintAdapter {
    override fun invoke(): SearchHintAdapter {
        // The listener gets this provider, not the fragment, and reaches the fragment through the
        // public property.
        return SearchHintAdapter(OverviewSearchHintListener(this))
    }
}
