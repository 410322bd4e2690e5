import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the canvas's texts. Type 1, the only one the canvas uses, is the medium system font that
 * the help text is measured in.
 */
public class AFont {

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Anchor 0 stands for Graphics.TOP | Graphics.LEFT.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor, int type) {
        g.setFont(font);
        g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public int stringWidth(String s, int type) {
        return font.stringWidth(s);
    }
}
