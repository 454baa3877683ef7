/*
 * newInstance puts the callback in a field, onCreate sets a title-less style and turns off
 * cancelling, and onViewCreated wires both buttons. Each button calls its callback first and
 * dismisses after, so the callback runs while the dialog is still showing.
 */
package com.lormeren.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.galrelio.buracoitaliano.R

/**
 * "New version available": positive means update, negative means later. Not cancelable, so one of
 * the two buttons always answers. The callback lives only in a field, like DialogAlert's.
 */
class DialogUpdate : DialogFragment() {
    /**
     * Not saved in arguments, so a fragment recreated by the system has null here and its buttons
     * only dismiss.
     */
    private var pOnClick: DialogCallBack? = null

    companion object {
        fun newInstance(pOnClick: DialogCallBack) =
                DialogUpdate().apply {
                    this.pOnClick = pOnClick
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_CustomDialog)
        isCancelable = false
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireViewById throws if the layout lacks the id, so a renamed button fails as soon as
        // the view is created.
        view.requireViewById<View>(R.id.buttonPositive).setOnClickListener {
            pOnClick?.onPositiveButton()
            dismiss()
        }
        view.requireViewById<View>(R.id.buttonNegative).setOnClickListener {
            pOnClick?.onNegativeButton()
            dismiss()
        }
    }
}
