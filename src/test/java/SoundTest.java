import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 17: players come from snd/*.mid through the host, and the game starts and stops them. */
public class SoundTest {
    @Test
    public void helpPlaysTheIntroAndOptionsStopAndStartIt() {
        Game game = Host.toMenu();
        for (int slot = 0; slot < 4; slot++) {
            assertNotNull("a player in slot " + slot, SoundMidlet.players[slot]);
        }
        Player menuMusic = SoundMidlet.players[0];
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(5, GameMidlet.currentScreen);
        assertNotSame("Help loads the intro again", menuMusic, SoundMidlet.players[0]);
        assertEquals(Player.STARTED, SoundMidlet.players[0].getState());

        // Back to the menu, then Options: fire on the music row turns it off, then on again.
        Host.press(Host.RIGHT_SOFT, Host.UP, Host.FIRE, Host.FIRE);
        assertFalse(game.musicOn);
        assertTrue("music off stops it", SoundMidlet.players[0].getState() < Player.STARTED);
        Host.press(Host.FIRE);
        assertTrue(game.musicOn);
        assertEquals(Player.STARTED, SoundMidlet.players[0].getState());
    }
}
