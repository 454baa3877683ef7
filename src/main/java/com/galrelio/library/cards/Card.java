/*
 * Value object whose suit, rank, points, value and copyIndex never change after construction,
 * while x, y, rotation and faceUp are rewritten as layout moves it. hashCode and toString, like
 * equals, draw on suit, rank and copyIndex alone.
 */
package com.galrelio.library.cards;

import java.io.Serializable;

/**
 * One playing card. Cards are equal when suit, rank and copy are, so the two copies of a face stay
 * apart and a saved card finds its sprite again.
 * x, y, rotation and faceUp are the place the holding hand, pile or meld assigns; the card's
 * sprite is moved there by CardsAnimation.
 */
public class Card implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int JOKER_RANK = -1;

	private static final String[] RANK_NAMES = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
	private static final int FIRST_RANK = 7;

	public final int suit;
	public final int rank;
	public final int points;
	public final int value;
	public final int copyIndex;

	public float x;
	public float y;
	public float rotation;
	public boolean faceUp;

	public Card(int suit, int rank, int points, int value, int copyIndex) {
		this.suit = suit;
		this.rank = rank;
		this.points = points;
		this.value = value;
		this.copyIndex = copyIndex;
	}

	public boolean isJoker() {
		return rank == JOKER_RANK;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Card && ((Card) o).suit == suit && ((Card) o).rank == rank && ((Card) o).copyIndex == copyIndex;
	}

	@Override
	public int hashCode() {
		// Points and value play no part. Example: suit 2, rank 10, copy 1 gives (62 + 10) * 2 + 1
		// = 145.
		return (suit * 31 + rank) * 2 + copyIndex;
	}

	@Override
	public String toString() {
		String face;
		if (isJoker()) {
			face = "Z" + (suit - 4);
		} else if (rank >= FIRST_RANK && rank < FIRST_RANK + RANK_NAMES.length) {
			face = RANK_NAMES[rank - FIRST_RANK] + suit;
		} else {
			face = rank + "/" + suit;
		}
		return face + "(" + copyIndex + ")";
	}
}
