/*
 * Walks the exit prompt: right soft opens it, right soft again answers No and returns to the menu,
 * and left soft answers Yes. After Yes the test waits for the game thread to end, the sound
 * players to be released and the host to leave this MIDlet for its launcher.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 16: the exit prompt; No returns, Yes shuts the MIDlet down. */
public class ExitTest {
    @Test
    public void noReturnsYesShutsDown() {
        Game game = Host.toMenu();
        Host.press(Host.RIGHT_SOFT);
        assertEquals(6, Game.menuState);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, Game.menuState);
        Host.press(Host.RIGHT_SOFT, Host.LEFT_SOFT);
        Host.waitFor("the shutdown", () -> GameMidlet.gameThread == null);
        assertFalse(GameMidlet.running);
        assertNull("players released", SoundMidlet.players);
        Host.waitFor("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
