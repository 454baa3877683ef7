/*
 * Checks Meld.isValid and Meld.add on cards built directly, so no pack is involved. The wild ranks
 * are set once for the class, before any test runs.
 */
package com.galrelio.library.cards.melds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import org.junit.BeforeClass;
import org.junit.Test;

/** The meld rules: runs of one suit and sets of one rank, of three cards or more, with one wild card at most. */
public class MeldRulesTest {

    @BeforeClass
    public static void wildCards() {
        // WILD_RANKS is static and shared, so it is cleared first. Rank 7 is a 2 by the f + 5 rule
        // below, and -1 is the joker.
        MeldsOnTable.WILD_RANKS.clear();
        MeldsOnTable.WILD_RANKS.add(7);
        MeldsOnTable.WILD_RANKS.add(-1);
    }

    /** face 2..14 (ace 14) of a suit 1..4; "J" a joker. */
    static Card card(String face, int copy) {
        if (face.equals("J")) {
            return new Card(5, -1, 30, 1, copy);
        }
        int suit = face.charAt(face.length() - 1) - '0';
        int f = Integer.parseInt(face.substring(0, face.length() - 1));
        // Face f becomes rank f + 5, so "51" is suit 1 rank 10 and "23" is rank 7, a wild rank.
        return new Card(suit, f + 5, 5, f - 1, copy);
    }

    static Deck deck(String... faces) {
        Deck deck = new Deck();
        int copy = 0;
        for (String face : faces) {
            // Copies alternate between 0 and 1, so two equal faces in one deck are distinct cards,
            // as in the "51", "51" case.
            deck.addTop(card(face, copy++ % 2));
        }
        return deck;
    }

    @Test
    public void runsAreThreeOrMoreCardsOfOneSuitInSequenceWithTheAceLowOrHigh() {
        assertTrue(Meld.isValid(deck("51", "61", "71")));
        assertTrue(Meld.isValid(deck("121", "131", "141")));
        // The ace counts low before 2 and 3, but 13, 14, 3 does not wrap around.
        assertTrue(Meld.isValid(deck("141", "21", "31")));
        assertTrue(Meld.isValid(deck("21", "31", "41", "51")));
        assertFalse(Meld.isValid(deck("131", "141", "31")));
        assertFalse(Meld.isValid(deck("51", "61")));
        assertFalse(Meld.isValid(deck("51", "61", "81")));
        assertFalse(Meld.isValid(deck("51", "62", "71")));
        assertFalse(Meld.isValid(deck("51", "51", "61")));
    }

    @Test
    public void setsAreThreeOrMoreCardsOfOneRank() {
        assertTrue(Meld.isValid(deck("91", "92", "93")));
        assertTrue(Meld.isValid(deck("91", "91", "93", "94")));
        assertFalse(Meld.isValid(deck("91", "92", "103")));
        // Three 2s are all wild, so they do not make a set.
        assertFalse(Meld.isValid(deck("22", "23", "24")));
    }

    @Test
    public void aMeldHoldsOneWildCardAtMostAndATwoInItsOwnPlaceIsNatural() {
        assertTrue(Meld.isValid(deck("51", "J", "71")));
        // A 2 of another suit stands in for the missing 7. Two wild cards in one meld, a 2 and a
        // joker, are refused.
        assertTrue(Meld.isValid(deck("51", "61", "23")));
        assertTrue(Meld.isValid(deck("91", "92", "J")));
        assertFalse(Meld.isValid(deck("51", "J", "J")));
        assertFalse(Meld.isValid(deck("51", "24", "71", "J")));
        assertFalse(Meld.isValid(deck("91", "J", "23")));

        Meld run = new Meld();
        run.sortBy(Meld.SORT_MELD);
        assertTrue(run.add(deck("21", "31", "41")));
        // The 2 of suit 1 in its own place before 3 and 4 is natural, so the run stays clean until
        // the joker is added.
        assertTrue(run.isClean());
        assertTrue(run.add(deck("J")));
        assertTrue(run.isDirty());
        // A second wild card and a card of another suit are refused. The 6 is accepted, the joker
        // standing for the 5.
        assertFalse(run.add(deck("23")));
        assertFalse(run.add(deck("72")));
        assertTrue(run.add(deck("61")));
        assertEquals("[21(0), 31(1), 41(0), J?, 61(0)]".replace("J?", "Z1(0)"), cardsOf(run));
    }

    @Test
    public void theDiscardPileTakesOneCardAtATime() {
        Meld pile = new Meld();
        // As a discard pile the meld accepts any single card, even a joker, but refuses two at
        // once.
        pile.type = Meld.TYPE_DISCARD;
        assertTrue(pile.add(deck("51")));
        assertTrue(pile.add(deck("J")));
        assertFalse(pile.add(deck("61", "71")));
        assertEquals(2, pile.numCards);
    }

    private static String cardsOf(Deck deck) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < deck.numCards; i++) {
            out.append(i > 0 ? ", " : "").append(deck.get(i));
        }
        return out.append("]").toString();
    }
}
