/*
 * Handles a "show all" tap by switching to the product category screen with the "inStockProducts"
 * string. It sends the same event as InStockClickAllListener, so either listener gives the same
 * result.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.adapter.NewItemsAdapter
import ru.cylalio.app.core.model.Collection
import ru.cylalio.app.core.model.category.Category

class InStockTextClickAllListener(private val fragment: OverviewFragment): NewItemsAdapter.OnClickAllListener {
    override fun onClickAll() {
        // Besides the activity, the target state and "inStockProducts", the arguments are fresh
        // Category and Collection instances and two blank strings.
        AppState.me().setState(AppState.AppStateEvent(fragment.activity,
                FragmentState.PRODUCT_CATEGORY,
                Category(),
                "",
                "inStockProducts",
                "",
                Collection()))
    }
}
