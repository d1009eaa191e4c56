/*
 * Sets music and volume through the Options menu and checks the steps and limits. It then shows
 * that the values were written on leaving by changing them in memory and reloading record 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: music on and off, volume in steps of 10 within 0..100, saved on leaving. */
public class OptionsTest {
    @Test
    public void musicAndVolumeAreSetAndSaved() throws Exception {
        Game game = Host.toMenu();
        Host.press(Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(1, Game.menuState);
        assertEquals(0, Game.menuSel);
        assertTrue(game.musicOn);
        Host.press(Host.DOWN, Host.RIGHT);
        assertEquals(1, Game.menuSel);
        // One step of 10 up from the starting 50 gives 60.
        assertEquals(60, Game.volume);
        Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT);
        assertEquals(100, Game.volume);
        // Ten steps take 100 down to 0, and the eleventh shows that 0 is a floor.
        for (int i = 0; i < 11; i++) {
            Host.press(Host.LEFT);
        }
        assertEquals(0, Game.volume);
        // Right sets 10, up returns to the music row and fire turns music off.
        Host.press(Host.RIGHT, Host.UP, Host.FIRE);
        assertFalse(game.musicOn);
        Host.press(Host.DOWN);
        assertEquals("no volume row without music", 0, Game.menuSel);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, Game.menuState);

        Game.volume = 50;
        game.musicOn = true;
        game.reloadRecord(0);
        assertEquals(10, Game.volume);
        assertFalse(game.musicOn);
    }
}
