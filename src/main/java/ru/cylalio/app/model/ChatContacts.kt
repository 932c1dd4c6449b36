/*
 * Serializable chat contact entry in which every field defaults to an empty string or zero.
 */
package ru.cylalio.app.model

import java.io.Serializable

data class ChatContacts(
    val name: String = "",
    val image: Int = 0,
    val company: String = "",
    val lastMessage: String = "",
    val date: String = ""
) : Serializable
