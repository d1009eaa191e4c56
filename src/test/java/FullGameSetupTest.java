/*
 * Drives a full game's setup by keys: left and right cycle the layouts with wraparound, and right
 * soft mirrors the chosen one. Key 9 toggles sideFlipped, and left soft moves on to piece swapping
 * and then to play. Each layout check compares the player's cells 60..99 with the layout table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: layout choice (phase 0), piece swaps (phase 1), then play. */
public class FullGameSetupTest {
    static void assertLayout(Board board, int level, boolean mirror) {
        for (int i = 0; i < 40; i++) {
            // Mirroring reverses each row of ten: cell 66 gets entry 3 and cell 77 gets entry 12.
            int entry = mirror ? 10 * (i / 10) + 9 - i % 10 : i;
            assertEquals("cell " + (60 + i), BoardLayout.layoutTable[level][entry], board.cards[60 + i]);
        }
    }

    @Test
    public void layoutsCycleMirrorSwapColoursThenPiecesSwap() {
        Game game = Host.toMenu();
        Host.newGame(0);
        Board board = game.session.board;
        assertEquals(0, game.phase);
        assertEquals(0, game.gameType);
        assertLayout(board, 0, false);
        Host.press(Host.RIGHT);
        assertEquals(1, game.levelIndex);
        assertLayout(board, 1, false);
        // Left twice from layout 1 passes 0 and wraps to 12, the last full-game layout.
        Host.press(Host.LEFT, Host.LEFT);
        assertEquals("wraps", 12, game.levelIndex);
        assertLayout(board, 12, false);
        Host.press(Host.RIGHT_SOFT);
        assertTrue(game.mirrored);
        assertLayout(board, 12, true);
        Host.press(Host.KEY_9);
        assertEquals(1, game.sideFlipped);
        Host.press(Host.KEY_9);
        assertEquals(0, game.sideFlipped);

        Host.press(Host.LEFT_SOFT);
        assertEquals(1, game.phase);
        Host.press(Host.UP, Host.UP, Host.UP, Host.UP);
        assertEquals("the cursor stays in rows 6..9", 6, game.cursorRow);
        int first = board.cards[60];
        int second = board.cards[61];
        assertNotEquals(first, second);
        // Fire picks the piece on 60, right moves the cursor to 61 and fire swaps the two.
        Host.press(Host.FIRE, Host.RIGHT, Host.FIRE);
        assertEquals(second, board.cards[60]);
        assertEquals(first, board.cards[61]);

        Host.press(Host.LEFT_SOFT);
        assertEquals(2, game.phase);
        assertEquals(2, game.session.turn);
        // Starting play already marks a game as saved.
        assertTrue(game.hasSavedGame);
    }
}
