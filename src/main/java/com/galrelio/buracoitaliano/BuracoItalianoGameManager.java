/*
 * Holds the full state of one Burraco round and applies moves to it for the seat whose turn it is.
 * The constructor deals from a pack built by newPack. A turn is then drawStock or takeDiscard, any
 * number of meld and addToMeld calls, and one discard, which passes the turn and may end the
 * round. Every move checks the drawn and over flags and the hand before touching anything. score
 * reads the final state, rotate re-seats the table around another seat, and copy gives an
 * independent snapshot through Java serialization.
 */
package com.galrelio.buracoitaliano;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The kind of match the game table opens next (gameMode 1 single player, 2 online), and one
 * round of Burraco: seats 0..3 (0 bottom, 1 left, 2 top, 3 right; two players sit at 0 and 2),
 * side 0 is seat 0's team. A move that breaks the rules returns false and changes nothing.
 */
public class BuracoItalianoGameManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the value is shared by every instance and is not written by serialization, so
	 * copy() does not carry it.
	 */
	public static int gameMode = 1;
	public static int burracoType;

	public static final int HAND_SIZE = 11;
	public static final int BURRACO_SIZE = 7;

	private static final int[] SUITS = {4, 2, 1, 3};
	private static final int[] POINTS = {20, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 15};

	public static class Side implements Serializable {
		private static final long serialVersionUID = 1L;
		public final ArrayList<Meld> melds = new ArrayList<Meld>();
		public boolean potTaken;
	}

	public final int numPlayers;
	public final Deck stock;
	public final Meld discard = new Meld();
	public final ArrayList<Deck> pots = new ArrayList<Deck>();
	public final Deck[] hands = new Deck[4];
	public final Side[] sides = {new Side(), new Side()};
	public int turn;
	public boolean drawn;
	public int closedBy = -1;
	public boolean over;

	/** The 108 cards: two packs of 2..A in the four suits, then the jokers (suits 5 and 6). */
	public static Deck newPack() {
		Deck pack = new Deck(108);
		for (int suit : SUITS) {
			for (int r = 0; r < 13; r++) {
				// For r 0..12 the rank runs 7..19 and the value 1..13; the last argument is 0 for
				// one copy and 1 for the other. 4 suits × 13 ranks × 2 copies = 104 cards, and the
				// 4 jokers bring the total to 108.
				pack.addTop(new Card(suit, r + 7, POINTS[r], r + 1, 0));
				pack.addTop(new Card(suit, r + 7, POINTS[r], r + 1, 1));
			}
		}
		for (int suit = 5; suit <= 6; suit++) {
			pack.addTop(new Card(suit, Card.JOKER_RANK, 30, 1, 0));
			pack.addTop(new Card(suit, Card.JOKER_RANK, 30, 1, 1));
		}
		return pack;
	}

	/** 2s and jokers are wild; seven cards make a burraco. */
	public static void setRules() {
		// Clears the list first, so repeated calls leave exactly these two wild ranks.
		MeldsOnTable.WILD_RANKS.clear();
		MeldsOnTable.WILD_RANKS.add(7);
		MeldsOnTable.WILD_RANKS.add(Card.JOKER_RANK);
		MeldsOnTable.MIN_NUM_HIGHLIGHT = BURRACO_SIZE;
		MeldsOnTable.SORT_TYPE = Meld.SORT_MELD;
	}

	/** Deals from the top of pack: 11 cards a seat, two pots of 11, one face up; the rest is the stock. */
	public BuracoItalianoGameManager(int numPlayers, Deck pack) {
		setRules();
		this.numPlayers = numPlayers;
		discard.type = Meld.TYPE_DISCARD;
		// The step is 4 / numPlayers. With 2 players only seats 0 and 2 are dealt and seats 1 and
		// 3 stay null, using 22 + 22 pot cards + 1 discard and leaving 63 in the stock. With 4
		// players every seat is dealt, using 44 + 22 + 1 and leaving 41.
		for (int seat = 0; seat < 4; seat += 4 / numPlayers) {
			hands[seat] = take(pack, HAND_SIZE);
		}
		pots.add(take(pack, HAND_SIZE));
		pots.add(take(pack, HAND_SIZE));
		discard.addTop(pack.removeTop());
		stock = pack;
	}

	private static Deck take(Deck pack, int n) {
		Deck cards = new Deck();
		for (int i = 0; i < n; i++) {
			cards.addTop(pack.removeTop());
		}
		return cards;
	}

	public int sideOf(int seat) {
		// With two players seat 0 is side 0 and seat 2 is side 1. With four, partners 0 and 2
		// share side 0, and 1 and 3 share side 1.
		return numPlayers == 2 ? seat / 2 : seat % 2;
	}

	public int nextSeat(int seat) {
		// Two players alternate 0, 2, 0; four go 0, 1, 2, 3, 0.
		return (seat + 4 / numPlayers) % 4;
	}

	public boolean drawStock() {
		// drawn allows one draw per turn and unlocks melding and discarding; discard resets it.
		if (over || drawn || stock.numCards == 0) {
			return false;
		}
		hands[turn].addTop(stock.removeTop());
		drawn = true;
		return true;
	}

	/** Takes the whole discard pile. */
	public boolean takeDiscard() {
		if (over || drawn || discard.numCards == 0) {
			return false;
		}
		hands[turn].addAll(discard);
		discard.clear();
		drawn = true;
		return true;
	}

	public boolean meld(Deck cards) {
		if (!canPlay(cards) || !Meld.isValid(cards) || !leaves(cards.numCards, cards.numCards >= BURRACO_SIZE)) {
			return false;
		}
		Meld meld = new Meld();
		meld.sortBy(Meld.SORT_MELD);
		meld.addAll(cards);
		meld.sort();
		sides[sideOf(turn)].melds.add(meld);
		play(cards);
		return true;
	}

	/** Adds cards to the meld at index of the side in turn. */
	public boolean addToMeld(int index, Deck cards) {
		ArrayList<Meld> melds = sides[sideOf(turn)].melds;
		if (!canPlay(cards) || index < 0 || index >= melds.size()) {
			return false;
		}
		Meld meld = melds.get(index);
		// The cards are tried on a copy, so if they don't fit, the side's real meld is left
		// untouched.
		Meld test = new Meld();
		test.addAll(meld);
		if (!test.add(cards) || !leaves(cards.numCards, test.numCards >= BURRACO_SIZE)) {
			return false;
		}
		meld.add(cards);
		play(cards);
		return true;
	}

	/** Ends the turn; the last card goes out only to close or to take the pot. */
	public boolean discard(Card card) {
		Deck hand = drawn && !over ? hands[turn] : null;
		Side side = sides[sideOf(turn)];
		// After its pot is taken, a side may discard its last card only if it already has a
		// burraco, which closes the round.
		if (hand == null || !hand.contains(card) || hand.numCards == 1 && side.potTaken && !hasBurraco(sideOf(turn))) {
			return false;
		}
		hand.remove(card);
		discard.addTop(card);
		if (hand.numCards == 0) {
			// takePot reads turn, so it must run before turn moves on. Emptying the hand before
			// the pot is taken closes nothing: the seat picks up the pot and plays on.
			if (side.potTaken) {
				closedBy = sideOf(turn);
				over = true;
			} else {
				takePot();
			}
		}
		turn = nextSeat(turn);
		drawn = false;
		// The round also ends when a discard leaves the stock empty, even if nobody closed.
		over |= stock.numCards == 0;
		return true;
	}

	public boolean hasBurraco(int side) {
		for (Meld meld : sides[side].melds) {
			if (meld.numCards >= BURRACO_SIZE) {
				return true;
			}
		}
		return false;
	}

	private boolean canPlay(Deck cards) {
		return drawn && !over && cards.numCards > 0 && hands[turn].hasCards(cards);
	}

	/** Whether the hand may keep this few cards: one must stay to discard unless the side can still take its pot. */
	private boolean leaves(int played, boolean makesBurraco) {
		int left = hands[turn].numCards - played;
		Side side = sides[sideOf(turn)];
		// Example: with 5 cards, playing 4 leaves 1. Once the pot is taken, that passes only if
		// the play completes a burraco or the side already has one. Leaving 0 passes only before
		// the pot is taken, and play then hands the pot over. So a side that has its pot never
		// empties its hand by melding.
		return left > 1 || !side.potTaken || left == 1 && (makesBurraco || hasBurraco(sideOf(turn)));
	}

	private void play(Deck cards) {
		for (int i = 0; i < cards.numCards; i++) {
			hands[turn].remove(cards.get(i));
		}
		if (hands[turn].numCards == 0) {
			takePot();
		}
	}

	private void takePot() {
		// The first side to empty its hand gets the first pot and the other side gets the one
		// left. The checks above let each side take at most once, so the list is never empty here.
		hands[turn].addAll(pots.remove(0));
		sides[sideOf(turn)].potTaken = true;
	}

	/** The rows of a side: clean and dirty burracos, going out, cards in hand, cards melded, pot, total. */
	public int[] score(int side) {
		// Example: one clean 7-card meld worth 70 points, closing, an empty hand and the pot taken
		// give 200 + 100 + 70 = 370. Burraco melds still count their card points in row 4.
		int[] rows = new int[7];
		for (Meld meld : sides[side].melds) {
			if (meld.numCards >= BURRACO_SIZE) {
				rows[meld.isClean() ? 0 : 1] += meld.isClean() ? 200 : 100;
			}
			rows[4] += points(meld);
		}
		rows[2] = closedBy == side ? 100 : 0;
		for (int seat = 0; seat < 4; seat++) {
			// Seats never dealt are null in two-player games and are skipped.
			if (hands[seat] != null && sideOf(seat) == side) {
				rows[3] -= points(hands[seat]);
			}
		}
		rows[5] = sides[side].potTaken ? 0 : -100;
		for (int i = 0; i < 6; i++) {
			rows[6] += rows[i];
		}
		return rows;
	}

	private static int points(Deck cards) {
		int sum = 0;
		for (int i = 0; i < cards.numCards; i++) {
			sum += cards.get(i).points;
		}
		return sum;
	}

	/** Moves every seat on by seats places (seat s becomes (s + seats) % 4): the table seen from another seat. */
	public void rotate(int seats) {
		Deck[] old = hands.clone();
		for (int seat = 0; seat < 4; seat++) {
			hands[(seat + seats) % 4] = old[seat];
		}
		turn = (turn + seats) % 4;
		// Sides swap only when the shift moves seat 0 onto side 1: rotate(2) with two players, or
		// rotate(1) or rotate(3) with four. rotate(2) with four keeps partners on their side, and
		// closedBy follows the swap. The pots are shared and stay as they are.
		if (sideOf(seats % 4) == 1) {
			Side side = sides[0];
			sides[0] = sides[1];
			sides[1] = side;
			closedBy = closedBy < 0 ? closedBy : 1 - closedBy;
		}
	}

	/** A deep copy, for undo. */
	public BuracoItalianoGameManager copy() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The copy is rebuilt from these bytes, so moves made on it leave this game alone.
			new ObjectOutputStream(bytes).writeObject(this);
			return (BuracoItalianoGameManager) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
