/*
 * Talks to a chat server over one injected RxWebsocket, sending request objects and turning
 * incoming events into LiveData values or callbacks. Each outgoing request goes through a send
 * helper that subscribes once, logs the send result and calls connectToSocket if the send fails.
 * Incoming traffic is handled by subscribing to the event stream. Each text message is parsed once
 * to read its type and then parsed again into the response class for that type. Callers open the
 * socket with connect and start event handling with startListener, and every subscription made
 * here is disposed together in onCleared.
 */
package ru.cylalio.app.fragment.chat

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
import ru.cylalio.app.model.message.SentMessageBody
import ru.cylalio.app.model.response.ChatContactsResponse
import ru.cylalio.app.model.response.ChatData
import ru.cylalio.app.model.response.ChatHistoryResponse
import ru.cylalio.app.model.response.ChatResponse
import ru.cylalio.app.model.response.MessageSentResponse
import ru.cylalio.app.model.response.SendMessageResponse

/**
 * The socket is supplied from outside, and onCleared only disposes subscriptions, so this class
 * never closes the socket itself.
 */
class ChatViewModel(private val websocket: RxWebsocket) : ViewModel() {
    /**
     * Every subscription goes into this one container. The container is created on first use and
     * disposed when the view model is cleared.
     */
    private val disposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }
    /**
     * Posted true when an Open event arrives and false on each incoming Message by the stream in
     * observeEventStream.
     */
    val socketIsOpen = MutableLiveData<Boolean>()
    /**
     * Holds the chat list from the last loadChats reply; an empty list means the server answered
     * with status false.
     */
    val chatsDataLData = MutableLiveData<List<ChatData>>()

    /**
     * Both handlers are empty, so neither success nor failure of the connect stream is acted on
     * here, and each call adds one more subscription to the container.
     */
    private fun connectToSocket() {
        disposable.add(
            websocket
                .connect()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }) {
                }
        )
    }

    /**
     * Private twin of sendMessageLoadChats, with the same send, log and reconnect steps.
     */
    private fun sendMessageForLoadChats(message: LoadChats) {
        disposable.add(
            websocket
                .send(message)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Logs the value the send emits; on failure the error handler reconnects but
                    // does not resend this message.
                    Log.d("ON SEND", it.message().toString())
                }) { err ->
                    connectToSocket()
                }
        )
    }


    /**
     * messageSent runs once for each incoming message whose type is MESSAGE_SENT.
     */
    private fun observeEventStream(messageSent : () -> Unit) {
        disposable.add(
            websocket
                .eventStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Branches on the event subclass; an event that matches no branch is ignored.
                    when (it) {
                        is RxWebsocket.Open -> {
                            Log.d("RxWebsocket", "CONNECTED AND SEND REQUEST")
                            socketIsOpen.postValue(true)
                        }

                        is RxWebsocket.Closed -> {
                            Log.d("RxWebsocket", "Closed")
                        }

                        is RxWebsocket.Message -> {
                            socketIsOpen.postValue(false)
                            Log.d("RxWebsocket", "CMessage")
                            Log.d("RxWebsocket", it.data()!!.toString())
                            try {
                                // This first pass reads only the shared type and status fields,
                                // and the same payload is parsed again below into the class that
                                // matches the type.
                                val msgRespType =
                                    it.data(ChatResponse::class.java)
                                // Example: a loadChats reply with status false posts an empty
                                // list, while one with status true is parsed as
                                // ChatContactsResponse and its data list is posted.
                                if (msgRespType.type == "loadChats") {
                                    if (msgRespType.status) {
                                        val messages =
                                            it.data(ChatContactsResponse::class.java)
                                        chatsDataLData.postValue(messages.data)
                                    } else {
                                        chatsDataLData.postValue(listOf())
                                    }

                                } else if (msgRespType.type == "MESSAGE_SENT") {
                                    // No payload is parsed for this type; the callback only
                                    // signals that the server reported a sent message.
                                    messageSent()
                                }

                            } catch (error: Exception) {
                                // A payload that fails to parse is logged raw and dropped, and
                                // because the exception is caught the stream subscription keeps
                                // running.
                                Log.d("RxWebsocket", it.data()!!.toString())
                            }
                        }

                        is RxWebsocket.QueuedMessage<*> -> {
                            Log.d("RxWebsocket", it.message().toString())
                        }
                    }
                }) {
                    // An error terminates the Rx stream, so after this no further events are
                    // handled unless the stream is subscribed to again.
                    Log.d("RxWebsocket", it.message.toString())
                    it.printStackTrace()
                }
        )
    }

    /**
     * Uses the same dispatch as observeEventStream, but its parameters shadow the properties of
     * the same names, so it posts to whatever LiveData the caller passes. messageSent always
     * receives exactly one non-null argument, which shows which reply type arrived.
     */
    private fun observeChatHistory(socketIsOpen : MutableLiveData<Boolean>, chatsDataLData : MutableLiveData<ChatHistoryResponse>, messageSent : (SendMessageResponse?, MessageSentResponse?) -> Unit ) {
        disposable.add(
            websocket
                .eventStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it) {
                        is RxWebsocket.Open -> {
                            Log.d("RxWebsocket", "CONNECTED AND SEND REQUEST")
                            socketIsOpen.postValue(true)
                        }

                        is RxWebsocket.Closed -> {
                            Log.d("RxWebsocket", "Closed")
                            // This stream posts false on Closed and leaves the flag unchanged when
                            // messages arrive.
                            socketIsOpen.postValue(false)
                        }

                        is RxWebsocket.Message -> {
                            Log.d("RxWebsocket", "CMessage")
                            Log.d("RxWebsocket", it.data()!!.toString())
                            try {
                                val msgRespType =
                                    it.data(ChatResponse::class.java)
                                if (msgRespType.type == "chatHistory") {
                                    val messages =
                                        it.data(ChatHistoryResponse::class.java)
                                    if (messages.status) {
                                        chatsDataLData.postValue(messages)
                                    } else {
                                        // A history reply with status false posts null, so
                                        // observers of this LiveData must accept a null value.
                                        chatsDataLData.postValue(null)
                                    }
                                } else if (msgRespType.type == "sendMessage") {
                                    val message =
                                        it.data(SendMessageResponse::class.java)
                                    // sendMessage replies fill the first argument and MESSAGE_SENT
                                    // replies fill the second; all other types fall through
                                    // unhandled.
                                    messageSent(message, null)
                                } else if (msgRespType.type == "MESSAGE_SENT") {
                                    val message =
                                        it.data(MessageSentResponse::class.java)
                                    messageSent(null, message)
                                }

                            } catch (error: Exception) {
                                Log.d("RxWebsocket", it.data()!!.toString())
                            }
                        }

                        is RxWebsocket.QueuedMessage<*> -> {
                            Log.d("RxWebsocket", it.message().toString())
                        }
                    }
                }) {
                    Log.d("RxWebsocket", it.message.toString())
                    it.printStackTrace()
                }
        )
    }

    /**
     * Sends one message body; a send error starts a fresh connect subscription rather than
     * retrying the body.
     */
    private fun sendMessageBody(messageBody: MessageBody) {
        disposable.add(
            websocket
                .send(messageBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", it.message().toString())
                },
                    { err ->
                        connectToSocket()
                    })
        )
    }

    /**
     * Requests the history with a user; the reply arrives only through an event-stream
     * subscription such as observeChatHistory.
     */
    private fun sendMessageChatHistoryWithUser(chatHistoryWithUser: ChatHistoryWithUser) {
        disposable.add(
            websocket
                .send(chatHistoryWithUser)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", it.message().toString())
                },
                    { err ->
                        connectToSocket()
                    })
        )
    }

    /**
     * Requests the history of a chat, with the same log-on-success and reconnect-on-error handling
     * as the other send helpers.
     */
    private fun sendMessageChatHistoryWithChat(chatHistoryWithChat: ChatHistoryWithChat) {
        disposable.add(
            websocket
                .send(chatHistoryWithChat)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", it.message().toString())
                },
                    { err ->
                        connectToSocket()
                    })
        )
    }

    /**
     * Public way to request the chat list; the reply updates chatsDataLData only if startListener
     * has already subscribed to the event stream.
     */
    fun sendMessageLoadChats(loadChats: LoadChats) {
        disposable.add(
            websocket
                .send(loadChats)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", it.message().toString())
                },
                    { err ->
                        connectToSocket()
                    })
        )
    }

    /**
     * Sends the body whose reply type is handled by the MESSAGE_SENT branches above.
     */
    private fun sendSentMessageBody(sentMessageBody: SentMessageBody) {
        disposable.add(
            websocket
                .send(sentMessageBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", it.message().toString())
                },
                    { err ->
                        connectToSocket()
                    })
        )
    }

    /**
     * Sends a delete request; no branch in either event handler reads a reply to it.
     */
    private fun sendDeleteMessage(deleteMessageBody: DeleteMessageBody) {
        disposable.add(
            websocket
                .send(deleteMessageBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("ON SEND", it.message().toString())
                },
                    { err ->
                        connectToSocket()
                    })
        )
    }


    /**
     * Each call adds another connect subscription, so repeated calls are not merged.
     */
    fun connect() {
        connectToSocket()
    }

    private fun disConnect() {

    }

    /**
     * Each call adds another event subscription, so calling it twice makes messageSent run twice
     * for each MESSAGE_SENT reply.
     */
    fun startListener(messageSent : () -> Unit) {
        observeEventStream(messageSent)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the composite ends every subscription, and any add made after this point is
        // disposed immediately.
        disposable.dispose()
    }

}
