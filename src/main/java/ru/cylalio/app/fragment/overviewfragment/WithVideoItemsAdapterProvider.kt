/*
 * Gives the overview fragment a fresh NewItemsAdapter for products with video on each call. A
 * see-all click on that adapter posts an AppState event that switches to PRODUCT_CATEGORY with an
 * empty Category and Collection, empty strings elsewhere, and "withVideoProducts" as the only
 * non-empty text.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.adapter.NewItemsAdapter
import ru.cylalio.app.core.model.Collection
import ru.cylalio.app.core.model.category.Category

/*
 * Создаем поставщик адаптера для продуктов с видео
 */
internal class WithVideoItemsAdapterProvider(private val fragment: OverviewFragment) : () -> NewItemsAdapter {

    override fun invoke(): NewItemsAdapter {
        return NewItemsAdapter(
            fragment.activity,
            fragment,
            ClickAllListener(this)
        )
    }

    /*
     * Обработчик событий нажатия на кнопка "смотреть все" для карточек с видео продукта
     */
    internal class ClickAllListener(private val provider: WithVideoItemsAdapterProvider) : NewItemsAdapter.OnClickAllListener {

        /**
         * Matches the other see-all listeners in screen, blank Category and Collection, and
         * differs from them only in the "withVideoProducts" string.
         */
        override fun onClickAll() {
            AppState.me().setState(
                AppState.AppStateEvent(
                    provider.fragment.activity,
                    FragmentState.PRODUCT_CATEGORY,
                    Category(),
                    "",
                    "withVideoProducts",
                    "",
                    Collection()
                )
            )
        }
    }
}
