/*
 * Holds a recipient's id, names and photo as mutable strings, each with a default.
 */
package ru.cylalio.app.model.response

data class Recipient(
    var id: String = "",
    var name: String = "",
    var fullname: String = "",
    var photo: String = ""
)
