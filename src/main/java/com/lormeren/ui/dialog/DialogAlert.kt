/*
 * Shows a single-button alert whose title, description and cancelable flag are written by
 * newInstance into the arguments Bundle and read back in setupView and onStart. onCreate sets a
 * no-title style and loads the asset font before any view exists, so setupView can apply that font
 * once onViewCreated hands over the inflated layout. A button press reports through the optional
 * DialogCallBack, which callers assign with setOnclick or the public field.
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

class DialogAlert : DialogFragment() {
    private var font: Typeface? = null

    /**
     * Optional listener; while it is null, pressing the button only dismisses the dialog.
     */
    var pOnClick: DialogCallBack? = null

    companion object {
        const val ARG_TITLE = "arg_title"
        const val ARG_DESCRIPTION = "arg_description"
        const val ARG_CANCELABLE = "arg_cancelable"

        const val TAG = "DialogAlert"

        /**
         * Use this instead of the constructor so the texts live in the fragment arguments, which
         * the fragment manager keeps across recreation.
         */
        fun newInstance(pTitle: String, pDescription: String, isCancelable: Boolean? = false) =
                DialogAlert().apply {
                    val bundle = Bundle().apply{
                        putString(ARG_TITLE, pTitle)
                        putString(ARG_DESCRIPTION, pDescription)
                        // A null flag is stored as false, so newInstance("T", "D", null) gives a
                        // dialog the user cannot cancel.
                        if (isCancelable != null) {
                            putBoolean(ARG_CANCELABLE, isCancelable)
                        } else {
                            putBoolean(ARG_CANCELABLE, false)
                        }

                    }
                    arguments = bundle

                }
    }

    fun setOnclick(pOnClick: DialogCallBack) {
        this.pOnClick = pOnClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_CustomDialog)
        font = Typeface.createFromAsset(requireActivity().assets,"fonts/KOMIKAX_0.ttf")
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_mng_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)
    }

    private fun setupView(view: View) {
        if (font != null) {
            view.findViewById<TextView>(R.id.dialog_title).typeface = font
            view.findViewById<TextView>(R.id.dialog_description).typeface = font
            view.findViewById<Button>(R.id.dialog_button).typeface = font
        }
        view.findViewById<TextView>(R.id.dialog_title).text = arguments?.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.dialog_description).text = arguments?.getString(ARG_DESCRIPTION)
        // The button label is always the platform OK string and never comes from the arguments.
        view.findViewById<Button>(R.id.dialog_button).text = getString(android.R.string.ok)
        view.findViewById<Button>(R.id.dialog_button).setOnClickListener {
            pOnClick?.onPositiveButton()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


        // Without arguments the call is skipped and the dialog keeps its default cancelable
        // setting; with arguments but no flag, getBoolean falls back to false.
        if (arguments != null) {
            this.dialog?.setCancelable(arguments!!.getBoolean(ARG_CANCELABLE, false))
        }
    }
}
