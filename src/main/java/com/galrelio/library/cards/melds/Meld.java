/*
 * add builds the would-be card list and accepts it only when arrange finds a legal reading, so add
 * never leaves an illegal meld. arrange tries a run before a set. The run search decides which
 * own-suit wild cards count as natural and which aces are low, and returns the first reading that
 * fits, with its display order and whether a wild card stands in. sort, isDirty and isValid all
 * reuse that same search.
 */
package com.galrelio.library.cards.melds;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The cards of one meld or pile. A table meld (TYPE_MELD) follows the Burraco rules: a run of at
 * least three cards of one suit, or a set of at least three cards of one rank, with at most one
 * wild card (a rank in MeldsOnTable.WILD_RANKS). A wild card of the run's own suit that fits its
 * natural place counts as natural. The ace is low (before the 2) or high (after the king). A
 * discard pile (TYPE_DISCARD) takes one card per discard.
 */
public class Meld extends Deck {

	public static final int TYPE_MELD = 0;
	public static final int TYPE_DISCARD = 1;
	/**
	 * With this sort type sort() shows the arranged order; other types use Deck's orders.
	 */
	public static final int SORT_MELD = 10;

	/**
	 * Slots in the run search: value 13 is the ace, read high at slot 13 or low at slot 0.
	 */
	private static final int ACE_HIGH = 13;
	private static final int ACE_LOW = 0;

	public int type = TYPE_MELD;

	/** Adds the cards when the result is still legal; returns false and changes nothing otherwise. */
	public boolean add(Deck newCards) {
		if (newCards == null || newCards.numCards == 0) {
			return false;
		}
		if (type == TYPE_DISCARD) {
			// A discard pile takes exactly one card per call, with no rule check.
			if (newCards.numCards != 1) {
				return false;
			}
			addTop(newCards.get(0));
			// Does nothing unless a sort type has been set on the pile.
			sort();
			return true;
		}
		List<Card> all = new ArrayList<Card>(cards);
		for (int i = 0; i < newCards.numCards; i++) {
			all.add(newCards.get(i));
		}
		// The combined list is checked before the meld is touched, so a rejected add leaves it
		// unchanged.
		if (arrange(all) == null) {
			return false;
		}
		addAll(newCards);
		sort();
		return true;
	}

	/** True when a wild card stands in for another card. */
	public boolean isDirty() {
		Arrangement arrangement = arrange(cards);
		// A meld that is not legal counts as not dirty, so isClean is true for it.
		return arrangement != null && arrangement.dirty;
	}

	public boolean isClean() {
		return !isDirty();
	}

	@Override
	public void sort() {
		if (sortType != SORT_MELD) {
			super.sort();
			return;
		}
		Arrangement arrangement = arrange(cards);
		// A meld that is not legal keeps its current order.
		if (arrangement != null) {
			cards.clear();
			cards.addAll(arrangement.order);
		}
	}

	public static boolean isValid(Deck deck) {
		List<Card> list = new ArrayList<Card>(deck.numCards);
		for (int i = 0; i < deck.numCards; i++) {
			list.add(deck.get(i));
		}
		return arrange(list) != null;
	}

	public static boolean isWild(Card c) {
		return MeldsOnTable.WILD_RANKS.contains(c.rank);
	}

	private static final class Arrangement {
		final List<Card> order;
		final boolean dirty;

		Arrangement(List<Card> order, boolean dirty) {
			this.order = order;
			this.dirty = dirty;
		}
	}

	/** The display order of a legal meld (low to high for a run), or null when it is not legal. */
	private static Arrangement arrange(List<Card> cards) {
		// Fewer than three cards is never legal, whatever they are.
		if (cards.size() < 3) {
			return null;
		}
		Arrangement run = arrangeRun(cards);
		// Runs are tried first, so when both readings fit the run order is used.
		return run != null ? run : arrangeSet(cards);
	}

	private static Arrangement arrangeSet(List<Card> cards) {
		List<Card> naturals = new ArrayList<Card>();
		List<Card> wilds = new ArrayList<Card>();
		for (Card c : cards) {
			(isWild(c) ? wilds : naturals).add(c);
		}
		// A set needs at least one natural card and at most one wild card; with arrange's size
		// check, two naturals and one wild card is the smallest dirty set.
		if (wilds.size() > 1 || naturals.isEmpty()) {
			return null;
		}
		int rank = naturals.get(0).rank;
		for (Card c : naturals) {
			if (c.rank != rank) {
				return null;
			}
		}
		Collections.sort(naturals, new Comparator<Card>() {
			@Override
			public int compare(Card a, Card b) {
				return a.suit - b.suit;
			}
		});
		// Naturals ordered by suit, then the wild card last.
		naturals.addAll(wilds);
		return new Arrangement(naturals, !wilds.isEmpty());
	}

	private static Arrangement arrangeRun(List<Card> cards) {
		List<Card> naturals = new ArrayList<Card>();
		List<Card> wilds = new ArrayList<Card>();
		for (Card c : cards) {
			(isWild(c) ? wilds : naturals).add(c);
		}
		List<Integer> suits = new ArrayList<Integer>();
		for (Card c : naturals) {
			if (!suits.contains(c.suit)) {
				suits.add(c.suit);
			}
		}
		// Natural cards of two suits can't form a run.
		if (suits.size() > 1) {
			return null;
		}
		if (suits.isEmpty()) {
			// Only wild cards: one of them must sit in its natural place
			for (Card c : wilds) {
				// A joker has no suit to give, so with only jokers suits stays empty and no run is
				// found.
				if (!c.isJoker() && !suits.contains(c.suit)) {
					suits.add(c.suit);
				}
			}
		}
		for (int suit : suits) {
			// Wild cards of the run's suit may take their natural place
			List<Card> ownSuit = new ArrayList<Card>();
			for (Card c : wilds) {
				if (!c.isJoker() && c.suit == suit) {
					ownSuit.add(c);
				}
			}
			// Try the choices with the most natural cards first, so a clean reading wins
			int choices = 1 << ownSuit.size();
			// E.g. two own-suit wild cards give 4 choices: natCount 2 tries mask 3, natCount 1
			// tries masks 1 and 2, then natCount 0 tries mask 0.
			for (int natCount = ownSuit.size(); natCount >= 0; natCount--) {
				for (int mask = 0; mask < choices; mask++) {
					if (Integer.bitCount(mask) != natCount) {
						continue;
					}
					List<Card> nat = new ArrayList<Card>(naturals);
					List<Card> wild = new ArrayList<Card>(wilds);
					for (int i = 0; i < ownSuit.size(); i++) {
						if ((mask & (1 << i)) != 0) {
							nat.add(ownSuit.get(i));
							wild.remove(ownSuit.get(i));
						}
					}
					Arrangement a = arrangeRunWith(nat, wild);
					if (a != null) {
						return a;
					}
				}
			}
		}
		return null;
	}

	private static Arrangement arrangeRunWith(List<Card> nat, List<Card> wild) {
		// After the choice only one wild card may remain.
		if (wild.size() > 1 || nat.isEmpty()) {
			return null;
		}
		List<Card> aces = new ArrayList<Card>();
		for (Card c : nat) {
			if (c.value == ACE_HIGH) {
				aces.add(c);
			}
		}
		// Each ace is read high first, then low
		int combos = 1 << aces.size();
		// Mask 0 reads every ace high; a set bit reads that ace low.
		for (int mask = 0; mask < combos; mask++) {
			Card[] slots = new Card[ACE_HIGH + 1];
			boolean ok = true;
			for (Card c : nat) {
				int v = c.value;
				int aceIndex = aces.indexOf(c);
				if (aceIndex >= 0 && (mask & (1 << aceIndex)) != 0) {
					v = ACE_LOW;
				}
				// Two cards on one slot, or a value outside 0 to 13, rule this reading out.
				if (v < ACE_LOW || v > ACE_HIGH || slots[v] != null) {
					ok = false;
					break;
				}
				slots[v] = c;
			}
			if (!ok) {
				continue;
			}
			int min = -1;
			int max = -1;
			for (int v = ACE_LOW; v <= ACE_HIGH; v++) {
				if (slots[v] != null) {
					if (min < 0) {
						min = v;
					}
					max = v;
				}
			}
			// E.g. values 3, 4 and 6 span 4 slots with three naturals, so there is one gap, which
			// the wild card fills at 5.
			int gaps = (max - min + 1) - nat.size();
			if (gaps > wild.size()) {
				continue;
			}
			List<Card> order = new ArrayList<Card>();
			for (int v = min; v <= max; v++) {
				order.add(slots[v] != null ? slots[v] : wild.get(0));
			}
			// With no gap the wild card extends the run upward, or downward when the top is the
			// high ace; a run from the low ace to the high ace has no room, so that reading fails.
			if (gaps == 0 && !wild.isEmpty()) {
				if (max < ACE_HIGH) {
					order.add(wild.get(0));
				} else if (min > ACE_LOW) {
					order.add(0, wild.get(0));
				} else {
					continue;
				}
			}
			// dirty only when a wild card is left standing in, so own-suit wild cards taken as
			// natural give a clean run.
			return new Arrangement(order, !wild.isEmpty());
		}
		return null;
	}
}
