/*
 * Carries an action, a user and a message id, defaulting to empty or zero.
 */
package ru.cylalio.app.model.message

data class SentMessageBody(val action: String = "", val user: Int = 0, val id: Int = 0)
