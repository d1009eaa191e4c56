/*
 * Plays one game to a counted loss, waits until it is saved, then restarts on the same home
 * directory and reads back the score page's text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/** Job 11: the score page shows wins, losses and best score, kept in record 0 across starts. */
public class ScoreTest {
    @Test
    public void aCountedLossIsShownAfterARestart() throws Exception {
        String home = Files.createTempDirectory("home").toString();
        Game game = Host.toMenuWithFiles(home);
        Host.play();
        Host.press(Host.RIGHT_SOFT, Host.FIRE, Host.FIRE, Host.LEFT_SOFT);
        assertEquals(1, Game.loseCount);
        Host.press(Host.LEFT_SOFT, Host.LEFT_SOFT, Host.RIGHT_SOFT);
        // The restart must not begin while the save is pending, or the records it reads could
        // still lack the loss.
        Host.waitFor("the records", () -> !Game.savePending);

        // From Continue, two rows down is Score.
        Properties restarted = Host.restart(home, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals("1", restarted.getProperty("loseCount"));
        assertEquals("5", restarted.getProperty("menuState"));
        String page = restarted.getProperty("page");
        assertTrue(page, page.contains(game.getText(42) + "0"));
        assertTrue(page, page.contains(game.getText(43) + "1"));
        // The last label is followed by a pipe, so its zero sits on a line of its own.
        assertTrue(page, page.endsWith(game.getText(44) + "|0"));
    }
}
