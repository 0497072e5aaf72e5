/*
 * Covers the menus through Phone. It checks the option toggles and their labels in MenuData, the
 * instructions panel scrolled by keys and by drag, and the pause menu. It also calls
 * TextWrapper.wrap directly. Private canvas fields such as scrollOffset, mainSelected,
 * menuSelected and resultLines are read by reflection with Phone.get.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    private static int scrollOffset() {
        return ((Integer) Phone.get(Phone.canvas, "scrollOffset")).intValue();
    }

    // Options lists the three toggles with their state; fire toggles one, the left soft key goes back
    @Test
    public void optionsToggleEffectsVibrationAndMusic() {
        // From New game, one step down is Options, which opens in state 5.
        Phone.mainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(5);
        // Keeps a reference to the array. Later asserts see the new labels only if the canvas
        // rewrites this same array in place.
        String[] items = Phone.canvas.menuStrings.soundItems;
        assertEquals("Effects on", items[0]);
        assertEquals("Vibration on", items[1]);
        assertEquals("Music off", items[2]);

        // Each fire flips the toggle under the cursor and its flag. A second fire restores it.
        Phone.press(Phone.FIRE);
        assertEquals("Effects off", items[0]);
        assertFalse(MainCanvas.effectOn);
        Phone.press(Phone.FIRE);
        assertEquals("Effects on", items[0]);
        assertTrue(MainCanvas.effectOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("Vibration off", items[1]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("Music on", items[2]);
        assertTrue(MainCanvas.musicOn);
        Phone.press(Phone.FIRE);
        assertEquals("Music off", items[2]);

        // The left soft key leaves Options for the main menu.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(3);
    }

    // The instructions open in the panel, scroll by keys and drag, and close with the right soft key,
    // from the main menu and from the pause menu
    @Test
    public void instructionsScrollAndClose() {
        Phone.mainMenu();
        // Two steps down from New game is Instructions, shown in state 9 with the wrapped text in
        // resultLines.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(9);
        Vector lines = (Vector) Phone.get(MainCanvas.class, "resultLines");
        assertTrue(lines.size() > 10);
        assertTrue(((String) lines.elementAt(0)).startsWith("Walk the ladybugs"));

        // A key pressed but not yet released keeps scrolling. The test waits until the offset
        // passes -20, then releases.
        Phone.canvas.keyPressed(Phone.DOWN);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return scrollOffset() < -20;
            }
        }, 5000);
        Phone.canvas.keyReleased(Phone.DOWN);
        Phone.canvas.pointerPressed(88, 100);
        int before = scrollOffset();
        // Dragging from y 100 to y 70 moves the text up by exactly 30.
        Phone.canvas.pointerDragged(88, 70);
        assertEquals(before - 30, scrollOffset());
        // Dragging down 130 would push the offset above 0, so it stops at 0.
        Phone.canvas.pointerDragged(88, 200);
        assertEquals(0, scrollOffset());

        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(3);
        // Closing returns to the main menu with Instructions, index 2, still selected.
        assertEquals(2, ((Integer) Phone.get(Phone.canvas, "mainSelected")).intValue());

        Phone.newGame(0);
        // The same panel opened from the pause menu (state 11) shows as state 12 and closes back
        // to the pause menu on index 2.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(11);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(12);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(11);
        assertEquals(2, ((Integer) Phone.get(Phone.canvas, "menuSelected")).intValue());
    }

    // The right soft key in play opens the pause menu; its toggles work and Continue goes back to play
    @Test
    public void pauseMenuOffersContinueMainMenuInstructionsAndToggles() {
        Phone.newGame(0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(11);
        String[] items = Phone.canvas.menuStrings.pauseItems;
        assertEquals("Continue", items[0]);
        assertEquals("Main menu", items[1]);
        assertEquals("Instructions", items[2]);
        assertTrue(items[3].startsWith("Effects"));
        assertTrue(items[4].startsWith("Vibration"));
        assertTrue(items[5].startsWith("Music"));

        boolean effects = MainCanvas.effectOn;
        // Three steps down reach the Effects toggle at index 3.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(!effects, MainCanvas.effectOn);
        // The pause label must match the Options label, so both menus show the same state.
        assertEquals(items[3], Phone.canvas.menuStrings.soundItems[0]);
        Phone.press(Phone.FIRE);

        // Three steps up return to Continue, and fire resumes play in state 7.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(7);
    }

    // Lines break at spaces within the width and at '\n'; a word wider than the width stands alone
    @Test
    public void wrapBreaksAtSpacesAndNewlines() {
        Phone.start();
        TextWrapper wrapper = new TextWrapper();
        wrapper.font = MainCanvas.font;
        // The width exactly fits "one two". A line may reach the width, and only wider is refused.
        int width = MainCanvas.font.stringWidth("one two");
        Vector lines = wrapper.wrap("one two three\nfour", width);
        // Adding " three" to "one two" is too wide, so "three" starts a new line without its
        // space. The '\n' then forces "four" onto its own line.
        assertEquals(3, lines.size());
        assertEquals("one two", lines.elementAt(0));
        assertEquals("three", lines.elementAt(1));
        assertEquals("four", lines.elementAt(2));

        wrapper.reset();
        // The first word of a line is taken whatever its width. So the long word stands alone, and
        // " two" no longer fits after it.
        lines = wrapper.wrap("one unbreakablewordwiderthanit two", width);
        assertEquals("one", lines.elementAt(0));
        assertEquals("unbreakablewordwiderthanit", lines.elementAt(1));
        assertEquals("two", lines.elementAt(2));
    }
}
