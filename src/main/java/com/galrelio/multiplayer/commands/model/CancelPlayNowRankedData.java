/*
 * Write-only holder: the sender fills in the player id and table size through the setters, and
 * nothing here reads them back.
 */
package com.galrelio.multiplayer.commands.model;

/**
 * Payload of the "cancelPlayNow" and "cancelPlayNowRanked" commands.
 */
public class CancelPlayNowRankedData {
    private String playerId;
    private int numPlayers;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }
}
