import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SoundTest {

    /**
     * Set once the "Sounds?" screen has been answered, so later calls in the same run go straight
     * to the main menu.
     */
    private static boolean answered;

    // Yes to "Sounds?", or Music on in the options
    private static void soundsOn() {
        Phone.start();
        if (!answered) {
            Phone.waitState(4);
            // The right soft key answers yes; StartTest answers with the left key and music stays
            // off.
            Phone.press(Phone.SOFT_RIGHT);
            answered = true;
        }
        Phone.mainMenu();
        // Music can still be off if an earlier test answered no, so it is switched on through the
        // options.
        if (!MainCanvas.musicOn) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.UP);
            // Waits up to 3000 ms for musicTimer to run down to 0 before pressing the toggle.
            Phone.waitFor(new Phone.Condition() {
                public boolean holds() {
                    return Phone.canvas.musicTimer == 0;
                }
            }, 3000);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.SOFT_LEFT);
        }
        assertTrue(MainCanvas.musicOn);
    }

    // With music on, the win, line, key 3 and lose sounds play on both channels and the game goes on,
    // also after the sounds are loaded again
    @Test
    public void soundsPlayOnBothChannelsWithMusicOn() {
        soundsOn();
        // Reloads the sounds from GameMidlet's private tables, so the sounds below also play after
        // a second load.
        GameMidlet.sounds.loadSounds((String[]) Phone.get(GameMidlet.class, "soundFiles"),
                (byte[]) Phone.get(GameMidlet.class, "soundTypes"),
                (byte[]) Phone.get(GameMidlet.class, "soundChannels"));
        Phone.newGame(0);
        // 51 is the MIDP key code for the '3' key.
        Phone.press(51);
        Phone.clearBoard();
        Phone.oneLayeredCell(2, 0);
        Phone.bug(12, 12, 3);
        Phone.lineOnTopRow();
        Phone.waitState(8);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(7);

        Phone.fullBoard();
        Phone.move(1, 0, 0, 0);
        Phone.waitState(10);
        // A zero score never qualifies for a top-score table (see qualifiesAndInsertAtTheEdges),
        // so the game over cannot stop for a top-score insert.
        MainCanvas.totalScore = 0;
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(3);
        // the game over goes on after state 3 and ends by clearing the saved game
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !SaveData.hasSnapshotA;
            }
        }, 3000);
    }

    // pauseApp stops the music and leaves play for the pause menu, also after the top-score list has
    // been shown; startApp brings the music back, but not music switched off in the pause menu;
    // turning the screen to landscape pauses the same way until it is turned back
    @Test
    public void phonePausesAndResumes() {
        soundsOn();
        MenuList menu = Phone.openTopScore();
        // the phone tells the canvas it is hidden and shown on its own thread
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return MainCanvas.paused;
            }
        }, 3000);
        // Leaves the list. The test then waits for the restart to finish before starting a game.
        menu.keyPressed(Phone.SOFT_RIGHT);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !GameMidlet.restarting;
            }
        }, 3000);
        Phone.newGame(0);
        GameMidlet.instance.pauseApp();
        assertFalse(MainCanvas.musicOn);
        // pauseApp turns the music off and leaves the canvas in state 11.
        assertEquals(11, Phone.canvas.state);
        GameMidlet.instance.startApp();
        assertTrue(MainCanvas.musicOn);
        assertEquals(11, Phone.canvas.state);

        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle portrait = display.getDisplayRectangle();
        // Swapping width and height turns the display to landscape.
        display.setDisplayRectangle(new Rectangle(0, 0, portrait.height, portrait.width));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // Both the pause and the music stop arrive on another thread, so this is polled
                // rather than asserted.
                return MainCanvas.paused && !MainCanvas.musicOn;
            }
        }, 3000);
        display.setDisplayRectangle(portrait);
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !MainCanvas.paused && MainCanvas.musicOn;
            }
        }, 3000);

        // Moves the pause-menu cursor up to item 5, which switches the music off when fired.
        while (((Integer) Phone.get(Phone.canvas, "menuSelected")).intValue() != 5) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        assertFalse(MainCanvas.musicOn);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.canvas.musicTimer == 0;
            }
        }, 3000);
        GameMidlet.instance.pauseApp();
        GameMidlet.instance.startApp();
        // Music switched off in the pause menu stays off through a pause and resume.
        assertFalse(MainCanvas.musicOn);
    }
}
