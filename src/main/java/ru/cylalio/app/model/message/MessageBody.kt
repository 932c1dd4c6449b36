/*
 * Carries text from user to recipent. The images list is mutable and starts null, so it can be set
 * after the object is built.
 */
package ru.cylalio.app.model.message

data class MessageBody(
    val user: Int = 0,
    val action: String = "",
    val message: String = "",
    val recipent: Int = 0,
    var images: MutableList<SendingImage> ?= null
)
