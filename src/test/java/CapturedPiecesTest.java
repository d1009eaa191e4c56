import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: the captured pieces screen and back to the board. */
public class CapturedPiecesTest {
    @Test
    public void leftSoftShowsGraveyardsRightSoftReturns() {
        Game game = Host.toMenu();
        Host.play();
        Host.press(Host.LEFT_SOFT);
        assertEquals(4, GameMidlet.currentScreen);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(3, GameMidlet.currentScreen);
        assertEquals(2, game.phase);
    }
}
