/*
 * Word-wraps a string into a static array of lines and pages through it. wrapText must run first:
 * it sets linesPerPage from the font height and fills lines and lineCount, breaking at spaces, at
 * '|' and inside words too wide for the width. pageOffset is the first visible line; the line and
 * page steppers move it and currentPage reads the slice it selects. All state is static, so every
 * instance and caller shares one text, and the constructor resets the shared counters.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager
{
    public static int pageOffset ;
    public static int linesPerPage;
    public static int lineCount  ;
    public static String[] lines;

    public static boolean hasPrevPage()
    {

      return pageOffset > 0;
    }

    public static boolean hasNextPage()
    {
      // Example with lineCount 10 and linesPerPage 4: offset 4 gives true (4 + 4 < 10), offset 6
      // gives false (6 + 4 = 10).
      return pageOffset < lineCount - 1 &&
             linesPerPage < lineCount &&
             pageOffset + linesPerPage < lineCount;

    }

    public TextPager()
    {
        pageOffset = linesPerPage = lineCount = 0;
    }

    public static void prevLine()
    {
        if ( pageOffset > 0 )
            pageOffset--;
    }

    /**
     * Returns false whenever the offset had to be clamped to 0, even if it moved: from offset 2
     * with 4 lines per page it lands on 0 and reports false.
     */
    public static boolean prevPage()
    {
        pageOffset -= linesPerPage;
        if ( pageOffset < 0 )
        {
            pageOffset = 0;
            return false;
        }
        return true;
    }

    /**
     * With lineCount 10 and linesPerPage 4, offset 4 moves to 8, and a further call from 8 stays
     * put and returns false because 8 + 4 is not below 10.
     */
    public static boolean nextPage()
    {
        boolean result = false;
        if ( pageOffset + linesPerPage < lineCount )
        {
            pageOffset += linesPerPage;
            result = true;
        }
        return result;
    }

    public static void nextLine()
    {
        if ( pageOffset < lineCount - 1 &&
             linesPerPage < lineCount &&
             pageOffset + linesPerPage < lineCount
           )
        {
            pageOffset++;
        }
    }

    public static void setPageHeight( int pageHeight, Font font )
    {
        // Integer division, so a 100-pixel page with a 16-pixel font holds 6 lines.
        linesPerPage = pageHeight / font.getHeight();
    }

    /**
     * Always returns linesPerPage entries, padding past the last line with ""; any exception, such
     * as a negative linesPerPage, gives null.
     */
    public static String[] currentPage()
    {
        try
        {
            int k = 0;
            int last = pageOffset + linesPerPage;
            if ( last > lineCount ) last = lineCount;

            String[] result = new String[linesPerPage];

            for ( int i = pageOffset; k < linesPerPage; k++, i++ )
            {
                if (i < lineCount)
                    result[k] = lines[i];
                else
                    result[k] = "";
            }

            return result;
        }
        catch ( Exception e ) { return null; }
    }

    /**
     * p1 marks the start of the line being built, p2 the end of the text already known to fit, and
     * wordLen the length of the word being read. Lines are joined with '|' into formattedText and
     * split apart at the end, so a '|' in the input always acts as a line break. The appended
     * space makes the last word end on a delimiter.
     */
    public static void wrapText( final String text,
                                 final Font f ,
                                 final int width ,
                                 final int pageHeight
                               )
    {
        try
        {
            final String delim = "|";
            linesPerPage = pageHeight / f.getHeight();

            pageOffset = lineCount = 0;

            int p1 = 0, p2 = 0, wordLen = 0;
            String formattedText = "";
            final String strText = text.trim() + " ";

            for ( int i = 0; i < strText.length(); i++ )
            {
                boolean isPipe = delim.compareTo( strText.substring( i, i + 1 ) ) == 0;
                boolean isSpace = strText.charAt(i) == ' ';
                if ( isPipe && wordLen == 0)
                {
                    // Words that fitted before a space are emitted with the break.
                    formattedText += strText.substring( p1, p2 ) + delim;
                    lineCount++;
                    p1 = i+1; p2 = p1;
                }
                else
                if ( !isSpace && !isPipe )
                    wordLen++;
                else
                if ( isSpace &&
                     (p1 == p2) &&
                     wordLen == 0
                   )
                    ;
                else
                {
                    // Measures from the line start up to, not including, the delimiter just
                    // reached.
                    final int strWidth = f.substringWidth( strText, p1 , i - p1 );
                    if ( strWidth <= width )
                    {
                        p2 = i;
                        // The final character is the appended space, so reaching it or a '|'
                        // flushes the line even when it fits.
                        if ( p2 == strText.length() - 1 || isPipe )
                        {
                            formattedText += strText.substring( p1, p2 ) + delim;
                            lineCount++;
                            p1 = i+1; p2 = p1;
                        }
                    } // if strWidth <= width
                    else
                    {   // if strWidth > width
                        // The line is flushed at the last fitting space and scanning restarts just
                        // after it, so the word that overflowed is measured again on a fresh line.
                        if ( p1 != p2 )
                        {
                            formattedText += strText.substring( p1, p2 ) + delim;
                            lineCount++;
                            p1 = p2 + 1; i = p1; p2 = p1;
                        }
                        else i = p1;

                        final int len = f.substringWidth( strText, i, wordLen );

                        // A word wider than the whole line is cut: i advances while one more
                        // character still fits, and the fitting prefix becomes its own line.
                        if ( len > width )
                        {
                            do i++; while ( f.substringWidth( strText, p1 , i - p1 + 1 ) <= width );
                            i--;
                            formattedText += strText.substring( p1, i ) + delim;
                            lineCount++;
                            p1 = i; p2 = i;
                        }
                        else i--;
                    }
                    wordLen = 0;
                }
             }

            // Each emitted line appended exactly one '|', so the delimiters found here number
            // lineCount and fill the array in order.
            lines = new String[lineCount];
            p1 = 0;
            for (int i = 0, k = 0; i < formattedText.length(); i++ )
                if ( delim.compareTo( formattedText.substring( i, i + 1 )) == 0)
                {
                     lines[k++] = formattedText.substring( p1, i );
                     p1 = i+1;
                }
        }
        catch ( Exception any ) {  }
    }

    /**
     * Draws all lineCount lines, not just the current page, each centred on x + w/2 and one font
     * height below the last, with no clipping to h; the fill is 5 pixels wider than the box on
     * each side and the border 3.
     */
    public static final void drawPage( int x, int y,
                                       int w, int h,
                                       int bkgndColor,
                                       int brdrColor,
                                       Graphics g,
                                       Font font
                                     )
    {
        try
        {
           g.setColor( bkgndColor );
           g.fillRect( x - 5, y - 5, w + 10, h + 10 );
           g.setColor( brdrColor );
           g.drawRect( x - 3, y - 3, w + 5, h + 5 );
           g.setFont( font );
           for ( int i = 0; i < lineCount; i++ )
           {
               g.drawString(
                               lines[i],
                               x + ( w >> 1 ),
                               y,
                               Graphics.HCENTER | Graphics.TOP
                           );
                y += font.getHeight();
            }
        }
        catch ( Exception any ) {}
    }

}
