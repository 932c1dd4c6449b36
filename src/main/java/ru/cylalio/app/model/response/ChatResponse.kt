/*
 * Pairs status and type with an untyped data field that defaults to a bare Any.
 */
package ru.cylalio.app.model.response

data class ChatResponse(
    var status: Boolean = false,
    var type: String = "",
    var data: Any = Any()
)
