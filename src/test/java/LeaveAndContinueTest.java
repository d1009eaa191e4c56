/*
 * Plays one move, leaves, and continues the saved game in the same run. It then restarts in a new
 * JVM with the records kept as files under a temporary home. There it checks that Fire on the
 * preselected Continue restores the same board, turn and graveyard counts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/** Job 9: leaving a game saves it; Continue brings it back, also after a restart. */
public class LeaveAndContinueTest {
    @Test
    public void continueBringsBackTheSameGameAfterARestart() throws Exception {
        String home = Files.createTempDirectory("home").toString();
        Game game = Host.toMenuWithFiles(home);
        Host.play();
        // Moves the major from 61 to 51, and the computer answers, so the saved board differs from
        // the starting layout.
        Host.press(Host.UP, Host.UP, Host.UP, Host.RIGHT, Host.FIRE, Host.UP, Host.FIRE);
        int[] cards = game.session.board.cards.clone();
        String graveyards = game.session.board.graveyardCount + "," + game.session.board.graveyard2Count;

        Host.press(Host.RIGHT_SOFT);
        assertEquals(2, GameMidlet.currentScreen);
        // Saving runs after the menu appears, so the records are awaited before hasSavedGame is
        // read.
        Host.waitFor("the records", () -> !Game.savePending);
        assertTrue(game.hasSavedGame);
        // Up from New Game reaches Continue only because a game is now saved.
        Host.press(Host.UP);
        assertEquals(0, Game.menuSel);
        Host.press(Host.FIRE);
        assertEquals(3, GameMidlet.currentScreen);
        assertArrayEquals(cards, game.session.board.cards);
        Host.press(Host.RIGHT_SOFT);

        Properties restarted = Host.restart(home, Host.FIRE);
        assertEquals("true", restarted.getProperty("hasSavedGame"));
        assertEquals("the splash preselects Continue", "0", restarted.getProperty("menuSelAtStart"));
        assertEquals("3", restarted.getProperty("screen"));
        assertEquals("2", restarted.getProperty("phase"));
        assertEquals("2", restarted.getProperty("turn"));
        assertEquals(Arrays.toString(cards), restarted.getProperty("cards"));
        assertEquals(graveyards, restarted.getProperty("graveyards"));
    }
}
