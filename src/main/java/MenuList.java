import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// Class MenuList
// The top-score tables, one for each game mode, kept in RMS
public final class MenuList extends Canvas {

    // 0: the table of mode with the new score highlighted; 2: the tables, browsed by mode
    public int state = 2;
    // Mode whose table is shown
    public int selected = 0;
    // Mode that qualifies and insert work on
    public int mode = 0;
    // Scores in each table
    public int itemCount;
    // Y of the first row
    public int top;

    private Callback callback;
    private Font font;
    private int rightKey;
    private int scoreX;
    private int screenWidth;
    private int itemHeight;
    private int spacing;
    /**
     * -1 matches no row, so nothing is marked until insert sets one.
     */
    private int highlighted = -1;
    /**
     * scores[mode][rank], highest first, and each row is count long.
     */
    private int[][] scores;

    // MenuList(String, Callback, Font, int, int, int, int, int, int, int, int)
    public MenuList(String title, Callback callback, Font font, int leftKey, int rightKey,
            int count, int top, int left, int height, int screenWidth, int screenHeight) {
        setFullScreenMode(true);
        this.callback = callback;
        this.font = font;
        this.rightKey = rightKey;
        this.itemCount = count;
        this.top = top;
        this.scoreX = left;
        this.screenWidth = screenWidth;
        // itemCount must not exceed count, the length of each row.
        scores = new int[GameMidlet.canvas.modeCount][count];

        // Read the tables
        try {
            // Opening without create throws if the store is missing, which leaves every table at
            // zero. Record 1 holds all tables in mode order.
            RecordStore store = RecordStore.openRecordStore("TopScore", false);
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int m = 0; m < scores.length; m++) {
                for (int i = 0; i < count; i++) {
                    scores[m][i] = data.readInt();
                }
            }
            store.closeRecordStore();
        }
        // Case: No tables yet
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public final void setItemHeight(int height) {
        itemHeight = height;
    }

    public final void setItemCount(int count) {
        itemCount = count;
    }

    public final void setSpacing(int space) {
        spacing = space;
    }

    public final void setTop(int y) {
        top = y;
    }

    // show()
    public final void show() {
        repaint();
    }

    // qualifies(int)
    // Would the score enter the table of mode?
    public final boolean qualifies(int score) {
        // The test is strictly greater: a score equal to the lowest stays out, and 0 never enters
        // an empty table.
        return score > scores[mode][itemCount - 1];
    }

    // insert(int)
    // Put the score in its place in the table of mode and show it there
    public final void insert(int score) {
        // Call only after qualifies, or a lower score replaces the last one. Example: {500, 300,
        // 100} with 400 becomes {500, 400, 300}.
        int i = itemCount - 1;
        while (i > 0 && score > scores[mode][i - 1]) {
            scores[mode][i] = scores[mode][i - 1];
            i--;
        }
        scores[mode][i] = score;
        highlighted = i;
        selected = mode;
        // State 0 stops left and right from switching tables.
        state = 0;

        // Write the tables
        RecordStore store = null;
        try {
            ByteArrayOutputStream rawData = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(rawData);
            for (int m = 0; m < scores.length; m++) {
                for (int j = 0; j < itemCount; j++) {
                    data.writeInt(scores[m][j]);
                }
            }
            // A new store's first record gets id 1, the one the constructor reads.
            store = RecordStore.openRecordStore("TopScore", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(rawData.toByteArray(), 0, rawData.size());
            } else {
                store.setRecord(1, rawData.toByteArray(), 0, rawData.size());
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println(e.toString());
            // The store is closed on failure too. The new score stays in memory either way.
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex) {
                }
            }
        }
    }

    // paint(Graphics)
    protected final void paint(Graphics g) {
        callback.paint(g);
        for (int i = 0; i < itemCount; i++) {
            // Minus binds before the shift, so the text is centred: with itemHeight 20 and a
            // 14-pixel font, it starts 3 pixels down.
            int y = top + i * spacing;
            if (i == highlighted) {
                callback.drawBox(g, 15, y, screenWidth - 15, itemHeight);
            }
            callback.drawHighlight(g, y, 10, itemHeight, i == highlighted);
            g.setFont(font);
            g.drawString((i + 1) + ".", 20, y + (itemHeight - font.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            g.drawString("" + scores[selected][i], scoreX, y + (itemHeight - font.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        }
        callback.drawRightLabel(g, GameMidlet.canvas.statusTexts[10]);
    }

    // keyPressed(int)
    protected final void keyPressed(int keyCode) {
        // Case: Right soft key, back to the main menu
        if (keyCode == -rightKey) {
            callback.closeMenu();
            return;
        }
        if (state == 2) {
            int action = getGameAction(keyCode);
            if ((keyCode == KEY_NUM4 || action == LEFT) && selected > 0) {
                selected--;
            } else if ((keyCode == KEY_NUM6 || action == RIGHT) && selected < scores.length - 1) {
                selected++;
            }
            repaint();
        }
    }
}
