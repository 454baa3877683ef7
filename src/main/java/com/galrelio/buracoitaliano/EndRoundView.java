/*
 * Shows the end-of-round score table as an overlay inflated from the end_round layout. It has one
 * column for the player or player's team and one for the rival side, plus avatars, vote icons and
 * action buttons. The host activity fills it through paired setters that each take a player value
 * and a rival value, and setRoundTotal also picks and highlights the winning column. setNumPlayers
 * should run before setAvatar, updateVote and showVotations, because those read numPlayers to
 * choose between the two-seat and four-seat arrangement and to remap indices. Button clicks go to
 * the hosting activity, which must be a BuracoItaliano, and show and hide report to an optional
 * IEndRoundView listener.
 */
package com.galrelio.buracoitaliano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormeren.buracoitaliano.model.BuracoItalianoType;
import com.lormeren.smartlayout.view.SmartImageViewAutoSize;
import com.galrelio.activity.subscription.ActivitySubscription;
import com.galrelio.activity.subscription.model.SubscriptionAdvertisementType;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.ranking.WebRankingActivity;
import com.galrelio.vip.VIPManager;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EndRoundView extends FrameLayout {
    /**
     * Callback pair that show and hide fire after changing visibility; nothing is called while no
     * listener is set.
     */
    public interface IEndRoundView {
        void onCloseViewListener();

        void onOpenViewListener();
    }

    /**
     * The hosting activity taken from the constructor's context. It runs the UI-thread posts and
     * receives the button callbacks after a cast to BuracoItaliano.
     */
    private Activity burraco;
    private ProgressBar progressBar;

    private Button btnPlayAgain;
    private Button btnShare;
    private Button btnClose;
    private Button btnRanking;

    private SmartImageViewAutoSize playerAvatar1;
    private SmartImageViewAutoSize playerAvatar2;
    private SmartImageViewAutoSize playerAvatar3;
    private SmartImageViewAutoSize playerAvatar4;

    private TextView player;
    private TextView rival;

    private TextView winner;
    private TextView playerDirty;
    private TextView rivalDirty;
    private TextView playerClean;
    private TextView rivalClean;
    private TextView playerMelded;
    private TextView rivalMelded;
    private TextView playerGoingOut;
    private TextView rivalGoingOut;
    private TextView playerHands;
    private TextView rivalHands;
    private TextView playerPot;
    private TextView rivalPot;
    private TextView playerTotal;
    private TextView rivalTotal;
    /**
     * Zero until setNumPlayers is called; any value other than 4 is treated as the two-seat
     * layout.
     */
    private int numPlayers;
    /**
     * Set by hidePlayAgainButton and never cleared in this class; it stops disablePlayAgainButton
     * and enableAllButtons from touching the play-again button again.
     */
    private boolean hidePlayAgain;
    private LinearLayout avatarRow;
    private ImageView playerVote1;
    private ImageView playerVote2;
    private ImageView playerVote3;
    private ImageView playerVote4;
    /**
     * Remembered so enableAllButtons does not bring back a ranking button that hideRankButton
     * removed; showRankButton clears it.
     */
    private boolean hideRankButton;
    private TextView notAllPlayersText;

    private IEndRoundView iEndRoundView;

    /**
     * Vote icons in slot order player1, player2, rival1, rival2; updateVote indexes this list.
     */
    private ArrayList<ImageView> playersVotations;
    /**
     * Avatars in the same slot order as playersVotations, indexed by setAvatar.
     */
    private ArrayList<SmartImageViewAutoSize> playersAvatars;


    @SuppressLint("ClickableViewAccessibility")
    public EndRoundView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.end_round, this, true);
        // The cast throws ClassCastException if the view is built from a context that is not an
        // Activity.
        burraco = (Activity) context;

        progressBar = findViewById(R.id.progressBar2);
        progressBar.setVisibility(GONE);

        winner = findViewById(R.id.winner);
        player = findViewById(R.id.player);
        rival = findViewById(R.id.rival);
        playerAvatar1 =  findViewById(R.id.player1);
        playerAvatar2 =  findViewById(R.id.player2);
        playerAvatar3 =  findViewById(R.id.rival1);
        playerAvatar4 =  findViewById(R.id.rival2);

        playerDirty = findViewById(R.id.player_dirty);
        rivalDirty = findViewById(R.id.rival_dirty);
        playerClean = findViewById(R.id.player_clean);
        rivalClean = findViewById(R.id.rival_clean);
        playerMelded = findViewById(R.id.player_melded);
        rivalMelded = findViewById(R.id.rival_melded);
        playerGoingOut = findViewById(R.id.player_goingOut);
        rivalGoingOut = findViewById(R.id.rival_goingOut);
        playerHands = findViewById(R.id.player_hands);
        rivalHands = findViewById(R.id.rival_hands);
        playerPot = findViewById(R.id.player_pot);
        rivalPot = findViewById(R.id.rival_pot);
        playerTotal = findViewById(R.id.player_total);
        rivalTotal = findViewById(R.id.rival_total);
        btnPlayAgain = findViewById(R.id.playAgainBtn);
        btnShare = findViewById(R.id.shareBtn);
        btnClose = findViewById(R.id.buttonClose);
        btnRanking = findViewById(R.id.rankingBtn);
        avatarRow = findViewById(R.id.avatarRow);

        playerVote1 = findViewById(R.id.player_vote1);
        playerVote2 = findViewById(R.id.player_vote2);
        playerVote3 = findViewById(R.id.rival_vote1);
        playerVote4 = findViewById(R.id.rival_vote2);

        notAllPlayersText = findViewById(R.id.notAllPlayersText);

        // Both lists must be filled before hideVotations runs below, because its posted loop walks
        // playersVotations.
        playersVotations = new ArrayList<ImageView>();
        playersVotations.add(playerVote1);
        playersVotations.add(playerVote2);
        playersVotations.add(playerVote3);
        playersVotations.add(playerVote4);

        playersAvatars = new ArrayList<SmartImageViewAutoSize>();
        playersAvatars.add(playerAvatar1);
        playersAvatars.add(playerAvatar2);
        playersAvatars.add(playerAvatar3);
        playersAvatars.add(playerAvatar4);


        setDefaultColors();

        setUpButtons();

        hideVotations();

        notAllPlayersText.setVisibility(GONE);
    }

    /**
     * Puts every score cell back to the unhighlighted look: bold text, grey for the detail rows,
     * the layout's dark colour for headers and totals, and no background. setWinner calls it
     * before highlighting, so only one column is ever coloured.
     */
    private void setDefaultColors() {
        int textColor = Color.parseColor("#666666");

        winner.setTypeface(null, Typeface.BOLD_ITALIC);
        winner.setTextColor(Color.WHITE);

        rival.setTypeface(null, Typeface.BOLD);
        rivalClean.setTextColor(textColor);
        rivalClean.setTypeface(null, Typeface.BOLD);
        rivalDirty.setTextColor(textColor);
        rivalDirty.setTypeface(null, Typeface.BOLD);
        rivalGoingOut.setTextColor(textColor);
        rivalGoingOut.setTypeface(null, Typeface.BOLD);
        rivalHands.setTextColor(textColor);
        rivalHands.setTypeface(null, Typeface.BOLD);
        rivalMelded.setTextColor(textColor);
        rivalMelded.setTypeface(null, Typeface.BOLD);
        rivalPot.setTextColor(textColor);
        rivalPot.setTypeface(null, Typeface.BOLD);
        rivalTotal.setTypeface(null, Typeface.BOLD);

        player.setTypeface(null, Typeface.BOLD);
        playerClean.setTextColor(textColor);
        playerClean.setTypeface(null, Typeface.BOLD);
        playerDirty.setTextColor(textColor);
        playerDirty.setTypeface(null, Typeface.BOLD);
        playerGoingOut.setTextColor(textColor);
        playerGoingOut.setTypeface(null, Typeface.BOLD);
        playerHands.setTextColor(textColor);
        playerHands.setTypeface(null, Typeface.BOLD);
        playerMelded.setTextColor(textColor);
        playerMelded.setTypeface(null, Typeface.BOLD);
        playerPot.setTextColor(textColor);
        playerPot.setTypeface(null, Typeface.BOLD);
        playerTotal.setTypeface(null, Typeface.BOLD);

        // Headers and totals take the layout's colour again and every cell loses the winner's
        // background.
        int headerColor = getContext().getColor(R.color.text_dark);
        for (TextView cell : new TextView[]{player, playerTotal, rival, rivalTotal}) {
            cell.setTextColor(headerColor);
        }
        for (TextView cell : new TextView[]{player, playerClean, playerDirty, playerGoingOut, playerHands, playerMelded,
                playerPot, playerTotal, rival, rivalClean, rivalDirty, rivalGoingOut, rivalHands, rivalMelded, rivalPot, rivalTotal}) {
            cell.setBackground(null);
        }
    }

    /**
     * Each of the four buttons gets a touch listener that dims its background to alpha 155 while
     * pressed and restores 255 on release or cancel. The listener returns false, so the touch
     * still reaches the click listener registered after it.
     */
    private void setUpButtons() {
        // Set the button listeners
        btnPlayAgain.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnPlayAgain.getBackground().setAlpha(155);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnPlayAgain.getBackground().setAlpha(255);
                        break;
                }
                return false;
            }
        });
        // The play-again, close and share clicks are handed to the hosting activity, so burraco
        // must be a BuracoItaliano or the cast throws.
        btnPlayAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BuracoItaliano) burraco).onClickEndGamePlayAgain();
            }
        });

        btnRanking.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnRanking.getBackground().setAlpha(155);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnRanking.getBackground().setAlpha(255);
                        break;
                }
                return false;
            }
        });

        btnRanking.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VIPManager vipManager = new VIPManager(burraco);
                // VIP users open the ranking directly. Others are sent to the subscription screen
                // with REQUEST_RANKING_SUBSCRIPTION, whose result returns to the hosting activity.
                if(vipManager.isVIP()) {
                    showRank();
                }
                else {
                    Bundle subscriptionExtras = ActivitySubscription.loadActivityExtras(SubscriptionAdvertisementType.JOIN_RANKING, SubscriptionFlowMomentType.RANKING_BUTTON_RESULTS);
                    Intent intent = new Intent(burraco, ActivitySubscription.class);
                    intent.putExtras(subscriptionExtras);
                    safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(burraco, intent, BuracoItaliano.REQUEST_RANKING_SUBSCRIPTION);

                }

            }
        });


        btnClose.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnClose.getBackground().setAlpha(155);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnClose.getBackground().setAlpha(255);
                        break;
                }
                return false;
            }
        });
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BuracoItaliano) burraco).onClickEndGameBack();
            }
        });
        btnShare.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnShare.getBackground().setAlpha(155);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnShare.getBackground().setAlpha(255);
                        break;
                }
                return false;
            }
        });
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BuracoItaliano) burraco).onClickEndGameShare();
            }
        });
    }

    /**
     * Plays the action sound, then opens WebRankingActivity with the game's identifier and display
     * name from BuracoItalianoType as the gameName and gameHeader extras. The ranking button also
     * calls it for VIP users.
     */
    public void showRank(){
        GameSoundsManager.INSTANCE.playAction();
        Intent intent = new Intent(burraco, WebRankingActivity.class);
        intent.putExtra("gameName", BuracoItalianoType.getString(BuracoItalianoType.BURACO_ITALIANO));
        intent.putExtra("gameHeader", BuracoItalianoType.getName(BuracoItalianoType.BURACO_ITALIANO));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(burraco, intent);

    }

    /**
     * Visibility changes before the listener runs, so onOpenViewListener and onCloseViewListener
     * see the view already shown or gone.
     */
    public void show() {
        setVisibility(VISIBLE);

        if (iEndRoundView != null) iEndRoundView.onOpenViewListener();
    }

    public void hide() {
        setVisibility(GONE);

        if (iEndRoundView != null) iEndRoundView.onCloseViewListener();
    }

    /**
     * With 4 players the headers read as teams and the second avatar on each side is shown. Any
     * other count uses single-player headers and hides the partner avatars at the player2 and
     * rival2 slots.
     */
    public void setNumPlayers(int numPlayers) {

        this.numPlayers = numPlayers;

        if (numPlayers == 4) {
            player.setText(R.string.dialog_player_team);
            rival.setText(R.string.dialog_rival_team);
            playerAvatar2.setVisibility(VISIBLE);
            playerAvatar4.setVisibility(VISIBLE);
        } else {
            player.setText(R.string.dialog_player);
            rival.setText(R.string.dialog_rival);
            playerAvatar2.setVisibility(GONE);
            playerAvatar4.setVisibility(GONE);
        }

    }

    /**
     * Each of these setters writes its two ints as text by string concatenation; for example, 120
     * and -40 become "120" and "-40". Only setRoundTotal also changes styling.
     */
    public void setCleanRuns(int playerValue, int rivalValue) {
        playerClean.setText("" + playerValue);
        rivalClean.setText("" + rivalValue);
    }

    public void setDirtyRuns(int playerValue, int rivalValue) {
        playerDirty.setText("" + playerValue);
        rivalDirty.setText("" + rivalValue);
    }

    public void setGoingOut(int playerValue, int rivalValue) {
        playerGoingOut.setText("" + playerValue);
        rivalGoingOut.setText("" + rivalValue);
    }

    public void setHands(int playerValue, int rivalValue) {
        playerHands.setText("" + playerValue);
        rivalHands.setText("" + rivalValue);
    }

    public void setCardsMelded(int playerValue, int rivalValue) {
        playerMelded.setText("" + playerValue);
        rivalMelded.setText("" + rivalValue);
    }

    public void setPot(int playerValue, int rivalValue) {
        playerPot.setText("" + playerValue);
        rivalPot.setText("" + rivalValue);
    }

    /**
     * Setting the totals also decides the winner from the same two values, so callers need no
     * separate setWinner call.
     */
    public void setRoundTotal(int playerValue, int rivalValue) {
        playerTotal.setText("" + playerValue);
        rivalTotal.setText("" + rivalValue);
        setWinner(playerValue, rivalValue);
    }

    /**
     * Colours the winning column with white text on a green shade per row, and uses rounded
     * drawables on its header and total cells. A tie counts as a player win: for 300 and 300 the
     * else branch runs, since only a strictly larger rival value selects the rival column.
     */
    public void setWinner(int playerValue, int rivalValue) {
        int clean = Color.parseColor("#4c8f1c");
        int dirty = Color.parseColor("#498c19");
        int goingOut = Color.parseColor("#569926");
        int hands = Color.parseColor("#5a9d2a");
        int melded = Color.parseColor("#569926"); //Duplicate color
        int pot = Color.parseColor("#62a532");

        // Resets text colors, typefaces and backgrounds first, so a second call does not leave the
        // last winner's highlight on the losing column.
        setDefaultColors();

        if (rivalValue > playerValue) {
            winner.setText(R.string.rival_wins);

            rival.setTextColor(Color.WHITE);
            rival.setBackgroundResource(R.drawable.winner_top);
            rivalClean.setTextColor(Color.WHITE);
            rivalClean.setBackgroundColor(clean);
            rivalDirty.setTextColor(Color.WHITE);
            rivalDirty.setBackgroundColor(dirty);
            rivalGoingOut.setTextColor(Color.WHITE);
            rivalGoingOut.setBackgroundColor(goingOut);
            rivalHands.setTextColor(Color.WHITE);
            rivalHands.setBackgroundColor(hands);
            rivalMelded.setTextColor(Color.WHITE);
            rivalMelded.setBackgroundColor(melded);
            rivalPot.setTextColor(Color.WHITE);
            rivalPot.setBackgroundColor(pot);
            rivalTotal.setTextColor(Color.WHITE);
            rivalTotal.setBackgroundResource(R.drawable.winner_bottom);
        } else {
            winner.setText(R.string.player_wins);

            player.setTextColor(Color.WHITE);
            player.setBackgroundResource(R.drawable.winner_top);
            playerClean.setTextColor(Color.WHITE);
            playerClean.setBackgroundColor(clean);
            playerDirty.setTextColor(Color.WHITE);
            playerDirty.setBackgroundColor(dirty);
            playerGoingOut.setTextColor(Color.WHITE);
            playerGoingOut.setBackgroundColor(goingOut);
            playerHands.setTextColor(Color.WHITE);
            playerHands.setBackgroundColor(hands);
            playerMelded.setTextColor(Color.WHITE);
            playerMelded.setBackgroundColor(melded);
            playerPot.setTextColor(Color.WHITE);
            playerPot.setBackgroundColor(pot);
            playerTotal.setTextColor(Color.WHITE);
            playerTotal.setBackgroundResource(R.drawable.winner_bottom);

        }
    }

    /**
     * AvatarManager picks the image source. A non-negative id sets a bundled drawable directly,
     * and a negative one loads avatar as a URL through Picasso, falling back to avatar_nophoto on
     * error. This method does not post to the UI thread, so the caller must already be on it, and
     * playerIndex must be 0 to 3.
     */
    public void setAvatar(String avatar, int playerIndex) {

        //Switch players avatar sides to be placed correctly
        if(numPlayers == 4) {
            // Index 2 goes to slot 1 (player2) and index 1 goes to slot 2 (rival1), while 0 and 3
            // stay put. In a four-player game the slots player1, player2, rival1, rival2 therefore
            // receive indices 0, 2, 1, 3.
            if(playerIndex == 2) playerIndex = 1;
            else if (playerIndex == 1) playerIndex = 2;
        }

        int avatarLocalResourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(avatar);
        if (avatarLocalResourceId >= 0) {
            playersAvatars.get(playerIndex).setImageResource(avatarLocalResourceId);
        } else if (avatarLocalResourceId < 0) {
            Picasso.get().load(avatar).error(R.drawable.avatar_nophoto).into(playersAvatars.get(playerIndex));
        }

    }

    /**
     * Posted to the UI thread, so it can be called from any thread. Four-player games show all
     * four icons; other games show only slot 0 and slot 2, matching the avatars that setNumPlayers
     * leaves visible.
     */
    public void showVotations() {
        burraco.runOnUiThread(() -> {
                if (numPlayers == 4) {
                    playerVote1.setVisibility(VISIBLE);
                    playerVote2.setVisibility(VISIBLE);
                    playerVote3.setVisibility(VISIBLE);
                    playerVote4.setVisibility(VISIBLE);
                }
                else {
                    playerVote1.setVisibility(VISIBLE);
                    playerVote2.setVisibility(GONE);
                    playerVote3.setVisibility(VISIBLE);
                    playerVote4.setVisibility(GONE);
                }
        });
    }

    /**
     * Hides all four icons whatever the player count. The constructor calls it, so a new view
     * starts with no votes shown.
     */
    public void hideVotations() {
        burraco.runOnUiThread(() -> {
            for (int i = 0 ; i < playersVotations.size(); i++) playersVotations.get(i).setVisibility(GONE);
        });
    }

    /**
     * Uses the same 1↔2 index swap as setAvatar, so each icon lands beside the matching avatar;
     * for example, in a four-player game updateVote(1, true) sets slot 2 (rival1) to vote_yes.
     * vote is unboxed, so a null Boolean throws NullPointerException, and this method does not
     * post to the UI thread itself.
     */
    public void updateVote(int playerIndex, Boolean vote) {
        if(numPlayers == 4) {
            if(playerIndex == 2) playerIndex = 1;
            else if (playerIndex == 1) playerIndex = 2;
        }
        if (vote) playersVotations.get(playerIndex).setImageResource(R.drawable.vote_yes);
        else playersVotations.get(playerIndex).setImageResource(R.drawable.vote_no);
    }

    /**
     * Leaves the button visible but dimmed to alpha 155 and unclickable. It is skipped once
     * hidePlayAgainButton has run, so a removed button is left untouched.
     */
    public void disablePlayAgainButton() {
        burraco.runOnUiThread(() -> {
            if (!hidePlayAgain) {
                btnPlayAgain.setEnabled(false);
                btnPlayAgain.getBackground().setAlpha(155);
            }
        });
    }

    /**
     * Puts the view in a waiting state: the play-again, share and ranking buttons become invisible
     * and disabled, and the progress bar shows. The close button is left alone, and
     * enableAllButtons undoes the rest.
     */
    public void disableAllButtons() {
        burraco.runOnUiThread(() -> {
            btnPlayAgain.setEnabled(false);
            btnShare.setEnabled(false);
            btnRanking.setEnabled(false);
            btnPlayAgain.setVisibility(INVISIBLE);
            btnShare.setVisibility(INVISIBLE);
            btnRanking.setVisibility(INVISIBLE);

            progressBar.setVisibility(VISIBLE);
        });
    }

    /**
     * Reverses disableAllButtons but honours hidePlayAgain and hideRankButton, so a button hidden
     * earlier stays hidden. The ranking button is still enabled while it stays hidden.
     */
    public void enableAllButtons(){
        burraco.runOnUiThread(() -> {
            if (!hidePlayAgain) {
                btnPlayAgain.setEnabled(true);
                btnPlayAgain.getBackground().setAlpha(255);
                btnPlayAgain.setVisibility(VISIBLE);
            }
            btnShare.setEnabled(true);
            btnRanking.setEnabled(true);
            btnShare.setVisibility(VISIBLE);
            if (!hideRankButton) btnRanking.setVisibility(VISIBLE);

            progressBar.setVisibility(GONE);
        });
    }

    /**
     * Also hides the not-all-players notice. The flag is written on the UI thread, where the
     * disable and enable runnables also read it.
     */
    public void hidePlayAgainButton() {
        burraco.runOnUiThread(() -> {
            btnPlayAgain.setVisibility(GONE);
            hidePlayAgain = true;
            notAllPlayersText.setVisibility(GONE);
        });
    }

    public void hideRankButton() {
        burraco.runOnUiThread(() -> {
            hideRankButton = true;
            btnRanking.setVisibility(GONE);
        });
    }

    public void showRankButton() {
        burraco.runOnUiThread(() -> {
            hideRankButton = false;
            btnRanking.setVisibility(VISIBLE);
        });
    }
    /**
     * Stores the listener that show and hide call; passing null stops notifications, since both
     * check it for null.
     */
    public void setiEndRoundView(IEndRoundView iEndRoundView) {
        this.iEndRoundView = iEndRoundView;
    }

    /**
     * Logs the call, returns without action on a null intent, and otherwise starts the activity
     * with requestCode, so its result comes back to activity's onActivityResult.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the method above, but starts the activity without expecting a result.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
