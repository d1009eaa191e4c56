/*
 * Tests text loading and layout on a started host: TextResource looks values up by numeric key in
 * pairs.dat or parses counted lists, and TextPager keeps wrapped lines, page size and a page
 * offset in static fields that each test sets up through wrapText.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextResource's two formats and TextPager's wrapping and paging; fonts come from the host. */
public class TextTest {
    static Font font;

    @BeforeClass
    public static void startHost() {
        Host.start();
        GameMidlet.suspended = true;
        // Widths and line heights in the wrapping tests all come from this one host font.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    @Test
    public void pairsAreFoundByKeyAndAMissingKeyIsEmpty() {
        TextResource resource = new TextResource();
        resource.resourcePath = "/pairs.dat";
        assertEquals("twelve", resource.lookupString(12));
        assertEquals("three", resource.lookupString(3));
        assertEquals("a key that is not a number ends the search", "", resource.lookupString(7));
        assertEquals("", resource.lookupString(20));
        // A negative key gives null, unlike a missing key, which gives an empty string.
        assertNull(resource.lookupString(-1));
        resource.resourcePath = null;
        assertEquals("", resource.lookupString(3));
    }

    @Test
    public void listsAreCountedEntriesEndedByAmpersand() {
        TextResource resource = new TextResource();
        assertArrayEquals(new String[] {"first", "second", null},
                resource.parseEntries("03first\n  second \n&third\n"));
        resource.resourcePath = "/pairs.dat";
        // pairs.dat is in the braced key and value format, not the counted one.
        assertTrue(resource.loadText().startsWith("{3}{three}"));
        resource.resourcePath = "/dat/missing.dat";
        assertEquals("a missing list is empty", "", resource.loadText());
    }

    @Test
    public void wrappingBreaksAtSpacesPipesAndLongWords() {
        int width = font.stringWidth("aaa bbb");
        // The width is exactly that of "aaa bbb", so "ccc" wraps. The double pipe gives an empty
        // line. The twenty e's, wider than the width, are split over several lines. A height of
        // 100 lines keeps anything from being cut.
        TextPager.wrapText("aaa bbb ccc|dd||eeeeeeeeeeeeeeeeeeee", font, width, 100 * font.getHeight());
        assertEquals("aaa bbb", TextPager.lines[0]);
        assertEquals("ccc", TextPager.lines[1]);
        assertEquals("dd", TextPager.lines[2]);
        assertEquals("", TextPager.lines[3]);
        StringBuilder rest = new StringBuilder();
        for (int i = 4; i < TextPager.lineCount; i++) {
            assertTrue(TextPager.lines[i], font.stringWidth(TextPager.lines[i]) <= width);
            rest.append(TextPager.lines[i]);
        }
        assertTrue(TextPager.lineCount > 5);
        assertEquals("eeeeeeeeeeeeeeeeeeee", rest.toString());

        TextPager.wrapText("aaa bbb |ccc", font, width, 100 * font.getHeight());
        // The array holds exactly the two lines, so lines is sized to the line count.
        assertArrayEquals("a space before the break", new String[] {"aaa bbb", "ccc"},
                TextPager.lines);
    }

    @Test
    public void pagesStepByWholePagesAndLinesOneByOne() {
        TextPager.wrapText("1|2|3|4|5|6|7|8|9|10|11|12", font, 100, 5 * font.getHeight());
        assertEquals(12, TextPager.lineCount);
        // A height of five font lines gives five lines per page, and a width of 100 fits every
        // number.
        assertEquals(5, TextPager.linesPerPage);
        assertFalse(TextPager.hasPrevPage());
        assertTrue(TextPager.nextPage());
        assertTrue(TextPager.nextPage());
        assertEquals(10, TextPager.pageOffset);
        assertArrayEquals(new String[] {"11", "12", "", "", ""}, TextPager.currentPage());
        assertFalse(TextPager.hasNextPage());
        assertFalse(TextPager.nextPage());
        TextPager.pageOffset = 3;
        // From offset 3, going back five would pass the top, so the offset becomes 0 and the call
        // returns false.
        assertFalse("clamped at the top", TextPager.prevPage());
        assertEquals(0, TextPager.pageOffset);
        TextPager.nextLine();
        assertEquals(1, TextPager.pageOffset);
        TextPager.pageOffset = 7;
        TextPager.nextLine();
        // Offset 7 plus five lines per page already reaches all twelve lines, so nextLine leaves
        // it at 7.
        assertEquals("the last page stays full", 7, TextPager.pageOffset);
        TextPager.prevLine();
        assertEquals(6, TextPager.pageOffset);
    }
}
