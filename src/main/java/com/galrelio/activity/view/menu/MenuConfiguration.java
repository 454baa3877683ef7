/*
 * A mutable set of four flags, one for each top-menu button; MenuViewLoader.loadMenu reads them to
 * decide which buttons to show. Every flag defaults to false, so a button stays hidden unless its
 * setter gets true before loadMenu runs. Changing a flag later has no effect until loadMenu is
 * called again.
 */
package com.galrelio.activity.view.menu;

/**
 * Which buttons of the top menu bar a screen shows.
 */
public class MenuConfiguration {

    private boolean enableSettings;
    private boolean enableInviteFriends;
    private boolean enableGameStats;
    private boolean enableRanking;

    public boolean isEnableSettings() {
        return enableSettings;
    }

    public void setEnableSettings(boolean enableSettings) {
        this.enableSettings = enableSettings;
    }

    public boolean isEnableInviteFriends() {
        return enableInviteFriends;
    }

    public void setEnableInviteFriends(boolean enableInviteFriends) {
        this.enableInviteFriends = enableInviteFriends;
    }

    public boolean isEnableGameStats() {
        return enableGameStats;
    }

    public void setEnableGameStats(boolean enableGameStats) {
        this.enableGameStats = enableGameStats;
    }

    public boolean isEnableRanking() {
        return enableRanking;
    }

    public void setEnableRanking(boolean enableRanking) {
        this.enableRanking = enableRanking;
    }
}
