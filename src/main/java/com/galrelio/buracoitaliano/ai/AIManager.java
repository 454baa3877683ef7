/*
 * Plays a robot's whole turn through the public moves of BuracoItalianoGameManager, at the level
 * held in type. draw chooses between stock and discard pile. meld repeatedly lays new melds or
 * adds single cards until the game accepts nothing more. discard scores every card in hand and
 * throws the cheapest. Trial moves run on a copy of the game, so the real table changes only
 * through accepted moves.
 */
package com.galrelio.buracoitaliano.ai;

import com.galrelio.buracoitaliano.BuracoItalianoGameManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;

import java.util.List;
import java.util.Random;

/**
 * The robots of single-player games, one turn in three steps: draw, meld, discard. Easy draws
 * from the stock, melds natural cards and discards at random; normal also takes a useful discard
 * pile, plays wild cards and keeps the cards that go together; hard also takes long piles, adds a
 * wild card to a meld only to make a burraco and does not feed the rivals' melds.
 */
public class AIManager {

	/** Level: 1 easy, 2 normal, 3 hard. */
	public static int type = 2;

	private static final Random random = new Random();

	public static void draw(BuracoItalianoGameManager game) {
		Deck pile = game.discard;
		// Normal takes the pile only when its top card can be melded at once; hard also takes any
		// pile of five or more cards. If taking fails, the robot draws from the stock.
		boolean take = type > 1 && pile.numCards > 0 && (meldsTop(game) || type > 2 && pile.numCards > 4);
		if (!take || !game.takeDiscard()) {
			game.drawStock();
		}
	}

	/** Lays down new melds and adds to the side's melds while it can. */
	public static void meld(BuracoItalianoGameManager game) {
		boolean played = true;
		while (played && !game.over) {
			Deck meld = findMeld(game.hands[game.turn], type > 1);
			played = meld != null && game.meld(meld);
			Deck hand = game.hands[game.turn];
			List<Meld> melds = game.sides[game.sideOf(game.turn)].melds;
			// Stops at the first card the game accepts, then the outer loop looks for a new meld
			// again in the smaller hand.
			for (int i = 0; i < hand.numCards && !played; i++) {
				for (int m = 0; m < melds.size() && !played; m++) {
					boolean wild = Meld.isWild(hand.get(i));
					// Easy never plays a wild card onto a meld. Hard does so only when the meld
					// has 6 cards, so that the wild completes a burraco.
					boolean use = !wild || type == 2 || type == 3 && melds.get(m).numCards == BuracoItalianoGameManager.BURRACO_SIZE - 1;
					played = use && game.addToMeld(m, single(hand.get(i)));
				}
			}
		}
	}

	public static void discard(BuracoItalianoGameManager game) {
		game.discard(pickDiscard(game));
	}

	/** The card to discard: the least useful one for this level. */
	public static Card pickDiscard(BuracoItalianoGameManager game) {
		Deck hand = game.hands[game.turn];
		// The hand must hold at least one card here. Scanning from a random start sends ties to a
		// random card; on easy every natural card costs 0, so the pick is random among them.
		int start = random.nextInt(hand.numCards);
		Card best = null;
		int bestCost = Integer.MAX_VALUE;
		for (int i = 0; i < hand.numCards; i++) {
			Card card = hand.get((start + i) % hand.numCards);
			int cost = Meld.isWild(card) ? 1000 : 0;
			for (int j = 0; j < hand.numCards && type > 1; j++) {
				Card other = hand.get(j);
				if (other != card && (other.rank == card.rank || other.suit == card.suit && Math.abs(other.value - card.value) <= 2)) {
					cost += 10;
				}
			}
			// Example on normal: a 10-point card with two neighbours costs 20 − 2 = 18, so
			// high-point cards are cheaper to throw. Hard adds 100 for a card the next seat's side
			// could add to its melds.
			cost -= type > 1 ? card.points / 5 : 0;
			cost += type > 2 && fitsMelds(game, game.sideOf(game.nextSeat(game.turn)), card) ? 100 : 0;
			if (cost < bestCost) {
				best = card;
				bestCost = cost;
			}
		}
		return best;
	}

	private static boolean fitsMelds(BuracoItalianoGameManager game, int side, Card card) {
		for (Meld meld : game.sides[side].melds) {
			Meld test = new Meld();
			test.addAll(meld);
			if (test.add(single(card))) {
				return true;
			}
		}
		return false;
	}

	/** Whether taking the discard pile lets this seat meld its top card now. */
	private static boolean meldsTop(BuracoItalianoGameManager game) {
		BuracoItalianoGameManager test = game.copy();
		Card top = test.discard.getTop();
		test.takeDiscard();
		meld(test);
		// If the top card is gone from the hand, the trial melding used it.
		return !test.hands[test.turn].contains(top);
	}

	/** A legal meld from the hand, natural cards first, grown as long as it goes; null if none. */
	public static Deck findMeld(Deck hand, boolean withWild) {
		int n = hand.numCards;
		// The first pass allows no wild card among the three starting cards; a second pass, only
		// when withWild is set, allows one.
		for (int maxWild = 0; maxWild <= (withWild ? 1 : 0); maxWild++) {
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					for (int k = j + 1; k < n; k++) {
						Deck meld = single(hand.get(i));
						meld.addTop(hand.get(j));
						meld.addTop(hand.get(k));
						if (wilds(meld) <= maxWild && Meld.isValid(meld)) {
							// Grows by natural cards until a full pass over the hand adds nothing.
							// The first valid triple decides the result, which need not be the
							// longest possible meld.
							for (boolean grew = true; grew; ) {
								grew = false;
								for (int c = 0; c < n; c++) {
									Card card = hand.get(c);
									if (!meld.contains(card) && !Meld.isWild(card)) {
										meld.addTop(card);
										if (Meld.isValid(meld)) {
											grew = true;
										} else {
											meld.remove(card);
										}
									}
								}
							}
							return meld;
						}
					}
				}
			}
		}
		return null;
	}

	private static int wilds(Deck cards) {
		int count = 0;
		for (int i = 0; i < cards.numCards; i++) {
			count += Meld.isWild(cards.get(i)) ? 1 : 0;
		}
		return count;
	}

	private static Deck single(Card card) {
		Deck deck = new Deck();
		deck.addTop(card);
		return deck;
	}
}
