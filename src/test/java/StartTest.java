import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the host starts the MIDlet; intro, splash, and a key opens the main menu. */
public class StartTest {
    @Test
    public void introAndSplashLeadToTheMainMenuWithSettingsAndTextsRead() {
        Game game = Host.start();
        assertEquals(1, GameMidlet.currentScreen);
        assertTrue("settings.dat 0 and 1", game.wideScreen);
        assertEquals(46, Game.texts.length);
        for (String text : Game.texts) {
            assertFalse(text.isEmpty());
        }
        Host.press(Host.FIRE);
        assertEquals(2, GameMidlet.currentScreen);
        assertEquals(0, Game.menuState);
    }
}
