/*
 * Hides the canvas by showing another screen, as an incoming call would. It checks that the game
 * pauses, ignores Fire while paused, and takes keys again after left soft resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 15: the host hides the canvas, as when a call comes in; left soft resumes. */
public class PauseTest {
    @Test
    public void hidingTheCanvasPausesAndLeftSoftResumes() {
        Game game = Host.toMenu();
        Display display = Display.getDisplay(game);
        display.setCurrent(new Form("call"));
        Host.waitFor("the pause", () -> Game.paused);
        display.setCurrent(SoundMidlet.canvas);
        // Waits until the host has processed the switch back before any key is sent.
        Host.handled();
        Host.press(Host.FIRE);
        assertTrue("keys wait while paused", Game.paused);
        assertEquals(0, Game.menuState);
        Host.press(Host.LEFT_SOFT);
        assertFalse(Game.paused);
        Host.press(Host.FIRE);
        assertEquals("keys work again", 2, Game.menuState);
    }
}
