/*
 * Holds cards in an ArrayList and mirrors its size in the public numCards field, which every
 * mutator resets after changing the list so index loops and getTop stay in range. Removal and
 * lookup work by Card equality. The two comparators give fixed orders chosen through sortType, and
 * sort re-applies the stored order so subclasses can override it. The loop cursor lives in the
 * deck itself, so only one startLoop/next walk per deck can run at a time.
 */
package com.galrelio.library.cards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * An ordered list of cards: index 0 is the bottom, the last card is the top. startLoop/next walk
 * it from the bottom, leaving the current card in {@link #card}.
 */
public class Deck implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SORT_NONE = 0;
	public static final int SORT_SUIT = 1;
	/**
	 * SORT_NONE, or any value sort doesn't know, leaves the cards in the order they were added.
	 */
	public static final int SORT_RANK = 9;

	/**
	 * One generator is shared by every deck, so each riffle also depends on the shuffles made
	 * before it.
	 */
	private static final Random random = new Random();

	private static final Comparator<Card> BY_SUIT = new Comparator<Card>() {
		@Override
		public int compare(Card a, Card b) {
			if (a.suit != b.suit) {
				return a.suit - b.suit;
			}
			return a.value - b.value;
		}
	};

	private static final Comparator<Card> BY_RANK = new Comparator<Card>() {
		@Override
		public int compare(Card a, Card b) {
			// Jokers go after the highest rank
			int va = a.isJoker() ? Integer.MAX_VALUE : a.value;
			int vb = b.isJoker() ? Integer.MAX_VALUE : b.value;
			if (va != vb) {
				// Compares with < rather than subtraction, because subtracting around a joker's
				// Integer.MAX_VALUE could overflow; two jokers tie here and fall through to the
				// suit.
				return va < vb ? -1 : 1;
			}
			return a.suit - b.suit;
		}
	};

	protected final ArrayList<Card> cards;
	/**
	 * Must always equal cards.size(); code that changes cards directly has to reset it.
	 */
	public int numCards;
	public Card card;
	protected int sortType = SORT_NONE;
	/**
	 * Index of the card the next call to next() returns.
	 */
	private int loopIndex;

	public Deck() {
		cards = new ArrayList<Card>();
	}

	public Deck(int capacity) {
		cards = new ArrayList<Card>(capacity);
	}

	public Card get(int index) {
		return cards.get(index);
	}

	public Card getTop() {
		return numCards == 0 ? null : cards.get(numCards - 1);
	}

	public void addTop(Card c) {
		cards.add(c);
		numCards = cards.size();
	}

	public void addBottom(Card c) {
		cards.add(0, c);
		numCards = cards.size();
	}

	public void addAll(Deck other) {
		cards.addAll(other.cards);
		numCards = cards.size();
	}

	public Card removeTop() {
		if (numCards == 0) {
			return null;
		}
		Card c = cards.remove(numCards - 1);
		numCards = cards.size();
		return c;
	}

	public void remove(Card c) {
		cards.remove(c);
		numCards = cards.size();
	}

	public void clear() {
		cards.clear();
		numCards = 0;
	}

	/** Takes the n bottom cards off, keeping their order. */
	public Deck removeBottomDeck(int n) {
		// Clamps n to the deck size, so asking for more than there are takes them all; n must not
		// be negative, since a negative capacity makes the ArrayList constructor throw. E.g. 5
		// cards and n=3 gives the bottom three, the old index 0 still at index 0.
		int count = Math.min(n, numCards);
		Deck result = new Deck(count);
		for (int i = 0; i < count; i++) {
			result.addTop(cards.remove(0));
		}
		numCards = cards.size();
		return result;
	}

	/** The first card from the top with this rank and suit, or null. */
	public Card getOfSameRankAndSuit(int rank, int suit) {
		// Scans from the top down, so among duplicate copies the topmost is found.
		for (int i = numCards - 1; i >= 0; i--) {
			Card c = cards.get(i);
			if (c.rank == rank && c.suit == suit) {
				return c;
			}
		}
		return null;
	}

	public boolean contains(Card c) {
		return cards.contains(c);
	}

	/** True when every card of other is in this deck. */
	public boolean hasCards(Deck other) {
		// containsAll ignores multiplicity: other may hold the same card twice and still pass when
		// this deck has one.
		return cards.containsAll(other.cards);
	}

	public void copyFrom(Deck other) {
		cards.clear();
		cards.addAll(other.cards);
		numCards = cards.size();
	}

	public void riffle() {
		// Only the order changes, not the count, so numCards needs no update.
		Collections.shuffle(cards, random);
	}

	public void startLoop() {
		loopIndex = 0;
		card = null;
	}

	public boolean next() {
		// numCards is read on each call, so removing a card mid-walk shifts later cards down and
		// one is skipped.
		if (loopIndex < numCards) {
			card = cards.get(loopIndex++);
			return true;
		}
		card = null;
		return false;
	}

	public void sortBy(int type) {
		// The stored type is reused by later sort() calls, including overrides.
		sortType = type;
		sort();
	}

	/** Re-applies the current sort type. */
	public void sort() {
		if (sortType == SORT_SUIT) {
			Collections.sort(cards, BY_SUIT);
		} else if (sortType == SORT_RANK) {
			Collections.sort(cards, BY_RANK);
		}
	}
}
