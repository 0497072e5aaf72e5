import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GameOverTest {

    // No room left: GAME OVER; the right soft key enters a qualifying score into the mode's table and
    // clears the mode's saved game
    @Test
    public void noRoomLeftEndsTheGameAndEntersTheTopScores() {
        Phone.newGame(0);
        // This is saved first so the test can show that game over clears it.
        Phone.canvas.saveProgress();
        assertTrue(SaveData.hasSnapshotA);
        Phone.fullBoard();
        // fullBoard leaves only (0, 0) free. Filling it makes no line, so no room is left.
        Phone.move(1, 0, 0, 0);
        Phone.waitState(10);
        assertEquals("GAME OVER", Phone.get(MainCanvas.class, "resultText"));

        // Set before the key, so this total is what the table receives.
        MainCanvas.totalScore = 5000;
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(3);
        final MenuList menu = GameMidlet.menu;
        Phone.shown(menu);
        assertEquals(0, menu.state);
        assertEquals(0, menu.mode);
        int[][] scores = (int[][]) Phone.get(menu, "scores");
        assertTrue(scores[0][0] > 4900);
        assertEquals(0, scores[1][0]);
        assertFalse(SaveData.hasSnapshotA);

        menu.keyPressed(Phone.SOFT_RIGHT);
        assertNull(GameMidlet.menu);
        Phone.shown(Phone.canvas);
    }

    // Mode 2's score drained to nothing ends the game; a score that does not qualify goes to the main menu
    @Test
    public void drainedScoreEndsModeTwo() {
        Phone.newGame(1);
        MainCanvas.totalScore = 0;
        GameBoard.score = 1;
        Phone.waitState(10);
        // A total of 0 never qualifies, so the key leads back to the canvas.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(3);
        Phone.shown(Phone.canvas);
    }
}
