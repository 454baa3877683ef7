/*
 * Shows the scores of a finished round as a player column against a rival column, highlights the
 * winning side, fills in avatars and per-seat vote icons, and offers play again, share, ranking
 * and close buttons. onCreate reads the player count, seat positions, vote flag and an
 * EndRoundModel from the intent, writes each score pair into its row, then wires the buttons, and
 * for non-VIP users checks for a native ad 700 ms later. The companion object holds state shared
 * with the game screen: burraco, the seat profiles, and the vote icons and play-again button of
 * the newest instance. inputBurraco and inputOriginalPlayersProfiles feed that state, and
 * updateVote changes icons from outside. Close always ends the screen with an "endGame" result;
 * play again does the same with "newGame" in game mode 1, and in other modes it and the back key
 * are handed to burraco cast as BuracoItaliano.
 */
package com.galrelio.buracoitaliano

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

import com.lormeren.buracoitaliano.model.BuracoItalianoType
import com.lormeren.smartads.common.runDelayed
import com.lormeren.smartads.helper.UtilDimension
import com.lormeren.smartlayout.view.ButtonAutoSize
import com.lormeren.smartlayout.view.SmartImageViewAutoSize
import com.galrelio.activity.subscription.ActivitySubscription
import com.galrelio.activity.subscription.model.SubscriptionAdvertisementType
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType
import com.galrelio.appengine.AppEngineHelper
import com.galrelio.appengine.SmartAdsHelper
import com.galrelio.appengine.model.ISmartAdsNativeAdCallback
import com.galrelio.avatar.AvatarManager
import com.galrelio.buracoitaliano.sound.GameSoundsManager
import com.galrelio.buracoitaliano.util.EndRoundModel
import com.galrelio.buracoitaliano.util.NativeAdHelpParam
import com.galrelio.ranking.WebRankingActivity
import com.galrelio.share.ShareManager
import com.galrelio.share.ShareOptions
import com.galrelio.vip.VIPManager
import com.squareup.picasso.Picasso

import java.util.ArrayList

// Classe referente ao layout de contagem de pontos
class EndRoundActivity : AppCompatActivity() {
    /**
     * Player count taken from the intent extra, 0 when absent; setAvatar and showShare branch on
     * it, 4 meaning teams and 2 meaning one rival.
     */
    private var prefNumPlayers = 0
    /**
     * Created in onCreate and handed to the native-ad availability check; while it is null,
     * executeNativeAd does nothing.
     */
    private var appEngineHelper: AppEngineHelper? = null
    /**
     * True while the share dialog is open, so the back key dismisses the dialog instead of leaving
     * the screen.
     */
    private var isDialog = false
    private var dialog: Dialog? = null

    /**
     * Set once a native ad has been requested for display, which blocks a second display and makes
     * hideNative send the matching hide trigger.
     */
    private var isExitPlayerAdvancedNativeAd: Boolean = false

    /**
     * Set by the ranking click; onResume opens the ranking whenever it is still set, and showRank
     * clears it. For non-VIP users it stays set while the subscription screen runs, so the ranking
     * opens on return whatever that screen returned.
     */
    private var isRanked = false

    /**
     * show and hide call through this listener and do nothing while it is null.
     */
    private var iEndRoundView: IEndRoundView? = null

    /**
     * Seat indexes of the user and partner from the intent, 0 when absent; setAvatar uses them
     * outside the 4-player case.
     */
    private var PLAYER_POS: Int = 0
    private var PARTNER_POS: Int = 0
    /**
     * Decides in onCreate whether the vote icons start shown or hidden.
     */
    private var isShowVotations: Boolean = false

    // Views
    private var rivalClean: TextView? = null
    private var playerClean: TextView? = null
    private var rivalDirty: TextView? = null
    private var playerDirty: TextView? = null
    private var rivalGoingOut: TextView? = null
    private var playerGoingOut: TextView? = null
    private var rivalHands: TextView? = null
    private var playerHands: TextView? = null
    private var rivalMelded: TextView? = null
    private var playerMelded: TextView? = null
    private var rivalPot: TextView? = null
    private var playerPot: TextView? = null
    private var rivalTotal: TextView? = null
    private var playerTotal: TextView? = null
    private var winner: TextView? = null
    private var rival: TextView? = null
    private var player: TextView? = null
    private var playerAvatar1: SmartImageViewAutoSize? = null
    private var playerAvatar2: SmartImageViewAutoSize? = null
    private var playerAvatar3: SmartImageViewAutoSize? = null
    private var playerAvatar4: SmartImageViewAutoSize? = null
    private var avatarRow: LinearLayout? = null
    private var playerVote1: ImageView? = null
    private var playerVote2: ImageView? = null
    private var playerVote3: ImageView? = null
    private var playerVote4: ImageView? = null
    private var notAllPlayersText: TextView? = null
    /**
     * Order is player1, player2, rival1, rival2, so index 0 and 1 are the player side and 2 and 3
     * the rival side after the seat remap in setAvatar.
     */
    private var playersAvatars: ArrayList<SmartImageViewAutoSize>? = null
    private var progressBar: ProgressBar? = null
    private var btnShare: Button? = null
    private var btnClose: Button? = null
    private var btnRanking: Button? = null

    /**
     * Game mode 1 has no ranking button. hideRankButton records this so enableAllButtons keeps it
     * hidden. Play again hidden by the model or a "no" vote stays hidden.
     */
    private fun setButtonsVisibility() {
        if (BuracoItalianoGameManager.gameMode == 1) {
            if (!hidePlayAgain) btnPlayAgain?.visibility = View.VISIBLE
            btnShare?.visibility = View.VISIBLE
            btnRanking?.visibility = View.GONE
            hideRankButton = true
        } else {
            if (!hidePlayAgain) btnPlayAgain?.visibility = View.VISIBLE
            btnShare?.visibility = View.VISIBLE
            btnRanking?.visibility = View.VISIBLE
            hideRankButton = false
        }
    }

    /**
     * The banner is always hidden, but native-ad hide triggers and the shared isNativeVisible flag
     * change only when this screen actually placed a native ad.
     */
    private fun hideNative() {
        AppEngineHelper.executeTrigger("hide_banner")

        if (isExitPlayerAdvancedNativeAd){
            isNativeVisible.value = false
            if (BuracoItalianoGameManager.gameMode == 1) {
                runOnUiThread { AppEngineHelper.executeTrigger("hide_advanced_native_ad_single_player") }
            } else {
                runOnUiThread { AppEngineHelper.executeTrigger("hide_advanced_native_ad_multi_player") }
            }
        }
    }

    /************************************************************************************************
     * Activity Callbacks
     */
    private var endRoundModel: EndRoundModel? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes first in
        // onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // API 26 rejects a fixed orientation for translucent or floating activities, so that one
        // version is left unspecified and every other version is locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        appEngineHelper = AppEngineHelper(this)

        setContentView(R.layout.activity_end_round)
        // Touches outside the window do not close the screen; only the buttons and the back key
        // do.
        setFinishOnTouchOutside(false)

        // The window is stretched to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Reference the Views
        progressBar = findViewById<View>(R.id.progressBar2) as ProgressBar
        // The spinner stays hidden until disableAllButtons shows it.
        if (progressBar != null) {
            progressBar!!.visibility = View.GONE
        }

        winner = findViewById<View>(R.id.winner) as TextView
        player = findViewById<View>(R.id.player) as TextView
        rival = findViewById<View>(R.id.rival) as TextView
        playerAvatar1 = findViewById<View>(R.id.player1) as SmartImageViewAutoSize
        playerAvatar2 = findViewById<View>(R.id.player2) as SmartImageViewAutoSize
        playerAvatar3 = findViewById<View>(R.id.rival1) as SmartImageViewAutoSize
        playerAvatar4 = findViewById<View>(R.id.rival2) as SmartImageViewAutoSize
        playerDirty = findViewById<View>(R.id.player_dirty) as TextView
        rivalDirty = findViewById<View>(R.id.rival_dirty) as TextView
        playerClean = findViewById<View>(R.id.player_clean) as TextView
        rivalClean = findViewById<View>(R.id.rival_clean) as TextView
        playerMelded = findViewById<View>(R.id.player_melded) as TextView
        rivalMelded = findViewById<View>(R.id.rival_melded) as TextView
        playerGoingOut = findViewById<View>(R.id.player_goingOut) as TextView
        rivalGoingOut = findViewById<View>(R.id.rival_goingOut) as TextView
        playerHands = findViewById<View>(R.id.player_hands) as TextView
        rivalHands = findViewById<View>(R.id.rival_hands) as TextView
        playerPot = findViewById<View>(R.id.player_pot) as TextView
        rivalPot = findViewById<View>(R.id.rival_pot) as TextView
        playerTotal = findViewById<View>(R.id.player_total) as TextView
        rivalTotal = findViewById<View>(R.id.rival_total) as TextView
        btnPlayAgain = findViewById<View>(R.id.playAgainBtn) as Button
        btnShare = findViewById<View>(R.id.shareBtn) as Button
        btnClose = findViewById<View>(R.id.buttonClose) as Button
        btnRanking = findViewById<View>(R.id.rankingBtn) as Button
        avatarRow = findViewById<View>(R.id.avatarRow) as LinearLayout
        playerVote1 = findViewById<View>(R.id.player_vote1) as ImageView
        playerVote2 = findViewById<View>(R.id.player_vote2) as ImageView
        playerVote3 = findViewById<View>(R.id.rival_vote1) as ImageView
        playerVote4 = findViewById<View>(R.id.rival_vote2) as ImageView
        notAllPlayersText = findViewById<View>(R.id.notAllPlayersText) as TextView

        // Init the playersVotations array adding the votations icons
        playersVotations = ArrayList()
        playersVotations!!.add(playerVote1!!)

        if (playersVotations != null) {
            playersVotations!!.add(playerVote2!!)
        }

        if (playersVotations != null) {
            playersVotations!!.add(playerVote3!!)
        }

        if (playersVotations != null) {
            playersVotations!!.add(playerVote4!!)
        }

        // Init the playersAvatars array with the avatars
        playersAvatars = ArrayList()
        playersAvatars!!.add(playerAvatar1!!)

        if (playersAvatars != null) {
            playersAvatars!!.add(playerAvatar2!!)
        }

        if (playersAvatars != null) {
            playersAvatars!!.add(playerAvatar3!!)
        }

        if (playersAvatars != null) {
            playersAvatars!!.add(playerAvatar4!!)
        }

        // Missing extras leave the defaults, 0 players, seat 0 and votes hidden.
        if (intent.hasExtra("prefNumPlayers")) {
            prefNumPlayers = intent.getIntExtra("prefNumPlayers", 0)
        }

        if (intent.hasExtra("PLAYER_POS")) {
            PLAYER_POS = intent.getIntExtra("PLAYER_POS", 0)
        }

        if (intent.hasExtra("PARTNER_POS")) {
            PARTNER_POS = intent.getIntExtra("PARTNER_POS", 0)
        }

        if (intent.hasExtra("showVotations")) {
            isShowVotations = intent.getBooleanExtra("showVotations", false)
        }

        // Must run after the views are found and the extras read, since it sets the header texts
        // and loads avatars into playersAvatars.
        setNumPlayers(prefNumPlayers)

        // showVotations depends on numPlayers, which setNumPlayers has just set.
        if (isShowVotations) showVotations() else hideVotations()

        // Each round screen starts with play again; the model or a "no" vote below may hide it.
        hidePlayAgain = false

        if (intent.hasExtra("valueRounds")) {
            // When the extra is missing, endRoundModel stays null and every score row keeps its
            // layout default.
            endRoundModel = intent.getParcelableExtra("valueRounds")
        }

        if (endRoundModel != null) {
            // Each setter writes one score row for both sides; setRoundTotal also decides and
            // styles the winner.
            setCleanRuns(endRoundModel!!.pointsPlayerCleanRuns, endRoundModel!!.pointsRivalCleanRuns)
            setDirtyRuns(endRoundModel!!.pointsPlayerDirtyRuns, endRoundModel!!.pointsRivalDirtyRuns)
            setGoingOut(endRoundModel!!.pointsPlayerGoingOut, endRoundModel!!.pointsRivalGoingOut)
            setHands(endRoundModel!!.pointsPlayerCardsHands, endRoundModel!!.pointsRivalCardsHands)
            setCardsMelded(endRoundModel!!.pointsPlayerCardsMelded, endRoundModel!!.pointsRivalCardsMelded)
            setPot(endRoundModel!!.pointsPlayerPot, endRoundModel!!.pointsRivalPot)
            setRoundTotal(endRoundModel!!.pointsPlayerRound, endRoundModel!!.pointsRivalRound)

            if (endRoundModel?.vote != null && endRoundModel?.index != null){
                updateVote(endRoundModel!!.index, endRoundModel!!.vote)
            }
        }

        if (endRoundModel != null) {
            // The model can forbid another round; the waiting text is hidden with the button so
            // neither shows.
            if (endRoundModel!!.hidePlayAgain){
                btnPlayAgain!!.visibility = View.GONE
                hidePlayAgain = true
                notAllPlayersText!!.visibility = View.GONE
            }
        }

        // Setup listeners for the button
        setUpButtons()

        // Runs after hidePlayAgain is final, so a button hidden by the model or by a vote is not
        // shown again.
        setButtonsVisibility()

        // executeNativeAd reads button heights, which stay 0 until the first layout pass, so it is
        // not run at once inside onCreate.
        if (!VIPManager(this).isVIP) runDelayed(this, { executeNativeAd() }, 700)
    }

    override fun onDestroy() {
        // A finished round screen lets go of the shared views (unless a newer screen holds them)
        // and of the game, so neither stays in memory.
        if (btnPlayAgain === findViewById<View>(R.id.playAgainBtn)) {
            btnPlayAgain = null
            playersVotations = null
        }
        // isFinishing is false for a configuration change, so burraco survives recreation and is
        // dropped only when the screen really closes.
        if (isFinishing) burraco = null
        super.onDestroy()
    }

    override fun onResume() {
        // Opens the ranking on return to this screen when the ranking button was pressed earlier.
        if (isRanked) {
            showRank()
        }

        super.onResume()
    }

    /**
     * The intent is built with burraco as its context but started from this activity; burraco must
     * be non-null or the intent has no context.
     */
    fun showRank() {
        GameSoundsManager.playAction()
        val i = Intent(burraco, WebRankingActivity::class.java)
        i.putExtra("gameName", BuracoItalianoType.getString(BuracoItalianoType.BURACO_ITALIANO))
        i.putExtra("gameHeader", BuracoItalianoType.getName(BuracoItalianoType.BURACO_ITALIANO))
        startActivity(i)
        isRanked = false
    }

    interface IEndRoundView {
        fun onOpenViewListener()
        fun onCloseViewListener()
    }

    /**
     * show and hide only notify iEndRoundView; they do not change this activity's visibility.
     */
    fun show() {
        if (iEndRoundView != null)
            iEndRoundView!!.onOpenViewListener()
    }

    fun hide() {
        if (iEndRoundView != null)
            iEndRoundView!!.onCloseViewListener()
    }

    /**
     * A null count keeps the previous shared numPlayers. Exactly 4 shows team labels and all four
     * avatars; any other count shows single labels and hides player2 and rival2.
     */
    fun setNumPlayers(prefNumPlayers: Int?) {
        if (prefNumPlayers != null)
            numPlayers = prefNumPlayers

        if (numPlayers == 4) {
            player!!.setText(R.string.dialog_player_team)
            rival!!.setText(R.string.dialog_rival_team)
            playerAvatar2?.visibility = View.VISIBLE
            playerAvatar4?.visibility = View.VISIBLE
        } else {
            player!!.setText(R.string.dialog_player)
            rival!!.setText(R.string.dialog_rival)
            playerAvatar2?.visibility = View.GONE
            playerAvatar4?.visibility = View.GONE
        }

        setAvatar()
    }

    /**
     * With 4 players every seat 0 to 3 gets its profile avatar, and a missing profile gets the
     * placeholder. Otherwise only PLAYER_POS and PARTNER_POS are loaded; for example PLAYER_POS 0
     * and PARTNER_POS 2 in a 2-player game put seat 2 in the rival1 view, since no remap is
     * applied.
     */
    private fun setAvatar() {
        if (prefNumPlayers == 4 && originalPlayersProfiles != null) {
            for (i in 0..3) {
                // SparseArray.get returns null for an absent seat, which leads to the placeholder
                // below.
                val profile = originalPlayersProfiles.get(i)

                if (profile != null) {
                    val avatarId = profile.avatar
                    if (avatarId != null) setAvatar(avatarId, i)
                    else setAvatar(null, i)
                }
                else setAvatar(null, i)
            }
        } else {
            if (originalPlayersProfiles != null) {
                val profile = originalPlayersProfiles.get(PLAYER_POS)

                if (profile?.avatar != null) {
                    setAvatar(profile.avatar, PLAYER_POS)
                } else {
                    setAvatar(null, PLAYER_POS)
                }

                val partnerProfile = originalPlayersProfiles[PARTNER_POS]

                if (partnerProfile?.avatar != null) {
                    setAvatar(partnerProfile.avatar, PARTNER_POS)
                } else {
                    setAvatar(null, PARTNER_POS)
                }
            }
        }
    }

    fun setCleanRuns(player: Int, rival: Int) {
        // Concatenating with an empty string turns the Int into its decimal text, for example 150
        // becomes "150".
        playerClean?.text = "" + player
        rivalClean?.text = "" + rival
    }

    fun setDirtyRuns(player: Int, rival: Int) {
        playerDirty!!.text = "" + player
        rivalDirty!!.text = "" + rival
    }

    fun setGoingOut(player: Int, rival: Int) {
        playerGoingOut!!.text = "" + player
        rivalGoingOut!!.text = "" + rival
    }

    fun setHands(player: Int, rival: Int) {
        playerHands!!.text = "" + player
        rivalHands!!.text = "" + rival
    }

    fun setCardsMelded(player: Int, rival: Int) {
        playerMelded!!.text = "" + player
        rivalMelded!!.text = "" + rival
    }

    fun setPot(player: Int, rival: Int) {
        playerPot!!.text = "" + player
        rivalPot!!.text = "" + rival
    }

    /**
     * The only score setter that also restyles, so the winner highlight follows the total row.
     */
    fun setRoundTotal(player: Int, rival: Int) {
        playerTotal!!.text = "" + player
        rivalTotal!!.text = "" + rival
        setWinner(player, rival)
    }

    /**
     * A tie goes to the player, since only strictly more rival points picks the rival; for example
     * 1200 against 1200 shows player_wins. Category rows get fixed background colors and the
     * header and total rows get the winner drawables.
     */
    fun setWinner(playerPoints: Int, rivalPoints: Int) {
        val cleanColor = Color.parseColor("#4c8f1c")
        val dirtyColor = Color.parseColor("#498c19")
        val goingOutColor = Color.parseColor("#569926")
        val handsColor = Color.parseColor("#5a9d2a")
        val meldedColor = Color.parseColor("#569926")
        val potColor = Color.parseColor("#62a532")

        // Text colors and typefaces of both columns are reset before one column is painted white.
        setDefaultColors()

        if (rivalPoints > playerPoints) {
            winner!!.setText(R.string.rival_wins)
            rival!!.setTextColor(Color.WHITE)
            rival!!.setBackgroundResource(R.drawable.winner_top)
            rivalClean!!.setTextColor(Color.WHITE)
            rivalClean!!.setBackgroundColor(cleanColor)
            rivalDirty!!.setTextColor(Color.WHITE)
            rivalDirty!!.setBackgroundColor(dirtyColor)
            rivalGoingOut!!.setTextColor(Color.WHITE)
            rivalGoingOut!!.setBackgroundColor(goingOutColor)
            rivalHands!!.setTextColor(Color.WHITE)
            rivalHands!!.setBackgroundColor(handsColor)
            rivalMelded!!.setTextColor(Color.WHITE)
            rivalMelded!!.setBackgroundColor(meldedColor)
            rivalPot!!.setTextColor(Color.WHITE)
            rivalPot!!.setBackgroundColor(potColor)
            rivalTotal!!.setTextColor(Color.WHITE)
            rivalTotal!!.setBackgroundResource(R.drawable.winner_bottom)
        } else {
            winner!!.setText(R.string.player_wins)
            player!!.setTextColor(Color.WHITE)
            player!!.setBackgroundResource(R.drawable.winner_top)
            playerClean!!.setTextColor(Color.WHITE)
            playerClean!!.setBackgroundColor(cleanColor)
            playerDirty!!.setTextColor(Color.WHITE)
            playerDirty!!.setBackgroundColor(dirtyColor)
            playerGoingOut!!.setTextColor(Color.WHITE)
            playerGoingOut!!.setBackgroundColor(goingOutColor)
            playerHands!!.setTextColor(Color.WHITE)
            playerHands!!.setBackgroundColor(handsColor)
            playerMelded!!.setTextColor(Color.WHITE)
            playerMelded!!.setBackgroundColor(meldedColor)
            playerPot!!.setTextColor(Color.WHITE)
            playerPot!!.setBackgroundColor(potColor)
            playerTotal!!.setTextColor(Color.WHITE)
            playerTotal!!.setBackgroundResource(R.drawable.winner_bottom)
        }
    }

    /**
     * Category rows of both sides get gray text; the header and total rows only get their typeface
     * here.
     */
    private fun setDefaultColors() {
        val defaultColor = Color.parseColor("#666666")

        winner!!.setTypeface(null, Typeface.BOLD_ITALIC)
        winner!!.setTextColor(Color.WHITE)

        //Rival
        rival!!.setTypeface(null, Typeface.BOLD)

        rivalClean!!.setTextColor(defaultColor)
        rivalClean!!.setTypeface(null, Typeface.BOLD)

        rivalDirty!!.setTextColor(defaultColor)
        rivalDirty!!.setTypeface(null, Typeface.BOLD)

        rivalGoingOut!!.setTextColor(defaultColor)
        rivalGoingOut!!.setTypeface(null, Typeface.BOLD)

        rivalHands!!.setTextColor(defaultColor)
        rivalHands!!.setTypeface(null, Typeface.BOLD)

        rivalMelded!!.setTextColor(defaultColor)
        rivalMelded!!.setTypeface(null, Typeface.BOLD)

        rivalPot!!.setTextColor(defaultColor)
        rivalPot!!.setTypeface(null, Typeface.BOLD)

        rivalTotal!!.setTypeface(null, Typeface.BOLD)

        //Player
        player!!.setTypeface(null, Typeface.BOLD)

        playerClean!!.setTextColor(defaultColor)
        playerClean!!.setTypeface(null, Typeface.BOLD)

        playerDirty!!.setTextColor(defaultColor)
        playerDirty!!.setTypeface(null, Typeface.BOLD)

        playerGoingOut!!.setTextColor(defaultColor)
        playerGoingOut!!.setTypeface(null, Typeface.BOLD)

        playerHands!!.setTextColor(defaultColor)
        playerHands!!.setTypeface(null, Typeface.BOLD)

        playerMelded!!.setTextColor(defaultColor)
        playerMelded!!.setTypeface(null, Typeface.BOLD)

        playerPot!!.setTextColor(defaultColor)
        playerPot!!.setTypeface(null, Typeface.BOLD)

        playerTotal!!.setTypeface(null, Typeface.BOLD)
    }

    /**
     * Each touch listener dims the button background to alpha 155 on press and restores 255 on
     * release or cancel.
     */
    private fun setUpButtons() {
        // Setup listener of the play again button
        btnPlayAgain!!.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> btnPlayAgain!!.background.alpha = 155
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> btnPlayAgain!!.background.alpha = 255
            }
            false
        }
        // In game mode 1 the caller gets "newGame" and the screen closes; in other modes the game
        // activity handles the request and this screen stays open.
        btnPlayAgain!!.setOnClickListener {
            if (BuracoItalianoGameManager.gameMode == 1) {
                hideNative()
                val resultIntent = Intent()
                resultIntent.putExtra("result", "newGame")
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            } else {
                (burraco as BuracoItaliano).onClickEndGamePlayAgain()
            }
        }

        // Setup listener of the rank button
        btnRanking!!.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> btnRanking!!.background.alpha = 155
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> btnRanking!!.background.alpha = 255
            }
            // Returning false leaves the event to the button, so the click listener still runs
            // after the alpha change.
            false
        }
        btnRanking!!.setOnClickListener {
            // Set before the branch: the VIP path clears it at once through showRank, while the
            // subscription path leaves it set for onResume.
            isRanked = true
            if (VIPManager(burraco).isVIP) {
                showRank()
            } else {
                // The subscription screen is opened with ranking-specific extras for non-VIP users
                // instead of the ranking itself.
                val bundle = ActivitySubscription.loadActivityExtras(SubscriptionAdvertisementType.JOIN_RANKING, SubscriptionFlowMomentType.RANKING_BUTTON_RESULTS)
                val mIntent = Intent(burraco, ActivitySubscription::class.java)
                mIntent.putExtras(bundle)
                // The result goes to burraco, not to this activity.
                burraco!!.startActivityForResult(mIntent, BuracoItaliano.REQUEST_RANKING_SUBSCRIPTION)
            }
        }

        //Close Button
        btnClose!!.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> btnClose!!.background.alpha = 155
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> btnClose!!.background.alpha = 255
            }
            false
        }
        btnClose!!.setOnClickListener {
            // The native ad is hidden before finishing so it does not stay over the game screen.
            hideNative()
            val resultIntent = Intent()
            resultIntent.putExtra("result", "endGame")
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        //Share Button
        btnShare!!.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> btnShare!!.background.alpha = 155
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> btnShare!!.background.alpha = 255
            }
            false
        }

        btnShare!!.setOnClickListener {
            showShare()
        }
    }

    /**
     * With 4 players, seats 1 and 2 swap views: seat 2 goes to view 1 beside the user and seat 1
     * to view 2 on the rival side, while seats 0 and 3 keep their index. A non-negative id is a
     * bundled image; otherwise Picasso loads the avatar string with the placeholder on error, or
     * the placeholder directly when it is null.
     */
    fun setAvatar(avatar: String?, index: Int) {
        var mPos = index
        if (numPlayers == 4) {
            if (index == 2) {
                mPos = 1
            } else if (index == 1) {
                mPos = 2
            }
        }

        val resourceId = if (avatar != null) AvatarManager.getLocalAvatarResourceId(avatar) else -1

        if (resourceId >= 0) {
            if (playersAvatars != null) {
                playersAvatars!![mPos].setImageResource(resourceId)
            }
        } else if (resourceId < 0) {
            if (playersAvatars != null) {
                avatar?.let { Picasso.get().load(it).error(R.drawable.avatar_nophoto).into(playersAvatars!![mPos]) }
                        ?: Picasso.get().load(R.drawable.avatar_nophoto).into(playersAvatars!![mPos])
            }
        }
    }

    /************************************************************************************************
     * Button Click Callbacks
     */
    override fun onBackPressed() {
        // An open share dialog is only dismissed; otherwise the native ad is hidden, the game
        // activity is told, and the screen finishes.
        if (isDialog) {
            dialog?.dismiss()
            isDialog = false
            return
        } else {
            hideNative()
            (burraco as BuracoItaliano).onClickEndGameBack()
            finish()
        }

        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is handled here and consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (isDialog) {
                    dialog?.dismiss()
                    isDialog = false
                } else {
                    hideNative()
                    (burraco as BuracoItaliano).onClickEndGameBack()
                    finish()
                }
                return true
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                (burraco as BuracoItaliano).onClickEndGameBack()
                finish()
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * With 4 players all four icons show; otherwise only player1 and rival1, indexes 0 and 2.
     * runOnUiThread lets callers on other threads use it.
     */
    fun showVotations() {
        runOnUiThread {
            if (numPlayers == 4) {
                playerVote1!!.visibility = View.VISIBLE
                playerVote2!!.visibility = View.VISIBLE
                playerVote3!!.visibility = View.VISIBLE
                playerVote4!!.visibility = View.VISIBLE
            } else {
                playerVote1!!.visibility = View.VISIBLE
                playerVote2!!.visibility = View.GONE
                playerVote3!!.visibility = View.VISIBLE
                playerVote4!!.visibility = View.GONE
            }
        }
    }

    /**
     * Hides every icon in the shared list, which is the newest instance's list.
     */
    fun hideVotations() {
        runOnUiThread {
            for (i in playersVotations!!.indices) {
                playersVotations!![i].visibility = View.GONE
            }
        }
    }

    /**
     * Posted through burraco's runOnUiThread; a hidden button is left alone, otherwise it is
     * disabled and kept dimmed at alpha 155.
     */
    fun disablePlayAgainButton() {
        burraco!!.runOnUiThread {
            if (!hidePlayAgain) {
                btnPlayAgain!!.isEnabled = false
                btnPlayAgain!!.background.alpha = 155
            }
        }
    }

    /**
     * Buttons become invisible rather than gone, so the layout keeps its size while the spinner
     * shows.
     */
    private fun disableAllButtons() {
        runOnUiThread {
            btnPlayAgain!!.isEnabled = false
            btnShare!!.isEnabled = false
            btnRanking!!.isEnabled = false
            btnPlayAgain!!.visibility = View.INVISIBLE
            btnShare!!.visibility = View.INVISIBLE
            btnRanking!!.visibility = View.INVISIBLE
            progressBar!!.visibility = View.VISIBLE
        }
    }

    /**
     * Play again returns only if nothing hid it, and ranking is shown again only when
     * hideRankButton is false, as in game mode 1.
     */
    fun enableAllButtons() {
        runOnUiThread {
            if (!hidePlayAgain) {
                btnPlayAgain!!.isEnabled = true
                btnPlayAgain!!.background.alpha = 255
                btnPlayAgain!!.visibility = View.VISIBLE
            }

            btnShare!!.isEnabled = true
            btnRanking!!.isEnabled = true
            btnShare!!.visibility = View.VISIBLE
            if(!hideRankButton)btnRanking!!.visibility = View.VISIBLE
            progressBar!!.visibility = View.GONE
        }
    }

    /**
     * Sets hidePlayAgain so later enableAllButtons and disablePlayAgainButton calls leave the
     * button hidden.
     */
    fun hidePlayAgainButton() {
        runOnUiThread {
            btnPlayAgain!!.visibility = View.GONE
            hidePlayAgain = true
            notAllPlayersText!!.visibility = View.GONE
        }
    }

    /**
     * Shows one of ranking and play again: mode 1 gets play again, other modes get ranking.
     */
    private fun setRankButtonVisibility() {
        if (BuracoItalianoGameManager.gameMode == 1) {
            runOnUiThread {
                hideRankButton = true
                btnRanking!!.visibility = View.GONE
                btnPlayAgain!!.visibility = View.VISIBLE
            }
        } else {
            runOnUiThread {
                hideRankButton = false
                btnRanking!!.visibility = View.VISIBLE
                btnPlayAgain!!.visibility = View.GONE
            }
        }
    }

    /**
     * The availability callback places the ad at most once per instance. x centers a 355 dp wide
     * ad: a 1080 px screen at density 3 gives (1080 - 1065) / 2 = 7.
     */
    private fun executeNativeAd() {
        if (BuracoItalianoGameManager.gameMode == 1) {
            appEngineHelper?.let {
                SmartAdsHelper.executeCheckNativeAdAvailability(it, object : ISmartAdsNativeAdCallback {
                    override fun onIsReady(isReady: Boolean) {
                        // The flags are set before the trigger so a second callback falls through
                        // to the branch below.
                        if (isReady && !isExitPlayerAdvancedNativeAd) {
                            isNativeVisible.value = true
                            isExitPlayerAdvancedNativeAd = true

                            val display = windowManager.defaultDisplay
                            val size = Point()
                            display.getSize(size)
                            val x = (size.x - UtilDimension.convertPxFromDp(355f)) / 2
                            val y = size.y

                            // The second button height picks share when ranking is hidden, else
                            // ranking plus 40; on a 1920 px screen with a 150 px ranking button,
                            // 960 + 190 + 60 gives 1210.
                            val secondBtnHeight = if (hideRankButton) findViewById<ButtonAutoSize>(R.id.shareBtn).height else findViewById<ButtonAutoSize>(R.id.rankingBtn)?.height!! + 40

                            val yPosition = ((y / 2) + secondBtnHeight + 60).toString()

                            AppEngineHelper.executeTriggerWithParams("show_advanced_native_ad_single_player", NativeAdHelpParam.dataOpenNativeAd(x.toString(), yPosition, false))
                        } else if (isNativeVisible.value == false){
                            AppEngineHelper.executeTrigger("show_banner_game")
                            if (BuracoItalianoGameManager.gameMode == 1) {
                                runOnUiThread { AppEngineHelper.executeTrigger("hide_advanced_native_ad_single_player") }
                            } else {
                                runOnUiThread { AppEngineHelper.executeTrigger("hide_advanced_native_ad_multi_player") }
                            }
                        }
                    }
                })
            }
        } else {
            appEngineHelper?.let {
                SmartAdsHelper.executeCheckNativeAdAvailability(it, object : ISmartAdsNativeAdCallback {
                    override fun onIsReady(isReady: Boolean) {
                        if (isReady && !isExitPlayerAdvancedNativeAd) {
                            isExitPlayerAdvancedNativeAd = true
                            isNativeVisible.value = true

                            val display = windowManager.defaultDisplay
                            val size = Point()
                            display.getSize(size)
                            val y = size.y
                            val x = (size.x - UtilDimension.convertPxFromDp(355f)) / 2
                            // With the fixed 0 height, a 1920 px screen gives 960 + 0 + 60 + 70 =
                            // 1090.
                            val secondBtnHeight = 0

                            if (hideRankButton) {
                                findViewById<ButtonAutoSize>(R.id.shareBtn).height
                            } else {
                                btnRanking?.height!!
                            }

                            val yPosition = ((y / 2) + secondBtnHeight + 60 + 70).toString()

                            AppEngineHelper.executeTriggerWithParams("show_advanced_native_ad_multiplayer", NativeAdHelpParam.dataOpenNativeAd(x.toString(), yPosition, false))
                        }  else if (isNativeVisible.value == false){
                            AppEngineHelper.executeTrigger("show_banner_game")
                            if (BuracoItalianoGameManager.gameMode == 1) {
                                runOnUiThread { AppEngineHelper.executeTrigger("hide_advanced_native_ad_single_player") }
                            } else {
                                runOnUiThread { AppEngineHelper.executeTrigger("hide_advanced_native_ad_multi_player") }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Seat 0 is the user; with 2 players the rival is seat 2, otherwise seat 2 is the partner and
     * seats 1 and 3 the rivals. isPlayerWinner needs a strictly higher score, so a tie gives
     * false.
     */
    private fun showShare() {
        val options = ShareOptions().apply {
            isSinglePlayer = BuracoItalianoGameManager.gameMode == 1
            buracoType = "Burraco"
            // SparseArray.get returns null for an absent seat, so every seat named here needs a
            // profile before sharing.
            playerName = originalPlayersProfiles.get(0).username
            if (prefNumPlayers == 2) rivalName = originalPlayersProfiles.get(2).username
            else {
                partnerName = originalPlayersProfiles.get(2).username
                rivalName =  originalPlayersProfiles.get(1).username
                rivalPartnerName = originalPlayersProfiles.get(3).username
            }
            numPlayers = prefNumPlayers
            // endRoundModel is dereferenced with !!, so sharing needs the valueRounds extra.
            playerPoints = endRoundModel!!.pointsPlayerRound
            rivalPoints = endRoundModel!!.pointsRivalRound
            isPlayerWinner = endRoundModel!!.pointsPlayerRound > endRoundModel!!.pointsRivalRound
        }

        // The dialog is kept so the back key can dismiss it.
        dialog = ShareManager.INSTANCE.getShareOptionsDialog(this, options)
        isDialog = true
        dialog?.show()
    }

    /**
     * This state is shared by every instance. btnPlayAgain and playersVotations point at the views
     * of the most recently created instance until it is destroyed, and updateVote relies on that.
     */
    companion object {
        private var btnPlayAgain: Button? = null
        var hidePlayAgain = false
        /**
         * Shared with updateVote, which needs the count for its seat remap; only setNumPlayers
         * changes it.
         */
        private var numPlayers = 0
        private var playersVotations: ArrayList<ImageView>? = null
        /**
         * Keyed by seat index 0 to 3; an absent key yields null from get.
         */
        var originalPlayersProfiles = SparseArray<GamePlayerProfile>()
        /**
         * The game activity: used as an intent context, as the UI thread for companion calls and,
         * cast to BuracoItaliano, as the target for play again and back. It must be set through
         * inputBurraco before those run.
         */
        var burraco: Activity? = null
        /**
         * Starts true, the mode-1 state; setButtonsVisibility and showRankButton set it from the
         * game mode.
         */
        var hideRankButton: Boolean = true
        /**
         * Shared by every instance and empty until the first ad decision, so a null value and
         * false are treated differently.
         */
        private val isNativeVisible = MutableLiveData<Boolean>()

        // Save the original player profiles
        fun inputOriginalPlayersProfiles(profiles: SparseArray<GamePlayerProfile>) {
            originalPlayersProfiles = profiles
        }

        fun inputBurraco(burraco: Activity) {
            this.burraco = burraco
        }

        /**
         * Only the flag changes, on burraco's UI thread; the button itself changes at the next
         * enableAllButtons, and executeNativeAd reads the flag for ad placement.
         */
        fun showRankButton() {
            if (BuracoItalianoGameManager.gameMode != 1) {
                burraco!!.runOnUiThread {
                    hideRankButton = false
                }
            } else {
                burraco!!.runOnUiThread {
                    hideRankButton = true
                }
            }
        }

        // Update the user vote in the activity
        // vote = TRUE --> VOTED YES
        // vote = FALSE --> VOTED NO
        fun updateVote(index: Int, vote: Boolean) {
            var mPosition = index
            // Same seat remap as setAvatar: with 4 players, index 1 becomes 2 and 2 becomes 1, so
            // vote 1 lands on the rival1 icon. Other counts use the index as is.
            if (numPlayers == 4) {
                if (mPosition == 1) {
                    mPosition = 2
                } else if (mPosition == 2) {
                    mPosition = 1
                }
            }

            // Any "no" vote hides the play-again button. A "yes" vote only changes the icon.
            // While no round screen holds playersVotations, nothing is drawn.
            if (vote) {
                if (playersVotations != null) {
                    playersVotations!![mPosition].setImageResource(R.drawable.vote_yes)
                }
            } else {
                if (playersVotations != null) {
                    playersVotations!![mPosition].setImageResource(R.drawable.vote_no)
                }

                // btnPlayAgain is null after the last round screen is destroyed, but hidePlayAgain
                // is still set for the next screen.
                if (btnPlayAgain != null) {
                    btnPlayAgain?.visibility = View.GONE
                }
                hidePlayAgain = true
            }
        }
    }
}
