import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Class TextWrapper
// Breaks text into lines that fit a width, and draws them
public final class TextWrapper {

    public boolean centered = false;
    public Font font;
    private Vector lines = new Vector();

    // reset()
    // Forget the lines of the last text
    public final void reset() {
        lines = new Vector();
    }

    // wrap(String, int)
    // Break text at '\n' and at spaces into lines no wider than width
    public final Vector wrap(String text, int width) {
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int word = start;
            while (word < end) {
                int space = text.indexOf(' ', word + 1);
                if (space < 0 || space > end) {
                    space = end;
                }
                String longer = line + text.substring(word, space);
                // Case: The next word does not fit, it starts a new line
                if (line.length() > 0 && font.stringWidth(longer) > width) {
                    lines.addElement(line);
                    line = text.substring(word + 1, space);
                } else {
                    line = longer;
                }
                word = space;
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }

    // drawLines(Vector, int, int, int, int, Graphics)
    // Draw lines from y down, height / lines.size() apart
    public final void drawLines(Vector lines, int x, int y, int width, int height, Graphics g) {
        g.setFont(font);
        g.setColor(GameMidlet.fillColor);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int left = x;
            if (centered) {
                left += (width - font.stringWidth(line)) >> 1;
            }
            g.drawString(line, left, y + i * height / lines.size(), Graphics.LEFT | Graphics.TOP);
        }
    }
}
