/*
 * Checks BuracoItalianoGameManager's round rules on a fresh two-player game for each test, setting
 * hands by copying chosen cards into them. Cards are drawn from a separate spare pack, so every
 * face requested is a distinct card. The last test lets AIManager play whole rounds at every level
 * and checks that no card is lost or duplicated.
 */
package com.galrelio.buracoitaliano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrelio.buracoitaliano.ai.AIManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;

import org.junit.Test;

/** The round's rules: the draw, the discard pile, pots, closing, scoring, and the robots' moves. */
public class RoundRulesTest {

    /**
     * Each call to cards() removes what it takes from spare, so asking twice for the same face
     * yields its other copy; the K-K-K meld below relies on this.
     */
    private final Deck spare = BuracoItalianoGameManager.newPack();
    private final BuracoItalianoGameManager game = new BuracoItalianoGameManager(2, BuracoItalianoGameManager.newPack());

    /** Cards by face: "51" the 5 of suit 1, "141" its ace, "J" a joker. */
    private Deck cards(String... faces) {
        Deck deck = new Deck();
        for (String face : faces) {
            // For example, "141" gives suit 1 and rank 14 + 5 = 19, while "J" gives suit 5 and
            // rank -1. This is the same face-to-rank shift MeldRulesTest uses.
            int suit = face.equals("J") ? 5 : face.charAt(face.length() - 1) - '0';
            int rank = face.equals("J") ? -1 : Integer.parseInt(face.substring(0, face.length() - 1)) + 5;
            Card card = spare.getOfSameRankAndSuit(rank, suit);
            spare.remove(card);
            deck.addTop(card);
        }
        return deck;
    }

    private void hand(int seat, Deck cards) {
        // The hand's contents become exactly these cards; passing an empty Deck empties the seat.
        game.hands[seat].copyFrom(cards);
    }

    @Test
    public void aTurnDrawsTheStockTopOrTakesTheWholeDiscardPileOnce() {
        Card top = game.stock.getTop();
        // Melding before drawing fails. After a stock draw the pile can no longer be taken, and
        // the discard passes the turn to seat 2, the other seat of a two-player game.
        assertFalse(game.meld(cards("51", "61", "71")));
        assertTrue(game.drawStock());
        assertTrue(game.hands[0].contains(top));
        assertFalse(game.takeDiscard());
        assertTrue(game.discard(top));
        assertEquals(2, game.turn);

        Deck pile = new Deck();
        // The pile is copied before it is taken so its cards can be found in the new hand. 13 =
        // the 11 dealt plus the pile's 2, after which a second draw or a discard of seat 0's card
        // is refused.
        pile.copyFrom(game.discard);
        assertTrue(game.takeDiscard());
        assertTrue(game.hands[2].hasCards(pile));
        assertEquals(13, game.hands[2].numCards);
        assertEquals(0, game.discard.numCards);
        assertFalse(game.drawStock());
        assertFalse(game.discard(game.hands[0].get(0)));
    }

    @Test
    public void anEmptiedHandTakesThePotAndTheSideClosesOnlyWithABurraco() {
        // Seat 0 holds only the run, draws the 9 placed on the stock, melds the run and discards
        // the 9. The emptied hand takes an 11-card pot, leaving one pot, and seat 2 then plays a
        // quick turn to hand the turn back.
        Deck run = cards("51", "61", "71");
        hand(0, run);
        game.stock.addTop(cards("91").get(0));
        game.drawStock();
        assertTrue(game.meld(run));
        assertTrue(game.discard(game.hands[0].get(0)));
        assertTrue(game.sides[0].potTaken);
        assertEquals(11, game.hands[0].numCards);
        assertEquals(1, game.pots.size());
        game.drawStock();
        game.discard(game.hands[2].get(0));

        Deck more = cards("81", "91", "101");
        Deck jack = cards("111");
        hand(0, more);
        game.stock.addTop(jack.get(0));
        game.drawStock();
        // With the pot already taken, going down to the jack alone would leave a side with no
        // burraco, so the addition is refused.
        assertFalse("one card left and no burraco", game.addToMeld(0, more));
        hand(0, jack);
        assertFalse("the last card cannot go without a burraco", game.discard(jack.get(0)));
        Deck joker = cards("J");
        hand(0, more);
        game.hands[0].addAll(jack);
        game.hands[0].addAll(joker);
        // Putting all five cards on the meld would leave no card to discard for closing.
        assertFalse("a played-out hand must keep one card to close", game.addToMeld(0, game.hands[0]));
        more.addAll(jack);
        // 5 to 7 plus 8, 9, 10 and the jack makes a seven-card run, a burraco. Discarding the
        // joker then closes the round, and the closing row of the score is 100.
        assertTrue(game.addToMeld(0, more));
        assertTrue(game.discard(joker.get(0)));
        assertTrue(game.over);
        assertEquals(0, game.closedBy);
        assertEquals(100, game.score(0)[2]);
    }

    @Test
    public void theRowsScoreBurracosGoingOutCardsInHandAndOnTheTableAndAMissingPot() {
        game.sides[0].potTaken = true;
        game.sides[0].melds.add(meld("51", "61", "71", "81", "91", "101", "111"));
        game.sides[0].melds.add(meld("82", "92", "102", "J", "122", "132", "142"));
        game.sides[0].melds.add(meld("133", "133", "134"));
        game.sides[1].melds.add(meld("53", "54", "52"));
        game.closedBy = 0;
        hand(0, new Deck());
        hand(2, cards("141", "J", "63"));
        // Rows as the expectations show: clean burraco 200, dirty burraco 100, closing 100, cards
        // in hand, cards on the table (the three melds' values 55, 95 and 30), missing pot, and
        // total. For side 1, 0 − 50 + 15 − 100 = −135, where −50 is seat 2's ace, joker and 6.
        assertArrayEquals(new int[] {200, 100, 100, 0, 55 + 95 + 30, 0, 580}, game.score(0));
        assertArrayEquals(new int[] {0, 0, 0, -50, 15, -100, -135}, game.score(1));
        game.sides[0].potTaken = false;
        // Without its pot even the side that closed is charged −100 in the pot row.
        assertEquals(-100, game.score(0)[5]);
    }

    private Meld meld(String... faces) {
        Meld meld = new Meld();
        // Fails the test at once if the faces do not form a valid meld.
        assertTrue(meld.add(cards(faces)));
        return meld;
    }

    @Test
    public void robotsOfEveryLevelPlayWholeRoundsByTheRules() {
        for (int level = 1; level <= 3; level++) {
            // AIManager.type is static, so each level applies to every round that follows it.
            // Rounds alternate between two and four players.
            AIManager.type = level;
            for (int r = 0; r < 20; r++) {
                Deck pack = BuracoItalianoGameManager.newPack();
                pack.riffle();
                BuracoItalianoGameManager round = new BuracoItalianoGameManager(r % 2 == 0 ? 2 : 4, pack);
                for (int turn = 0; !round.over; turn++) {
                    int seat = round.turn;
                    AIManager.draw(round);
                    assertTrue(round.drawn);
                    AIManager.meld(round);
                    AIManager.discard(round);
                    // After each turn the round is over or the turn has passed to the next seat,
                    // with the player keeping at least one card. Turn 300 fails a round that never
                    // ends.
                    assertTrue("level " + level + " turn " + turn, turn < 300 && (round.over || round.turn == round.nextSeat(seat) && round.hands[seat].numCards > 0));
                }
                int total = round.stock.numCards + round.discard.numCards;
                for (Deck pot : round.pots) {
                    total += pot.numCards;
                }
                for (Deck hand : round.hands) {
                    // Seats a two-player round does not use hold null.
                    total += hand == null ? 0 : hand.numCards;
                }
                for (BuracoItalianoGameManager.Side side : round.sides) {
                    for (Meld meld : side.melds) {
                        assertTrue(Meld.isValid(meld));
                        total += meld.numCards;
                    }
                }
                // Stock, pile, pots, hands and valid melds together must hold the whole 108-card
                // pack.
                assertEquals(108, total);
            }
        }
    }
}
