/*
 * Builds the in-game options panel from the dialog_preferences layout. It reads each stored
 * preference through PreferenceInterface to highlight the current speed, deck, table, orientation
 * and inverted-orientation choice. Its listeners write a new choice back to preferences, redraw
 * the highlight and notify the IOptionsMenuClickHandler. The constructor must find every view
 * before setUpButtons runs, because the initial images and the listeners use those fields. Callers
 * show and hide the panel, and the optional CallbackAds hears of each change. Callers should call
 * setNumPlayers before setAvatar and setPlayerName, since those two remap positions using the
 * stored player count.
 */
package com.galrelio.buracoitaliano.options.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lormeren.smartlayout.view.SmartImageViewAutoSize;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buracoitaliano.PreferenceInterface;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.help.Rules;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

/**
 * A FrameLayout that inflates its own content, so it can be added to any parent; the context it is
 * built with must be an Activity.
 */
public class OptionsMenuView extends FrameLayout {

    /**
     * Optional listener told when the panel is shown or hidden; show and hide call it only when
     * one has been set, and before they change the view's visibility.
     */
    public interface CallbackAds {
        void onOptionsShow();
        void onOptionsHide();
    }

    private ImageButton btnSpeedSlow;
    private ImageButton btnSpeedNormal;
    private ImageButton btnSpeedFast;
    private ImageButton btnDeck1;
    private ImageButton btnDeck2;
    private ImageButton btnDeck3;
    private ImageButton btnDeck4;
    private ImageButton btnTable1;
    private ImageButton btnTable2;
    private ImageButton btnTable3;
    private ImageButton btnTable4;
    private ImageButton btnHelp;
    private ImageButton btnSound;
    private ImageButton btnClose;
    private Spinner orientationType;
    private CheckBox chkOrientationInv;
    private TableRow playersPositionsDesc;
    private TextView buracoTypeDesc;
    /**
     * Avatar views in layout order, indices 0 to 3; setAvatar looks up this list after any
     * position swap.
     */
    private ArrayList<SmartImageViewAutoSize> avatars;
    private SmartImageViewAutoSize playerAvatar1;
    private SmartImageViewAutoSize playerAvatar2;
    private SmartImageViewAutoSize playerAvatar3;
    private SmartImageViewAutoSize playerAvatar4;
    /**
     * Name views in layout order, indices 0 to 3; setPlayerName looks up this list after the same
     * swap setAvatar uses.
     */
    private ArrayList<TextView> playerNames;
    private TextView playerName1;
    private TextView playerName2;
    private TextView playerName3;
    private TextView playerName4;
    /**
     * The hosting Activity, obtained by casting the constructor context; setUpButtons uses it as
     * the Context for most of its initial preference reads.
     */
    private Activity burraco;
    private IOptionsMenuClickHandler optionsMenuClickHandler;
    /**
     * Player count from the last setNumPlayers call; it stays 0 until then, so setAvatar and
     * setPlayerName swap no positions before it is set.
     */
    private int numPlayers;

    /**
     * Shown state kept by show and hide; it starts false even though the view itself starts
     * visible, so isVisible reports false until show is called.
     */
    private boolean visible;
    private CallbackAds callbackAds;

    public OptionsMenuView(Context context, IOptionsMenuClickHandler optionsMenuClickHandler) {
        super(context);
        this.optionsMenuClickHandler = optionsMenuClickHandler;

        // Inflating with this view as the attached root makes the layout its child, so the
        // findViewById calls below search that content.
        LayoutInflater.from(context).inflate(R.layout.dialog_preferences, this, true);

        // Throws ClassCastException if the context is not an Activity.
        burraco = (Activity) context;

        btnSpeedSlow = (ImageButton) findViewById(R.id.dialog_opt_slow);
        btnSpeedNormal = (ImageButton) findViewById(R.id.dialog_opt_normal);
        btnSpeedFast = (ImageButton) findViewById(R.id.dialog_opt_fast);
        btnDeck1 = (ImageButton) findViewById(R.id.dialog_opt_deck_1);
        btnDeck2 = (ImageButton) findViewById(R.id.dialog_opt_deck_2);
        btnDeck3 = (ImageButton) findViewById(R.id.dialog_opt_deck_3);
        btnDeck4 = (ImageButton) findViewById(R.id.dialog_opt_deck_4);
        btnTable1 = (ImageButton) findViewById(R.id.dialog_opt_table_1);
        btnTable2 = (ImageButton) findViewById(R.id.dialog_opt_table_2);
        btnTable3 = (ImageButton) findViewById(R.id.dialog_opt_table_3);
        btnTable4 = (ImageButton) findViewById(R.id.dialog_opt_table_4);
        btnHelp = (ImageButton) findViewById(R.id.preference_help);
        btnSound = (ImageButton) findViewById(R.id.preference_sound);
        btnClose = (ImageButton) findViewById(R.id.preference_close);
        orientationType = (Spinner) findViewById(R.id.dialog_opt_orientation);
        // Spinner entries come from orientation_array, and the listener in setUpButtons treats
        // positions 0, 1 and 2 as auto, portrait and landscape, so the array order must match.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.orientation_array, R.layout.spinner_item);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        orientationType.setAdapter(adapter);

        chkOrientationInv = (CheckBox) findViewById(R.id.dialog_opt_orientation_inv);
        // Set before setUpButtons attaches the change listener, so restoring the saved state
        // neither rewrites the preference nor calls onChangeOrientationInv.
        chkOrientationInv.setChecked(PreferenceInterface.getOrientationInv(getContext()));

        playersPositionsDesc = (TableRow) findViewById(R.id.players_pos_desc_row);
        buracoTypeDesc = (TextView) findViewById(R.id.preference_type_game);

        // These calls come after all the views above are found, because setUpButtons draws on and
        // attaches listeners to them; setUpAvatars and setUpUserNames look up their own views.
        setUpButtons();
        setUpAvatars();
        setUpUserNames();
    }

    private void setUpUserNames() {
        playerName1 = (TextView) findViewById(R.id.name_player1);
        playerName2 = (TextView) findViewById(R.id.name_player2);
        playerName3 = (TextView) findViewById(R.id.name_player3);
        playerName4 = (TextView) findViewById(R.id.name_player4);
        playerNames = new ArrayList<>();
        playerNames.add(playerName1);
        playerNames.add(playerName2);
        playerNames.add(playerName3);
        playerNames.add(playerName4);
    }

    private void setUpAvatars() {
        playerAvatar1 = (SmartImageViewAutoSize) findViewById(R.id.avatar_player1);
        playerAvatar2 = (SmartImageViewAutoSize) findViewById(R.id.avatar_player2);
        playerAvatar3 = (SmartImageViewAutoSize) findViewById(R.id.avatar_player3);
        playerAvatar4 = (SmartImageViewAutoSize) findViewById(R.id.avatar_player4);
        avatars = new ArrayList<>();
        avatars.add(playerAvatar1);
        avatars.add(playerAvatar2);
        avatars.add(playerAvatar3);
        avatars.add(playerAvatar4);
    }

    private void setUpButtons() {

        // Only slow and normal are matched by name; any other stored speed string highlights the
        // fast button.
        if (PreferenceInterface.getSpeed(burraco).equals("slow")) {
            btnSpeedSlow.setImageResource(R.drawable.menu_velocidade1selecionado);
            btnSpeedNormal.setImageResource(R.drawable.btn_normal);
            btnSpeedFast.setImageResource(R.drawable.btn_fast);
        } else if (PreferenceInterface.getSpeed(burraco).equals("normal")) {
            btnSpeedSlow.setImageResource(R.drawable.btn_slow);
            btnSpeedNormal.setImageResource(R.drawable.menu_velocidade2selecionado);
            btnSpeedFast.setImageResource(R.drawable.btn_fast);
        } else {
            btnSpeedSlow.setImageResource(R.drawable.btn_slow);
            btnSpeedNormal.setImageResource(R.drawable.btn_normal);
            btnSpeedFast.setImageResource(R.drawable.menu_velocidade3selecionado);
        }

        // Each speed listener first saves the choice, then redraws all three buttons so only the
        // chosen one shows its selected image, then passes the handler the same string it stored.
        btnSpeedSlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setSpeed(getContext(), "slow");
                btnSpeedSlow.setImageResource(R.drawable.menu_velocidade1selecionado);
                btnSpeedNormal.setImageResource(R.drawable.btn_normal);
                btnSpeedFast.setImageResource(R.drawable.btn_fast);
                optionsMenuClickHandler.onChangeSpeed("slow");
           }
        });

        btnSpeedNormal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setSpeed(getContext(), "normal");
                btnSpeedSlow.setImageResource(R.drawable.btn_slow);
                btnSpeedNormal.setImageResource(R.drawable.menu_velocidade2selecionado);
                btnSpeedFast.setImageResource(R.drawable.btn_fast);
                optionsMenuClickHandler.onChangeSpeed("normal");
            }
        });

        btnSpeedFast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setSpeed(getContext(), "fast");
                btnSpeedSlow.setImageResource(R.drawable.btn_slow);
                btnSpeedNormal.setImageResource(R.drawable.btn_normal);
                btnSpeedFast.setImageResource(R.drawable.menu_velocidade3selecionado);
                optionsMenuClickHandler.onChangeSpeed("fast");
            }
        });

        // Stored deck values 1 to 3 are matched directly; any other number, including 0 or a
        // negative, highlights deck 4.
        if (PreferenceInterface.getDeck(burraco) == 1) {
            btnDeck1.setImageResource(R.drawable.menubaralho111selecionado);
            btnDeck2.setImageResource(R.drawable.btn_deck_2);
            btnDeck3.setImageResource(R.drawable.btn_deck_3);
            btnDeck4.setImageResource(R.drawable.btn_deck_4);
        } else if (PreferenceInterface.getDeck(burraco) == 2) {
            btnDeck1.setImageResource(R.drawable.btn_deck_1);
            btnDeck2.setImageResource(R.drawable.menubaralho211selecionado);
            btnDeck3.setImageResource(R.drawable.btn_deck_3);
            btnDeck4.setImageResource(R.drawable.btn_deck_4);
        } else if (PreferenceInterface.getDeck(burraco) == 3) {
            btnDeck1.setImageResource(R.drawable.btn_deck_1);
            btnDeck2.setImageResource(R.drawable.btn_deck_2);
            btnDeck3.setImageResource(R.drawable.menubaralho311selecionado);
            btnDeck4.setImageResource(R.drawable.btn_deck_4);
        } else {
            btnDeck1.setImageResource(R.drawable.btn_deck_1);
            btnDeck2.setImageResource(R.drawable.btn_deck_2);
            btnDeck3.setImageResource(R.drawable.btn_deck_3);
            btnDeck4.setImageResource(R.drawable.menubaralho411selecionado);
        }

        btnDeck1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setDeck(getContext(), 1);
                btnDeck1.setImageResource(R.drawable.menubaralho111selecionado);
                btnDeck2.setImageResource(R.drawable.btn_deck_2);
                btnDeck3.setImageResource(R.drawable.btn_deck_3);
                btnDeck4.setImageResource(R.drawable.btn_deck_4);
                optionsMenuClickHandler.onChangeDeck(1);
            }
        });
        btnDeck2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setDeck(getContext(), 2);
                btnDeck1.setImageResource(R.drawable.btn_deck_1);
                btnDeck2.setImageResource(R.drawable.menubaralho211selecionado);
                btnDeck3.setImageResource(R.drawable.btn_deck_3);
                btnDeck4.setImageResource(R.drawable.btn_deck_4);
                optionsMenuClickHandler.onChangeDeck(2);
            }
        });
        btnDeck3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setDeck(getContext(), 3);
                btnDeck1.setImageResource(R.drawable.btn_deck_1);
                btnDeck2.setImageResource(R.drawable.btn_deck_2);
                btnDeck3.setImageResource(R.drawable.menubaralho311selecionado);
                btnDeck4.setImageResource(R.drawable.btn_deck_4);
                optionsMenuClickHandler.onChangeDeck(3);
            }
        });
        btnDeck4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setDeck(getContext(), 4);
                btnDeck1.setImageResource(R.drawable.btn_deck_1);
                btnDeck2.setImageResource(R.drawable.btn_deck_2);
                btnDeck3.setImageResource(R.drawable.btn_deck_3);
                btnDeck4.setImageResource(R.drawable.menubaralho411selecionado);
                optionsMenuClickHandler.onChangeDeck(4);
            }
        });

        // Slots and pictures differ for tables: slot 2 shows table picture 3, slot 3 shows picture
        // 4 and slot 4 shows picture 2. Any stored value other than 1 to 3 highlights slot 4.
        if (PreferenceInterface.getBkg(burraco) == 1) {
            btnTable1.setImageResource(R.drawable.menu_mesa1ajustadoselecionado);
            btnTable2.setImageResource(R.drawable.btn_table_3);
            btnTable3.setImageResource(R.drawable.btn_table_4);
            btnTable4.setImageResource(R.drawable.btn_table_2);
        } else if (PreferenceInterface.getBkg(burraco) == 2) {
            btnTable1.setImageResource(R.drawable.btn_table_1);
            btnTable2.setImageResource(R.drawable.menu_mesa3ajustadoselecionado);
            btnTable3.setImageResource(R.drawable.btn_table_4);
            btnTable4.setImageResource(R.drawable.btn_table_2);
        } else if (PreferenceInterface.getBkg(burraco) == 3) {
            btnTable1.setImageResource(R.drawable.btn_table_1);
            btnTable2.setImageResource(R.drawable.btn_table_3);
            btnTable3.setImageResource(R.drawable.menu_mesa4ajustadoselecionado);
            btnTable4.setImageResource(R.drawable.btn_table_2);
        } else {
            btnTable1.setImageResource(R.drawable.btn_table_1);
            btnTable2.setImageResource(R.drawable.btn_table_3);
            btnTable3.setImageResource(R.drawable.btn_table_4);
            btnTable4.setImageResource(R.drawable.menu_mesa2ajustadoselecionado);
        }

        btnTable1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference stores the slot number, while the handler receives the number of
                // the picture shown in that slot; for slot 1 both are 1.
                PreferenceInterface.setBkg(getContext(), 1);
                btnTable1.setImageResource(R.drawable.menu_mesa1ajustadoselecionado);
                btnTable2.setImageResource(R.drawable.btn_table_3);
                btnTable3.setImageResource(R.drawable.btn_table_4);
                btnTable4.setImageResource(R.drawable.btn_table_2);
                optionsMenuClickHandler.onChangeTable(1);
            }
        });
        btnTable2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setBkg(getContext(), 2);
                btnTable1.setImageResource(R.drawable.btn_table_1);
                btnTable2.setImageResource(R.drawable.menu_mesa3ajustadoselecionado);
                btnTable3.setImageResource(R.drawable.btn_table_4);
                btnTable4.setImageResource(R.drawable.btn_table_2);
                // Slot 2 was stored above, but the handler gets 3, the table picture this slot
                // displays.
                optionsMenuClickHandler.onChangeTable(3);
            }
        });
        btnTable3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setBkg(getContext(), 3);
                btnTable1.setImageResource(R.drawable.btn_table_1);
                btnTable2.setImageResource(R.drawable.btn_table_3);
                btnTable3.setImageResource(R.drawable.menu_mesa4ajustadoselecionado);
                btnTable4.setImageResource(R.drawable.btn_table_2);
                // Slot 3 is stored, and the handler gets picture number 4.
                optionsMenuClickHandler.onChangeTable(4);
            }
        });
        btnTable4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setBkg(getContext(), 4);
                btnTable1.setImageResource(R.drawable.btn_table_1);
                btnTable2.setImageResource(R.drawable.btn_table_3);
                btnTable3.setImageResource(R.drawable.btn_table_4);
                btnTable4.setImageResource(R.drawable.menu_mesa2ajustadoselecionado);
                // Slot 4 is stored, and the handler gets picture number 2.
                optionsMenuClickHandler.onChangeTable(2);
            }
        });

        // Any stored orientation other than auto or portrait selects entry 2, landscape.
        if (PreferenceInterface.getOrientation(getContext()).equals("auto")) {
            orientationType.setSelection(0);
        } else if (PreferenceInterface.getOrientation(getContext()).equals("portrait")) {
            orientationType.setSelection(1);
        } else {
            orientationType.setSelection(2);
        }
        // Each selected position is saved as its orientation string, and the handler receives the
        // position itself; positions beyond 2 change nothing.
        orientationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        PreferenceInterface.setOrientation(getContext(), "auto");
                        optionsMenuClickHandler.onChangeOrientation(0);
                        break;
                    case 1:
                        PreferenceInterface.setOrientation(getContext(), "portrait");
                        optionsMenuClickHandler.onChangeOrientation(1);
                        break;
                    case 2:
                        PreferenceInterface.setOrientation(getContext(), "landscape");
                        optionsMenuClickHandler.onChangeOrientation(2);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Saves the new flag and forwards it. The initial state was set before this listener
        // existed, so only later changes reach it.
        chkOrientationInv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceInterface.setOrientationInv(getContext(), isChecked);
                optionsMenuClickHandler.onChangeOrientationInv(isChecked);
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through hide(), so the visible flag and the ads callback are updated the
                // same way as for any other close.
                GameSoundsManager.INSTANCE.playAction();
                hide();
            }
        });

        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSoundsManager.INSTANCE.playAction();
               // Opens the Rules activity through the static helper below, which skips the start
               // when given a null intent.
               safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(getContext(), new Intent(getContext(), Rules.class));
            }
        });

        btnSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared sound setting first, then plays the action sound and refreshes
                // the icon to match the new state.
                GameSoundsManager.INSTANCE.setSoundEnabled(!GameSoundsManager.INSTANCE.isSoundEnabled());
                GameSoundsManager.INSTANCE.playAction();
                updateSoundButton();
            }
        });


    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Sets the flag and notifies the ads callback before making the view visible. It refreshes the
     * sound icon because GameSoundsManager.INSTANCE is shared and its setting may have changed
     * while the panel was hidden.
     */
    public void show(){
        visible = true;

        if (callbackAds != null){
            callbackAds.onOptionsShow();
        }

        updateSoundButton();
        setVisibility(VISIBLE);
    }

    /**
     * Chooses the icon from the current GameSoundsManager state, not from the last click, so the
     * icon stays correct whichever code changed the setting.
     */
    public void updateSoundButton(){
        if(GameSoundsManager.INSTANCE.isSoundEnabled()){
            btnSound.setImageResource(R.drawable.btsound);
        }else{
            btnSound.setImageResource(R.drawable.btsoundmute);
        }
    }

    /**
     * Mirror of show: clears the flag and notifies the callback, then uses GONE so the hidden
     * panel takes no layout space.
     */
    public void hide(){
        visible = false;

        if (callbackAds != null){
            callbackAds.onOptionsHide();
        }

        setVisibility(GONE);
    }

    /**
     * A count of exactly 2 hides the second and fourth slots (indices 1 and 3) and the positions
     * description row; any other count shows all four slots and the row.
     */
    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
        if (numPlayers == 2){
            playerAvatar2.setVisibility(GONE);
            playerAvatar4.setVisibility(GONE);
            playerName2.setVisibility(GONE);
            playerName4.setVisibility(GONE);
            playersPositionsDesc.setVisibility(GONE);
        }else{
            playerAvatar2.setVisibility(VISIBLE);
            playerAvatar4.setVisibility(VISIBLE);
            playerName2.setVisibility(VISIBLE);
            playerName4.setVisibility(VISIBLE);
            playersPositionsDesc.setVisibility(VISIBLE);
        }
    }

    public void setWinner(int winner, int position) {
    }

    /**
     * Positions are 0-based indices into the four slots; after the swap, an index outside 0 to 3
     * makes the list lookup throw IndexOutOfBoundsException.
     */
    public void setAvatar(String avatarName, int position) {
        // With four players, positions 1 and 2 are swapped to match the layout order.
        if (numPlayers == 4){
            // For example, with four players position 1 becomes index 2, the third avatar view,
            // and position 2 becomes index 1; positions 0 and 3 are unchanged.
            if (position == 2){
                position = 1;
            }else if (position == 1){
                position = 2;
            }
        }
        // A non-negative id means a bundled avatar, set from resources; a negative id means the
        // name itself is loaded as an image URL.
        int avatarResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(avatarName);
        if(avatarResource >= 0){
            avatars.get(position).setImageResource(avatarResource);
        }else if(avatarResource < 0){
            avatars.get(position).setImageUrl(avatarName);
        }
    }

    /**
     * Uses the same four-player swap as setAvatar, so a name and an avatar given the same position
     * land in the same slot; for example, position 2 writes the second name view.
     */
    public void setPlayerName(String playerName, int position) {
        if (numPlayers == 4){
            if (position == 2){
                position = 1;
            }else if (position == 1){
                position = 2;
            }
        }
        playerNames.get(position).setText(playerName);
    }

    public void setBuracoTypeDesc(String buracoTypeDesc) {
        // Guards against a layout that lacks this view, in which case findViewById left the field
        // null and the call does nothing.
        if (this.buracoTypeDesc != null) {
            this.buracoTypeDesc.setText(buracoTypeDesc);
        }
    }

    /**
     * Returns the flag kept by show and hide, not the view's actual visibility.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * May be set or replaced at any time; passing null turns the notifications off, because show
     * and hide check for null.
     */
    public void setCallbackAds(CallbackAds callbackAds) {
        this.callbackAds = callbackAds;
    }
}
