package ru.cylalio.app.view

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Confirmation dialog built step by step: a description and a yes and a no button, each running
 * its action and then closing the dialog.
 */
class BaseAlertDialog(context: Context) {

    private val builder = AlertDialog.Builder(context)

    fun setDescription(description: String) = apply { builder.setMessage(description) }

    fun setYesButton(text: String, action: () -> Unit) = apply {
        builder.setPositiveButton(text) { _, _ -> action() }
    }

    fun setNoButton(text: String, action: () -> Unit) = apply {
        builder.setNegativeButton(text) { _, _ -> action() }
    }

    fun show() {
        builder.show()
    }
}
