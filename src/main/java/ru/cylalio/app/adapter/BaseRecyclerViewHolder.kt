package ru.cylalio.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder that inflates its own row layout into the parent. BaseRecyclerAdapter calls bind with the
 * row's item and unbind when the holder is recycled.
 */
abstract class BaseRecyclerViewHolder<V>(@LayoutRes layout: Int, parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {

    abstract fun bind(item: V)

    open fun unbind() {}
}
