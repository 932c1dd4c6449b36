/*
 * Gives the overview fragment a fresh NewItemsAdapter on each call. A see-all click on that
 * adapter posts an AppState event that opens PRODUCT_CATEGORY with an empty Category and
 * Collection and "newProducts" as the only non-empty string.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.adapter.NewItemsAdapter
import ru.cylalio.app.core.model.Collection
import ru.cylalio.app.core.model.category.Category

internal class SearchItemsAdapterProvider(private val fragment: OverviewFragment) : () -> NewItemsAdapter {
    override fun invoke(): NewItemsAdapter {
        return NewItemsAdapter(
            fragment.activity,
            fragment,
            ClickAllListener(this)
        )
    }

    /**
     * Keeps the provider rather than the fragment, so provider.fragment.activity is read when the
     * click happens, not when the listener is built.
     */
    internal class ClickAllListener(private val provider: SearchItemsAdapterProvider) : NewItemsAdapter.OnClickAllListener {
        override fun onClickAll() {
            AppState.me().setState(
                AppState.AppStateEvent(
                    provider.fragment.activity,
                    FragmentState.PRODUCT_CATEGORY,
                    Category(),
                    "",
                    "newProducts",
                    "",
                    Collection()
                )
            )
        }
    }
}
