package ru.cylalio.app.fragment.overviewfragment

import android.view.View
import ru.cylalio.app.adapter.NewItemsAdapter

class InitAllTextViewClickListener(private val fragment: OverviewFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        NewItemsAdapter(fragment.activity, fragment, InitAllClickAllListener(fragment))
    }
}
