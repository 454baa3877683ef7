/*
 * Immutable pair of a seat and that seat's vote, set only by the constructor and read through the
 * getters.
 */
package com.galrelio.multiplayer.commands.model;

/**
 * Payload of the "vote" command: a seat's answer to playing another round (false: the player left).
 */
public class VoteData {
    private int seat;
    private boolean vote;

    public VoteData(int seat, boolean vote) {
        this.seat = seat;
        this.vote = vote;
    }

    public int getSeat() {
        return seat;
    }

    public boolean getVote() {
        return vote;
    }
}
