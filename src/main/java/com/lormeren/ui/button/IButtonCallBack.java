/*
 * ButtonSprite calls onClick on a release inside a pressed button.
 */
package com.lormeren.ui.button;

public interface IButtonCallBack {
	void onClick();
}
