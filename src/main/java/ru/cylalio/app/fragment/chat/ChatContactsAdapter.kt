package ru.cylalio.app.fragment.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Locale

import ru.cylalio.app.R
import ru.cylalio.app.model.response.ChatData
import ru.cylalio.app.util.showIf

class ChatContactsAdapter(
    private val onItemClickListener: (ChatData) -> Unit
) : RecyclerView.Adapter<ChatContactsAdapter.ChatContactsViewHolder>(), Filterable {

    /**
     * Unfiltered copy of the last list passed to swapData. Every filter query is matched against
     * this, never against what is currently shown.
     */
    private var fullList = ArrayList<ChatData>()
    private val filterList = ArrayList<ChatData>()
    /**
     * Rows currently displayed: the full list or the latest filter result.
     */
    private var itemsList = ArrayList<ChatData>()
    private var filteredList = ArrayList<ChatData>()

    inner class ChatContactsViewHolder(val itemView: View, val onItemClickListener: (ChatData) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ChatData) {
            val name = itemView.findViewById<TextView>(R.id.tv_name)
            name.text = item.recipent?.name
            val lastMessage = itemView.findViewById<TextView>(R.id.tv_last_message)
            lastMessage.text = item.message

            Glide.with(itemView)
                .load(item.recipent?.photo)
                .placeholder(R.drawable.ic_avatar)
                .apply(RequestOptions.circleCropTransform())
                .into(itemView.findViewById<ImageView>(R.id.iv_avatar))

            // The badge shows only when the chat is flagged unread (is_read == 0) and the count is
            // positive. The text is set regardless, so a hidden badge still carries the count.
            itemView.findViewById<TextView>(R.id.badge_text_view).showIf(item.is_read == 0 && item.unread_count > 0)
            itemView.findViewById<TextView>(R.id.badge_text_view).text = item.unread_count.toString()
            // Set again on every bind so a recycled row reports the chat it now shows, not the one
            // it was created for.
            itemView.setOnClickListener { onItemClickListener(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatContactsViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_contacts, parent, false)
        return ChatContactsViewHolder(v, onItemClickListener)
    }

    override fun onBindViewHolder(holder: ChatContactsViewHolder, position: Int) {
        holder.bind(itemsList[position])
    }

    /**
     * Replaces both lists. The shown rows are the whole list until the next filter call.
     */
    fun swapData(chatList: List<ChatData>) {
        itemsList.clear()
        itemsList.addAll(chatList)
        notifyDataSetChanged()
        fullList.clear()
        fullList.addAll(chatList)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {

                filteredList.clear()

                if (charSequence.toString().isEmpty()) {
                    filteredList.addAll(fullList)
                } else {

                    filterList.clear()
                    for (m in fullList) {

                        // Case-insensitive substring match on the recipient name. A chat with no
                        // recipient or name counts as "" and never matches a non-empty query.
                        if ((m.recipent?.name ?: "").lowercase(Locale.getDefault()).contains(charSequence.toString().lowercase(Locale.getDefault()))) {
                            filterList.add(m)
                        }
                    }

                    filteredList = filterList

                }

                val results = FilterResults()
                results.values = filteredList


                return results
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Copied into itemsList rather than assigned, so the adapter never holds the
                // filter's working list.
                val list = filterResults?.values as List<ChatData>
                itemsList.clear()
                itemsList.addAll(list)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount() = itemsList.size

    class DiffCallback : DiffUtil.ItemCallback<ChatData>() {
        override fun areItemsTheSame(oldItem: ChatData, newItem: ChatData): Boolean {
            return oldItem.chat_id == newItem.chat_id
        }

        override fun areContentsTheSame(oldItem: ChatData, newItem: ChatData): Boolean {
            return oldItem == newItem
        }
    }
}
