/*
 * Reads text from the resource at resourcePath, which must be set before lookupString or loadText
 * is called. lookupString scans a stream of {key}{value} pairs for an integer key and returns its
 * value; loadText reads the whole resource as UTF-8; parseEntries splits such loaded text, whose
 * first two characters give the entry count, at newlines.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextResource {

    public String resourcePath = null;

    /**
     * For input {3}{Hello}{4}{Bye}, key 3 gives Hello. A negative key gives null; an absent key,
     * an unreadable resource or a key that is not a number gives "", because the parse exception
     * is caught. Braces delimit values, so a value cannot contain '}'.
     */
    public final String lookupString(int key) {
        if (key < 0) return null;
        String value = "";
        try {
            int c = -2;
            StringBuffer tmp = new StringBuffer();
            if (resourcePath != null) {
                final InputStreamReader iStrReader = new InputStreamReader(
                        this.getClass().getResourceAsStream(resourcePath));
                if (iStrReader != null) {
                    boolean keyFound = false;
                    while ((c != -1) && (!keyFound)) {
                        while (c != -1 && ((char) c != '{'))
                            c = iStrReader.read();
                        // The end of the stream leaves no key to parse: the key is absent.
                        if (c == -1) break;
                        StringBuffer keyBuf = new StringBuffer();
                        while (c != -1 && ((char) c != '}')) {
                            c = iStrReader.read();
                            if (c != '}') keyBuf.append((char) c);
                        }
                        // A non-matching key's value is skipped whole by the two loops below, so
                        // the next '{' read starts the next key.
                        if (((Integer.valueOf(keyBuf.toString())).intValue() == key)) {
                            keyFound = true;
                        } else {
                            while ((c != -1) && ((char) c != '{'))
                                c = iStrReader.read();
                            while ((c != -1) && ((char) c != '}'))
                                c = iStrReader.read();
                        }
                    }

                    if (keyFound) {
                        while (c != -1 && ((char) c != '{'))
                            c = iStrReader.read();
                        while (c != -1 && ((char) c != '}')) {
                            c = iStrReader.read();
                            if (c != '}') {
                                tmp.append((char) c);
                            }
                        }
                        value = tmp.toString();
                    }
                    iStrReader.close();
                }
            }
        } catch (Exception ignored) { }
        return value;
    }

    /**
     * Reads into a 2048-byte buffer until it is full or the stream ends, so at most 2048 bytes are
     * read. Unfilled zero bytes become NUL characters, which trim removes. A missing resource or a
     * failed read gives "".
     */
    public String loadText() {
        byte[] buf = new byte[2048];
        String result = "";
        try {
            InputStream stream = this.getClass().getResourceAsStream(resourcePath);
            int n = 0;
            int r;
            while (n < buf.length && (r = stream.read(buf, n, buf.length - n)) != -1) {
                n += r;
            }
            result = new String(buf, "UTF-8");
            stream.close();
            stream = null;
            buf = null;
        } catch (Exception exception) {
            System.out.println("loadDialog error: " + exception);
        }
        return result.trim();
    }

    /**
     * The first two characters give the count, for example "02a\nb\n&" yields ["a", "b"]. Each
     * newline closes one entry, trimmed, and '&' stops the scan, so text after the last newline is
     * dropped. Fewer newlines than the count leave null slots; more overflow the array, which is
     * not caught here.
     */
    public String[] parseEntries(String stream) {
        int k = 0;
        int key = 0;
        int strLen = stream.length();

        int totalEntries = Integer.parseInt(stream.substring(0, 2));

        String list[] = new String[totalEntries];
        k = 2;

        for (int i = 0; i < strLen; i++) {
            if (stream.charAt(i) == '\n') {
                list[key] = stream.substring(k, i).trim();
                k = i + 1;
                key++;
            } else if (stream.charAt(i) == '&') {
                break;
            }
        }
        return list;
    }

}
