import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SaveTest {

    private static void chooseClearLand() {
        Phone.mainMenu();
        Phone.press(Phone.FIRE);
        Phone.waitState(6);
        // Fire picks the first mode, the one newGame(0) plays.
        Phone.press(Phone.FIRE);
    }

    // Leaving to the main menu saves the mode's game in RMS; choosing the mode asks "Rewrite?": the left
    // soft key continues the saved board, the right one starts anew
    @Test
    public void savedGameIsContinuedOrRewritten() {
        Phone.newGame(0);
        Phone.clearBoard();
        Phone.bug(3, 3, 2);
        Phone.bug(9, 4, 4);
        // The move makes the board and the turn count differ from a fresh start.
        Phone.move(9, 4, 9, 9);
        int[] board = (int[]) GameBoard.cellValues.clone();
        int turns = Phone.canvas.turnCount;
        Phone.mainMenu();
        assertTrue(SaveData.hasSnapshotA);
        assertFalse(SaveData.hasSnapshotB);

        // The phone is restarted: the game is read back from RMS
        SaveData.resetState(1);
        assertFalse(SaveData.hasSnapshotA);
        new SaveData().loadGame("B");
        assertTrue(SaveData.hasSnapshotA);

        chooseClearLand();
        Phone.waitState(14);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(7);
        assertArrayEquals(board, GameBoard.cellValues);
        assertEquals(turns, Phone.canvas.turnCount);
        assertEquals(1, GameBoard.gameMode);

        // The scores are nonzero, to show that starting anew zeroes both.
        GameBoard.score = 40;
        MainCanvas.totalScore = 40;
        chooseClearLand();
        Phone.waitState(14);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(7);
        assertFalse(SaveData.hasSnapshotA);
        assertEquals(0, GameBoard.score);
        assertEquals(0, MainCanvas.totalScore);
        // A fresh level 1 has five bugs and no turns.
        assertEquals(5, Phone.count(GameBoard.cellValues));
        assertEquals(0, Phone.canvas.turnCount);
    }
}
