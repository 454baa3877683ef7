/*
 * Shows a waiting dialog with a description and one cancel button, and the user cannot close it
 * with the back key or an outside touch. Unlike the alert dialogs, it receives its callback and
 * text through newInstance as plain fields, not through the arguments Bundle. setupView reads the
 * text once when the view is created and wires the button to dismiss and then notify the callback.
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
import com.lormeren.smartads.R as SmartAdsR
import com.galrelio.buracoitaliano.R

class DialogMpWaitingPlayers : DialogFragment() {
    private var font: Typeface? = null

    private var pOnClick: DialogCallBack? = null

    private var descText: TextView? = null
    /**
     * Empty by default, so the description shows blank if setDescTextValue is never called.
     */
    private var descTextValue: StringBuilder = StringBuilder()

    companion object {
        const val TAG = "DialogMpWaitingPlayers"

        fun newInstance(pOnClick: DialogCallBack, descTextValue: StringBuilder) =
            DialogMpWaitingPlayers().apply {
                setOnclick(pOnClick)
                setDescTextValue(descTextValue)
            }
    }

    fun setOnclick(pOnClick: DialogCallBack) {
        this.pOnClick = pOnClick
    }

    fun setDescTextValue(descTextValue: StringBuilder) {
        this.descTextValue = descTextValue
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mp_waiting_players, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_CustomDialog)
        font = Typeface.createFromAsset(requireActivity().assets,"fonts/KOMIKAX_0.ttf")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
    }

    private fun setupView(view: View) {

        descText = view.findViewById(R.id.txt_lobby_desc)
        // The builder is copied once with toString, so edits made to it after this point do not
        // reach the view.
        descText?.text = descTextValue.toString()

        if (font != null) {
            view.findViewById<Button>(R.id.btn_lobby_cancel).typeface = font
        }
        // The label comes from the cancel string of the smartads module, imported here as
        // SmartAdsR.
        view.findViewById<Button>(R.id.btn_lobby_cancel).text = resources.getString(SmartAdsR.string.cancel)
        view.findViewById<Button>(R.id.btn_lobby_cancel).setOnClickListener {
            // Here dismiss runs before the callback, the reverse of the order used in the alert
            // dialogs.
            dismiss()
            pOnClick?.onPositiveButton()
        }

    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The dialog is always non-cancelable, so the cancel button is the user's way out.
        dialog?.setCancelable(false)
    }
}
