/*
 * Carries a user, an action and a message id; every value defaults to zero or empty.
 */
package ru.cylalio.app.model.message

data class DeleteMessageBody(val user: Int = 0, val action: String = "", val id: Int = 0)
