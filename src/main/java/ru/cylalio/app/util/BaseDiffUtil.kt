package ru.cylalio.app.util

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil callback over two whole lists; BaseRecyclerAdapter.setItems takes getNewList() as its
 * data after dispatching the changes. Subclasses compare the items.
 */
abstract class BaseDiffUtil<V>(private val oldList: List<V>, private val newList: List<V>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    fun getNewList() = newList
}
