/*
 * Leaves a game so that one is saved, then starts a new full game over it. In the confirm box,
 * right soft (No) keeps the new-game menu open, and left soft (Yes) counts a loss and opens the
 * layout choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: a new game over a saved one asks first; Yes counts the saved game lost. */
public class NewGameOverSavedTest {
    @Test
    public void noClosesTheBoxYesCountsALoss() {
        Game game = Host.toMenu();
        Host.play();
        Host.press(Host.RIGHT_SOFT);
        assertTrue(game.hasSavedGame);
        // Fire opens the new-game menu, and fire again on its full-game row raises the box.
        Host.press(Host.FIRE, Host.FIRE);
        assertEquals(2, Game.menuState);
        assertTrue(game.confirmShown);
        Host.press(Host.RIGHT_SOFT);
        assertFalse(game.confirmShown);
        assertEquals(2, Game.menuState);
        assertEquals(0, Game.loseCount);

        Host.press(Host.FIRE, Host.LEFT_SOFT);
        assertEquals(1, Game.loseCount);
        assertEquals(3, GameMidlet.currentScreen);
        assertEquals(0, game.phase);
    }
}
