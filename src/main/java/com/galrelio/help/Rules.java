/*
 * Shows the rules page named by url_local_rules in a full-screen WebView with zoom controls,
 * titled from pref_help_rules. Each onCreate also sends a view_rules_screen trigger through
 * AppEngineHelper. No WebViewClient is set, so this screen has no progress indicator and no error
 * dialog.
 */
package com.galrelio.help;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;

/**
 * Regras em html.
 */
public class Rules extends Activity
{
    private WebView webView;
    private ImageButton exitButton;
    private TextView helpName;	

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.webview);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setButtons();

        webView = (WebView)findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.loadUrl(getResources().getString(R.string.url_local_rules));
        // Runs on every onCreate call, not only on the first visit.
        AppEngineHelper.executeTrigger("view_rules_screen");
    }    	
	
    private void setButtons()
    {
        helpName = (TextView)findViewById(R.id.helpName);
        exitButton = (ImageButton)findViewById(R.id.btnExit);
       
        helpName.setText(getResources().getString(R.string.pref_help_rules));
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; the
     * action sound plays before finishing.
     */
    public void onClickExit(View view)
    {
         GameSoundsManager.INSTANCE.playAction();
        finish();
    }
}
