/*
 * Shows a ranking web page inside a WebView under a toolbar with up navigation, for the game named
 * in the launching intent's "gameName" extra. onCreate builds the page address from the stored
 * player id, the game name, a language resource and the selected player count. The options menu
 * reloads the page whenever that count switches between 2 and 4. The WebViewClient hides the
 * spinner when a page finishes, and on a load error it hides the page and opens a dialog whose
 * button closes the activity. A missing game name opens the other error dialog instead of loading
 * anything.
 */
package com.galrelio.ranking;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.buracoitaliano.BuracoItalianoConstants;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.ImmersiveUtil;

public class WebRankingActivity extends AppCompatActivity {

    /**
     * Ids for the managed dialogs; showDialog passes one of these and the switch in onCreateDialog
     * picks the matching message.
     */
    private static final int DIALOG_ERROR = 1;
    private static final int DIALOG_ERROR_NO_CONNECTION = 2;

    private WebViewClient webViewClient;
    private WebView webView;
    private ProgressBar loading;

    private String gameName;
    private String playerId;
    /**
     * Player-count filter sent as the last URL parameter; it starts at "2" so the first load shows
     * the two-player ranking, and the menu handler replaces it before each reload.
     */
    private String currentNumPlayers = "2";
    /**
     * getUrl fills the placeholders in this order: user id, game name, language code, player
     * count; the result size is fixed at 100.
     */
    private static final String RANKING_URL = BuracoItalianoConstants.URL_PREFIX + "topranking/mobile.do?action=view&userId=%s&gameName=%s&lang=%s&maxResults=100&numPlayersRanking=%s";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.webview_loading_close);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // With no extras at all, gameName stays null and the error path below is taken.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            this.gameName = extras.getString("gameName");
        }

        // The client must exist before the WebView is configured below, because setWebViewClient
        // takes the field's value at that moment.
        this.createWebViewClient();

        if (this.gameName != null) {
            // Falls back to an empty string so the userId parameter is blank instead of the text
            // "null" that String.format would write for a null argument.
            this.playerId = GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()) != null ? GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()) : "";

            webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(webViewClient);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            webView.loadUrl(getUrl());

            loading = (ProgressBar) findViewById(R.id.loading);
        } else {
            // On this path webView and loading are never assigned; the dialog's button finishes
            // the activity.
            showDialog(DIALOG_ERROR);
        }

        Toolbar toolbar = (Toolbar) findViewById(com.lormeren.smartads.R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.ranking);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImmersiveUtil.hideSystemUI(this.getWindow());

        AppEngineHelper.executeTrigger("view_ranking_screen");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time the window regains focus.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ranking_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both count items mark themselves checked and reload; for example, picking the
        // four-player item makes getUrl end with numPlayersRanking=4.
        if (item.getItemId() == R.id.two_players_button) {
            item.setChecked(true);
            currentNumPlayers = "2";
            webView.loadUrl(getUrl());
            return true;
        } else if (item.getItemId() == R.id.four_player_button) {
            item.setChecked(true);
            currentNumPlayers = "4";
            webView.loadUrl(getUrl());
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void createWebViewClient() {
        webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, including reloads from the menu.
                loading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the WebView so its error page stays out of sight behind the no-connection
                // dialog.
                webView.setVisibility(View.INVISIBLE);
                showDialog(DIALOG_ERROR_NO_CONNECTION);
            }

        };
    }

    public void onClickExit(View v) {
        GameSoundsManager.INSTANCE.playAction();
        finish();
    }

    @Override
    public void onBackPressed() {
        GameSoundsManager.INSTANCE.playAction();
        finish();
        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ERROR: {
                dialog = DialogManager.INSTANCE.getAlert(WebRankingActivity.this, false, getResources().getString(R.string.error), getString(R.string.could_not_open_ranking), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // removeDialog drops the cached instance so a later showDialog builds a
                        // fresh one; finish then closes the ranking screen.
                        removeDialog(DIALOG_ERROR);
                        finish();
                    }
                });
                break;
            }
            case DIALOG_ERROR_NO_CONNECTION: {
                dialog = DialogManager.INSTANCE.getAlert(WebRankingActivity.this, false, getResources().getString(R.string.error), getResources().getString(R.string.store_connection_error), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeDialog(DIALOG_ERROR_NO_CONNECTION);
                        finish();
                    }
                });
                break;
            }
        }

        return dialog;
    }

    private String getUrl() {
        // The language code comes from a string resource, so it follows the device locale through
        // the resource system.
        return String.format(RANKING_URL, playerId, this.gameName, getString(R.string.language_code), this.currentNumPlayers);
    }

}
