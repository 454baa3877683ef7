/*
 * Each constant carries a lowercase snake-case string. The private constructor stores it and
 * getValue returns it unchanged. A constant's name and its value differ only in case, so renaming
 * a constant leaves its reported value as it was.
 */
package com.galrelio.activity.subscription.model;

/**
 * Where in the app a subscription screen was opened; getValue is the analytics value.
 */
public enum SubscriptionFlowMomentType {
    AVATAR("avatar"),
    CLOSE_ADS_HOME("close_ads_home"),
    GAME_SELECTION_MULTIPLAYER("game_selection_multiplayer"),
    GAME_SELECTION_SINGLEPLAYER("game_selection_singleplayer"),
    RANKING_BUTTON_HOME("ranking_button_home"),
    RANKING_BUTTON_RESULTS("ranking_button_results"),
    SETTINGS("settings");

    private final String value;

    SubscriptionFlowMomentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
