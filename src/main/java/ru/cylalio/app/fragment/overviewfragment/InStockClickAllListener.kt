/*
 * Handles a "show all" tap by switching the app to the product category screen. The event is
 * tagged with the "inStockProducts" string and built from the fragment's activity.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.adapter.NewItemsAdapter
import ru.cylalio.app.core.model.Collection
import ru.cylalio.app.core.model.category.Category

class InStockClickAllListener(private val fragment: OverviewFragment): NewItemsAdapter.OnClickAllListener {
    override fun onClickAll() {
        // Only the activity, the target state and "inStockProducts" carry values. Category and
        // Collection are freshly constructed, and the other two strings are blank.
        AppState.me().setState(AppState.AppStateEvent(
                fragment.activity,
                FragmentState.PRODUCT_CATEGORY, Category(),
                "", "inStockProducts", "", Collection()))
    }
}
