/*
 * Shows a full-screen in-app web page loaded from the url_manager string resource, with a progress
 * bar until loading ends and an exit button. onCreate builds the WebViewClient before attaching it
 * to the WebView, because the client field is lateinit. The client hides the progress bar when a
 * page finishes. On a load error it hides the WebView and raises the no-connection dialog through
 * showDialog, which Android answers by calling onCreateDialog, and confirming that alert closes
 * the activity.
 */
package com.galrelio.help

import android.app.Dialog
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lormeren.ui.dialog.DialogManager
import com.galrelio.buracoitaliano.R
import com.galrelio.buracoitaliano.sound.GameSoundsManager

class ManageSubscriptionActivity : AppCompatActivity() {
    /**
     * Dialog id shared by showDialog, onCreateDialog and removeDialog.
     */
    private val DIALOG_ERROR_NO_CONNECTION = 1

    private lateinit var webViewClient: WebViewClient

    private var loading: ProgressBar? = null
    private var webView: WebView? = null

    private var helpName: TextView? = null
    private var exitButton: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.webview_with_loading)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
        )

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        setButtons()

        // Must run before setWebViewClient below, which reads the lateinit client.
        createWebViewClient()

        webView = findViewById<View>(com.lormeren.smartads.R.id.webView) as WebView

        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.saveFormData = true
        webView?.settings?.setBuiltInZoomControls(false)

        webView?.setWebViewClient(webViewClient)
        webView?.loadUrl(resources.getString(R.string.url_manager))
        loading = findViewById<View>(R.id.loading) as ProgressBar
    }

    private fun createWebViewClient() {
        webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    loading!!.visibility = View.INVISIBLE

                    super.onPageFinished(view, url)
                }

                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String,
                ) {
                    webView!!.visibility = View.INVISIBLE
                    showDialog(DIALOG_ERROR_NO_CONNECTION)
                }
            }
    }

    private fun setButtons() {
        helpName = findViewById<View>(R.id.helpName) as TextView
        exitButton = findViewById<View>(R.id.btnExit) as ImageButton
        helpName?.setText(resources.getString(R.string.pref_info_terms))
    }

    /**
     * Plays the action sound before closing the activity.
     */
    fun onClickExit(v: View) {
        GameSoundsManager.playAction()
        finish()
    }

    override fun onCreateDialog(id: Int): Dialog? {
        if (id == DIALOG_ERROR_NO_CONNECTION) {
            // The alert's callback calls removeDialog to drop the cached dialog, so a later
            // showDialog with this id builds a fresh one, and then finishes the activity.
            return DialogManager.INSTANCE.getAlert(
                this,
                false,
                resources.getString(R.string.error),
                resources.getString(R.string.store_connection_error),
            ) { _ ->
                removeDialog(DIALOG_ERROR_NO_CONNECTION)
                finish()
            }
        }
        // Any other id gets no dialog.
        return null
    }
}
