/*
 * A bottom-sheet dialog fragment lets the user set a whole-number quantity with a text field and
 * plus and minus controls, then reports it through the nested callback interface. The listener
 * arrives through the constructor, so only this instance holds it. onViewCreated wires every click
 * handler, and each handler reads the field again on every click rather than keeping a count in a
 * field.
 */
package ru.cylalio.app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.cylalio.app.R

/**
 * Bottom sheet for picking a quantity. Tapping ready passes the value to the listener and closes
 * the sheet. The system rebuilds it without a listener, and then it closes.
 */
class UpdateQuantityBottomSheet(private val updateQuantityBottomSheetListener: UpdateQuantityBottomSheetListener? = null) :
    BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.bottomsheet_update_quantity, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here leaves the buttons unwired, so nothing below can run without a listener.
        // Past this check the private val is smart-cast to non-null.
        if (updateQuantityBottomSheetListener == null) {
            dismiss()
            return
        }
        view.findViewById<TextView>(R.id.back).setOnClickListener {
            this.dismiss()
        }
        view.findViewById<TextView>(R.id.ready).setOnClickListener {
            // An empty field counts as a quantity of 1, the same value plus writes first into an
            // empty field.
            if (view.findViewById<EditText>(R.id.et_quantity).text.isNullOrEmpty())
                updateQuantityBottomSheetListener.ready(1)
            else updateQuantityBottomSheetListener.ready(
                view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt()
            )
            this.dismiss()
        }
        view.findViewById<LinearLayout>(R.id.plus_container).setOnClickListener {
            // Plus on an empty field starts at 1. Otherwise it parses the text and adds one, so
            // "4" becomes "5".
            if (view.findViewById<EditText>(R.id.et_quantity).text.isNullOrEmpty())
                view.findViewById<EditText>(R.id.et_quantity).setText("1")
            else view.findViewById<EditText>(R.id.et_quantity)
                .setText((view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt() + 1).toString())
        }
        view.findViewById<LinearLayout>(R.id.minus_container).setOnClickListener {
            // Minus does nothing on an empty field, since there is no number to lower, nor below 1.
            if (view.findViewById<EditText>(R.id.et_quantity).text.isNullOrEmpty()
                || view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt() <= 1)
                return@setOnClickListener
            else view.findViewById<EditText>(R.id.et_quantity)
                .setText((view.findViewById<EditText>(R.id.et_quantity).text.toString().toInt() - 1).toString())
        }
    }

    /**
     * Implemented by whoever shows the sheet. ready gets the parsed quantity, or 1 for an empty
     * field, just before the sheet dismisses itself.
     */
    interface UpdateQuantityBottomSheetListener {
        fun ready(quantity: Int)
    }
}
