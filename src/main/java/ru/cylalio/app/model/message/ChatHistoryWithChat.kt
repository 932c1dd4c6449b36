/*
 * Holds a chatHistory request for a user and a chat id; every field has a default, so it can be
 * built with no arguments.
 */
package ru.cylalio.app.model.message

data class ChatHistoryWithChat(val user: Int = 0, val action: String = "chatHistory", val chat_id: Int = 0)
