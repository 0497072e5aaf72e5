/*
 * Checks that choosing Quit, the fifth main-menu item, ends the MIDlet: its context exists before
 * the key presses and is null after.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class QuitTest {

    // Main menu Quit ends the MIDlet
    @Test
    public void quitEndsTheMidlet() {
        Phone.mainMenu();
        assertNotNull(MIDletBridge.getMIDletContext(GameMidlet.instance));
        // Four presses of down move the selection toward Quit.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertNull(MIDletBridge.getMIDletContext(GameMidlet.instance));
    }
}
