/*
 * Holds the same chatHistory request as the chat-id form, but names the other user in with instead
 * of a chat id.
 */
package ru.cylalio.app.model.message

data class ChatHistoryWithUser(val user: Int = 0, val action: String = "chatHistory", val with: Int = 0)
