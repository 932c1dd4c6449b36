/*
 * Keeps a list of items for a RecyclerView and binds each one to a BaseRecyclerViewHolder, so
 * subclasses supply only onCreateViewHolder and the holder's bind. Contents are replaced either
 * all at once with notifyDataSetChanged, or through a DiffUtil result that is dispatched before
 * the list is swapped. Holders are unbound when recycled.
 */
package ru.cylalio.app.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.cylalio.app.util.BaseDiffUtil

abstract class BaseRecyclerAdapter<V> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every row reports this single view type, so onCreateViewHolder can ignore viewType.
     */
    private val ITEM = 101

    protected var data = arrayListOf<V>()

    override fun getItemCount() = data.size

    // Out-of-range positions fall back to the last item, or null when empty
    fun getItem(position: Int) = when {
        position < 0 || position >= data.size -> if (data.isNotEmpty()) data[data.size-1] else null
        else -> data[position]
    }

    override fun getItemViewType(position: Int) = ITEM

    fun setList(newData: List<V>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }
    fun setItem(newData: V) {
        data.clear()
        data.add(newData)
        notifyDataSetChanged()
    }

    fun setItems(diffUtil: BaseDiffUtil<V>) {
        DiffUtil.calculateDiff(diffUtil).dispatchUpdatesTo(this)
        data.clear()
        data.addAll(diffUtil.getNewList())
    }

    fun setList(newData: HashSet<V>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of other types are left unbound, and a null item from getItem on an empty list
        // also skips bind.
        if (holder is BaseRecyclerViewHolder<*>) {
            val baseViewHolder = holder as BaseRecyclerViewHolder<V>
            val item = getItem(position)
            item?.let { baseViewHolder.bind(it) }
        }
    }

    /**
     * The callback must compare the current data with newList, because the diff is computed before
     * data is replaced.
     */
    fun <K: DiffUtil.Callback>update(diffUtil: K, newList: List<V>) {
        val result = DiffUtil.calculateDiff(diffUtil)
        result.dispatchUpdatesTo(this)
        data.clear()
        data.addAll(newList)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is BaseRecyclerViewHolder<*>) {
            (holder as BaseRecyclerViewHolder<V>).unbind()
        }
        super.onViewRecycled(holder)
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    protected fun getItems() = data
}
