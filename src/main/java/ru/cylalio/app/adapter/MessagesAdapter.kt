/*
 * Shows a chat conversation in a RecyclerView, with one of four row layouts per message, chosen by
 * whether the message was sent or received and whether it carries photos. Messages arrive through
 * setMessages or addMessages. getItemViewType picks each row's layout, and onBindViewHolder hands
 * the row to the matching inner holder. All holders share the adapter's selection state. A long
 * press turns selection mode on and reports the message through the constructor callback, and
 * after that plain taps report messages too. The owner is expected to send the resulting selection
 * back through setSelectedItem, which repaints the rows so selected ones get the highlighted
 * background.
 */
package ru.cylalio.app.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ru.cylalio.app.R
import ru.cylalio.app.model.response.ChatHistory
import ru.cylalio.app.model.response.Recipient
import ru.cylalio.app.util.showIf

/**
 * selectingMessage receives the pressed or tapped message. The adapter never adds to selectedItems
 * itself and only reads what setSelectedItem supplied.
 */
class MessagesAdapter(private val selectingMessage: (ChatHistory) -> Unit) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Positions index into this list. setMessages replaces it with the caller's own list object
     * rather than a copy, so later changes the caller makes to that list show up here.
     */
    var items: ArrayList<ChatHistory> = ArrayList()
    /**
     * Every holder's bind checks this list with contains, so whether a row is highlighted depends
     * on ChatHistory equality.
     */
    var selectedItems: ArrayList<ChatHistory> = ArrayList()
    /**
     * Any long press sets this, and only setSelectedItem with an empty list clears it. While it is
     * true, ordinary clicks also report messages.
     */
    var isSelectedMode = false
    var recipient: Recipient? = null

    /**
     * These are the view type codes that getItemViewType returns and onCreateViewHolder matches
     * on.
     */
    companion object {
        const val MESSAGE = 0
        const val ANSWER = 1
        const val IMAGE_MESSAGE = 2
        const val IMAGE_ANSWER = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        // getItemViewType only returns the four codes, so the else branch, which inflates a
        // sent-text row, is reached only for an unexpected type.
        return when (viewType) {
            MESSAGE -> MessageViewHolder(
                inflater.inflate(
                    R.layout.item_chat_message,
                    parent,
                    false
                )
            )
            ANSWER -> AnswerViewHolder(
                inflater.inflate(
                    R.layout.item_chat_answer,
                    parent,
                    false
                )
            )
            IMAGE_MESSAGE -> ImageMessageViewHolder(
                inflater.inflate(
                    R.layout.item_chat_image_message,
                    parent,
                    false
                )
            )
            IMAGE_ANSWER -> ImageAnswerViewHolder(
                inflater.inflate(
                    R.layout.item_chat_image_answer,
                    parent,
                    false
                )
            )
            else -> MessageViewHolder(
                inflater.inflate(
                    R.layout.item_chat_message,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Copies the given list into selectedItems instead of keeping the caller's list, so later
     * changes to that list do not alter the highlighting. An empty list ends selection mode, and
     * plain clicks then do nothing until the next long press. The full rebind is what recolors
     * every visible row.
     */
    fun setSelectedItem(selectedItems: ArrayList<ChatHistory>){
        this.selectedItems.clear()
        this.selectedItems.addAll(selectedItems)

        if (this.selectedItems.isEmpty()) isSelectedMode = false
        notifyDataSetChanged()
    }

    fun setMessages(items: ArrayList<ChatHistory>, recipient: Recipient) {
        this.items = items
        this.recipient = recipient
        notifyDataSetChanged()
    }

    /**
     * Each holder class has its own bind, so the holder's runtime type decides which one runs for
     * the message at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageViewHolder) {
            holder.bind(items[position], position)
        } else if (holder is AnswerViewHolder) {
            holder.bind(items[position], position)
        } else if (holder is ImageMessageViewHolder) {
            holder.bind(items[position], position)
        } else if (holder is ImageAnswerViewHolder) {
            holder.bind(items[position], position)
        }
    }

    /**
     * A photos list that is null or empty counts as no photos. For example, action "sent" with
     * photos null gives MESSAGE (0), and any other action with one photo gives IMAGE_ANSWER (3).
     */
    override fun getItemViewType(position: Int): Int {
        return if(items[position].action == "sent"){
            if( items[position].photos == null || items[position].photos?.size == 0) {
                 MESSAGE
            }
            else {
                IMAGE_MESSAGE
            }
        }
        else {
            if(items[position].photos == null || items[position].photos?.size == 0) {
                ANSWER
            }
            else{
                IMAGE_ANSWER
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * Appends without notifying the adapter, so the caller must notify it before the new row
     * appears.
     */
    fun addMessages(chatHistory: ChatHistory) {
        items.add(chatHistory)
    }

    /**
     * For each selected message, removes the first equal entry, then rebinds everything. Messages
     * that are not in items are skipped without error.
     */
    fun remove(selectedMessages: ArrayList<ChatHistory>) {
        for (chatHistory in selectedMessages) {
            items.remove(chatHistory)
        }
        notifyDataSetChanged()
    }





    /**
     * Binds sent text rows: sets the message text and time, attaches the selection listeners and
     * picks the background from selectedItems.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: ChatHistory, position: Int) {
            item.let {
                itemView.findViewById<TextView>(R.id.tv_answer_author).run {
                    text = it.message


                }
                itemView.findViewById<TextView>(R.id.tv_message_date).run {
                    text = it.time
                }
                // Returning true consumes the long press, so the click listener below does not
                // also fire for the same gesture.
                itemView.setOnLongClickListener {
                    isSelectedMode = true
                    selectingMessage.invoke(item)
                    true
                }
                itemView.setOnClickListener {
                    if (isSelectedMode) selectingMessage.invoke(item)
                }
                // Listeners and background are set on every bind because a recycled view still
                // carries whatever the previous message left on it.
                if (selectedItems.contains(item)) {
                    itemView.findViewById<ConstraintLayout>(R.id.container_message)
                        .setBackgroundColor(Color.parseColor("#806E38CC"))
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.container_message)
                        .setBackgroundColor(Color.parseColor("#F2F3F7"))
                }
            }
        }
    }

    /**
     * Binds sent photo rows. Only the first photo is loaded, and this view type is chosen only
     * when photos is non-empty, so get(0) has an element.
     */
    inner class ImageMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: ChatHistory, position: Int) {
            item.let {
                Glide.with(itemView).load(it.photos?.get(0)).into(itemView.findViewById<ImageView>(R.id.iv_foto_message))
                // The caption's visibility follows whether the message text is non-empty, so a
                // photo sent without text shows no caption row.
                itemView.findViewById<TextView>(R.id.tv_img_message_text).showIf(it.message.isNotEmpty())
                itemView.findViewById<TextView>(R.id.tv_img_message_text).run {
                    text = it.message
                }
                itemView.setOnLongClickListener {
                    isSelectedMode = true
                    selectingMessage.invoke(item)
                    true
                }
                itemView.setOnClickListener {
                    if (isSelectedMode) selectingMessage.invoke(item)
                }
                if (selectedItems.contains(item)) {
                    itemView.findViewById<ConstraintLayout>(R.id.container_image_message)
                        .setBackgroundColor(Color.parseColor("#806E38CC"))
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.container_image_message)
                        .setBackgroundColor(Color.parseColor("#F2F3F7"))
                }

            }
        }
    }

    /**
     * Binds received text rows with the same steps as MessageViewHolder, but using the answer
     * layout's view ids and container.
     */
    inner class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: ChatHistory, position: Int) {
            item.let {
                itemView.findViewById<TextView>(R.id.tv_question_from_author).run {
                    text = it.message
                }

                itemView.findViewById<TextView>(R.id.tv_answer_date).run {
                    text = it.time
                }
                itemView.setOnLongClickListener {
                    isSelectedMode = true
                    selectingMessage.invoke(item)
                    true
                }
                itemView.setOnClickListener {
                    if (isSelectedMode) selectingMessage.invoke(item)
                }
                if (selectedItems.contains(item)) {
                    itemView.findViewById<ConstraintLayout>(R.id.container_answer)
                        .setBackgroundColor(Color.parseColor("#806E38CC"))
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.container_answer)
                        .setBackgroundColor(Color.parseColor("#F2F3F7"))
                }
            }
        }
    }

    /**
     * Binds received photo rows. Unlike sent photo rows, it shows a placeholder drawable while
     * Glide loads the first photo.
     */
    inner class ImageAnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: ChatHistory, position: Int) {
            item.let {
                Glide.with(itemView).load(it.photos?.get(0)).placeholder(R.drawable.ic_insert_photo).into(itemView.findViewById<ImageView>(R.id.iv_foto_answer))
                itemView.findViewById<TextView>(R.id.tv_img_answer_text).showIf(it.message.isNotEmpty())
                itemView.findViewById<TextView>(R.id.tv_img_answer_text).run {
                    text = it.message
                }
                itemView.setOnLongClickListener {
                    isSelectedMode = true
                    selectingMessage.invoke(item)
                    true
                }
                itemView.setOnClickListener {
                    if (isSelectedMode) selectingMessage.invoke(item)
                }
                if (selectedItems.contains(item)) {
                    itemView.findViewById<ConstraintLayout>(R.id.container_image_answer)
                        .setBackgroundColor(Color.parseColor("#806E38CC"))
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.container_image_answer)
                        .setBackgroundColor(Color.parseColor("#F2F3F7"))
                }
            }
        }
    }
}
