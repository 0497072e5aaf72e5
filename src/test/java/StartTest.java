/*
 * Starts the emulated phone and follows the canvas through its start-up states: the logo image,
 * then the splash image, then the sound prompt, then the five-item main menu. Music should still
 * be off at the end.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

public class StartTest {

    // Logo, splash (no publisher screen: the descriptor's POW is FALSE), "Sounds?", then the main menu
    @Test
    public void startsThroughLogoSplashAndSoundsToTheMainMenu() {
        Phone.start();
        assertEquals(2, Phone.canvas.state);
        assertNotNull(Phone.get(Phone.canvas, "logoImage"));
        assertFalse(MainCanvas.powEnabled);
        Phone.waitState(0);
        assertNotNull(Phone.canvas.splashImage);
        // State 4 is the "Sounds?" prompt. Its left soft key answers no, so musicOn stays false
        // through to the main menu.
        Phone.waitState(4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(3);
        assertEquals(5, ((Integer) Phone.get(Phone.canvas, "mainMenuCount")).intValue());
        String[] items = Phone.canvas.menuStrings.mainItems;
        assertEquals("New game", items[0]);
        assertEquals("Options", items[1]);
        assertEquals("Instructions", items[2]);
        assertEquals("Top score", items[3]);
        assertEquals("Quit", items[4]);
        assertFalse(MainCanvas.musicOn);
    }
}
