package com.lormeren.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrelio.buracoitaliano.R;

/**
 * Enum singleton, so every caller shares the one dialog field and the one dismiss listener, and
 * each getter replaces the previous dialog.
 */
public enum DialogManager {
	INSTANCE;
	
	private DialogInterface.OnDismissListener onDismissListener;

	/**
	 * Holds only the most recently built dialog, whether or not it was ever shown. getDialog
	 * returns this, not whatever is on screen.
	 */
	private Dialog dialog;
	private Typeface font;

	public final static int DIALOG_ALERT = 1;
	public final static int DIALOG_ALERT_OPTIONS = 2;
	public final static int DIALOG_LOADING = 3;
	public final static int DIALOG_LOADING_NO_CANCEL = 4;
	
	public void initialize(Context context, String fontPath) {
		try {
			// If the asset cannot be loaded, font keeps its previous value, which is null until a
			// load succeeds. Every setTypeface call below checks for null and otherwise keeps the
			// theme's font.
			font = Typeface.createFromAsset(context.getAssets(), fontPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Retorna o (dialog de aviso com um botão OK). Esse método cria a vista em runtime, utilizando estes parâmetros.
	 * @param title
	 *            Título do diálogo.
	 * @param message
	 *            Mensagem do diálogo.
	 * @param onClickListener
	 *            Listener que é chamado quando o botão é clicado.
	 */
	public Dialog getAlert(Context context, String title, String message, OnClickListener onClickListener) {

		dialog = new Dialog(context, R.style.Theme_CustomDialog);

		// This overload is always cancelable. The overload that takes a boolean lets callers
		// choose.
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_mng_alert);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		
		// The font is applied to the title and button but not to the message.
		if(font!=null) ((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		if(font!=null) ((Button) dialog.findViewById(R.id.dialog_button)).setTypeface(font);
		((Button) dialog.findViewById(R.id.dialog_button)).setText(android.R.string.ok);
		((Button) dialog.findViewById(R.id.dialog_button)).setOnClickListener(onClickListener);
		setDismissListener();
		return dialog;
	}

	/**
	 * Retorna o (dialog de aviso com um botão OK). Esse método cria a vista em runtime, utilizando estes parâmetros.
	 * @param cancelable
	 *            Se o diálogo pode ser cancelado.
	 * @param title
	 *            Título do diálogo.
	 * @param message
	 *            Mensagem do diálogo.
	 * @param onClickListener
	 *            Listener que é chamado quando o botão é clicado.
	 */
	public Dialog getAlert(Context context, boolean cancelable, String title, String message, 
			OnClickListener onClickListener) {
		dialog = new Dialog(context, R.style.Theme_CustomDialog);
		dialog.setCancelable(cancelable);
		dialog.setContentView(R.layout.dialog_mng_alert);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		if(font!=null) ((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		if(font!=null) ((Button) dialog.findViewById(R.id.dialog_button)).setTypeface(font);
		((Button) dialog.findViewById(R.id.dialog_button)).setText(android.R.string.ok);
		((Button) dialog.findViewById(R.id.dialog_button)).setOnClickListener(onClickListener);
		setDismissListener();
		return dialog;
	}

	/**
	 * Retorna o (dialog de aviso com um botão). Esse método cria a vista em runtime, utilizando estes parâmetros.
	 * @param title
	 *            Título do diálogo.
	 * @param message
	 *            Mensagem do diálogo.
	 * @param buttonText
	 *            Texto do botão.
	 * @param onClickListener
	 *            Listener que é chamado quando o botão é clicado.
	 */
	public Dialog getAlert(Context context, String title, String message,
			String buttonText, OnClickListener onClickListener) {
		dialog = new Dialog(context, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_mng_alert);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		if(font!=null) ((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		if(font!=null) ((Button) dialog.findViewById(R.id.dialog_button)).setTypeface(font);
		((Button) dialog.findViewById(R.id.dialog_button)).setText(buttonText);
		((Button) dialog.findViewById(R.id.dialog_button))
				.setOnClickListener(onClickListener);
		setDismissListener();
		return dialog;
	}		
	
	/**
	 * Retorna o (dialog de aviso com dois botões).Esse método cria a vista em runtime, utilizando estes parâmetros.
	 * @param title Título do diálogo.
	 * @param message Mensagem do diálogo.
	 * @param positiveButton Texto do botão "Positivo".
	 * @param negativeButton Texto do botão "Negativo".
	 * @param positiveListener Listener para o botão "Positivo".
	 * @param negativeListener Listener para o botão "Negativo".
	 */
	public Dialog getAlertOptions(Context context, String title, String message, String positiveButton, String negativeButton,
			OnClickListener positiveListener, OnClickListener negativeListener) {

		dialog = new Dialog(context, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_mng_alert_options);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		if(font!=null) ((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		if(font!=null) ((Button) dialog.findViewById(R.id.positive_button)).setTypeface(font);
		((Button) dialog.findViewById(R.id.positive_button)).setText(positiveButton);
		((Button) dialog.findViewById(R.id.positive_button)).setOnClickListener(positiveListener);
		if(font!=null) ((Button) dialog.findViewById(R.id.negative_button)).setTypeface(font);
		((Button) dialog.findViewById(R.id.negative_button)).setText(negativeButton);
		((Button) dialog.findViewById(R.id.negative_button)).setOnClickListener(negativeListener);
		setDismissListener();
		return dialog;
	}
	
	/**
	 * Retorna o diálogo com dois botões "Positivo" e "Negativo".
	 * @param layout Layout customizado para exibir.
	 * @param title Título do diálogo.
	 * @param message Mensagem do diálogo.
	 * @param positiveButton Texto do botão "Positivo".
	 * @param negativeButton Texto do botão "Negativo".
	 * @param positiveListener Listener para o botão "Positivo".
	 * @param negativeListener Listener para o botão "Negativo".
	 */
	public Dialog getAlertOptions(Context context, int layout, String title, String message, String positiveButton, String negativeButton,
			OnClickListener positiveListener, OnClickListener negativeListener) {

		dialog = new Dialog(context, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		// The layout passed in must contain dialog_title, dialog_message, positive_button and
		// negative_button. findViewById returns null for a missing id, and the calls below would
		// then throw.
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		if(font!=null) ((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		if(font!=null) ((Button) dialog.findViewById(R.id.positive_button)).setTypeface(font);
		((Button) dialog.findViewById(R.id.positive_button)).setText(positiveButton);
		((Button) dialog.findViewById(R.id.positive_button)).setOnClickListener(positiveListener);
		if(font!=null) ((Button) dialog.findViewById(R.id.negative_button)).setTypeface(font);
		((Button) dialog.findViewById(R.id.negative_button)).setText(negativeButton);
		((Button) dialog.findViewById(R.id.negative_button)).setOnClickListener(negativeListener);
		setDismissListener();
		return dialog;
	}	
	
	/**
	 * Retorna o dialog de atualização de versão.
	 * @param buttonPositiveListener Listener para o botão "Positivo".
	 * @param buttonNegativeListener Listener para o botão "Negativo".
	 */
	public Dialog getUpdateDialog(Context context, OnClickListener buttonPositiveListener, OnClickListener buttonNegativeListener) {
		// Uses no custom theme and applies no font.
		dialog = new Dialog(context);
		// Android requires window features to be requested before setContentView, so these two
		// calls must stay in this order.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the layout supply its own background.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_update);

		dialog.findViewById(R.id.buttonPositive).setOnClickListener(buttonPositiveListener);
		dialog.findViewById(R.id.buttonNegative).setOnClickListener(buttonNegativeListener);
		setDismissListener();
		return dialog;
	}
	
  public Dialog getLoading(Context context, String message,
      String buttonText, OnClickListener onClickListener) {

    // The loading layout has no title. The font is applied only to the button.
    dialog = new Dialog(context, R.style.Theme_CustomDialog);
    
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.dialog_mng_loading);
    ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
    if(font!= null) ((Button)dialog.findViewById(R.id.dialog_button)).setTypeface(font);
    ((Button)dialog.findViewById(R.id.dialog_button)).setText(buttonText);
    ((Button)dialog.findViewById(R.id.dialog_button)).setOnClickListener(onClickListener);
    setDismissListener();
    return dialog;
  }
  
  /**
   * Builds a plain ProgressDialog with no custom theme or font.
   */
  public Dialog getLoadingNoCancel(Context context, String message) {
    // This local variable shadows the field; it is copied into this.dialog below so that getDialog
    // and setDismissListener see it.
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMessage(message);
    dialog.setCancelable(false);
    this.dialog = dialog;
    setDismissListener();
    return dialog;
  }
	
	/**
	 * The listener is attached only while a dialog is being built. Calling setOnDismissListener
	 * afterwards leaves dialogs already built unchanged.
	 */
	private void setDismissListener() {
		// A null listener is skipped rather than passed on, so a dialog keeps whatever dismiss
		// listener it already had.
		if (onDismissListener != null)
			dialog.setOnDismissListener(onDismissListener);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
	
	public Dialog getDialog() {
		return dialog;
	}
}
