import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BoardTest {

    /**
     * Tests share the static grid, so free all 169 cells first.
     */
    private static void open() {
        for (int col = 0; col < 13; col++) {
            for (int row = 0; row < 13; row++) {
                GameBoard.blockedGrid[col][row] = 0;
            }
        }
    }

    // The shortest way round a wall, written after length from the destination back to the start's neighbour
    @Test
    public void findWritesTheShortestPathAroundAWall() {
        open();
        // The start is blocked too. (1, 0) and (1, 1) force the detour through row 2.
        GameBoard.blockedGrid[0][0] = 1;
        GameBoard.blockedGrid[1][0] = 1;
        GameBoard.blockedGrid[1][1] = 1;
        PathFinder paths = new PathFinder();
        paths.length = 1;
        // With length 1 going in, the path starts at index 2, and its six cells raise length to 7.
        paths.find(0, 0, 2, 0);
        assertTrue(paths.status.length() > 0);
        assertEquals(7, paths.length);
        int[][] expected = {{2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], paths.xs[i + 2]);
            assertEquals(expected[i][1], paths.ys[i + 2]);
        }
    }

    // A destination walled off leaves status the empty literal and length as it was
    @Test
    public void findWithoutAPathLeavesStatusEmpty() {
        open();
        GameBoard.blockedGrid[5][5] = 1;
        GameBoard.blockedGrid[11][12] = 1;
        GameBoard.blockedGrid[12][11] = 1;
        PathFinder paths = new PathFinder();
        paths.find(5, 5, 12, 12);
        // assertSame passes only for the interned literal itself, not for an equal string built at
        // run time.
        assertSame("", paths.status);
        assertEquals(0, paths.length);
    }

    // Every level has land for its bugs and sparks, and layered land for mode 1 to clear
    @Test
    public void everyLevelHasRoomAndLayeredLand() {
        LevelData levels = new LevelData();
        for (int level = 1; level <= 30; level++) {
            levels.load(level);
            int land = 0;
            int layered = 0;
            for (int i = 0; i < 169; i++) {
                if (levels.cells[i] > 0) {
                    land++;
                }
                if (levels.cells[i] > 1) {
                    layered++;
                }
            }
            // Bugs and as many sparks take 2 * pieceCounts cells. More land than that plus hints
            // leaves a free cell.
            assertTrue("level " + level, land > 2 * levels.pieceCounts[level] + LevelData.hintCounts[level]);
            assertTrue("level " + level, layered > 0);
            assertTrue("level " + level, levels.targets[level] > 0);
        }
    }
}
