/*
 * Starts a quick game and checks that it skips the layout choice. It opens in placement with
 * layout 13, ten pieces for each side and side 2's pieces from the table, and left soft starts
 * play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: the quick game: layout 13, ten pieces a side, placement, then play. */
public class QuickGameTest {
    @Test
    public void quickGameStartsWithTenPiecesASideInPlacement() {
        Game game = Host.toMenu();
        Host.newGame(1);
        Board board = game.session.board;
        assertEquals(1, game.gameType);
        assertEquals(1, game.phase);
        assertEquals(13, game.levelIndex);
        int own = 0;
        int computer = 0;
        for (int i = 0; i < 100; i++) {
            if (board.cardSide(i) == 2) {
                own++;
                // Side 2's cells start at 60, so cell i holds table entry i - 60.
                assertEquals(BoardLayout.layoutTable[13][i - 60], board.cards[i]);
            } else if (board.cardSide(i) == 1) {
                computer++;
            }
        }
        assertEquals(10, own);
        assertEquals(10, computer);
        Host.press(Host.LEFT_SOFT);
        assertEquals(2, game.phase);
    }
}
