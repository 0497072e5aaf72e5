import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// Starts GameMidlet in MicroEmulator's headless phone, once a JVM, and drives MainCanvas
// through its own key and pointer handlers
final class Phone {

    /**
     * Soft keys arrive as negative codes. The others are the digit keys' codes: 5 for FIRE, and 2,
     * 8, 4 and 6 for the directions.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int FIRE = 53;
    static final int UP = 50;
    static final int DOWN = 56;
    static final int LEFT = 52;
    static final int RIGHT = 54;

    interface Condition {
        boolean holds();
    }

    static MainCanvas canvas;

    /**
     * There is one MIDlet per JVM, and later calls reuse canvas. RMS is kept in memory. The MIDlet
     * starts on its own thread, hence the wait.
     */
    static void start() {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                    "GameMidlet", "--propertiesjad", "target/CrupiCrup.jad"});
            waitFor(new Condition() {
                public boolean holds() {
                    return GameMidlet.canvas != null;
                }
            }, 5000);
            canvas = GameMidlet.canvas;
        }
    }

    /**
     * The key is released too, so none stays held. Holding a key takes keyPressed alone.
     */
    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void tap(int col, int row) {
        canvas.pointerPressed(MainCanvas.leftOffset + col * GameBoard.cellSize + GameBoard.cellSize / 2,
                canvas.boardY + row * GameBoard.cellSize + GameBoard.cellSize / 2);
        canvas.pointerReleased(0, 0);
    }

    static void waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms, and the failure message gives the canvas state.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; canvas state " + (canvas == null ? "none" : "" + canvas.state));
            }
            sleep(20);
        }
    }

    static void waitState(final int state) {
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.state == state;
            }
        }, 10000);
    }

    // Waits for the phone to show a screen
    static void shown(final Object screen) {
        waitFor(new Condition() {
            public boolean holds() {
                return Display.getDisplay(GameMidlet.instance).getCurrent() == screen;
            }
        }, 3000);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // The main menu with New game selected, from the start, a game or the pause menu
    static void mainMenu() {
        start();
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.state == 3 || canvas.state == 4 || canvas.state == 7 || canvas.state == 11;
            }
        }, 10000);
        // State 4 is left by the left soft key. From play (7), the right soft key opens the pause
        // menu (11), whose second item goes to the main menu (3).
        if (canvas.state == 4) {
            press(SOFT_LEFT);
        } else if (canvas.state != 3) {
            if (canvas.state == 7) {
                press(SOFT_RIGHT);
            }
            while (((Integer) get(canvas, "menuSelected")).intValue() != 1) {
                press(UP);
            }
            press(FIRE);
        }
        waitState(3);
        while (((Integer) get(canvas, "mainSelected")).intValue() != 0) {
            press(UP);
        }
    }

    // A new game of mode 0, 1 or 2 on level 1
    static void newGame(int mode) {
        mainMenu();
        press(FIRE);
        waitState(6);
        for (int i = 0; i < mode; i++) {
            press(DOWN);
        }
        press(FIRE);
        // State 14 asks "Rewrite?" when a game is saved, and the right soft key starts anew.
        if (canvas.state == 14) {
            press(SOFT_RIGHT);
        }
        waitState(7);
        // the fire that chose the mode picks up a bug that starts on the cursor cell; fire again drops it
        if (GameBoard.selectedCol != GameBoard.emptyMarker) {
            press(FIRE);
        }
    }

    // The top-score list, chosen in the main menu
    static MenuList openTopScore() {
        mainMenu();
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        MenuList menu = GameMidlet.menu;
        shown(menu);
        return menu;
    }

    // An empty board: no bugs and no sparks
    static void clearBoard() {
        for (int i = 0; i < 169; i++) {
            GameBoard.cellValues[i] = 0;
            GameBoard.pendingValues[i] = 0;
        }
    }

    static int cell(int col, int row) {
        // Cells are row-major, 13 a row, so (2, 3) is 41.
        return row * 13 + col;
    }

    static int count(int[] values) {
        int n = 0;
        for (int i = 0; i < 169; i++) {
            if (values[i] != 0) {
                n++;
            }
        }
        return n;
    }

    static void bug(int col, int row, int colour) {
        GameBoard.cellValues[cell(col, row)] = colour;
    }

    // Leaves one cell of land that needs one more clear
    static void oneLayeredCell(int col, int row) {
        for (int i = 0; i < 169; i++) {
            if (GameBoard.levels.cells[i] > 1) {
                // Every layered cell drops to one layer, so only the given cell needs another
                // clear.
                GameBoard.levels.cells[i] = 1;
            }
        }
        GameBoard.levels.cells[cell(col, row)] = 2;
    }

    // A line of colour 1 across row 0, made by walking a bug from (2, 2) to (2, 0)
    static void lineOnTopRow() {
        bug(0, 0, 1);
        bug(1, 0, 1);
        bug(2, 2, 1);
        move(2, 2, 2, 0);
    }

    // A full board with no line of three anywhere, but for one free cell beside the bug at (1, 0),
    // and one layered cell left
    static void fullBoard() {
        for (int i = 0; i < 169; i++) {
            GameBoard.levels.cells[i] = 1;
            // Colour is (row + 2 * col) % 4 + 1. A step along a row adds 2, down a column 1, and
            // diagonally 3 or 1, so no neighbours match. Example: (1, 1) is 4.
            GameBoard.cellValues[i] = (i / 13 + 2 * (i % 13)) % 4 + 1;
            GameBoard.pendingValues[i] = 0;
        }
        // (0, 0) is left free, and the bug beside it at (1, 0) is colour 3.
        GameBoard.cellValues[0] = 0;
        // Cell 84, (6, 6), keeps one layer to clear, so the level is not won.
        GameBoard.levels.cells[6 * 13 + 6] = 2;
    }

    // Picks up the bug at one cell and sends it to another with the keys, and waits for it to arrive
    static void move(int fromCol, int fromRow, int toCol, int toRow) {
        cursor(fromCol, fromRow);
        press(FIRE);
        cursor(toCol, toRow);
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return GameBoard.moveInProgress == 0;
            }
        }, 10000);
    }

    static void cursor(int col, int row) {
        // The cursor moves one cell per key press, columns first and then rows.
        while (GameBoard.cursorX != col) {
            press(GameBoard.cursorX < col ? RIGHT : LEFT);
        }
        while (GameBoard.cursorY != row) {
            press(GameBoard.cursorY < row ? DOWN : UP);
        }
    }

    // A private field of an object, or of a class for a static one
    static Object get(Object target, String name) {
        try {
            Class type = target instanceof Class ? (Class) target : target.getClass();
            // getDeclaredField finds only fields the class itself declares, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
