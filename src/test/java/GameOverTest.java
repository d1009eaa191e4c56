/*
 * Stages the scout's attack on the computer's flag and checks the won screen, the counters and the
 * best score. It then presses right soft twice, through the face-up board and back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 8: taking the flag wins; the result, score and statistics, then the board face up. */
public class GameOverTest {
    @Test
    public void takingTheFlagWinsAndScores() {
        Game game = Host.toMenu();
        // 12 + 13 is the computer's raw flag.
        Host.scoutAttacks(12 + 13);
        Host.waitFor("the won screen", () -> GameMidlet.currentScreen == 7 && Host.idle());
        assertEquals(2, game.session.winner);
        assertEquals(3, game.phase);
        assertEquals(1, Game.winCount);
        assertEquals(0, Game.loseCount);
        assertFalse(game.hasSavedGame);
        // The best score is polled because it may be set only after the won screen is idle.
        Host.waitFor("the score", () -> Game.bestScore > 0);
        assertEquals(game.session.score(), Game.bestScore);

        Host.press(Host.RIGHT_SOFT);
        assertEquals("the board face up", 3, GameMidlet.currentScreen);
        assertEquals(3, game.phase);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(2, GameMidlet.currentScreen);
    }
}
