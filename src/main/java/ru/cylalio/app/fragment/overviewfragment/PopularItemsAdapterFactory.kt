/*
 * Builds a new PopularItemsAdapter on each call. Its "show all" action is handled by
 * PopularClickAllListener, which implements NewItemsAdapter's listener interface.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.adapter.PopularItemsAdapter

class PopularItemsAdapterFactory(private val fragment: OverviewFragment): () -> PopularItemsAdapter {
    override fun invoke(): PopularItemsAdapter {
        return PopularItemsAdapter(fragment.activity, fragment, PopularClickAllListener(fragment))
    }
}
