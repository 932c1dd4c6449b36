package ru.cylalio.app.fragment.overviewfragment

import android.view.View

class InitAllTextViewClickListener(private val fragment: OverviewFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        InitAllClickAllListener(fragment).onClickAll()
    }
}
