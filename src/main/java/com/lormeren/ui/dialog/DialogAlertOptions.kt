/*
 * Shows a two-button confirm dialog whose title, description, both button labels and cancelable
 * flag are stored by newInstance in the arguments Bundle. onCreate sets a no-title style and loads
 * the asset font. onViewCreated then calls setupView to fill the texts and setOnclickAction to
 * wire the buttons, and onStart sizes the window and applies the cancelable flag. Each button
 * calls its own method on the DialogCallBack registered with setOnclick and then dismisses; with
 * no callback set, a press only dismisses.
 */
package com.lormeren.ui.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galrelio.buracoitaliano.R

class DialogAlertOptions : DialogFragment() {
    private var font: Typeface? = null
    /**
     * Private here, so setOnclick is the only way to set it.
     */
    private var pOnClick: DialogCallBack? = null

    companion object {
        const val ARG_TITLE = "arg_title"
        const val ARG_DESCRIPTION = "arg_description"
        const val ARG_CANCELABLE = "arg_cancelable"
        const val ARG_POSITIVE_BUTTON = "arg_positive_button"
        const val ARG_NEGATIVE_BUTTON = "arg_negative_button"

        const val TAG = "DialogAlertOptions"

        /**
         * isCancelable sits between the strings, so a caller that skips it must pass the button
         * labels as named arguments.
         */
        fun newInstance(pTitle: String, pDescription: String, isCancelable: Boolean? = false, pPositiveButton: String, pNegativeButton: String) =
                DialogAlertOptions().apply {
                    val bundle = Bundle().apply {
                        putString(ARG_TITLE, pTitle)
                        putString(ARG_DESCRIPTION, pDescription)
                        putString(ARG_POSITIVE_BUTTON, pPositiveButton)
                        putString(ARG_NEGATIVE_BUTTON, pNegativeButton)
                        // A null flag is stored as false, the same as leaving the default.
                        if (isCancelable != null) {
                            putBoolean(ARG_CANCELABLE, isCancelable)
                        } else {
                            putBoolean(ARG_CANCELABLE, false)
                        }

                    }
                    arguments = bundle
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_CustomDialog)
        font = Typeface.createFromAsset(requireActivity().assets,"fonts/KOMIKAX_0.ttf")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.dialog_mng_alert_options, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, once the dialog's window exists; the width fills the screen and
        // the height wraps the layout.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The dialog is cancelable only when the flag is true.
        if (arguments != null) {
            dialog?.setCancelable(arguments!!.getBoolean(ARG_CANCELABLE, false))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)
        // The texts are filled before the listeners are attached; both steps look up the same view
        // IDs in the inflated layout.
        setOnclickAction(view)
    }

    fun setOnclick(pOnClick: DialogCallBack) {
        this.pOnClick = pOnClick
    }

    private fun setupView(view: View) {
        if (font != null) {
            view.findViewById<TextView>(R.id.dialog_title).typeface = font
            view.findViewById<TextView>(R.id.dialog_description).typeface = font
            view.findViewById<Button>(R.id.dialog_positive_button).typeface = font
            view.findViewById<Button>(R.id.dialog_negative_button).typeface = font
        }
        view.findViewById<TextView>(R.id.dialog_title).text = arguments?.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.dialog_description).text = arguments?.getString(ARG_DESCRIPTION)
        // Button labels come only from the arguments; a missing key sets the text to null, and the
        // button then shows no label.
        view.findViewById<Button>(R.id.dialog_positive_button).text = arguments?.getString(ARG_POSITIVE_BUTTON)
        view.findViewById<Button>(R.id.dialog_negative_button).text = arguments?.getString(ARG_NEGATIVE_BUTTON)
    }

    private fun setOnclickAction(view: View) {
        view.findViewById<Button>(R.id.dialog_positive_button).setOnClickListener {
            pOnClick?.onPositiveButton()
            dismiss()
        }

        view.findViewById<Button>(R.id.dialog_negative_button).setOnClickListener {
            // The negative button reports onNegativeButton rather than onPositiveButton, and both
            // buttons dismiss after notifying.
            pOnClick?.onNegativeButton()
            dismiss()
        }
    }
}
