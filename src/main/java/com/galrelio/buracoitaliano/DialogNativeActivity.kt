/*
 * Shows a full-screen alert whose texts and type arrive as intent extras, and hands the user's
 * choice back to the caller as a "result" string extra. onCreate reads the extras, fills and
 * positions the alert and wires the clicks. For non-VIP users it then defers executeNativeAd,
 * which asks SmartAdsHelper whether a native ad is available and fires either the native ad
 * trigger or the game banner trigger through AppEngineHelper. Both buttons, back presses,
 * container taps and onPause all run hideNative first, so the ad and banner are hidden before the
 * dialog goes away. dialogType chooses both the screen offsets and which result string each button
 * returns.
 */
package com.galrelio.buracoitaliano

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lormeren.smartads.common.runDelayed
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.helper.UtilDimension
import com.galrelio.appengine.AppEngineHelper
import com.galrelio.appengine.SmartAdsHelper
import com.galrelio.appengine.model.ISmartAdsNativeAdCallback
import com.galrelio.buracoitaliano.util.NativeAdHelpParam
import com.galrelio.vip.VIPManager

class DialogNativeActivity : AppCompatActivity() {

    /**
     * Created in onCreate before the deferred executeNativeAd call; while it is null the
     * availability check is skipped.
     */
    private var appEngineHelper : AppEngineHelper? = null
    /**
     * Set true when the native ad trigger fires and reset to false in hideNative.
     */
    var isNativeShow = false
    private var font: Typeface? = null

    /**
     * 1 and 2 choose result strings in the button handlers; any other value, including the default
     * 0 when the extra is absent, only closes the dialog.
     */
    private var dialogType: Int = 0

    private var dialogTitle: TextView? = null
    private var dialogDescription: TextView? = null
    private var dialogPositiveButton: TextView? = null
    private var dialogNegativeButton: TextView? = null

    private var containerAlert: LinearLayout? = null
    private var containerAlertNative: RelativeLayout? = null

    /**
     * Stays empty unless the matching extra is present; each one becomes the text of one view in
     * setInfoScreen.
     */
    private var pTitle: String? = ""
    private var pDescription: String? = ""
    private var pPositiveButton: String? = ""
    private var pNegativeButton: String? = ""

    private var adContainer: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView install the
        // window decor.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // Only API 26 leaves the orientation unspecified; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        appEngineHelper = AppEngineHelper(this)

        setContentView(R.layout.activity_dialog_native)
        setFinishOnTouchOutside(false)
        // Stretches the window to the whole screen so the alert can be placed by absolute y
        // offsets taken from the screen height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // If the asset fails to load, font stays null and the views keep their default typeface;
        // the description never gets this font.
        try{
            this.font = Typeface.createFromAsset(this.assets, "fonts/KOMIKAX_0.ttf")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dialogTitle = findViewById(R.id.alert_title)
        dialogDescription= findViewById(R.id.alert_description)
        dialogPositiveButton= findViewById(R.id.alert_positive)
        dialogNegativeButton= findViewById(R.id.alert_negative)
        containerAlert= findViewById(R.id.container_alert)
        containerAlertNative= findViewById(R.id.container_alert_native)
        adContainer = findViewById(R.id.ad_container)

        if (intent.hasExtra("title")) pTitle = intent.getStringExtra("title")
        if (intent.hasExtra("description")) pDescription = intent.getStringExtra("description")
        if (intent.hasExtra("dialog_positive_button")) pPositiveButton = intent.getStringExtra("dialog_positive_button")
        if (intent.hasExtra("dialog_negative_button")) pNegativeButton = intent.getStringExtra("dialog_negative_button")

        if (intent.hasExtra("dialog_type")) dialogType = intent.getIntExtra("dialog_type", 0)


        if (font != null) {
            dialogTitle?.typeface = font
            dialogPositiveButton?.typeface = font
            dialogNegativeButton?.typeface = font
        }

        setInfoScreen()
        setOnclickListener()

        // VIP users never reach executeNativeAd, so no ad request is made for them; for others the
        // call is deferred by runDelayed with 500.
        if (!VIPManager(this).isVIP()) {
            runDelayed(this, { executeNativeAd() }, 500)
        }

    }


    private fun setInfoScreen() {
        dialogTitle?.text = pTitle
        dialogDescription?.text = pDescription
        dialogPositiveButton?.text = pPositiveButton
        dialogNegativeButton?.text = pNegativeButton

        val display = windowManager.defaultDisplay
        val screenSize = Point()
        display.getSize(screenSize)
        // For a 1400 px tall screen, type 1 puts the alert at 1400 / 7 = 200 and every other type
        // puts it at 1400 / 2.5 = 560.0.
        val screenHeight = screenSize.y

        // Vertical position of the alert depends on the dialog type
        when {
            dialogType == 1 -> {
                runOnUIThread(this){
                    val top = (screenHeight / 7)
                    containerAlert?.y = top.toFloat()
                }
            }
            else -> {
                runOnUIThread(this){
                    val top = (screenHeight / 2.5)
                    containerAlert?.y = top.toFloat()
                }
            }
        }
    }

    private fun executeNativeAd() {
        if(dialogType == 1) {
            val display = windowManager.defaultDisplay
            val screenSize = Point()
            display.getSize(screenSize)
            // A quarter of the screen height, for example 1600 / 4 = 400; it is computed before
            // the availability check, not in the callback.
            val nativeY = (screenSize.y / 4)
            // The width left after 355 dp; nativeX is a quarter of it, so a 1080 px screen with a
            // 980 px conversion leaves 100 and gives 25.
            val widthNativeAd = (screenSize.x - UtilDimension.convertPxFromDp(355f))
            appEngineHelper?.let { appEngine ->
                SmartAdsHelper.executeCheckNativeAdAvailability(appEngine, object : ISmartAdsNativeAdCallback {
                    override fun onIsReady(success: Boolean) {
                        // An answer after the dialog closed would show an ad over the screen below.
                        if (isFinishing) return
                        if(success) {
                            val nativeX = (widthNativeAd / 4)
                            isNativeShow = true
                            AppEngineHelper.executeTrigger("hide_banner")
                            // Type 1 uses the medium layout at (nativeX, nativeY); the else branch
                            // uses the standard layout with y fixed at "0.0".
                            AppEngineHelper.executeTriggerWithParams("show_exit_player_advanced_native_ad",
                                    NativeAdHelpParam.dataOpenNativeAdMedium(nativeX.toString(), nativeY.toString(), true))
                        } else {
                            // With no ad ready, the game banner is shown in its place.
                            AppEngineHelper.executeTrigger("show_banner_game")
                        }
                    }
                })
            }
        } else {
            appEngineHelper?.let { appEngine ->
                SmartAdsHelper.executeCheckNativeAdAvailability(appEngine, object : ISmartAdsNativeAdCallback {
                    override fun onIsReady(success: Boolean) {
                        // An answer after the dialog closed would show an ad over the screen below.
                        if (isFinishing) return
                        if(success) {
                            AppEngineHelper.executeTrigger("hide_banner")
                            // Here the screen size is read inside the callback, unlike the type 1
                            // branch, which reads it before the check.
                            val display = windowManager.defaultDisplay
                            val size = Point()
                            display.getSize(size)

                            val nativeX = (size.x - UtilDimension.convertPxFromDp(355f)) / 4
                            isNativeShow = true
                            AppEngineHelper.executeTriggerWithParams("show_exit_player_advanced_native_ad",
                                    NativeAdHelpParam.dataOpenNativeAd(nativeX.toString(), "0.0", true))
                        } else {
                            AppEngineHelper.executeTrigger("show_banner_game")
                        }
                    }
                })
            }
        }
    }
    private fun setOnclickListener() {
        dialogPositiveButton?.setOnClickListener { executeDialogPositiveButton() }
        dialogNegativeButton?.setOnClickListener { executeDialogNegativeButton() }
        // A tap on either container behaves like back and returns "cancel".
        containerAlertNative?.setOnClickListener { onBackPressed() }
        containerAlert?.setOnClickListener { onBackPressed() }
    }

    /**
     * Type 1 returns "continue" and type 2 returns "exit"; other types finish without setResult,
     * so the caller receives Activity.RESULT_CANCELED.
     */
    private fun executeDialogPositiveButton() {
        hideNative()
        when (dialogType) {
            1-> {
                val returnIntent = Intent()
                returnIntent.putExtra("result", "continue")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            2-> {
                val returnIntent = Intent()
                returnIntent.putExtra("result", "exit")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            else-> {
                finish()
            }
        }
    }

    /**
     * Type 1 returns "newGame" and type 2 returns "cancel"; other types finish without a result,
     * as in the positive handler.
     */
    private fun executeDialogNegativeButton() {
        hideNative()

        when (dialogType) {
            1-> {
                val returnIntent = Intent()
                returnIntent.putExtra("result", "newGame")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            2-> {
                val returnIntent = Intent()
                returnIntent.putExtra("result", "cancel")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            else-> {
                finish()
            }
        }
    }

    /**
     * Hides the ad whenever the dialog leaves the foreground; nothing in this class shows it again
     * on resume.
     */
    override fun onPause() {
        hideNative()
        super.onPause()
    }

    override fun onBackPressed() {
        hideNative()
        // Every back press returns RESULT_OK with "cancel" for any type, so a type 1 caller gets a
        // value that neither of its buttons produces.
        val returnIntent = Intent()
        returnIntent.putExtra("result", "cancel")
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
        super.onBackPressed()
    }

    private fun hideNative() {
        // The banner and the native ad are hidden for every type; the else branch of
        // executeNativeAd shows the ad for any type other than 1.
        AppEngineHelper.executeTrigger("hide_banner")
        isNativeShow = false
        AppEngineHelper.executeTrigger("hide_exit_player_advanced_native_ad")
    }
}
