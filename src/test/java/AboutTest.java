/*
 * Opens About, checks the pager's text against the two entries parsed from about.dat and leaves
 * with right soft; up from New Game wraps to About, the last row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: about.dat's two entries. */
public class AboutTest {
    @Test
    public void aboutShowsBothEntries() {
        Host.toMenu();
        Host.press(Host.UP, Host.FIRE);
        assertEquals(4, Game.menuState);
        TextResource resource = new TextResource();
        resource.resourcePath = "/dat/about.dat";
        String[] entries = resource.parseEntries(resource.loadText());
        String page = String.join(" ", TextPager.lines);
        assertTrue(page, page.startsWith(entries[0]));
        // Spaces are stripped on both sides because the join adds one wherever the pager broke a
        // line.
        assertTrue(page, page.replace(" ", "").endsWith(entries[1].replace(" ", "")));
        Host.press(Host.DOWN, Host.UP, Host.RIGHT_SOFT);
        assertEquals(0, Game.menuState);
    }
}
