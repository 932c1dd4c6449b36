/*
 * Each click makes a new InStockTextClickAllListener and calls its onClickAll, which sends the
 * PRODUCT_CATEGORY event.
 */
package ru.cylalio.app.fragment.overviewfragment

import android.view.View

class InStockShowAllTextListener(private val fragment: OverviewFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        InStockTextClickAllListener(fragment).onClickAll()
    }
}
