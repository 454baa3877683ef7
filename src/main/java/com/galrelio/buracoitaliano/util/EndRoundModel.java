/*
 * Carries both sides' end-of-round score rows plus an optional vote between Android components as
 * a Parcelable. Built from two seven-entry arrays or read back from a Parcel, it exposes only
 * getters. writeToParcel and the Parcel constructor must keep the same field order, which is the
 * only format link between them.
 */
package com.galrelio.buracoitaliano.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One round's score for the player's side and the rival side, row by row, plus an optional
 * play-again vote (seat index and answer) and whether Play Again is hidden.
 */
public class EndRoundModel implements Parcelable {

	private int pointsPlayerCleanRuns;
	private int pointsRivalCleanRuns;
	private int pointsPlayerDirtyRuns;
	private int pointsRivalDirtyRuns;
	private int pointsPlayerGoingOut;
	private int pointsRivalGoingOut;
	private int pointsPlayerCardsHands;
	private int pointsRivalCardsHands;
	private int pointsPlayerCardsMelded;
	private int pointsRivalCardsMelded;
	private int pointsPlayerPot;
	private int pointsRivalPot;
	private int pointsPlayerRound;
	private int pointsRivalRound;
	/**
	 * index and vote are boxed so null can mean no vote; the default and array constructors leave
	 * them null and hidePlayAgain false.
	 */
	private Integer index;
	private Boolean vote;
	private boolean hidePlayAgain;

	public EndRoundModel() {
	}

	/** Each side's rows: clean and dirty burracos, going out, cards in hand, cards melded, pot, round total. */
	public EndRoundModel(int[] player, int[] rival) {
		// Each array needs at least seven entries, index 0 to 6 in the row order above; a shorter
		// one throws ArrayIndexOutOfBoundsException.
		pointsPlayerCleanRuns = player[0];
		pointsRivalCleanRuns = rival[0];
		pointsPlayerDirtyRuns = player[1];
		pointsRivalDirtyRuns = rival[1];
		pointsPlayerGoingOut = player[2];
		pointsRivalGoingOut = rival[2];
		pointsPlayerCardsHands = player[3];
		pointsRivalCardsHands = rival[3];
		pointsPlayerCardsMelded = player[4];
		pointsRivalCardsMelded = rival[4];
		pointsPlayerPot = player[5];
		pointsRivalPot = rival[5];
		pointsPlayerRound = player[6];
		pointsRivalRound = rival[6];
	}

	protected EndRoundModel(Parcel in) {
		// Reads in exactly the order writeToParcel writes: fourteen ints alternating player then
		// rival per row, then index, vote and the flag; reordering either side shifts every later
		// value.
		pointsPlayerCleanRuns = in.readInt();
		pointsRivalCleanRuns = in.readInt();
		pointsPlayerDirtyRuns = in.readInt();
		pointsRivalDirtyRuns = in.readInt();
		pointsPlayerGoingOut = in.readInt();
		pointsRivalGoingOut = in.readInt();
		pointsPlayerCardsHands = in.readInt();
		pointsRivalCardsHands = in.readInt();
		pointsPlayerCardsMelded = in.readInt();
		pointsRivalCardsMelded = in.readInt();
		pointsPlayerPot = in.readInt();
		pointsRivalPot = in.readInt();
		pointsPlayerRound = in.readInt();
		pointsRivalRound = in.readInt();
		// readValue gives back null for a written null, which keeps no vote distinct from seat 0
		// or false.
		index = (Integer) in.readValue(Integer.class.getClassLoader());
		vote = (Boolean) in.readValue(Boolean.class.getClassLoader());
		// The boolean travels as a byte, nonzero meaning true.
		hidePlayAgain = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pointsPlayerCleanRuns);
		dest.writeInt(pointsRivalCleanRuns);
		dest.writeInt(pointsPlayerDirtyRuns);
		dest.writeInt(pointsRivalDirtyRuns);
		dest.writeInt(pointsPlayerGoingOut);
		dest.writeInt(pointsRivalGoingOut);
		dest.writeInt(pointsPlayerCardsHands);
		dest.writeInt(pointsRivalCardsHands);
		dest.writeInt(pointsPlayerCardsMelded);
		dest.writeInt(pointsRivalCardsMelded);
		dest.writeInt(pointsPlayerPot);
		dest.writeInt(pointsRivalPot);
		dest.writeInt(pointsPlayerRound);
		dest.writeInt(pointsRivalRound);
		// writeValue tags each value with its type, so it can also write null.
		dest.writeValue(index);
		dest.writeValue(vote);
		dest.writeByte((byte) (hidePlayAgain ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors travel in the parcel.
		return 0;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild the object from a Parcel and to make
	 * typed arrays of it.
	 */
	public static final Creator<EndRoundModel> CREATOR = new Creator<EndRoundModel>() {
		@Override
		public EndRoundModel createFromParcel(Parcel in) {
			return new EndRoundModel(in);
		}

		@Override
		public EndRoundModel[] newArray(int size) {
			return new EndRoundModel[size];
		}
	};

	public int getPointsPlayerCleanRuns() {
		return pointsPlayerCleanRuns;
	}

	public int getPointsRivalCleanRuns() {
		return pointsRivalCleanRuns;
	}

	public int getPointsPlayerDirtyRuns() {
		return pointsPlayerDirtyRuns;
	}

	public int getPointsRivalDirtyRuns() {
		return pointsRivalDirtyRuns;
	}

	public int getPointsPlayerGoingOut() {
		return pointsPlayerGoingOut;
	}

	public int getPointsRivalGoingOut() {
		return pointsRivalGoingOut;
	}

	public int getPointsPlayerCardsHands() {
		return pointsPlayerCardsHands;
	}

	public int getPointsRivalCardsHands() {
		return pointsRivalCardsHands;
	}

	public int getPointsPlayerCardsMelded() {
		return pointsPlayerCardsMelded;
	}

	public int getPointsRivalCardsMelded() {
		return pointsRivalCardsMelded;
	}

	public int getPointsPlayerPot() {
		return pointsPlayerPot;
	}

	public int getPointsRivalPot() {
		return pointsRivalPot;
	}

	public int getPointsPlayerRound() {
		return pointsPlayerRound;
	}

	public int getPointsRivalRound() {
		return pointsRivalRound;
	}

	/** Seat of the player whose vote this is, or null. */
	public Integer getIndex() {
		return index;
	}

	/** The play-again vote, or null. */
	public Boolean getVote() {
		return vote;
	}

	public boolean getHidePlayAgain() {
		return hidePlayAgain;
	}
}
