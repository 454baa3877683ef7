/*
 * Shows the terms-of-use page named by the url_terms string in a full-screen WebView, with a title
 * set from pref_info_terms and an exit button. onCreate builds the WebViewClient before attaching
 * it, then starts the load. The client hides the progress bar once a page finishes. On any load
 * error it hides the WebView and shows a connection error dialog whose button closes the activity.
 */
package com.galrelio.help;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;

/**
 * Termos de uso em html.
 */
public class AgreementDelas extends Activity
{
    private WebView webView;
    private WebViewClient webViewClient;
    private ProgressBar loading;
    private ImageButton exitButton;
    private TextView helpName;
    /**
     * Id shared by showDialog and onCreateDialog.
     */
    private static final int DIALOG_ERROR_NO_CONNECTION = 1;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.webview_with_loading);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setButtons();

        // Must be assigned before loadUrl, because onPageFinished reads it.
        loading = (ProgressBar) findViewById(R.id.loading);

        createWebViewClient();

        webView = (WebView) findViewById(com.lormeren.smartads.R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(getResources().getString(R.string.url_terms));
    }

    private void createWebViewClient()
    {
        webViewClient = new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                loading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Every error code triggers the dialog here, unsupported schemes included.
                webView.setVisibility(WebView.INVISIBLE);
                showDialog(DIALOG_ERROR_NO_CONNECTION);
            }
        };
    }

    private void setButtons()
    {
        helpName = (TextView)findViewById(R.id.helpName);
        // exitButton is only looked up here; clicks reach onClickExit, whose public View signature
        // suits a layout onClick attribute.
        exitButton = (ImageButton)findViewById(R.id.btnExit);
       
        // The title text is taken from the pref_info_terms resource.
        helpName.setText(getResources().getString(R.string.pref_info_terms));
    }

    public void onClickExit(View view)
    {
         // The action sound plays before the screen closes.
         GameSoundsManager.INSTANCE.playAction();
         finish();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case DIALOG_ERROR_NO_CONNECTION:
                return DialogManager.INSTANCE.getAlert(this, false, getResources().getString(R.string.error), getResources().getString(R.string.store_connection_error),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Removing the dialog drops the cached instance. The activity then
                                // finishes because the page could not be shown.
                                removeDialog(DIALOG_ERROR_NO_CONNECTION);
                                finish();
                            }
                        });
        }
        return null;
    }

}
