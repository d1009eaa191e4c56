/*
 * Opens Help, the fourth row down from New Game, pages forward with down through every section,
 * then back with up. Down either turns a page within a section or starts the next one, so a
 * section must never be skipped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: help sections 0..11 paged with up and down. */
public class HelpTest {
    @Test
    public void downPagesThroughAllTwelveSections() {
        Game game = Host.toMenu();
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(5, GameMidlet.currentScreen);
        assertEquals(12, Game.helpTexts.length);
        for (String text : Game.helpTexts) {
            assertFalse(text.isEmpty());
        }
        int section = 0;
        // The cap of 100 presses bounds the loop, which runs until the last page of section 11 is
        // shown.
        for (int i = 0; i < 100 && (game.helpSection < 11 || TextPager.hasNextPage()); i++) {
            Host.press(Host.DOWN);
            // lastHelpSection catches up with helpSection once that section's text is loaded.
            Host.waitFor("the section's text", () -> game.lastHelpSection == game.helpSection);
            assertTrue("sections come in order", game.helpSection == section || game.helpSection == section + 1);
            section = game.helpSection;
        }
        assertEquals(11, game.helpSection);
        Host.press(Host.DOWN);
        assertEquals("the last section ends the help", 11, game.helpSection);
        // Up pages back to section 11's first page, and one more up then enters section 10.
        while (TextPager.hasPrevPage()) {
            Host.press(Host.UP);
        }
        Host.press(Host.UP);
        assertEquals(10, game.helpSection);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(2, GameMidlet.currentScreen);
    }
}
