/*
 * Holds an action and a user for loading chats; type stays null unless it is given.
 */
package ru.cylalio.app.model.message

data class LoadChats(val action: String = "", val user: Int = 0, val type: String? = null)
