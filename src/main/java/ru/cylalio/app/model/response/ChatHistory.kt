/*
 * Holds one history item: id, message text, action, time and a list of photo strings.
 */
package ru.cylalio.app.model.response

data class ChatHistory(
    var id: String = "",
    var message: String = "",
    var action: String = "",
    var time: String = "",
    var photos: List<String> = listOf(),
)
