/*
 * Gives the overview fragment a fresh NewItemsAdapter for sell-out products on each call. A
 * see-all click on that adapter posts an AppState event that switches to PRODUCT_CATEGORY with an
 * empty Category and Collection, empty strings elsewhere, and "selloutProducts" as the only
 * non-empty text.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.adapter.NewItemsAdapter
import ru.cylalio.app.core.model.Collection
import ru.cylalio.app.core.model.category.Category

/*
 * Создаем поставщик адаптера для продуктов распродажи
 */
internal class SellOutItemsAdapterProvider(private val fragment: OverviewFragment) : () -> NewItemsAdapter {
    override fun invoke(): NewItemsAdapter {
        return NewItemsAdapter(
            fragment.activity,
            fragment,
            ClickAllListener(this)
        )
    }

    /*
     * Обработчик событий нажатия на кнопка "смотреть все" для карточек  распродажи
     */
    internal class ClickAllListener(private val provider: SellOutItemsAdapterProvider) : NewItemsAdapter.OnClickAllListener {

        /**
         * The activity comes from the provider's fragment at click time, so the event uses
         * whatever activity that fragment has at that moment.
         */
        override fun onClickAll() {
            AppState.me().setState(
                AppState.AppStateEvent(
                    provider.fragment.activity,
                    FragmentState.PRODUCT_CATEGORY,
                    Category(),
                    "",
                    "selloutProducts",
                    "",
                    Collection()
                )
            )
        }

    }
}
