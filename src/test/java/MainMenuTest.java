import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 2: the main menu's six rows, wrapping, with Continue skipped while no game is saved and
 * Options skipped while the settings hide it.
 */
public class MainMenuTest {
    @Test
    public void upAndDownWrapAndSkipContinueWithoutASavedGame() {
        Host.toMenu();
        assertEquals(6, Game.menuCount);
        assertEquals(1, Game.menuSel);
        Host.press(Host.UP);
        assertEquals(5, Game.menuSel);
        Host.press(Host.DOWN);
        assertEquals("Continue is skipped", 1, Game.menuSel);
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN);
        assertEquals(5, Game.menuSel);
        Host.press(Host.FIRE);
        assertEquals("About opens", 4, Game.menuState);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, Game.menuState);
        assertEquals(1, Game.menuSel);

        Game.extraOption = false;
        Host.press(Host.DOWN);
        assertEquals("Score stays", 2, Game.menuSel);
        Host.press(Host.DOWN);
        assertEquals("the hidden Options row is skipped", 4, Game.menuSel);
        Host.press(Host.UP);
        assertEquals(2, Game.menuSel);
    }
}
