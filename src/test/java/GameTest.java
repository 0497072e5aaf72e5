/*
 * Drives the game through Phone in the headless emulator. Each test starts from newGame or
 * mainMenu and clearBoard, writes bugs straight into GameBoard's static arrays, moves them with
 * simulated keys, then polls the static fields and canvas state that the game's own thread
 * updates. Phone starts the MIDlet only once per JVM and the board state is static, so a test
 * cannot rely on what an earlier test left behind. Moves, spark growth and score drain run on
 * their own, so every check of them waits with a timeout instead of asserting at once.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameTest {

    // Each mode with no saved game starts level 1 with its bugs and as many sparks of the next bugs, and
    // mode 1 and 3 from zero after a game that scored
    @Test
    public void newGameStartsLevelOneOfEachMode() {
        // Mode index 0 maps to gameMode 1 and the other two to gameMode 2. Only index 2 also sets
        // bonusMode.
        for (int mode = 0; mode < 3; mode++) {
            Phone.mainMenu();
            // Clears the saved game of this mode, numbered from 1 here, so that newGame starts at
            // level 1 instead of resuming.
            SaveData.resetState(mode + 1);
            // A leftover score from an earlier game. Index 1 must restart from its drain value of
            // 100, and the others from 0, never from 40.
            GameBoard.score = 40;
            Phone.newGame(mode);
            assertEquals(1, GameBoard.level);
            assertEquals(mode == 0 ? 1 : 2, GameBoard.gameMode);
            assertEquals(mode == 2, GameBoard.bonusMode);
            assertEquals(5, Phone.count(GameBoard.cellValues));
            assertEquals(5, Phone.count(GameBoard.pendingValues));
            assertEquals(mode == 1 ? 100 : 0, GameBoard.score);
        }
    }

    // Cursor by keys and touch, selection, the path preview and the cross, the walk, a line that
    // clears and scores, and a move without a line that lets the sparks grow
    @Test
    public void aMoveWalksTheShortestFreePath() {
        // The bugs at (11, 0) and (12, 1) fill both neighbours of the corner (12, 0), so no free
        // path can reach it.
        Phone.newGame(0);
        Phone.clearBoard();
        Phone.bug(0, 0, 1);
        Phone.bug(1, 0, 1);
        Phone.bug(2, 2, 1);
        Phone.bug(11, 0, 2);
        Phone.bug(12, 1, 3);
        // tap converts the cell to the pixel at its centre, and the cursor must land on that same
        // cell.
        Phone.tap(4, 4);
        assertEquals(4, GameBoard.cursorX);
        assertEquals(4, GameBoard.cursorY);

        Phone.cursor(2, 2);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameBoard.selectedCol);
        assertEquals(2, GameBoard.selectedRow);
        // Aims at the walled-off corner and waits for the path preview to report failure.
        Phone.cursor(12, 0);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameBoard.pathFailed;
            }
        }, 3000);
        // Fire on an unreachable cell must not start a walk, and the selected bug must stay
        // selected.
        Phone.press(Phone.FIRE);
        assertEquals(0, GameBoard.moveInProgress);
        assertEquals(2, GameBoard.selectedCol);

        // From (2, 2) the preview runs through (2, 1) to (2, 0), and emptyMarker ends the list
        // after two cells.
        Phone.cursor(2, 0);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameBoard.pathX[0] != GameBoard.emptyMarker;
            }
        }, 3000);
        assertEquals(2, GameBoard.pathX[0]);
        assertEquals(1, GameBoard.pathY[0]);
        assertEquals(2, GameBoard.pathX[1]);
        assertEquals(0, GameBoard.pathY[1]);
        assertEquals(GameBoard.emptyMarker, GameBoard.pathX[2]);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameBoard.moveInProgress);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameBoard.moveInProgress == 0;
            }
        }, 5000);
        // Colour-1 bugs at (0, 0), (1, 0) and the arrival at (2, 0) form a line of three and are
        // cleared. (2, 2) is empty because its bug walked away.
        assertEquals(0, GameBoard.cellValues[Phone.cell(0, 0)]);
        assertEquals(0, GameBoard.cellValues[Phone.cell(1, 0)]);
        assertEquals(0, GameBoard.cellValues[Phone.cell(2, 0)]);
        assertEquals(0, GameBoard.cellValues[Phone.cell(2, 2)]);
        // Three bugs cleared give 30 points. The running total must match, and the turn counter
        // advances once.
        assertEquals(30, GameBoard.score);
        assertEquals(GameBoard.score, MainCanvas.totalScore);
        assertEquals(1, Phone.canvas.turnCount);

        // Plants a colour-4 spark at (8, 8). Moving the colour-2 bug to (5, 0) makes no line, so
        // the sparks should grow into bugs.
        GameBoard.pendingValues[Phone.cell(8, 8)] = 4;
        Phone.move(11, 0, 5, 0);
        assertEquals(2, GameBoard.cellValues[Phone.cell(5, 0)]);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameBoard.cellValues[Phone.cell(8, 8)] == 4;
            }
        }, 5000);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // After growing, the sparks are replaced by a fresh set of level 1's hint count.
                return Phone.count(GameBoard.pendingValues) == LevelData.hintCounts[1];
            }
        }, 3000);
    }

    // Four in a line leave a wild piece; a wild piece of the second kind in a line clears every bug of
    // that colour
    @Test
    public void fourInALineLeaveAWildPieceThatClearsAColour() {
        Phone.newGame(0);
        Phone.clearBoard();
        Phone.bug(0, 4, 1);
        Phone.bug(1, 4, 1);
        Phone.bug(2, 4, 1);
        // Moving (3, 6) to (3, 4) completes four of colour 1 in row 4.
        Phone.bug(3, 6, 1);
        Phone.bug(12, 12, 3);
        Phone.move(3, 6, 3, 4);
        assertEquals(0, GameBoard.cellValues[Phone.cell(0, 4)]);
        assertEquals(0, GameBoard.cellValues[Phone.cell(2, 4)]);
        int wild = GameBoard.cellValues[Phone.cell(3, 4)];
        // A wild piece, value 10 or 11, is left where the fourth bug arrived.
        assertTrue(wild == 10 || wild == 11);

        Phone.clearBoard();
        // A wild piece of kind 11 at (0, 8) and a colour-2 bug at (1, 8). The colour-2 bug walking
        // to (2, 8) completes a line of three. The other colour-2 bugs at (10, 10) and (12, 0) are
        // far from it and must still vanish.
        Phone.bug(0, 8, 11);
        Phone.bug(1, 8, 2);
        Phone.bug(2, 10, 2);
        Phone.bug(10, 10, 2);
        Phone.bug(12, 0, 2);
        Phone.bug(12, 12, 3);
        Phone.move(2, 10, 2, 8);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameBoard.cellValues[Phone.cell(0, 8)] == 0;
            }
        }, 5000);
        for (int i = 0; i < 169; i++) {
            assertTrue(GameBoard.cellValues[i] != 2);
        }
        // The colour-3 bug is not part of the clear and must survive.
        assertEquals(3, GameBoard.cellValues[Phone.cell(12, 12)]);
    }

    // Mode 1 is won when no layered land is left; the panel's right soft key starts the next level;
    // after level 30 comes the end summary
    @Test
    public void levelWonByClearingTheLayeredLand() {
        Phone.newGame(0);
        Phone.clearBoard();
        // Leaves (2, 0) as the only land that still needs a clear.
        Phone.oneLayeredCell(2, 0);
        Phone.bug(12, 12, 3);
        Phone.bug(0, 12, 2);
        Phone.bug(1, 12, 2);
        Phone.bug(4, 10, 2);
        // This line forms on row 12, away from the layered cell, so the level is not won. Play
        // continues in state 7 on level 1.
        Phone.move(4, 10, 2, 12);
        assertEquals(7, Phone.canvas.state);
        assertEquals(1, GameBoard.level);

        // The line on row 0 clears (2, 0), the last layered land. This reaches the won panel
        // (state 8) with the level already advanced.
        Phone.lineOnTopRow();
        Phone.waitState(8);
        assertEquals(2, GameBoard.level);
        String result = (String) Phone.get(MainCanvas.class, "resultText");
        assertTrue(result, result.startsWith("Level 1-30"));
        assertTrue(result, result.indexOf("Score : " + GameBoard.score) > 0);
        // The panel's right soft key resumes play. The game has been saved, and level 2's land and
        // piece count are loaded.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(7);
        assertTrue(SaveData.hasSnapshotA);
        assertEquals(2, GameBoard.level);
        assertEquals(0, GameBoard.levels.cells[0]);
        assertEquals(GameBoard.levels.pieceCounts[2], Phone.count(GameBoard.cellValues));

        // Winning level 30 gives the end summary (state 10) instead of the next-level panel. The
        // level stays 30, and the right soft key leads to the main menu.
        GameBoard.level = 30;
        Phone.clearBoard();
        Phone.oneLayeredCell(2, 0);
        Phone.bug(12, 12, 3);
        Phone.lineOnTopRow();
        Phone.waitState(10);
        assertEquals(30, GameBoard.level);
        result = (String) Phone.get(MainCanvas.class, "resultText");
        assertTrue(result, result.startsWith("Level 30-30"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(3);
    }

    // Mode 2 drains from half the target and is won at the target; mode 3 starts from zero, does not
    // drain and is won at the same target
    @Test
    public void scoreModesAreWonAtTheTarget() {
        Phone.newGame(1);
        // Index 1 starts at 100. Seeing it fall below 100 proves the score drains over time.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameBoard.score < 100;
            }
        }, 5000);
        Phone.clearBoard();
        Phone.bug(12, 12, 3);
        // 20 below the target plus the 30 points of the row-0 line puts the score 10 past the
        // target, so the level is won.
        GameBoard.score = GameBoard.levels.targets[1] - 20;
        Phone.lineOnTopRow();
        Phone.waitState(8);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(7);

        Phone.newGame(2);
        // Index 2 does not drain, so after 2.5 s the score is still 0.
        Phone.sleep(2500);
        assertEquals(0, GameBoard.score);
        Phone.clearBoard();
        Phone.bug(12, 12, 3);
        GameBoard.score = GameBoard.levels.targets[1] - 20;
        Phone.lineOnTopRow();
        Phone.waitState(8);
        assertFalse(GameBoard.sparksGrowing);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(7);
    }
}
