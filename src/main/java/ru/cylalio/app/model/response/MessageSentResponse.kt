/*
 * Pairs a type string with a MessageSent, which defaults to a fresh instance.
 */
package ru.cylalio.app.model.response

data class MessageSentResponse(
    var type: String = "",
    var data: MessageSent = MessageSent()
)
