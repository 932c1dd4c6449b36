/*
 * Wraps a list of ChatHistory items with status, type and one Recipient.
 */
package ru.cylalio.app.model.response

data class ChatHistoryResponse(
    var  status: Boolean = false,
    var type: String = "",
    var data: List<ChatHistory> = listOf(),
    val recipent: Recipient = Recipient(),
)
