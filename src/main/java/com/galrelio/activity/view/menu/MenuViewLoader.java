/*
 * Keeps the root view given at construction. On each loadMenu call it looks up the four menu
 * buttons by id under that root and sets each one VISIBLE or GONE from its matching configuration
 * flag.
 */
package com.galrelio.activity.view.menu;

import android.view.View;

import com.galrelio.buracoitaliano.R;

/**
 * Shows the top menu bar buttons a screen enables and hides the others. Each button's
 * android:onClick calls the screen's handler.
 */
public class MenuViewLoader {

    private final View rootView;

    public MenuViewLoader(View rootView) {
        this.rootView = rootView;
    }

    public void loadMenu(MenuConfiguration configuration) {
        showButton(R.id.buttonMenuSettings, configuration.isEnableSettings());
        showButton(R.id.buttonMenuInviteFriends, configuration.isEnableInviteFriends());
        showButton(R.id.buttonMenuGameStats, configuration.isEnableGameStats());
        showButton(R.id.buttonMenuRanking, configuration.isEnableRanking());
    }

    private void showButton(int id, boolean enabled) {
        View button = rootView.findViewById(id);
        // A layout that lacks one of the buttons is skipped instead of failing. GONE also frees
        // the hidden button's space.
        if (button != null) {
            button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}
