/*
 * Stages an attack by the player's scout on the computer's spy and checks the exchange and the
 * graveyards while it is held on screen. It then checks that a key ends the exchange and lets the
 * computer move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: an attack shows both cards, the rules decide, and losses go to the graveyards. */
public class AttackTest {
    @Test
    public void scoutTakesTheComputersSpy() {
        Game game = Host.toMenu();
        // The computer's raw cards are rank plus 13, so 23 is its spy.
        Host.scoutAttacks(10 + 13);
        Board board = game.session.board;
        assertTrue(Game.capturing);
        assertEquals(9, game.cardA);
        assertEquals(23, game.cardB);
        assertEquals("the scout wins and stands on 30", 9, board.cards[30]);
        assertEquals(0, board.cards[60]);
        assertEquals(1, board.graveyardCount);
        assertEquals(10, board.graveyard[0]);
        assertEquals(0, board.graveyard2Count);
        assertEquals(1, game.session.turn);

        // Copied before the key so the computer's starting cell can be read from the board it
        // moved on; a raw value above 12 marks a computer card.
        int[] before = board.cards.clone();
        Host.press(Host.FIRE);
        assertEquals("a key closes the exchange and the computer answers", 2, game.session.moveCount);
        assertEquals(2, game.session.turn);
        assertTrue("the computer moved its own piece", before[game.fromCell] > 12);
    }
}
