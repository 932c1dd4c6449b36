/*
 * Groups a status flag and type string with a list of ChatData entries.
 */
package ru.cylalio.app.model.response

data class ChatContactsResponse(
    var status: Boolean = false,
    var type: String = "",
    var data: List<ChatData> = listOf()
)
