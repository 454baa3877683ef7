/*
 * DialogUpdate calls the matching method from each button, then dismisses.
 */
package com.lormeren.ui.dialog;

public interface DialogCallBack {
    void onPositiveButton();

    void onNegativeButton();
}
