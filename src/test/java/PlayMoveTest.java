import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: the cursor only reaches legal targets, the move is made and the computer answers. */
public class PlayMoveTest {
    @Test
    public void legalMoveIsTakenAndTheComputerAnswers() {
        Game game = Host.toMenu();
        Board board = Host.play().board;
        // Layout 0 puts a major (4) on cell 61, with own pieces on 60 and 62 and cell 51 free.
        Host.press(Host.UP, Host.UP, Host.UP, Host.RIGHT, Host.FIRE);
        assertEquals(1, game.dragState);
        Host.press(Host.RIGHT);
        assertEquals("an own piece is no target", 1, game.cursorCol);
        Host.press(Host.UP, Host.UP);
        assertEquals("two squares is no target for a major", 5, game.cursorRow);
        assertEquals(1, game.dragState);

        int[] before = board.cards.clone();
        Host.press(Host.FIRE);
        assertEquals(0, game.dragState);
        assertEquals(0, board.cards[61]);
        assertTrue("the major stands on 51 unless the answer hit it",
                board.cards[51] == 4 || game.toCell == 51);

        assertEquals(2, game.session.turn);
        assertEquals(2, game.session.moveCount);
        int from = game.fromCell;
        int to = game.toCell;
        assertTrue("the computer moved its own piece", before[from] > 12);
        assertEquals(0, board.cards[from]);
        assertTrue("in a straight line", from % 10 == to % 10 || from / 10 == to / 10);
    }
}
