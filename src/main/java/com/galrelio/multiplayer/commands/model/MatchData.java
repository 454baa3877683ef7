/*
 * Holds what arrives on entering a match. The seat, the table size and the players can only be
 * read, while the round state can be replaced through setState. No setter exists for the other
 * fields, so they are filled from outside.
 */
package com.galrelio.multiplayer.commands.model;

import com.galrelio.buracoitaliano.BuracoItalianoGameManager;
import com.galrelio.buracoitaliano.GamePlayerProfile;

/**
 * Payload of the "match" command, the answer to "enterMatch": the player's seat, the table's size,
 * the players by seat (null for a bot seat) and the round as the last move left it (null before the deal).
 */
public class MatchData {
    /**
     * The player's own seat, read alongside players, which is indexed by seat.
     */
    private int seat;
    private int numPlayers;
    private GamePlayerProfile[] players;
    private BuracoItalianoGameManager state;

    public int getSeat() {
        return seat;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    public GamePlayerProfile[] getPlayers() {
        return players;
    }

    public BuracoItalianoGameManager getState() {
        return state;
    }

    public void setState(BuracoItalianoGameManager state) {
        this.state = state;
    }
}
