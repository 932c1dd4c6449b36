/*
 * Pairs an image string with its type, and both default to empty; MessageBody carries a list of
 * these.
 */
package ru.cylalio.app.model.message

data class SendingImage(val type: String = "", val image: String = "")
