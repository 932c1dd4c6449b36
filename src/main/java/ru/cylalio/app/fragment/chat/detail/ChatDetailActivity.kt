/*
 * Shows one chat conversation and keeps it live through the view model's socket connection.
 * onCreate copies the user, chat and recipient ids from the intent into the view model, then sets
 * up the views, listeners, the list and the observers. Each onResume reconnects the socket, and
 * each socket-open update requests the history either by user id or by chat id. The history fills
 * the list and the toolbar, and pushed messages are appended and acknowledged. Taps toggle message
 * selection for deletion, and picked images are sent as Base64 JPEG data URIs.
 */
package ru.cylalio.app.fragment.chat.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.dhaval2404.imagepicker.ImagePicker
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.android.synthetic.main.activity_chat_detail.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.cylalio.app.R
import ru.cylalio.app.adapter.MessagesAdapter
import ru.cylalio.app.core.util.StorageUtils
import ru.cylalio.app.model.message.ChatHistoryWithChat
import ru.cylalio.app.model.message.ChatHistoryWithUser
import ru.cylalio.app.model.message.MessageBody
import ru.cylalio.app.model.message.SendingImage
import ru.cylalio.app.model.message.SentMessageBody
import ru.cylalio.app.model.response.ChatHistory
import ru.cylalio.app.util.showIf

class ChatDetailActivity : AppCompatActivity() {

    /**
     * True only between onResume and onPause. Both the chat-history callback and the socket-open
     * observer do nothing while it is false, so messages pushed while paused are neither shown nor
     * acknowledged by this screen.
     */
    private var isInFront: Boolean = false


    /**
     * Built without locking, because every access here runs on the main thread.
     */
    private val chatDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ChatDetailViewModel>()
    }

    private lateinit var messagesAdapter: MessagesAdapter


    /**
     * Assigned in settingRecycler. Both the push callback and the scroll listener use it to tell
     * whether the last message is on screen.
     */
    private var messageLayoutManager: LinearLayoutManager? = null

    private val glide by lazy { Glide.with(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)

        // The user id is read as a Long and narrowed to Int. Missing extras give 0. A nonzero user
        // id later makes the history request go by user instead of by chat.
        chatDetailViewModel.setUserId(intent.extras?.getLong("userId")?.toInt() ?: 0)
        chatDetailViewModel.setChatId(intent.extras?.getInt("chatId") ?: 0)
        chatDetailViewModel.setRecipientId(intent.extras?.getInt("recipientId") ?: 0)

        settingToolbar()
        settingListeners()
        settingRecycler()
        // This must run after settingRecycler, because the observers use the lateinit
        // messagesAdapter, which throws if read before it is assigned.
        settingViewModel()

    }

    override fun onResume() {
        super.onResume()
        isInFront = true
        // Called on every resume. The isSocketOpen observer then asks for the history again and
        // reloads the list.
        chatDetailViewModel.connect()
    }

    override fun onPause() {
        super.onPause()
        isInFront = false
    }

    private fun settingViewModel() {

        chatDetailViewModel.observeChatHistory { sendMessageResponse, messageSentResponse ->
            if (isInFront) {

                // A response to our own send clears the input and always scrolls to the end,
                // whatever the scroll position. It also names the chat, which a chat started by
                // user id does not know until then.
                if (sendMessageResponse != null) {
                    chatDetailViewModel.setChatId(sendMessageResponse.chat_id.toInt())
                    messagesAdapter.addMessages(
                        ChatHistory(
                            sendMessageResponse.id,
                            sendMessageResponse.message,
                            sendMessageResponse.action,
                            sendMessageResponse.time,
                            sendMessageResponse.photos
                        )
                    )
                    messagesAdapter.notifyDataSetChanged()
                    et_message.setText("")
                    rvChat.scrollToPosition(messagesAdapter.itemCount - 1)

                } else if (messageSentResponse != null && messageSentResponse.data.chat_id.toInt() == chatDetailViewModel.getChatId()) {

                    // A pushed message with null photos gets an empty list, as the adapter rows
                    // expect.
                    val newMessage = ChatHistory(
                        messageSentResponse.data.id,
                        messageSentResponse.data.message,
                        messageSentResponse.data.action,
                        messageSentResponse.data.time,
                        messageSentResponse.data.photos ?: emptyList()
                    )


                    // itemCount is read before the new message is added. For example, with 10
                    // messages the list follows the new one only if index 9 is visible. Otherwise
                    // the message is added and the new-message indicator is shown.
                    if (messageLayoutManager != null && messageLayoutManager!!.findLastVisibleItemPosition() == messagesAdapter.itemCount - 1) {

                        iv_new_message.showIf(false)
                        messagesAdapter.addMessages(newMessage)
                        messagesAdapter.notifyDataSetChanged()

                        rvChat.scrollToPosition(messagesAdapter.itemCount - 1)

                    } else {
                        messagesAdapter.addMessages(newMessage)
                        messagesAdapter.notifyDataSetChanged()
                        iv_new_message.showIf(true)
                    }

                    // Each message pushed into the open chat is acknowledged with its id as
                    // updateMessageStatus, for the current user.
                    chatDetailViewModel.sendSentMessageBody(
                        SentMessageBody(
                            action = "updateMessageStatus",
                            user = StorageUtils.me(this).userId,
                            id = messageSentResponse.data.id.toInt()
                        )
                    )
                }


            }
        }
        // The chat-history callback is registered here, once, before onResume connects, so no
        // early message is missed.


        chatDetailViewModel.chatHistoryListLData.observe(this, Observer {

            if (it != null) {
                // The recipient from the server history replaces the one passed in the intent.
                chatDetailViewModel.setRecipientId(it.recipent.id.toInt())
                if (!it.data.isNullOrEmpty()) {
                    // A non-empty history replaces the adapter contents. An empty or null history
                    // clears the list but still sets the recipient.
                    messagesAdapter.setMessages(it.data as ArrayList<ChatHistory>, it.recipent)
                } else {
                    messagesAdapter.setMessages(arrayListOf(), it.recipent)

                }
                rvChat.scrollToPosition(it.data.size - 1)

                glide.load(it.recipent.photo)
                    .placeholder(R.drawable.bg_profile_item)
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivToolbarAvatar)


                tvToolbarName.text = it.recipent.fullname
                // The date line is always left blank.
                tvToolbarDate.text = ""


            }

        })



        chatDetailViewModel.isSocketOpen.observe(this, Observer {
            if (isInFront) {
                // A nonzero user id means the chat was opened for a person, so the history is
                // requested with that user and that user becomes the recipient. Otherwise the
                // history is requested by the chat id set from the intent or from an earlier send
                // response.
                if (chatDetailViewModel.getUserId() != 0) {
                    val chatHistoryBody = ChatHistoryWithUser(
                        user = StorageUtils.me(this).userId,
                        with = chatDetailViewModel.getUserId()
                    )

                    chatDetailViewModel.sendMessageChatHistoryWithUser(chatHistoryBody)
                    chatDetailViewModel.setRecipientId(chatDetailViewModel.getUserId())
                } else {
                    val chatHistoryBody = ChatHistoryWithChat(
                        user = StorageUtils.me(this).userId,
                        chat_id = chatDetailViewModel.getChatId()
                    )
                    chatDetailViewModel.sendMessageChatHistoryWithChat(chatHistoryBody)

                }

            }
        })
    }


    private fun settingRecycler() {

        // A tap adds the message to the view model's selection, or removes it if it is already
        // there. The adapter gets the whole selection, and the delete button shows only while the
        // selection is not empty.
        messagesAdapter = MessagesAdapter {

            if (!chatDetailViewModel.selectedMessages.contains(it)) {
                chatDetailViewModel.selectedMessages.add(it)

            } else {
                chatDetailViewModel.selectedMessages.remove(it)
            }
            messagesAdapter.setSelectedItem(chatDetailViewModel.selectedMessages)
            iv_delete_msg.showIf(chatDetailViewModel.selectedMessages.isNotEmpty())


        }

        rvChat.layoutManager = LinearLayoutManager(this)
        messageLayoutManager = rvChat.layoutManager as LinearLayoutManager

        rvChat.adapter = messagesAdapter
    }

    private fun settingListeners() {
        et_message.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Empty input shows the image button in place of the send button, so only one of
                // the two is visible at a time.
                if (s.toString().isEmpty()) {
                    iv_select_image.showIf(true)
                    iv_send.showIf(false)

                } else {
                    iv_select_image.showIf(false)
                    iv_send.showIf(true)

                }
            }

        })

        iv_select_image.setOnClickListener {
            // The picker crops and compresses the image and caps it at 1080 by 1080. Its result
            // comes back through onActivityResult.
            ImagePicker.with(this)
                .crop()
                .compress(1024)
                .maxResultSize(
                    1080,
                    1080
                )
                .start()
        }

        // Sends the current text to the current recipient. The input is cleared only when the
        // server's response arrives in the chat-history callback.
        iv_send.setOnClickListener {
            chatDetailViewModel.sendMessageBody(
                MessageBody(
                    StorageUtils.me(this).userId,
                    "sendMessage",
                    et_message.text.toString(),
                    chatDetailViewModel.getRecipientId()
                )
            )

        }

        rvChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Scrolling down to the last message hides the new-message indicator, just as
                // automatic scrolling does.
                if (messageLayoutManager != null && messageLayoutManager!!.findLastVisibleItemPosition() == messagesAdapter.itemCount - 1) {

                    iv_new_message.showIf(false)


                }

            }
        })

        iv_new_message.setOnClickListener {
            rvChat.scrollToPosition(messagesAdapter.itemCount - 1)
        }


        iv_delete_msg.setOnClickListener {
            // Deletion is requested from the server first, then the same selection is removed from
            // the adapter.
            chatDetailViewModel.removeSelectedMessages(StorageUtils.me(this).userId)

            messagesAdapter.remove(chatDetailViewModel.selectedMessages)
            iv_delete_msg.showIf(false)
        }

    }


    private fun sendImages(uris: List<Uri>) {

        // The view model's list of images being sent is reset before each batch.
        chatDetailViewModel.setSendingImages(arrayListOf())

        // Each uri goes out as its own sendMessage with empty text and a single image, so n images
        // produce n messages.
        uris.forEach { uri ->
            val path = uri.path ?: ""
            val imageFile = File(path)
            val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
            val image =
                mutableListOf(SendingImage("image/jpeg", "data:image/jpeg;base64," + encodeImage(bitmap)))

            chatDetailViewModel.sendMessageBody(
                MessageBody(
                    StorageUtils.me(this).userId,
                    "sendMessage",
                    message = "",
                    recipent =  chatDetailViewModel.getRecipientId(),
                    images = image
                )
            )
        }


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is tested. Any successful result is taken to carry the picked image
        // uri in data.
        if (resultCode == Activity.RESULT_OK) {

            val fileUri: Uri? = data?.data
            sendImages(arrayListOf(fileUri!!))

        }

    }

    /**
     * The image is re-encoded as JPEG at quality 100. NO_WRAP keeps line breaks out of the Base64
     * text, so it can be appended to the data URI prefix unchanged.
     */
    private fun encodeImage(bm: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Back always restores the app bar and hides the image container. In selection mode it clears
     * the selection and the delete button and stays on screen. Otherwise it leaves the activity.
     */
    override fun onBackPressed() {
        appBarLayout.showIf(true)
        selectImageContainerContainer.showIf(false)
        if (messagesAdapter.isSelectedMode) {

            chatDetailViewModel.selectedMessages.clear()
            iv_delete_msg.showIf(false)
            messagesAdapter.setSelectedItem(chatDetailViewModel.selectedMessages)

        } else {
            super.onBackPressed()
        }
    }

    private fun settingToolbar() {}
}
