/*
 * Chat screen state that talks to the server over one RxWebsocket. Outgoing requests (new
 * messages, history requests, chat list loads and deletions) each go through websocket.send on
 * their own subscription, and a failed send triggers connectToSocket. Incoming frames are handled
 * in observeChatHistory: each frame is parsed once to read its type, then parsed again into the
 * matching response class. History goes to chatHistoryListLData, send confirmations go to a
 * caller-supplied callback, and open or close events go to isSocketOpen. The setters hold ids and
 * pending images for the screen, and every subscription is released in onCleared.
 */
package ru.cylalio.app.fragment.chat.detail

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.navin.flintstones.rxwebsocket.RxWebsocket

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import ru.cylalio.app.model.message.ChatHistoryWithChat
import ru.cylalio.app.model.message.ChatHistoryWithUser
import ru.cylalio.app.model.message.DeleteMessageBody
import ru.cylalio.app.model.message.LoadChats
import ru.cylalio.app.model.message.MessageBody
import ru.cylalio.app.model.message.SendingImage
import ru.cylalio.app.model.message.SentMessageBody
import ru.cylalio.app.model.response.ChatHistory
import ru.cylalio.app.model.response.ChatHistoryResponse
import ru.cylalio.app.model.response.ChatResponse
import ru.cylalio.app.model.response.MessageSentResponse
import ru.cylalio.app.model.response.SendMessageResponse

class ChatDetailViewModel(
    private val websocket: RxWebsocket
) : ViewModel() {

    /**
     * Every subscription in this class is added to this container. It is disposed when the view
     * model is cleared.
     */
    private val disposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Images waiting to go out with the next message. Null and an empty list both mean there is
     * nothing to attach.
     */
    private var sendingImages: ArrayList<SendingImage>? = null

    private var userId: Int = 0
    private var chatId: Int = 0
    private var recipientId = 0

    /**
     * Messages the screen has marked. removeSelectedMessages sends one delete request per entry
     * and does not clear this list.
     */
    val selectedMessages = ArrayList<ChatHistory>()
    /**
     * Filled by both "chatHistory" and "NO_HISTORY" frames, so an empty history arrives here too.
     */
    val chatHistoryListLData = MutableLiveData<ChatHistoryResponse>()
    /**
     * Set to true on an Open event and false on a Closed event, both through postValue.
     */
    val isSocketOpen = MutableLiveData<Boolean>()

    fun getSendingImages(): ArrayList<SendingImage>? {
        return sendingImages
    }

    fun setSendingImages(sendingImages: ArrayList<SendingImage>?) {
        this.sendingImages = sendingImages
    }

    fun getUserId(): Int = userId

    fun setUserId(userId: Int) {
        this.userId = userId
    }

    fun getChatId(): Int = chatId
    fun setChatId(chatId: Int) {
        this.chatId = chatId
    }

    fun getRecipientId(): Int = recipientId
    fun setRecipientId(recipientId: Int) {
        this.recipientId = recipientId
    }

    fun connect() {
        connectToSocket()
    }

    // Attaches the pending images (if any) before sending the message
    fun sendMessageBodyWithImages(messageBody: MessageBody) {
        // An empty list is handled the same as null, so the body's images field is left untouched.
        if (sendingImages.isNullOrEmpty()) {
            sendMessageBody(messageBody = messageBody)
        } else {
            // Writes the list into the caller's own MessageBody object before sending it.
            messageBody.images = sendingImages
            sendMessageBody(messageBody = messageBody)
        }
    }

    fun removeSelectedMessages(userId: Int) {
        // Each selected message is sent as a separate request that uses the userId parameter, not
        // the stored field. With three selected messages, three deleteMessage frames go out, and
        // an id of 42 is sent as the Int 42.
        selectedMessages.forEach { message ->
            sendDeleteMessage(
                DeleteMessageBody(
                    userId,
                    "deleteMessage",
                    message.id.toInt()
                )
            )
        }
    }

    fun disConnect() {
    }


    /**
     * Both the success and error results of the connect call are ignored. Each call adds a new
     * subscription to the container, so every failed send that reconnects adds another one.
     */
    fun connectToSocket() {
        disposable.add(
            websocket.connect()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                })
        )
    }

    fun sendMessageForLoadChats(message: LoadChats) {
        disposable.add(
            websocket.send(message)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Logs the text of the message object that send emits back.
                    Log.d("ON SEND", "${it.message()}")
                }, {
                    // Any send error only reconnects. The request that failed is not sent again.
                    connectToSocket()
                })
        )
    }

    /**
     * Each confirmation frame calls messageSent with exactly one non-null argument: the first for
     * "sendMessage", the second for "MESSAGE_SENT".
     */
    fun observeChatHistory(
        messageSent: (SendMessageResponse?, MessageSentResponse?) -> Unit
    ) {
        disposable.add(
            websocket.eventStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it is RxWebsocket.Open) {
                        Log.d("RxWebsocket", "CONNECTED AND SEND REQUEST")
                        isSocketOpen.postValue(true)

                    } else if (it is RxWebsocket.Closed) {
                        Log.d("RxWebsocket", "Closed")
                        isSocketOpen.postValue(false)
                    } else if (it is RxWebsocket.Message) {
                        Log.d("RxWebsocket", "CMessage")
                        Log.d("RxWebsocket", it.data()!!.toString())

                        try {
                            // This first parse only reads the type field. Each case below parses
                            // the same frame again into its full response class, and frames with
                            // any other type are dropped.
                            val checkResponse: ChatResponse = it.data(ChatResponse::class.java)
                            when (checkResponse.type) {
                                "sendMessage" -> {
                                    val data: SendMessageResponse =
                                        it.data(SendMessageResponse::class.java)
                                    messageSent(data, null)
                                }
                                "chatHistory", "NO_HISTORY" -> {
                                    val data: ChatHistoryResponse =
                                        it.data(ChatHistoryResponse::class.java)
                                    chatHistoryListLData.postValue(data)
                                }
                                "MESSAGE_SENT" -> {
                                    val data: MessageSentResponse =
                                        it.data(MessageSentResponse::class.java)
                                    messageSent(null, data)
                                }
                            }
                        } catch (e: Exception) {
                            Log.d("RxWebsocket", it.data()!!.toString())
                        }
                    } else if (it is RxWebsocket.QueuedMessage<*>) {
                        Log.d("RxWebsocket", "${it.message()}")
                    }
                }, {
                    // An error ends the event stream, and nothing here subscribes to it again.
                    Log.d("RxWebsocket", "${it.message}")
                    it.printStackTrace()
                })
        )
    }

    /**
     * Called directly and through sendMessageBodyWithImages. It follows the same send, log and
     * reconnect pattern as the other send methods.
     */
    fun sendMessageBody(messageBody: MessageBody) {
        disposable.add(
            websocket.send(messageBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", "${it.message()}")
                }, {
                    connectToSocket()
                })
        )
    }


    fun sendMessageChatHistoryWithUser(chatHistoryWithUser: ChatHistoryWithUser) {
        disposable.add(
            websocket.send(chatHistoryWithUser)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", "${it.message()}")
                }, {
                    connectToSocket()
                })
        )
    }


    fun sendMessageChatHistoryWithChat(chatHistoryWithChat: ChatHistoryWithChat) {
        disposable.add(
            websocket.send(chatHistoryWithChat)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", "${it.message()}")
                }, {
                    connectToSocket()
                })
        )
    }

    fun sendMessageLoadChats(loadChats: LoadChats) {
        disposable.add(
            websocket.send(loadChats)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", "${it.message()}")
                }, {
                    connectToSocket()
                })
        )
    }

    fun sendSentMessageBody(sentMessageBody: SentMessageBody) {
        disposable.add(
            websocket.send(sentMessageBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", "${it.message()}")
                }, {
                    connectToSocket()
                })
        )
    }

    fun sendDeleteMessage(deleteMessageBody: DeleteMessageBody) {
        disposable.add(
            websocket.send(deleteMessageBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", "${it.message()}")
                }, {
                    connectToSocket()
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the container cancels the event stream and all pending sends. Anything added
        // to it afterwards is disposed at once, so the view model cannot send once it is cleared.
        disposable.dispose()
    }
}
