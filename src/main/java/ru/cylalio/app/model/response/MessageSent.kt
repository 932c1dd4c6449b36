/*
 * Holds a sent message's fields, each with a default; photos stays null unless assigned.
 */
package ru.cylalio.app.model.response

data class MessageSent(
    var id: String = "",
    var time: String = "",
    var message: String = "",
    var action: String = "",
    var recipent: Int = 0,
    var chat_id: String = "",
    var photos: List<String>? = null
)
