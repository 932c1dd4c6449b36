/*
 * Holds one chat entry: chat id, recipient, last message with its id and time, plus unread_count
 * and is_read.
 */
package ru.cylalio.app.model.response

data class ChatData(
    var chat_id: String? = "0",
    var recipent: Recipient? = null,
    var msg_id: String = "",
    var unread_count: Int = 0,
    var is_read: Int = 0,
    var message: String = "",
    var time: String = ""
)
