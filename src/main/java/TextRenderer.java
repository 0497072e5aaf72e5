import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Class TextRenderer
// Draws text with a bitmap font: one strip of glyphs, side by side
public final class TextRenderer {

    private Image font;
    private String charMap;
    private short[] offsets;
    private byte[] widths;
    private int spacing;

    // TextRenderer(Image, String, short[], byte[], int, boolean)
    // The glyph of the i-th character of charMap lies at x = offsets[i], widths[i] wide
    public TextRenderer(Image font, String charMap, short[] offsets, byte[] widths, int spacing, boolean unused) {
        this.font = font;
        this.charMap = charMap;
        this.offsets = offsets;
        this.widths = widths;
        this.spacing = spacing;
    }

    // drawString(Graphics, int, int, String)
    // Draw text from its top left corner
    public final void drawString(Graphics g, int x, int y, String text) {
        for (int i = 0; i < text.length(); i++) {
            int glyph = charMap.indexOf(text.charAt(i));
            if (glyph >= 0) {
                g.drawRegion(font, offsets[glyph], 0, widths[glyph], font.getHeight(),
                        Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
                x += widths[glyph] + spacing;
            }
        }
    }

    // stringWidth(String)
    // Width of text as drawString draws it
    public final int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int glyph = charMap.indexOf(text.charAt(i));
            if (glyph >= 0) {
                width += widths[glyph] + spacing;
            }
        }
        return width;
    }

    // lineHeight()
    public final int lineHeight() {
        return font.getHeight();
    }
}
