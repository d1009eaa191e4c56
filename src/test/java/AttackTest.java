import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: an attack shows both cards, the rules decide, and losses go to the graveyards. */
public class AttackTest {
    @Test
    public void scoutAttacksTheFirstComputerPiece() {
        Game game = Host.toMenu();
        Board board = Host.play().board;
        // Layout 0 puts a scout (9) on cell 60; cells 50 and 40 are free and 30 is the computer's.
        int target = board.cards[30];
        Host.press(Host.UP, Host.UP, Host.UP, Host.FIRE, Host.UP, Host.UP, Host.UP);
        assertEquals(3, game.cursorRow);
        Host.press(Host.FIRE);

        assertTrue(Game.capturing);
        assertEquals(9, game.cardA);
        assertEquals(target, game.cardB);
        int rank = target % 13;
        if (rank == 9) {
            assertEquals(0, board.cards[30]);
            assertEquals(9, board.graveyard[0]);
            assertEquals(9, board.graveyard2[0]);
        } else if (rank == 10) {
            assertEquals(9, board.cards[30]);
            assertEquals(10, board.graveyard[0]);
            assertEquals(0, board.graveyard2Count);
        } else {
            assertEquals(target, board.cards[30]);
            assertEquals(0, board.graveyardCount);
            assertEquals(9, board.graveyard2[0]);
        }
        assertEquals(0, board.cards[60]);

        int[] before = board.cards.clone();
        Host.press(Host.FIRE);
        assertEquals("a key closes the exchange and the computer answers", 2, game.session.moveCount);
        assertFalse(Game.capturing && before[game.toCell] == 0);
    }
}
