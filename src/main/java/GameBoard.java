/*
 * Runs a 13-by-13 colour-line board game, keeping the board as flat 169-cell arrays indexed row *
 * 13 + col, loading each level and its images, and advancing every animation and rule one tick per
 * updateFrame call. handleSelection turns a press at the cursor into a picked-up bug and a path
 * request to PathFinder. updateFrame then slides the bug cell by cell and, on landing, uses
 * checkLine to mark runs of three or more in clearMask, clearMatches to score and empty them, and
 * checkWin and checkLose to end the level. When no line forms, sparksGrowing hatches pendingValues
 * into real bugs, rechecks the landing cell, and scatters a fresh set of hints. All state is
 * static and shared with MainCanvas and GameMidlet, so the constructor must allocate the arrays
 * before startLevel, loadLevel or updateFrame run.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameBoard {
    public static LevelData levels;
    public static PathFinder paths;
    private static Random random = new Random();
    /**
     * Current level, starting at 1; it indexes the LevelData tables and rises by one on each win
     * below maxLevel.
     */
    public static int level = 1;
    /**
     * Mode 1 plays to clear target cells and modes above 1 play to reach a score target; mode 2
     * also drains the score over time.
     */
    public static int gameMode;
    /**
     * Pixel size of one cell, replaced by the land image frame width when phase 3 of loadAssets
     * runs.
     */
    public static int cellSize = 18;
    /**
     * Pixels a moving bug advances per frame.
     */
    public static int moveStep = 3;
    /**
     * False makes the next refill skip its line check once.
     */
    private static boolean canCheck = true;
    public static boolean bonusFlag = false;
    public static int colorCount = 6;
    public static int maxLevel = 30;
    public static int score = 0;
    private static int animIndex = 0;
    /**
     * Playable empty cells counted by the last checkLose.
     */
    private static int remainingCount = 5;
    public static int cursorX = 0;
    public static int cursorY = 0;
    /**
     * Sentinel for unset cells, coordinates and ages, far outside any board index.
     */
    public static int emptyMarker = -9999;
    /**
     * Column and row of the picked-up bug, or emptyMarker when nothing is selected.
     */
    public static int selectedCol = emptyMarker;
    public static int selectedRow = emptyMarker;
    public static int moveDir = 1;
    /**
     * Pixels the moving bug has travelled into its current cell, from 0 up to cellSize.
     */
    private static int moveOffset;
    public static int targetCol;
    private static int targetRow;
    public static int pixelX = emptyMarker;
    public static int pixelY = emptyMarker;
    /**
     * Next free slot in the fx arrays, rewound by resetBoard.
     */
    private static int spriteCount = 0;
    /**
     * Value of the bug in flight, held here while its source cell is empty.
     */
    public static int movedValue;
    /**
     * Nonzero while a move animates; handleSelection ignores input then.
     */
    public static int moveInProgress = 0;
    /**
     * Bug on each cell: 0 is empty, 1 to 6 are colours, and 10 and 11 are specials that checkLine
     * matches with any colour.
     */
    public static int[] cellValues;
    /**
     * Per-cell animation state, 0 to 3 for plain bugs and moveDir shifted left by 2 for specials
     * after a move.
     */
    public static int[] cellStates;
    /**
     * A 1 marks a cell that checkLine found in a line, for clearMatches to empty.
     */
    private static int[] clearMask;
    /**
     * Colour each cell will hatch at the next refill, 0 for none.
     */
    public static int[] pendingValues;
    /**
     * Preview path cells used for arrows, emptyMarker past the end of the path.
     */
    public static int[] pathX;
    public static int[] pathY;
    /**
     * Per-cell age during the 20-frame spawn count, emptyMarker when the cell is not ageing.
     */
    public static int[] cellAges;
    /**
     * Position and value of each cleared-bug sprite, filled by clearMatches and moved in
     * updateFrame.
     */
    public static int[] fxY;
    public static int[] fxX;
    public static int[] fxValue;
    /**
     * Cells flagged by markFlash for the colour flash.
     */
    public static int[] flashCells;
    /**
     * Arrow code for each preview path cell.
     */
    public static int[] arrowDirs;
    /**
     * Walkability of each cell, indexed [col][row], with 1 meaning blocked.
     */
    public static int[][] blockedGrid = new int[13][13];
    /**
     * Slot 0 holds the index and colour of the special cell that triggered a flash.
     */
    public static int[][] wildCells = new int[6][2];
    public static int sparkWidth;
    private static int bugHeight;
    private static int wobbleOffset = 1;
    private static int wobbleStep = 1;
    public static int growTimer = 0;
    public static int swayFrame = 0;
    private static int blinkTicks = 1;
    /**
     * Frames left until the preview scheduled by cancelSelection is built.
     */
    private static int pendingDelay = 0;
    public static int growShake = 0;
    public static int growFrame = 0;
    public static int resetTimer = 0;
    /**
     * Length of the clearing drift in resetTimer units, accumulated by clearMatches.
     */
    private static int resetLimit = 0;
    private static boolean pendingMove = false;
    public static boolean clearing = false;
    public static boolean sparksGrowing = false;
    public static boolean bonusMode = false;
    public static int wiggleTicks = 0;
    private static boolean wiggleActive = false;
    public static boolean flashing = false;
    public static boolean pathFailed = false;
    public static boolean loadingLevel = false;
    /**
     * Target hits at level start in mode 1, the denominator in getProgress.
     */
    private static int totalWeight = 0;
    /**
     * Frames since the last mode 2 score drop.
     */
    private static int scoreTicks = 0;
    public static int flashTicks = 0;
    /**
     * Colours for flash particles, one of these five picked at random per particle.
     */
    public static int[] palette = {0x000000, 0xffffff, 0x555555, 0x999999, 0xaaaaaa};
    private static Image bugsImage;
    public static Image menuImage;
    public static Image branchImage;
    private static Image caterpillarImage;
    private static Image selectorImage;
    private static Image smallBugsImage;
    public static Image backgroundImage;
    public static Image landImage;
    private static Image ladybugImage;
    private static Image sparkImage;
    private static Image arrowImage;
    private static Image bonusImage;
    public static Image multiplierImage;
    public static Image woodImage;
    public static Image crossImage;
    public static Image listImage;
    private static Image cursorImage;
    public static Image selectorTransparentImage;
    public static Sprite bugsSprite;
    public static Sprite caterpillarSprite;
    public static Sprite landSprite;
    public static Sprite ladybugSprite;
    public static Sprite sparkSprite;
    public static Sprite arrowSprite;
    public static Sprite bonusSprite;
    public static Sprite cursorSprite;
    public static Sprite selectorSprite;
    /**
     * Counts from 0 to 20 after a clear while cell ages follow it; 20 means idle.
     */
    public static int spawnTimer = 0;
    public static int animFrame = 0;
    /**
     * Minimum gap between animFrame steps, in MainCanvas.currentTime units.
     */
    private static int animDelay = 100;
    private static long animTime = 0L;
    public static int blinkValue = 0;
    private static int blinkMax = 5;
    private static int blinkDelay = 100;
    private static long blinkTime = 0L;
    private static boolean blinkUp = true;
    public static int branchStep = 5;
    /**
     * Gap between caterpillar retreat ticks, shortened by onComboHit.
     */
    private static int branchDelay = 120;
    /**
     * Lines scored while the caterpillar is out; it multiplies clear points.
     */
    public static int comboCount = 0;
    private static long branchTime = 0L;

    /**
     * Creates a new instance of GameBoard.
     */
    GameBoard() {
        // Every array field except blockedGrid, wildCells and palette starts null until this runs,
        // so any static method here that touches the board needs this constructor to have run
        // first.
        levels = new LevelData();
        paths = new PathFinder();
        cellValues = new int[169];
        cellStates = new int[169];
        clearMask = new int[500];
        pendingValues = new int[169];
        pathX = new int[169];
        cellAges = new int[169];
        pathY = new int[169];
        arrowDirs = new int[169];
        fxY = new int[500];
        fxX = new int[500];
        fxValue = new int[500];
        flashCells = new int[500];
        // Marks the wild-cell slots empty; only slot 0 is read or written elsewhere in this class.
        for (int i = 0; i < 6; ++i) {
            wildCells[i][0] = emptyMarker;
        }
        // Only the first 169 mask entries are zeroed here; the other 500-slot buffers are already
        // zero from allocation.
        for (int i = 0; i < 169; ++i) {
            cellValues[i] = 0;
            cellStates[i] = 0;
            clearMask[i] = 0;
            pathX[i] = emptyMarker;
            pathY[i] = emptyMarker;
        }
    }

    /**
     * Signed remainder of a random int, so the result ranges from -(n - 1) to n - 1; for n = 5 it
     * gives -4..4, an offset either side of a point.
     */
    private static int randomBelow(final int n) {
        return random.nextInt() % n;
    }

    /**
     * Non-negative pick in 0..n - 1, the absolute value of the signed remainder; n must be
     * positive or the remainder throws ArithmeticException.
     */
    static final int randomIndex(final int n) {
        return Math.abs(random.nextInt() % n);
    }

    /**
     * Scores and empties each cell marked in clearMask, queues a floating sprite per cell in the
     * fx arrays, checks for a win and extends the clearing drift. Points are 10 per marked cell,
     * plus 10 more above three cells, times comboCount: three cells at combo 1 give 30, and four
     * cells at combo 2 give (40 + 10) * 2 = 100.
     */
    private static void clearMatches() {
        System.out.println("Delete bug");
        clearing = true;
        int maxRow = 0;
        int points = 0;
        for (int i = 0; i < 169; ++i) {
            if (clearMask[i] > 0) {
                // Resetting the age to 0 with spawnTimer 0 lets updateFrame count this cell up to
                // 20 before resetAges clears it again.
                cellAges[i] = 0;
                spawnTimer = 0;
                bonusFlag = false;
                points += 10;
                ++GameMidlet.canvas.bugsCleared;
            }
        }
        // More than three cleared cells earns a flat 10 before the combo multiplier applies.
        if (points > 30) {
            points += 10;
        }
        // With comboCount at 0 nothing is added; the line-found branches in updateFrame call
        // onComboHit before clearMatches runs.
        score += comboCount * points;
        MainCanvas.totalScore += comboCount * points;
        System.out.println("SCORE : " + comboCount + "x" + points);
        System.out.println("SCORE :" + score);
        System.out.println("GAME MODE :" + GameMidlet.canvas.modeSelected);
        // The second pass empties each marked cell and records where its sprite starts: x from the
        // column, y centred in the row using bugHeight, with spriteCount as the next free slot.
        for (int j = 0; j < 169; ++j) {
            if (clearMask[j] == 1) {
                // maxRow keeps the largest j % 13, which is the column index, and sizes the drift
                // below.
                if (j % 13 > maxRow) {
                    maxRow = j % 13;
                }
                clearMask[j] = cellValues[j];
                fxY[spriteCount] = GameMidlet.canvas.boardY + (j / 13) * cellSize + (cellSize >> 1) - (bugHeight >> 1);
                fxX[spriteCount] = MainCanvas.leftOffset + j % 13 * cellSize;
                fxValue[spriteCount] = cellValues[j];
                cellValues[j] = 0;
                clearMask[j] = 0;
                // A layout value above 1 still needs hits; each clear takes one off and stops at
                // 1.
                if (levels.cells[j] > 1) {
                    --levels.cells[j];
                }
                System.out.println("y: " + fxY[spriteCount] + " x: " + fxX[spriteCount]);
                ++spriteCount;
            }
        }
        // The win check runs before the drift is sized, and checkWin may start a refill when no
        // bugs remain.
        checkWin();
        GameMidlet.canvas.drawBoard();
        // updateFrame raises resetTimer by 3 per frame, so with cellSize 18 and maxRow 4 this adds
        // 86 and the drift lasts 29 frames before resetBoard.
        resetLimit += maxRow * cellSize + 14;
    }

    /**
     * Ends the clearing effect by zeroing the mask and the first 169 fx slots and rewinding
     * spriteCount; the zeroed fxY entries stop the drift loop in updateFrame.
     */
    public static void resetBoard() {
        for (int i = 0; i < 169; ++i) {
            clearMask[i] = 0;
            fxY[i] = 0;
            fxX[i] = 0;
            fxValue[i] = 0;
        }
        spriteCount = 0;
    }

    /**
     * Empties every bug and pending hint but leaves cellStates and the level layout untouched.
     */
    public static void clearValues() {
        for (int i = 0; i < 169; ++i) {
            cellValues[i] = 0;
            pendingValues[i] = 0;
        }
    }

    /**
     * Gives up to hintCount playable, empty, unhinted cells a pending colour in 1..colorCount for
     * the next refill to hatch. The count is first capped at the number of playable empty cells,
     * so asking for 5 with 3 such cells assigns 3.
     */
    private static void scatterHints(int hintCount) {
        int assigned = 0;
        int available = 0;
        for (int i = 0; i < 169; ++i) {
            if (levels.cells[i] > 0 && cellValues[i] == 0) {
                ++available;
            }
        }
        if (available < hintCount) {
            hintCount = available;
        }
        // Cells are drawn at random across all 169 indices, and a pick that is blocked, occupied
        // or already hinted is retried.
        while (assigned < hintCount) {
            final int cell = randomIndex(169);
            if (levels.cells[cell] != 0 && cellValues[cell] == 0 && pendingValues[cell] == 0) {
                pendingValues[cell] = randomIndex(colorCount) + 1;
                ++assigned;
            }
        }
    }

    /**
     * Restarts the current level from scratch: it clears the drift state and score, picks the
     * colour count from level (4 below 10, 5 below 20, otherwise 6), loads the board and saves
     * progress.
     */
    public final void startLevel() {
        resetTimer = 0;
        resetLimit = 0;
        clearing = false;
        resetBoard();
        score = 0;
        if (level < 10) {
            colorCount = 4;
        }
        else if (level < 20) {
            colorCount = 5;
        }
        else {
            colorCount = 6;
        }
        loadLevel(level);
        GameMidlet.canvas.saveProgress();
    }

    /**
     * Swaps in the background for the level range, reloads the board sprites, reads the layout
     * from LevelData, and fills the board with random bugs plus the same number of hints. Layout
     * values above 1 survive only in mode 1, where totalWeight records the starting hit total for
     * getProgress; other modes flatten them to 1.
     */
    public final void loadLevel(final int levelIndex) {
        resetAges();
        // Phase 4 with load 0 loads nothing; it only raises loadingLevel, which is lowered below
        // once the images are in.
        GameBoard.loadAssets(4, 0);
        // Indexes up to 10 use background 1, up to 20 background 2, and higher ones background 3
        // with its extra leaf image.
        if (levelIndex <= 10) {
            GameBoard.loadAssets(0, 1);
        }
        else if (levelIndex <= 20) {
            GameBoard.loadAssets(1, 1);
        }
        else {
            GameBoard.loadAssets(2, 1);
        }
        GameBoard.loadAssets(3, 1);
        loadingLevel = false;
        levels.load(levelIndex);
        if (gameMode == 1) {
            totalWeight = countTargets();
        }
        else if (gameMode != 1) {
            for (int k = 0; k < 169; ++k) {
                if (levels.cells[k] > 1) {
                    levels.cells[k] = 1;
                }
            }
        }
        // Mode 2 starts the score at half the level target, which the timed drain in updateFrame
        // wears down; bonus mode sets it back to 0.
        if (gameMode == 2) {
            score = levels.targets[levelIndex] >> 1;
        }
        if (bonusMode) {
            score = 0;
        }
        for (int i = 0; i < 169; ++i) {
            cellValues[i] = 0;
            pendingValues[i] = 0;
        }
        // Starting bugs use colours 1..colorCount - 1, one fewer than hints: with colorCount 4
        // they come from 1..3, while hints can also be 4.
        final int targetPieces = levels.pieceCounts[levelIndex];
        int placed = 0;
        while (placed < targetPieces) {
            final int cell = randomIndex(169);
            if (levels.cells[cell] != 0 && cellValues[cell] == 0) {
                cellValues[cell] = randomIndex(colorCount - 1) + 1;
                cellStates[cell] = randomIndex(3);
                ++placed;
            }
        }
        scatterHints(levels.pieceCounts[levelIndex]);
        // The cursor starts on the centre cell (6, 6).
        cursorX = 6;
        cursorY = 6;
    }

    /**
     * Decides a win by mode: mode 1 wins once no layout cell is above 1, and modes above 1 win
     * once score reaches the level target. Whatever the result, it then starts a refill without a
     * line check when every bug on the board is gone or marked for clearing.
     */
    private static void checkWin() {
        // State 8 is the same canvas state that blocks handleSelection and stops the combo timer.
        if (GameMidlet.canvas.state == 8) {
            return;
        }
        boolean won = true;
        if (gameMode == 1) {
            for (int k = 0; k < 169; ++k) {
                if (levels.cells[k] > 1) {
                    won = false;
                }
            }
        }
        else if (gameMode > 1) {
            won = score >= levels.targets[level];
        }
        if (won) {
            System.out.println("win");
            GameMidlet.sounds.playSound(GameMidlet.soundWin, 1);
            MainCanvas.vibrate();
            // Below maxLevel the level advances and the win screen shows; at the last level the
            // end summary shows and level stays.
            if (level < maxLevel) {
                ++level;
                MainCanvas.gameStarted = false;
                GameMidlet.canvas.showWinResult();
            }
            else {
                GameMidlet.canvas.showEndSummary();
            }
        }
        boolean hasValues = false;
        for (int i = 0; i < 169; ++i) {
            if (cellValues[i] > 0 && clearMask[i] == 0) {
                hasValues = true;
            }
        }
        // canCheck false makes the coming refill skip its line check; updateFrame re-arms it after
        // that refill.
        if (!hasValues) {
            sparksGrowing = true;
            canCheck = false;
        }
    }

    /**
     * Counts playable empty cells into remainingCount and ends the game when at most one is left.
     * In mode 2 outside bonus mode, a score of 0 or below forces the count to 0, so running out of
     * points also loses.
     */
    private static void checkLose() {
        remainingCount = 0;
        for (int k = 0; k < 169; ++k) {
            if (levels.cells[k] > 0 && cellValues[k] == 0) {
                ++remainingCount;
            }
        }
        if (gameMode == 2 && !bonusMode && score <= 0) {
            remainingCount = 0;
        }
        if (remainingCount <= 1) {
            GameMidlet.canvas.showLoseResult();
            System.out.println("GAME OVER");
            GameMidlet.sounds.playSound(GameMidlet.soundBad, 1);
        }
    }

    /**
     * Flags every cell of the given colour for the flash in updateFrame, which bursts and clears
     * them after 20 frames for 5 points each.
     */
    private static void markFlash(final int colorIdx) {
        for (int k = 0; k < 169; ++k) {
            if (cellValues[k] == colorIdx) {
                flashCells[k] = 1;
            }
        }
        flashing = true;
    }

    // Counts horizontal and vertical runs of the colour through the cell; values 10 and 11 match any colour.
    private static boolean checkLine(int col, int row, final int color) {
        // The origin is saved because both scans move col and row; it is restored for the vertical
        // scan and for turning the origin into a special.
        final int savedRow = row;
        final int savedCol = col;
        int hCount = 0;
        int vCount = 0;
        int endRowH = 0;
        int endColH = 0;
        int endRowV = 0;
        int endColV = 0;
        boolean foundWildH = false;
        boolean foundWildV = false;
        int wildCellH = 0;
        int wildCellV = 0;
        System.out.println("HORIZONTAL");
        // Runs right to one past the last matching cell and then steps back onto it; col < 13 is
        // tested first, so the index never leaves the row.
        while (col < 13 && (cellValues[row * 13 + col] == color || cellValues[row * 13 + col] == 10 || cellValues[row * 13 + col] == 11)) {
            ++col;
            System.out.println("\t\t--> COUNT 1 : " + col);
        }
        --col;
        // Walks left across the whole run counting it, leaving endColH one left of the run, so the
        // run covers endColH + 1 to endColH + hCount. For matches at columns 3..5 scanned from
        // column 4, hCount is 3 and endColH is 2.
        while (col >= 0 && (cellValues[row * 13 + col] == color || cellValues[row * 13 + col] == 10 || cellValues[row * 13 + col] == 11)) {
            // An 11 inside the run is remembered; a 10 matches but has no further effect here.
            if (cellValues[row * 13 + col] == 11) {
                foundWildH = true;
                wildCellH = row * 13 + col;
            }
            ++hCount;
            --col;
            endRowH = row;
            endColH = col;
            System.out.println("\t\t--> COUNT 2 : " + col);
        }
        System.out.println("\t--> HORIZONTAL COUNT : " + hCount);
        col = savedCol;
        System.out.println("VERTICAL");
        // The same two-step scan runs vertically, leaving endRowV one above the run.
        while (row < 13 && (cellValues[row * 13 + col] == color || cellValues[row * 13 + col] == 10 || cellValues[row * 13 + col] == 11)) {
            ++row;
            System.out.println("\t\t--> COUNT 1 : " + row);
        }
        --row;
        while (row >= 0 && (cellValues[row * 13 + col] == color || cellValues[row * 13 + col] == 10 || cellValues[row * 13 + col] == 11)) {
            if (cellValues[row * 13 + col] == 11) {
                foundWildV = true;
                wildCellV = row * 13 + col;
            }
            ++vCount;
            --row;
            endRowV = row;
            endColV = col;
            System.out.println("\t\t--> COUNT 2 : " + row);
        }
        System.out.println("\t--> VERTICAL COUNT : " + vCount);
        row = savedRow;
        col = savedCol;
        boolean handled = false;
        // A run of three or more holding an 11 clears the whole colour instead of the run. The
        // 11's cell goes into wildCells[0] for removal when the flash ends, and the plain marking
        // below is skipped. The horizontal run wins when both qualify.
        if ((hCount > 2 && foundWildH) || (vCount > 2 && foundWildV)) {
            if (hCount > 2 && foundWildH) {
                wildCells[0][0] = wildCellH;
                wildCells[0][1] = color;
            }
            else if (vCount > 2 && foundWildV) {
                wildCells[0][0] = wildCellV;
                wildCells[0][1] = color;
            }
            markFlash(color);
            handled = true;
            onComboHit();
        }
        if (hCount > 2 && !handled) {
            for (int k = 0; k < hCount; ++k) {
                clearMask[endRowH * 13 + endColH + k + 1] = 1;
            }
        }
        if (vCount > 2 && !handled) {
            for (int k = 0; k < vCount; ++k) {
                clearMask[(endRowV + k + 1) * 13 + endColV] = 1;
            }
        }
        // Four or more in a line turns the origin into a random special, 10 or 11, and unmarks it
        // so clearMatches leaves it, while still taking one hit off its layout value.
        if (hCount > 3 || vCount > 3) {
            final int idx = row * 13 + col;
            cellValues[idx] = randomIndex(2) + 10;
            clearMask[idx] = 0;
            if (levels.cells[idx] > 1) {
                --levels.cells[idx];
            }
        }
        // Returns true for any run of three, even when the wild branch handled it and nothing was
        // marked in clearMask.
        return hCount > 2 || vCount > 2;
    }

    /**
     * Acts on a press at the cursor in one of three ways. It picks up a bug when nothing is
     * selected, starts a move when a bug is selected and the cursor is on an empty playable cell,
     * and drops the selection when the cursor is back on the selected bug. It does nothing while a
     * move animates, a refill grows, or the canvas is in state 8.
     */
    public static void handleSelection() {
        if (moveInProgress != 0 || sparksGrowing || GameMidlet.canvas.state == 8) {
            return;
        }
        if (selectedCol == emptyMarker && cellValues[cursorY * 13 + cursorX] != 0) {
            selectedCol = cursorX;
            selectedRow = cursorY;
            // blockedGrid is rebuilt on each pick-up: 0 for free playable cells, 1 for walls and
            // occupied cells.
            for (int row = 0; row < 13; ++row) {
                for (int col = 0; col < 13; ++col) {
                    if (levels.cells[row * 13 + col] != 0 && cellValues[row * 13 + col] == 0) {
                        blockedGrid[col][row] = 0;
                    }
                    else {
                        blockedGrid[col][row] = 1;
                    }
                }
            }
        }
        else if (selectedCol != emptyMarker && cellValues[cursorY * 13 + cursorX] == 0 && levels.cells[cursorY * 13 + cursorX] != 0) {
            clearPaths();
            // The length starts at 1 before find; afterwards the start cell is appended one past
            // the found entries, so the animation in updateFrame, which reads from the top index
            // down, begins on the selected cell.
            paths.length = 1;
            paths.find(selectedCol, selectedRow, cursorX, cursorY);
            pixelX = selectedCol * cellSize;
            pixelY = selectedRow * cellSize;
            paths.length++;
            paths.xs[paths.length] = selectedCol;
            paths.ys[paths.length] = selectedRow;
            // A non-empty status is taken as a found path. The bug is lifted into movedValue and
            // its cell emptied so the slide can draw it, and moveInProgress blocks input until it
            // lands.
            if (paths.status != "") {
                movedValue = cellValues[selectedRow * 13 + selectedCol];
                cellValues[selectedRow * 13 + selectedCol] = 0;
                selectedCol = emptyMarker;
                selectedRow = emptyMarker;
                targetCol = cursorX;
                targetRow = cursorY;
                moveInProgress = 1;
                MainCanvas.lastMoveCol = targetCol;
                MainCanvas.lastMoveRow = targetRow;
            }
            else {
                // With no path the length returns to 1, so the paths.length > 2 test in
                // updateFrame starts no animation, and the selection stays.
                paths.length = 1;
            }
        }
        else if (selectedCol != emptyMarker && selectedCol == cursorX && selectedRow == cursorY) {
            selectedCol = emptyMarker;
            selectedRow = emptyMarker;
        }
    }

    /**
     * Puts the caterpillar at the right end of the branch and raises comboCount, which speeds its
     * retreat in updateFrame: branchDelay is 100 - 5 * comboCount, for example 85 at combo 3, and
     * 5 from combo 19 on. When the caterpillar walks back to branchX, comboCount drops to 0, so a
     * combo lasts only while lines keep coming.
     */
    private static void onComboHit() {
        GameMidlet.canvas.caterpillarX = GameMidlet.canvas.branchX + GameBoard.branchImage.getWidth() - GameMidlet.canvas.iconOffsetX;
        GameMidlet.canvas.clipWidth = GameMidlet.canvas.caterpillarX + 14;
        ++comboCount;
        if (comboCount < 20) {
            branchDelay = 100 - 5 * comboCount;
        }
        else {
            branchDelay = 5;
        }
    }

    /**
     * The arrow loop in updateFrame stops at the first emptyMarker to find the end of the path.
     */
    public static void clearPaths() {
        for (int i = 0; i < 169; ++i) {
            pathX[i] = GameBoard.emptyMarker;
            pathY[i] = GameBoard.emptyMarker;
        }
    }

    /**
     * Hides the current preview and, when a bug is selected, schedules a new preview path to the
     * cursor ten frames later through pendingMove; that countdown only runs with effects on.
     */
    public static void cancelSelection() {
        clearPaths();
        if (selectedCol != emptyMarker) {
            pendingDelay = 10;
            pendingMove = true;
        }
    }

    /**
     * Marks every cell as not ageing and parks spawnTimer at 20, where updateFrame stops counting.
     */
    private static void resetAges() {
        for (int i = 0; i < 169; ++i) {
            cellAges[i] = GameBoard.emptyMarker;
        }
        spawnTimer = 20;
    }

    /**
     * Sums the hits still needed in the layout: 1 for each cell at 2 and 2 for each cell at 3, so
     * two 2s and one 3 give 4. Values above 3 add nothing.
     */
    private static int countTargets() {
        int count = 0;
        for (int col = 0; col < 13; ++col) {
            for (int row = 0; row < 13; ++row) {
                if (levels.cells[row * 13 + col] == 2) {
                    ++count;
                }
                else if (levels.cells[row * 13 + col] == 3) {
                    count += 2;
                }
            }
        }
        return count;
    }

    /**
     * Returns a bar length of at most 36. Mode 1 counts hits done and needs a nonzero totalWeight:
     * with totalWeight 8 and 2 left, 36 - 72 / 8 = 27. Other modes scale score to the target and
     * subtract 1, so 150 of 300 gives 17 and a score of 0 gives -1.
     */
    public static int getProgress() {
        int result;
        if (gameMode == 1) {
            result = 36 - countTargets() * 36 / totalWeight;
        }
        else {
            result = score * 36 / levels.targets[level] - 1;
            if (result > 36) {
                result = 36;
            }
        }
        return result;
    }

    /**
     * Draws a hand-drawn style line as a chain of short segments. Each segment ends on the true
     * line plus a random offset of up to 4 pixels, and the last one ends exactly on the target.
     * Nothing is drawn when the two points coincide.
     */
    public static final void drawSketchLine(final Graphics graphics, final int width, final int height, int fromX, int fromY, final int toX, final int toY, final int colour) {
        final int dx = toX - fromX;
        final int dy = toY - fromY;
        int length;
        if (Math.abs(dx) > Math.abs(dy)) {
            length = Math.abs(dx);
        }
        else {
            length = Math.abs(dy);
        }
        int jitter = randomIndex(10);
        int deltaX;
        int deltaY;
        if (length == 0) {
            deltaX = 0;
            deltaY = 0;
        }
        else {
            // Per-step increment in 8.8 fixed point, equal to dx * 256 / length: for dx 10 and dy
            // 5 the length is 10, giving 256 (one pixel) across and 128 (half a pixel) down per
            // step.
            deltaX = ((dx << 8 << 8) / (length << 8));
            deltaY = ((dy << 8 << 8) / (length << 8));
        }
        int px = fromX << 8;
        int py = fromY << 8;
        for (int i = 1; i <= length; ++i) {
            px += deltaX;
            py += deltaY;
            // A random 0..9 countdown sets how many steps pass before the next bend is drawn.
            if (jitter > 0) {
                --jitter;
            }
            else {
                jitter = randomIndex(10);
                final int nx = (px >> 8) + randomBelow(5);
                final int ny = (py >> 8) + randomBelow(5);
                graphics.setColor(colour);
                graphics.drawLine(fromX, fromY, nx, ny);
                fromX = nx;
                fromY = ny;
            }
            // The final step joins the last bend to the exact end point, so the line never stops
            // short.
            if (i == length) {
                graphics.drawLine(fromX, fromY, toX, toY);
            }
        }
    }

    /**
     * Advances one tick of every timed system: frame counters, the combo caterpillar, particles,
     * cell ages, the colour flash, the clearing drift, the delayed path preview, the refill
     * growth, the sliding move with its landing rules, and the mode 2 score drain. Order matters,
     * because a move that lands here sets sparksGrowing after the refill block, so that refill
     * starts on the next call.
     */
    public static void updateFrame() {
        GameMidlet.canvas.updateTime();
        if (MainCanvas.effectOn) {
            // With effects on, animFrame cycles 0, 1, 2 and blinkValue swings between 0 and
            // blinkMax, each stepping once its delay has passed.
            if (MainCanvas.currentTime() - animTime > animDelay) {
                if (++animFrame > 2) {
                    animFrame = 0;
                }
                animTime = MainCanvas.currentTime();
            }
            if (MainCanvas.currentTime() - blinkTime > blinkDelay) {
                if (blinkUp) {
                    ++blinkValue;
                }
                else {
                    --blinkValue;
                }
                if (blinkValue == 0) {
                    blinkUp = true;
                }
                else if (blinkValue == blinkMax) {
                    blinkUp = false;
                }
                blinkTime = MainCanvas.currentTime();
            }
        }
        if (GameMidlet.canvas.state != 8) {
            // The caterpillar and its clip both shrink by 6 pixels every sixth tick of
            // branchDelay, and reaching branchX ends the combo.
            if (MainCanvas.currentTime() - branchTime > branchDelay) {
                if (GameMidlet.canvas.caterpillarX <= GameMidlet.canvas.branchX) {
                    branchStep = 0;
                    GameMidlet.canvas.clipWidth = 0;
                    comboCount = 0;
                }
                else {
                    if (++branchStep == 4) {
                        GameMidlet.canvas.clipWidth -= 6;
                    }
                    if (branchStep > 5) {
                        GameMidlet.canvas.caterpillarX -= 6;
                        branchStep = 0;
                    }
                    branchTime = MainCanvas.currentTime();
                }
            }
        }
        else {
            // State 8 parks the caterpillar and clears the combo outright.
            GameMidlet.canvas.caterpillarX = 0;
            branchStep = 0;
            GameMidlet.canvas.clipWidth = 0;
            comboCount = 0;
        }
        ParticleSystem.update();
        // While spawnTimer climbs to 20, each cell with an age copies it, giving freshly cleared
        // cells a shared count until resetAges clears all ages.
        if (spawnTimer < 20) {
            ++spawnTimer;
            for (int i = 0; i < 169; ++i) {
                if (cellAges[i] != GameBoard.emptyMarker) {
                    cellAges[i] = spawnTimer;
                }
            }
            if (spawnTimer >= 20) {
                resetAges();
            }
        }
        // The flash from markFlash lasts 30 frames. At frame 20 each flagged cell bursts into ten
        // particles and is emptied for 5 points, and at frame 30 the special cell stored in
        // wildCells[0] is removed too.
        if (flashing) {
            if (++flashTicks == 30) {
                flashTicks = 0;
                flashing = false;
                cellValues[wildCells[0][0]] = 0;
                cellStates[wildCells[0][0]] = 0;
                if (levels.cells[wildCells[0][0]] > 1) {
                    --levels.cells[wildCells[0][0]];
                }
            }
            else if (flashTicks == 20) {
                for (int j = 0; j < 169; ++j) {
                    if (flashCells[j] != 0) {
                        for (int k = 0; k < 10; ++k) {
                            final int bj = 1 - randomBelow(3);
                            ParticleSystem.spawn(j % 13 * GameBoard.cellSize + (GameBoard.cellSize >> 1) + MainCanvas.leftOffset, j / 13 * GameBoard.cellSize + GameMidlet.canvas.boardY + (GameBoard.cellSize >> 1), j / 13 * GameBoard.cellSize + GameMidlet.canvas.boardY + randomBelow(5) + (GameBoard.cellSize >> 1), bj, (bj <= 0) ? -5 : 5, GameBoard.palette[randomIndex(5)]);
                        }
                    }
                }
                for (int j = 0; j < 169; ++j) {
                    if (flashCells[j] != 0) {
                        cellValues[j] = 0;
                        flashCells[j] = 0;
                        cellAges[j] = 0;
                        spawnTimer = 0;
                        score += 5;
                        MainCanvas.totalScore += 5;
                        bonusFlag = true;
                        if (levels.cells[j] > 1) {
                            --levels.cells[j];
                        }
                    }
                }
                checkWin();
                GameMidlet.canvas.drawBoard();
            }
            else if (flashTicks > 20) {
                ParticleSystem.update();
            }
        }
        if (MainCanvas.effectOn) {
            // randomBelow(150) has 299 possible values, so with effects on a wiggle starts about
            // once in 299 frames and runs until wiggleTicks reaches 11.
            if (!wiggleActive && randomBelow(150) == 15) {
                wiggleActive = true;
            }
            if (wiggleActive) {
                if (wiggleTicks == 11) {
                    wiggleActive = false;
                    wiggleTicks = 0;
                }
                else {
                    ++wiggleTicks;
                }
            }
        }
        // During clearing, resetTimer climbs by 3 per frame until it passes the resetLimit set by
        // clearMatches, then resetBoard ends the effect.
        if (clearing) {
            resetTimer += 3;
            if (resetTimer > resetLimit) {
                System.out.println("reset");
                resetTimer = 0;
                resetLimit = 0;
                clearing = false;
                GameBoard.resetBoard();
            }
            // Each queued sprite moves 3 pixels left and -1 to 2 pixels vertically per frame; the
            // walk stops at the first fxY of 0.
            while (fxY[animIndex] > 0) {
                fxY[animIndex] += 2 - randomIndex(4);
                fxX[animIndex] -= 3;
                ++animIndex;
            }
            animIndex = 0;
        }
        // Builds the preview scheduled by cancelSelection once its 10-frame delay counts out.
        if (MainCanvas.effectOn && pendingMove && --pendingDelay == 0) {
            if (selectedCol != emptyMarker && levels.cells[cursorY * 13 + cursorX] != 0 && cellValues[cursorY * 13 + cursorX] == 0) {
                clearPaths();
                // Unlike handleSelection, the length starts at 0 here and no start cell is
                // appended.
                paths.length = 0;
                paths.find(selectedCol, selectedRow, cursorX, cursorY);
                if (!paths.status.equals("")) {
                    pathFailed = false;
                    // pathX and pathY copy the path in reverse, index 0 taking
                    // paths.xs[paths.length], the same top-down order the move animation reads;
                    // later entries stay emptyMarker from clearPaths.
                    for (int i = 0; i < paths.length; ++i) {
                        pathX[i] = paths.xs[paths.length - i];
                        pathY[i] = paths.ys[paths.length - i];
                    }
                    if (targetCol != emptyMarker && pathX[0] != emptyMarker) {
                        int j = 0;
                        // A one-cell path gets an end arrow chosen from where the selected bug
                        // sits relative to that cell.
                        if (paths.length == 1) {
                            if (selectedCol > pathX[0]) {
                                arrowDirs[0] = 37;
                            }
                            else if (selectedRow < pathY[0]) {
                                arrowDirs[0] = 38;
                            }
                            else if (selectedRow > pathY[0]) {
                                arrowDirs[0] = 39;
                            }
                            else {
                                arrowDirs[0] = 36;
                            }
                        }
                        else {
                            // Each cell gets a code from its neighbours: the last cell from the
                            // previous cell alone, the first cell with the selected bug standing
                            // in as previous, and the rest from both sides. A turn gives a corner
                            // code from 12 to 33, and a straight step gives 0, 3, 6 or 9.
                            while (pathX[j] != emptyMarker) {
                                if (pathX[j + 1] == emptyMarker) {
                                    if (pathX[j - 1] > pathX[j]) {
                                        arrowDirs[j] = 37;
                                    }
                                    else if (pathY[j - 1] < pathY[j]) {
                                        arrowDirs[j] = 38;
                                    }
                                    else if (pathY[j - 1] > pathY[j]) {
                                        arrowDirs[j] = 39;
                                    }
                                    else {
                                        arrowDirs[j] = 36;
                                    }
                                }
                                else if (j == 0) {
                                    if (selectedCol == pathX[j] && pathX[j + 1] > pathX[j] && selectedRow < pathY[j]) {
                                        arrowDirs[j] = 33;
                                    }
                                    else if (selectedCol == pathX[j] && pathX[j + 1] > pathX[j] && selectedRow > pathY[j]) {
                                        arrowDirs[j] = 21;
                                    }
                                    else if (selectedCol == pathX[j] && pathX[j + 1] < pathX[j] && selectedRow < pathY[j]) {
                                        arrowDirs[j] = 24;
                                    }
                                    else if (selectedCol == pathX[j] && pathX[j + 1] < pathX[j] && selectedRow > pathY[j]) {
                                        arrowDirs[j] = 12;
                                    }
                                    else if (selectedCol < pathX[j] && pathX[j + 1] == pathX[j] && pathY[j + 1] < pathY[j]) {
                                        arrowDirs[j] = 27;
                                    }
                                    else if (selectedCol < pathX[j] && pathX[j + 1] == pathX[j] && pathY[j + 1] > pathY[j]) {
                                        arrowDirs[j] = 15;
                                    }
                                    else if (selectedCol > pathX[j] && pathX[j + 1] == pathX[j] && pathY[j + 1] < pathY[j]) {
                                        arrowDirs[j] = 30;
                                    }
                                    else if (selectedCol > pathX[j] && pathX[j + 1] == pathX[j] && pathY[j + 1] > pathY[j]) {
                                        arrowDirs[j] = 18;
                                    }
                                    else if (selectedCol < pathX[j]) {
                                        arrowDirs[j] = 0;
                                    }
                                    else if (selectedCol > pathX[j]) {
                                        arrowDirs[j] = 3;
                                    }
                                    else if (selectedRow < pathY[j]) {
                                        arrowDirs[j] = 6;
                                    }
                                    else if (selectedRow > pathY[j]) {
                                        arrowDirs[j] = 9;
                                    }
                                }
                                else if (j > 0) {
                                    if (pathX[j - 1] == pathX[j] && pathX[j + 1] > pathX[j] && pathY[j - 1] < pathY[j]) {
                                        arrowDirs[j] = 33;
                                    }
                                    else if (pathX[j - 1] == pathX[j] && pathX[j + 1] > pathX[j] && pathY[j - 1] > pathY[j]) {
                                        arrowDirs[j] = 21;
                                    }
                                    else if (pathX[j - 1] == pathX[j] && pathX[j + 1] < pathX[j] && pathY[j - 1] < pathY[j]) {
                                        arrowDirs[j] = 24;
                                    }
                                    else if (pathX[j - 1] == pathX[j] && pathX[j + 1] < pathX[j] && pathY[j - 1] > pathY[j]) {
                                        arrowDirs[j] = 12;
                                    }
                                    else if (pathX[j - 1] < pathX[j] && pathX[j + 1] == pathX[j] && pathY[j + 1] < pathY[j]) {
                                        arrowDirs[j] = 27;
                                    }
                                    else if (pathX[j - 1] < pathX[j] && pathX[j + 1] == pathX[j] && pathY[j + 1] > pathY[j]) {
                                        arrowDirs[j] = 15;
                                    }
                                    else if (pathX[j - 1] > pathX[j] && pathX[j + 1] == pathX[j] && pathY[j + 1] < pathY[j]) {
                                        arrowDirs[j] = 30;
                                    }
                                    else if (pathX[j - 1] > pathX[j] && pathX[j + 1] == pathX[j] && pathY[j + 1] > pathY[j]) {
                                        arrowDirs[j] = 18;
                                    }
                                    else if (pathX[j - 1] < pathX[j]) {
                                        arrowDirs[j] = 0;
                                    }
                                    else if (pathX[j - 1] > pathX[j]) {
                                        arrowDirs[j] = 3;
                                    }
                                    else if (pathY[j - 1] < pathY[j]) {
                                        arrowDirs[j] = 6;
                                    }
                                    else if (pathY[j - 1] > pathY[j]) {
                                        arrowDirs[j] = 9;
                                    }
                                }
                                ++j;
                            }
                        }
                    }
                }
                else {
                    // With no path the preview is cleared and pathFailed is raised.
                    clearPaths();
                    pathFailed = true;
                }
                paths.status = "";
                paths.length = 0;
            }
            else {
                clearPaths();
            }
            // States above 3 are meant only for the specials 10 and 11, which get moveDir << 2 on
            // landing; a plain bug left with one drops back to 0.
            for (int i = 0; i < 169; ++i) {
                if (cellStates[i] > 3) {
                    if (cellValues[i] != 10 && cellValues[i] != 11) {
                        System.out.println("NASOU SOM SOM KOKOT FREJM");
                        cellStates[i] = 0;
                    }
                }
            }
            pendingMove = false;
        }
        // With effects on, swayFrame cycles 0, 1, 2, advancing every third call.
        if (MainCanvas.effectOn && ++blinkTicks > 2) {
            blinkTicks = 0;
            if (swayFrame < 2) {
                ++swayFrame;
            }
            else {
                swayFrame = 0;
            }
        }
        // The refill runs 22 ticks. Ticks 1 to 9 toggle growShake, and tick 9 bursts five
        // particles in the hint colour at each hinted empty cell. Ticks 10 to 21 step growFrame 12
        // times, and tick 22 hatches the hints.
        if (sparksGrowing) {
            if (++growTimer < 10) {
                if (growShake == 0) {
                    growShake = 1;
                }
                else {
                    growShake = 0;
                }
                if (growTimer == 9) {
                    for (int j = 0; j < 169; ++j) {
                        if (cellValues[j] == 0 && pendingValues[j] != 0) {
                            for (int k = 0; k < 5; ++k) {
                                final int bj = 1 - randomBelow(3);
                                ParticleSystem.spawn(j % 13 * GameBoard.cellSize + (GameBoard.cellSize >> 1) + MainCanvas.leftOffset, j / 13 * GameBoard.cellSize + GameMidlet.canvas.boardY + (GameBoard.cellSize >> 1), j / 13 * GameBoard.cellSize + GameMidlet.canvas.boardY + randomBelow(5) + (GameBoard.cellSize >> 1), bj, (bj <= 0) ? -5 : 5, ParticleSystem.palette[pendingValues[j] - 1]);
                            }
                        }
                    }
                }
            }
            else if (growTimer >= 10 && growTimer < 22) {
                ++growFrame;
            }
            else if (growTimer == 22) {
                GameMidlet.sounds.playSound(GameMidlet.soundNew, 1);
                sparksGrowing = false;
                growTimer = 0;
                growFrame = 0;
                // A hint hatches only where the cell is still empty; hints on cells filled in the
                // meantime are dropped.
                for (int j = 0; j < 169; ++j) {
                    if (cellValues[j] == 0 && pendingValues[j] != 0) {
                        cellStates[j] = randomIndex(3);
                        cellValues[j] = pendingValues[j];
                    }
                    pendingValues[j] = 0;
                }
                // After hatching, only lines through the last move's landing cell are checked; a
                // special there is tried against colours 1 to 6.
                if (canCheck) {
                    int sourceCol = MainCanvas.lastMoveCol;
                    int sourceRow = MainCanvas.lastMoveRow;
                    int foundLine = 0;
                    if (cellValues[sourceRow * 13 + sourceCol] != 10 && cellValues[sourceRow * 13 + sourceCol] != 11) {
                        if (checkLine(sourceCol, sourceRow, cellValues[sourceRow * 13 + sourceCol])) {
                            MainCanvas.vibrate();
                            foundLine = 1;
                        }
                    }
                    else {
                        for (int color = 1; color < 7; ++color) {
                            if (checkLine(sourceCol, sourceRow, color)) {
                                MainCanvas.vibrate();
                                foundLine = 1;
                            }
                        }
                    }
                    if (foundLine != 0) {
                        GameMidlet.sounds.playSound(GameMidlet.soundGood, 1);
                        onComboHit();
                        checkWin();
                    }
                }
                else {
                    // A skipped check re-arms canCheck for the following refill.
                    canCheck = true;
                }
                // New hints grow with play: hintCounts for the level plus one per 10 turns, so 3
                // with 25 turns gives 5.
                scatterHints(LevelData.hintCounts[level] + GameMidlet.canvas.turnCount / 10);
                // Scores whatever checkLine marked above and starts the clearing drift.
                clearMatches();
            }
        }
        // A move animates while more than two entries remain: the top entry is the cell the bug is
        // leaving and the one below is where it heads.
        if (paths.length > 2) {
            // moveOffset slides the bug toward the next cell, and wobbleOffset adds a 1-pixel sway
            // across the motion. moveDir is 1 for rightward and 0 for leftward; vertical steps
            // give 3 down and 2 up for plain bugs, swapped for the specials 10 and 11.
            if (paths.xs[paths.length] < paths.xs[paths.length - 1]) {
                pixelX = paths.xs[paths.length] * cellSize + moveOffset;
                pixelY = paths.ys[paths.length] * cellSize + wobbleOffset;
                moveDir = 1;
            }
            else if (paths.xs[paths.length] > paths.xs[paths.length - 1]) {
                pixelX = paths.xs[paths.length] * cellSize - moveOffset;
                pixelY = paths.ys[paths.length] * cellSize + wobbleOffset;
                moveDir = 0;
            }
            else if (paths.ys[paths.length] < paths.ys[paths.length - 1]) {
                pixelY = paths.ys[paths.length] * cellSize + moveOffset;
                pixelX = paths.xs[paths.length] * cellSize + wobbleOffset;
                if (movedValue != 10 && movedValue != 11) {
                    moveDir = 3;
                }
                else {
                    moveDir = 2;
                }
            }
            else if (paths.ys[paths.length] > paths.ys[paths.length - 1]) {
                pixelY = paths.ys[paths.length] * cellSize - moveOffset;
                pixelX = paths.xs[paths.length] * cellSize + wobbleOffset;
                if (movedValue != 10 && movedValue != 11) {
                    moveDir = 2;
                }
                else {
                    moveDir = 3;
                }
            }
            // wobbleOffset alternates 1, 0, 1, 0 because its step flips sign each time it sits on
            // 0 or 1.
            if (wobbleOffset == 1 || wobbleOffset == 0) {
                wobbleStep = -wobbleStep;
            }
            wobbleOffset += wobbleStep;
            // With cellSize 18 and moveStep 3, each cell takes 6 frames before the top entry is
            // dropped.
            moveOffset += moveStep;
            if (moveOffset >= cellSize) {
                moveOffset = 0;
                --paths.length;
            }
            // Length 2 counts as arrival and drops straight to 1, so the landing below runs in the
            // same frame.
            if (paths.length == 2) {
                paths.length = 1;
            }
            // Landing writes the bug to the target, discards any hint there, and sets its state to
            // moveDir, or moveDir << 2 for specials. A line through it scores and adds a combo.
            // With no line a refill starts on the next call, except that a special completing a
            // line in some colour does not refill.
            if (paths.length == 1) {
                cellValues[targetRow * 13 + targetCol] = movedValue;
                pendingValues[targetRow * 13 + targetCol] = 0;
                if (movedValue < 10) {
                    cellStates[targetRow * 13 + targetCol] = moveDir;
                }
                else {
                    cellStates[targetRow * 13 + targetCol] = moveDir << 2;
                }
                paths.status = "";
                int sourceCol = targetCol;
                int sourceRow = targetRow;
                int foundLine = 0;
                if (checkLine(sourceCol, sourceRow, cellValues[sourceRow * 13 + sourceCol])) {
                    GameMidlet.sounds.playSound(GameMidlet.soundGood, 1);
                    onComboHit();
                    checkWin();
                    MainCanvas.vibrate();
                }
                else if (cellValues[sourceRow * 13 + sourceCol] == 10 || cellValues[sourceRow * 13 + sourceCol] == 11) {
                    for (int color = 1; color < 7; ++color) {
                        if (checkLine(sourceCol, sourceRow, color)) {
                            foundLine = 1;
                        }
                    }
                    if (foundLine == 0) {
                        sparksGrowing = true;
                    }
                }
                else {
                    sparksGrowing = true;
                }
                clearMatches();
                // Each landing counts as a turn, which raises later hint counts.
                ++GameMidlet.canvas.turnCount;
                MainCanvas.log("TURNS :" + GameMidlet.canvas.turnCount);
                checkWin();
                // checkLose runs while the refill is only scheduled, so it counts free cells
                // before the new bugs hatch.
                checkLose();
                if (remainingCount < 2) {
                    System.out.println("game over");
                }
                if (gameMode > 2 && score >= levels.targets[level]) {
                    System.out.println("u win");
                }
                // Clearing the length and moveInProgress re-enables handleSelection.
                paths.length = 0;
                moveInProgress = 0;
            }
        }
        // In mode 2 outside bonus mode, the score drops by the level's scoreDrops every 30 calls,
        // and falling below zero ends the game through checkLose.
        if (gameMode == 2 && !bonusMode && GameMidlet.canvas.state != 8 && ++scoreTicks == 30) {
            score -= levels.scoreDrops[level];
            if (score < 0) {
                checkLose();
            }
            System.out.println("Score :" + score);
            scoreTicks = 0;
        }
    }

    /**
     * Releases one group of images and, when load is 1, reloads it: phases 0 to 2 a background
     * (phase 2 also the leaf image), phase 3 every board sprite and overlay, and phase 4 three
     * images that are created and not kept. Old references are nulled and System.gc() called
     * before loading, and each source image is dropped once its Sprite is built. Every call raises
     * loadingLevel; only loadLevel lowers it.
     */
    public static void loadAssets(final int phase, final int load) {
        GameBoard.loadingLevel = true;
        switch (phase) {
            case 0: {
                System.out.println("LOAD_GAME_BACKGROUND_1");
                GameBoard.backgroundImage = null;
                GameBoard.listImage = null;
                System.gc();
                if (load == 1) {
                    try {
                        GameBoard.backgroundImage = Image.createImage("/background_1.png");
                    }
                    catch (Exception e) {
                        System.out.println("Cant load background 1");
                    }
                    break;
                }
                break;
            }
            case 1: {
                System.out.println("LOAD_GAME_BACKGROUND_2");
                GameBoard.backgroundImage = null;
                GameBoard.listImage = null;
                System.gc();
                if (load == 1) {
                    try {
                        GameBoard.backgroundImage = Image.createImage("/background_2.png");
                    }
                    catch (Exception e) {
                        System.out.println("Cant load background 2");
                    }
                    break;
                }
                break;
            }
            case 2: {
                System.out.println("LOAD_GAME_BACKGROUND_3");
                GameBoard.backgroundImage = null;
                GameBoard.listImage = null;
                System.gc();
                if (load == 1) {
                    try {
                        GameBoard.backgroundImage = Image.createImage("/background_3.png");
                        GameBoard.listImage = Image.createImage("/listok.png");
                    }
                    catch (Exception e) {
                        System.out.println("Cant load background 3");
                    }
                    break;
                }
                break;
            }
            case 3: {
                MainCanvas.showBoard = false;
                GameBoard.bugsImage = null;
                GameBoard.branchImage = null;
                GameBoard.caterpillarImage = null;
                GameBoard.smallBugsImage = null;
                GameBoard.landImage = null;
                GameBoard.ladybugImage = null;
                GameBoard.sparkImage = null;
                GameBoard.arrowImage = null;
                GameBoard.bonusImage = null;
                GameBoard.multiplierImage = null;
                GameBoard.woodImage = null;
                GameBoard.crossImage = null;
                GameBoard.bugsSprite = null;
                GameBoard.caterpillarSprite = null;
                GameBoard.landSprite = null;
                GameBoard.ladybugSprite = null;
                GameBoard.sparkSprite = null;
                GameBoard.arrowSprite = null;
                GameBoard.bonusSprite = null;
                GameBoard.menuImage = null;
                System.gc();
                if (load == 1) {
                    try {
                        GameBoard.bugsImage = Image.createImage("/bugs.png");
                        // Frame widths come from dividing each strip by its frame count: 24 for
                        // bugs, 3 for land, 4 for the cursor, 6 for the caterpillar, 3 for the
                        // selector, 18 for the ladybug, 30 for sparks, 40 for arrows and 32 for
                        // bonuses.
                        GameBoard.bugsSprite = new Sprite(GameBoard.bugsImage, GameBoard.bugsImage.getWidth() / 24, GameBoard.bugsImage.getHeight());
                        GameBoard.bugsImage = null;
                        System.gc();
                        GameBoard.smallBugsImage = Image.createImage("/small_bugs.png");
                        new Sprite(GameBoard.smallBugsImage, GameBoard.smallBugsImage.getWidth() / 6, GameBoard.smallBugsImage.getHeight());
                        GameBoard.smallBugsImage = null;
                        System.gc();
                        GameBoard.landImage = Image.createImage("/land.png");
                        // cellSize is reset from the land frame width, so every board coordinate
                        // depends on this image; the starting 18 holds only until this phase
                        // loads.
                        GameBoard.cellSize = GameBoard.landImage.getWidth() / 3;
                        GameBoard.landSprite = new Sprite(GameBoard.landImage, GameBoard.landImage.getWidth() / 3, GameBoard.landImage.getHeight());
                        GameBoard.landImage = null;
                        System.gc();
                        GameBoard.cursorImage = Image.createImage("/kocky_svetlejsie.png");
                        GameBoard.cursorSprite = new Sprite(GameBoard.cursorImage, GameBoard.cursorImage.getWidth() / 4, GameBoard.cursorImage.getHeight());
                        GameBoard.cursorImage = null;
                        System.gc();
                        GameBoard.caterpillarImage = Image.createImage("/husenica.png");
                        GameBoard.caterpillarSprite = new Sprite(GameBoard.caterpillarImage, GameBoard.caterpillarImage.getWidth() / 6, GameBoard.caterpillarImage.getHeight());
                        GameBoard.caterpillarImage = null;
                        System.gc();
                        GameBoard.selectorImage = Image.createImage("/selector.png");
                        GameBoard.selectorSprite = new Sprite(GameBoard.selectorImage, GameBoard.selectorImage.getWidth() / 3, GameBoard.selectorImage.getHeight());
                        GameBoard.selectorImage = null;
                        System.gc();
                        GameBoard.ladybugImage = Image.createImage("/lieta_sprite.png");
                        GameBoard.ladybugSprite = new Sprite(GameBoard.ladybugImage, GameBoard.ladybugImage.getWidth() / 18, GameBoard.ladybugImage.getHeight());
                        // bugHeight, the ladybug frame height, centres the cleared-bug sprites in
                        // clearMatches.
                        GameBoard.bugHeight = GameBoard.ladybugImage.getHeight();
                        GameBoard.ladybugImage = null;
                        System.gc();
                        GameBoard.sparkImage = Image.createImage("/lienka_vznik_sprite.png");
                        GameBoard.sparkSprite = new Sprite(GameBoard.sparkImage, GameBoard.sparkImage.getWidth() / 30, GameBoard.sparkImage.getHeight());
                        GameBoard.sparkWidth = GameBoard.sparkImage.getWidth() / 30;
                        GameBoard.sparkImage = null;
                        System.gc();
                        GameBoard.arrowImage = Image.createImage("/sipka_sprite.png");
                        GameBoard.arrowSprite = new Sprite(GameBoard.arrowImage, GameBoard.arrowImage.getWidth() / 40, GameBoard.arrowImage.getHeight());
                        GameBoard.arrowImage = null;
                        System.gc();
                        GameBoard.bonusImage = Image.createImage("/bonusy_sprite.png");
                        GameBoard.bonusSprite = new Sprite(GameBoard.bonusImage, GameBoard.bonusImage.getWidth() / 32, GameBoard.bonusImage.getHeight());
                        GameBoard.bonusImage = null;
                        System.gc();
                        // From level 10 on, the branch uses the vetvicka_dark.png image.
                        if (GameBoard.level < 10) {
                            GameBoard.branchImage = Image.createImage("/vetvicka.png");
                        }
                        else {
                            GameBoard.branchImage = Image.createImage("/vetvicka_dark.png");
                        }
                        GameBoard.menuImage = Image.createImage("/menu.png");
                        GameBoard.woodImage = Image.createImage("/wood.png");
                        GameBoard.crossImage = Image.createImage("/krizik.png");
                        GameBoard.multiplierImage = Image.createImage("/multiplikator.png");
                        GameBoard.selectorTransparentImage = Image.createImage("/selector_transparent.png");
                        // showBoard turns true only if every image above loaded; an exception
                        // leaves it false and the remaining images null.
                        MainCanvas.showBoard = true;
                    }
                    catch (Exception e) {
                        System.out.println("Cant load bugs");
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (load == 1) {
                    try {
                        Image.createImage("/splash.png");
                        Image.createImage("/l.png");
                        Image.createImage("/p.png");
                    }
                    catch (Exception e) {
                        System.out.println("Cant load background 1");
                    }
                    break;
                }
                break;
            }
            default:
                break;
        }
    }
}
