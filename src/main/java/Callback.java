import javax.microedition.lcdui.Graphics;

// Interface Callback
// What the top-score list asks of the MIDlet that shows it
public interface Callback {

    // closeMenu()
    // Leave the list and go back to the game's canvas
    void closeMenu();

    // paint(Graphics)
    // Backdrop, header and panel behind the rows
    void paint(Graphics graphics);

    // drawLeftLabel(Graphics, String)
    void drawLeftLabel(Graphics graphics, String label);

    // drawRightLabel(Graphics, String)
    void drawRightLabel(Graphics graphics, String label);

    // drawHighlight(Graphics, int, int, int, boolean)
    // Marks a row and sets the colour of its text
    void drawHighlight(Graphics graphics, int y, int padding, int height, boolean selected);

    // drawBox(Graphics, int, int, int, int)
    void drawBox(Graphics graphics, int x, int y, int width, int height);
}
