import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.sound.midi.MidiSystem;

import org.junit.Test;

/** Job 17: MIDI players come from snd/*.mid through the host; with no audio the game goes on. */
public class SoundTest {
    @Test
    public void soundScreensPlayOrGoOnSilently() throws Exception {
        Game game = Host.toMenu();
        assertEquals(4, SoundMidlet.players.length);
        for (String name : new String[] {"intro", "bomb", "winpiece", "losepiece", "victory", "defeat"}) {
            assertTrue(name, MidiSystem.getSequence(Game.class.getResourceAsStream("/snd/" + name + ".mid"))
                    .getTracks().length > 0);
        }
        // Help loads and loops the intro; options stop and start it again.
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(5, GameMidlet.currentScreen);
        Host.press(Host.RIGHT_SOFT, Host.UP, Host.FIRE, Host.FIRE, Host.FIRE);
        assertTrue(game.musicOn);
        game.loadSound("victory", 0);
        game.playLoop(1, 0, Game.volume);
        game.stopSound(-1);
        Host.press(Host.RIGHT_SOFT);
        assertTrue(GameMidlet.running);
        assertEquals(0, Game.menuState);
    }
}
