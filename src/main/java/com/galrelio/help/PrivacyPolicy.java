/*
 * Shows the privacy policy page named by url_privacy_policy in a full-screen WebView, with a title
 * from the pref_info_terms string and an exit button. onCreate builds the WebViewClient, attaches
 * it and starts the load, then looks up the progress bar. The client hides the progress bar when a
 * page finishes. On any load error it hides the WebView and shows a DialogAlert fragment whose
 * positive button closes the activity.
 */
package com.galrelio.help;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.ui.dialog.DialogAlert;
import com.lormeren.ui.dialog.DialogCallBack;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;

/**
 * Política de privacidade em html.
 */
public class PrivacyPolicy extends AppCompatActivity
{
    private WebView webView;
    private WebViewClient webViewClient;
    private ProgressBar loading;
    private ImageButton exitButton;
    private TextView helpName;
    private static final int DIALOG_ERROR_NO_CONNECTION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_with_loading);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setButtons();

        createWebViewClient();

        webView = (WebView)findViewById(com.lormeren.smartads.R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(getResources().getString(R.string.url_privacy_policy));

        // onPageFinished reads this field, so it must be set before that callback runs.
        loading = (ProgressBar)findViewById(R.id.loading);
    }

    private void createWebViewClient()
    {
        webViewClient = new WebViewClient()
        {
            @Override
            public void onPageFinished (WebView view, String url)
            {
                loading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
            {
                webView.setVisibility(WebView.INVISIBLE);
                // Called for every error code, unsupported schemes included.
                showAlertError();
            }
        };
    }

    private void setButtons()
    {
        helpName = (TextView)findViewById(R.id.helpName);
        exitButton = (ImageButton)findViewById(R.id.btnExit);

        helpName.setText(getResources().getString(R.string.pref_info_terms));
    }

    public void onClickExit(View view)
    {
        // The action sound plays before the screen closes.
        GameSoundsManager.INSTANCE.playAction();
        finish();
    }

    private void showAlertError(){
        // A fragment dialog built through the companion newInstance; it is shown with the support
        // fragment manager, which is why this class extends AppCompatActivity.
        DialogAlert dialog = DialogAlert.Companion.newInstance(getResources().getString(R.string.error),
                getResources().getString(R.string.store_connection_error), false);
        dialog.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                finish();
            }

            @Override
            public void onNegativeButton() {

            }
        });
        dialog.show(getSupportFragmentManager(), "DialogAlert");
    }
}
