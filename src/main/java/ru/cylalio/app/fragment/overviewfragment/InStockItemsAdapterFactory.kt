/*
 * Builds a new NewItemsAdapter on each call, with its "show all" action handled by
 * InStockClickAllListener.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.adapter.NewItemsAdapter

class InStockItemsAdapterFactory(private val fragment: OverviewFragment): () -> NewItemsAdapter {
    override fun invoke(): NewItemsAdapter {
        return NewItemsAdapter(fragment.activity, fragment, InStockClickAllListener(fragment))
    }
}
