import java.util.Enumeration;

import javax.microedition.lcdui.Font;

/**
 * The lines of a text that fit a width in a font, broken at spaces. A word wider than the width
 * stands on a line of its own.
 */
public class LineEnumeration implements Enumeration {

    Font font;
    String text;
    int width;
    // start of the next line
    int pos = 0;

    public LineEnumeration(Font font, String text, int width) {
        this.font = font;
        this.text = text;
        this.width = width;
    }

    public boolean hasMoreElements() {
        return pos < text.length();
    }

    public Object nextElement() {
        int end = text.indexOf(' ', pos);
        if (end < 0) {
            end = text.length();
        }
        // adds the following words while the line still fits
        while (end < text.length()) {
            int next = text.indexOf(' ', end + 1);
            if (next < 0) {
                next = text.length();
            }
            if (font.substringWidth(text, pos, next - pos) > width) {
                break;
            }
            end = next;
        }
        String line = text.substring(pos, end);
        pos = end + 1;
        return line;
    }
}
