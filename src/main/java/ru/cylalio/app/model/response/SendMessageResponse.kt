/*
 * Carries the same message fields as MessageSent, plus status and type; status starts false, and
 * photos defaults to a non-null empty list.
 */
package ru.cylalio.app.model.response

data class SendMessageResponse(
    var status: Boolean = false,
    var type: String = "",
    var id: String = "",
    var time: String = "",
    var message: String = "",
    var action: String = "",
    var recipent: Int = 0,
    var chat_id: String = "",
    var photos: List<String> = listOf<String>()
)
