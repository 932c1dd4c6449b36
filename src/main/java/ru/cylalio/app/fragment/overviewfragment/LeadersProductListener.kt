/*
 * Passes the tapped product to the fragment's onClickLeadersAction, unchanged even when it is
 * null.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.core.model.product.Product

class LeadersProductListener(private val fragment: OverviewFragment): (Product?)->Unit {
    override fun invoke(product: Product?) {
        fragment.onClickLeadersAction(product)
    }
}
