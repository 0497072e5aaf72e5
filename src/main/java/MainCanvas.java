/*
 * Runs a tile-moving puzzle game on one full-screen canvas. A background thread in run() starts a
 * frame at most every 40 ms. Each frame advances the logic for the current numeric state, draws
 * that state's screen and flushes it. Key and pointer callbacks route through handleKey, which
 * moves menu selections or the board cursor and switches state. The states are: logo, POW and
 * splash screens (2, 1, 0); the sound prompt (4); the menus (3, 5, 6, 11); play (7); the text
 * panels (8, 9, 10, 12); the continue prompt (14); and 13 while GameMidlet shows its own menu.
 * Board contents, sprites and timers live in static fields of GameBoard, which this class reads
 * when drawing and resets when a game starts.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Input callbacks and the run thread read and write the same state and static fields, so a state
 * change made by a key handler shows from the next frame onward.
 */
final class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * Label arrays for every menu; the constructor fills them from localization, and toggleOption
	 * rewrites the sound and pause entries to show ON or OFF.
	 */
	public MenuData menuStrings = new MenuData();
	/**
	 * Used for loadLevel in startGame and for startLevel when the win panel is closed; most board
	 * data is read from GameBoard statics instead.
	 */
	private GameBoard gameLogic = new GameBoard();

	public TextWrapper textWrapper = new TextWrapper();
	private Strings localization = new Strings();
	/**
	 * Created in the constructor, which loads slot "B" when SaveData reports it can; saveProgress
	 * writes the same slot after snapshotting the current mode.
	 */
	private SaveData saveStore;
	public TextRenderer textRenderer;

	/**
	 * Localized status strings that the constructor fills at indices 0 through 12 from fixed keys,
	 * so the array size must cover index 12.
	 */
	public String[] statusTexts = new String[13];
	/**
	 * Shared scratch index into the 169-cell board arrays, computed as column + row * 13; e.g.
	 * column 2, row 3 gives 41.
	 */
	private static int cellIndex = 0;
	/**
	 * System font assigned to textWrapper before each wrap in the result and instruction panels.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Localized instructions; they are wrapped into resultLines when the instructions panel opens
	 * from the main or pause menu.
	 */
	private static String instructionsText;

	/**
	 * Text of the win, game-over or summary panel, built just before it is wrapped.
	 */
	private static String resultText;
	/**
	 * Wrapped lines drawn by drawPanel; their count sets the result panel height, the scroll limit
	 * in scrollMenu and the arrow checks in run.
	 */
	private static Vector resultLines;
	/**
	 * Graphics of backBuffer, fetched again on each drawBoard call.
	 */
	private Graphics bufferGraphics;

	public static int lastMoveCol;

	public static int lastMoveRow;

	/**
	 * Running score across levels. It is set to 0 when a new game starts, reduced by elapsed
	 * seconds at game over, and then offered to GameMidlet.menu.
	 */
	public static int totalScore = 0;

	/**
	 * Left edge of the 13-column board, chosen so the board is centered; computed once in the
	 * constructor from the land tile height.
	 */
	public static int leftOffset;

	/**
	 * WAP-LINK property, set to "FALSE" when it is blank, empty or unreadable; "FALSE" hides the
	 * final main menu entry.
	 */
	private String wapLink;

	/**
	 * True only when the POW property equals "TRUE"; the logo state then passes through state 1,
	 * which shows p.png, before the splash.
	 */
	public static boolean powEnabled = GameMidlet.instance
			.getAppProperty("POW").equals("TRUE");

	/**
	 * Off-screen full-screen image holding the static board. drawBoard paints it and drawGame
	 * copies it first each frame, so the cells need repainting only when the board layout changes.
	 */
	private Image backBuffer;
	/**
	 * Splash image behind the menu screens; startGame drops it to free memory, and the menu
	 * loaders reload it when it is null.
	 */
	Image splashImage;
	private Image logoImage;
	private Image powImage;
	private Image menuButtonImage;
	private Image fontImage;
	private Image backImage;
	private Image yesNoImage;
	private Image tileSheetImage;
	Image warningImage;
	private Image arrowImage;
	
	/**
	 * Two-frame sheet cut from menu_button.png: frame 0 draws a selected button and frame 1 an
	 * unselected one.
	 */
	Sprite menuSprite;
	/**
	 * Two frames from yes_no.png: frame 0 is drawn at the bottom-left corner and frame 1 at the
	 * bottom-right, matching the soft-key touch zones in pointerPressed.
	 */
	private Sprite yesNoSprite;
	/**
	 * Nine tiles cut as a 3 by 3 grid from tabulka_sprite.png. drawPanel uses frames 0, 2, 6 and 8
	 * for corners, 1 and 7 for the top and bottom edges, and 3 and 5 for the sides.
	 */
	private Sprite frameSprite;
	/**
	 * Scroll hints for text panels: frame 0 is drawn near the top when the text is scrolled, and
	 * frame 1 near the bottom while more text lies below.
	 */
	private Sprite arrowSprite;
	
	/**
	 * Half the menu_button.png width, because that sheet holds two frames side by side.
	 */
	public int buttonWidth;
	public int buttonHeight;
	public int buttonX;
	/**
	 * One third of the tile sheet width, which is the width of every frame tile; cornerHeight is
	 * likewise one third of its height.
	 */
	private int cornerWidth;
	public int cornerHeight;
	private int fontHeight;
	private int textOffsetY;
	private int mainMenuY;
	/**
	 * Vertical shift applied to panel text: 0 shows the first line, and more negative values
	 * scroll further down, within the bounds kept by scrollMenu.
	 */
	private int scrollOffset = 0;
	private int modeMenuY;
	private int pauseMenuY;
	private int soundMenuY;
	private int yesNoWidth;
	private int yesNoHeight;
	/**
	 * Current half height of the animated panel; drawPanel receives twice this value as its
	 * height.
	 */
	private int panelHalfHeight;
	/**
	 * Half height the panel grows towards while panelGrowing is set.
	 */
	private int panelTargetHalfHeight;
	private int textWidth;
	/**
	 * Last pointer y, set on press in the text panel states and on each drag, so a drag scrolls by
	 * the distance moved since the previous event.
	 */
	private int dragY;
	private int arrowWidth;
	private int arrowHeight;
	public int branchX = 3;
	/**
	 * Field initializers run before the constructor body assigns ScreenSize.height, so this takes
	 * the height ScreenSize held at that moment, minus 18.
	 */
	private int bottomY = ScreenSize.height-18;
	private int bottomPad = 5;
	public int iconOffsetX = 1;
	private int panelMargin = 5;
	public int boardY = 30;
	private int progressX = 32;
	private int progressY = 8;

	/**
	 * Together with panelShrinking, drives the panel animation each frame; when shrinking
	 * completes, shrinkPanel switches to the next screen.
	 */
	private static boolean panelGrowing = false;
	private static boolean panelShrinking = false;
	/**
	 * Set while startGame or the next-level step runs; during that time run draws only the LOADING
	 * box.
	 */
	private static boolean loading = false;
	private static boolean vibrateFlag = false;
	public static boolean musicOn = false;
	public static boolean effectOn = false;
	/**
	 * Request to start music. In menu-type states run plays it when musicTimer is 0, and it clears
	 * this flag on every such frame while music is on.
	 */
	public static boolean musicPlaying = true;
	public static boolean gameStarted = false;
	/**
	 * Set while the screen is wider than the stored width; run then skips logic and shows the
	 * landscape warning instead.
	 */
	private static boolean resizing = false;
	/**
	 * drawGame draws nothing while this is false.
	 */
	public static boolean showBoard = false;

	/**
	 * Time of the last state change; states 0, 1 and 2 each wait 3000 ms from it.
	 */
	private long stateTimer;
	private int mainMenuCount;
	public int modeCount;
	private int menuCount;
	private int soundCount;
	/**
	 * Frames to wait before music may start or be switched on. run decrements it once per frame,
	 * so 10 frames take at least 400 ms at the 40 ms frame gate.
	 */
	public int musicTimer = 10;

	private int mainSelected;
	public int modeSelected;
	private int menuSelected;
	private int soundSelected;

	/**
	 * Per-level counter, reset by resetGame and when continuing from the win panel.
	 */
	public int bugsCleared;

	/**
	 * Turns in the current level; it appears in the result texts and is reset alongside
	 * bugsCleared.
	 */
	public int turnCount;

	/**
	 * Milliseconds of play counted by updateTime; shown as mm:ss in the result panels and
	 * subtracted, in whole seconds, from totalScore at game over.
	 */
	public long elapsedTime;

	/**
	 * x position of each glyph in the font image, the running sum of FontData.charWidths; e.g.
	 * widths 3, 4, 5 give 0, 3, 7.
	 */
	private static short[] glyphOffsets;

	/**
	 * Glyph widths plus 2 pixels of spacing, except the last glyph, which keeps its plain width;
	 * e.g. widths 3, 4, 5 give 5, 6, 5.
	 */
	private static byte[] paddedWidths;

	/**
	 * Running sum of paddedWidths, e.g. 0, 5, 11 for those example widths.
	 */
	private static short[] paddedOffsets;

	/**
	 * Accumulator for glyphOffsets; paddedSum does the same for paddedOffsets, and both hold the
	 * totals once the constructor finishes.
	 */
	private static int offsetSum;

	private static int paddedSum;

	/**
	 * Current screen; the initial value 2 shows the logo first. Each number selects a branch in
	 * run's logic and paint switches, in handleKey and in pointerPressed.
	 */
	public int state = 0x02;
	/**
	 * Cleared by hideNotify and set by showNotify, so the music restore in showNotify runs only
	 * once after each hide.
	 */
	private static boolean wasHidden = false;

	/**
	 * Set by hideNotify, so repeated hide notifications do nothing until showNotify clears it.
	 */
	public static boolean paused = false;

	/**
	 * Whether music was on when the canvas was hidden, so showNotify can switch it back on.
	 */
	private static boolean wasMusicOnHide = false;

	/**
	 * x of the caterpillar sprite on the bottom bar; clipWidth is how many pixels of the branch
	 * image are drawn from the left, with 0 hiding it.
	 */
	int caterpillarX = branchX;
	int clipWidth = 0;

	/**
	 * run keeps looping only while this is the current thread.
	 */
	private Thread gameThread;

	/**
	 * Timestamp of the previous updateTime call.
	 */
	public static long lastTime;

	/**
	 * Sampled from keyState at the end of each frame and read by the scroll logic of states 9 and
	 * 12 on the next frame.
	 */
	private boolean upHeld;

	private boolean downHeld;

	/**
	 * When the previous frame finished, after its sleep; the next frame waits until 40 ms have
	 * passed since then.
	 */
	private long lastFrameTime;

	/**
	 * Sleep in milliseconds after each flushed frame.
	 */
	private int frameDelay = 10;

	/**
	 * Game action of the latest key event, or 9999 when none applies, as for the soft keys.
	 */
	private static int gameAction = 9999;

	// Bit mask of the directions and buttons currently held
	private static int keyState = 0;
	private static int lastKey = 0;
	/**
	 * Key codes handled as the left and right soft keys in handleKey; pointerPressed emulates them
	 * for taps on the bottom corner buttons.
	 */
	private static int softLeftKey = -6;
	private static int softRightKey = -7;
	
	/**
	 * Sets up the screen size, menu labels, option defaults, bitmap font tables and saved data,
	 * and starts the game thread last, so run finds the font and labels already in place.
	 */
	public MainCanvas() {
		// false keeps key events flowing to keyPressed and keyReleased instead of suppressing
		// them.
		super(false);

		super.setFullScreenMode(true);

		// Stored after the switch to full screen, so the sizes include the area that switch frees.
		ScreenSize.width = getWidth();
		ScreenSize.height = getHeight();

		try {
			// Load attribute WAP-LINK
			wapLink = GameMidlet.instance
					.getAppProperty("WAP-LINK");
			// A missing property returns null, the equals call then throws, and the catch turns
			// that into "FALSE".
			if (wapLink.equals(" ")) {
				wapLink = "FALSE";
			}
			if (wapLink.equals("")) {
				wapLink = "FALSE";
			}
			if (wapLink == null) {
				wapLink = "FALSE";
			}
		} catch (Exception e) {
			wapLink = "FALSE";
		}

		// With no link the last main menu entry is left out of mainMenuCount, so drawMenu, key
		// wrapping and taps all stop one item early.
		if (wapLink.equals("FALSE")) {
			mainMenuCount = menuStrings.mainItems.length - 1;
		} else {
			mainMenuCount = menuStrings.mainItems.length;
		}

		// Menu sizes come from the array lengths, so the label arrays decide how many buttons each
		// menu shows.
		soundCount = menuStrings.soundItems.length;
		modeCount = menuStrings.modeItems.length;
		menuCount = menuStrings.pauseItems.length;
		statusTexts[0] = localization.get("ENTER_NAME");
		statusTexts[1] = localization.get("ENTER_PASS");
		statusTexts[2] = localization.get("OK");
		statusTexts[3] = localization.get("CLEAR");
		statusTexts[4] = localization.get("SEND");
		statusTexts[5] = localization.get("PASS_FOR_USER");
		statusTexts[6] = localization.get("VERIFYING");
		statusTexts[7] = localization.get("CONNECT_ERR");
		statusTexts[8] = localization.get("WRONG_PASS");
		statusTexts[9] = localization.get("SENDING");
		statusTexts[10] = localization.get("BACK");
		statusTexts[11] = localization.get("SYNCH");
		statusTexts[12] = localization.get("SYNCHRO");
		instructionsText = localization.get("INSTRUCTIONS");
		menuStrings.modeItems[0] = localization.get("MODE_1");
		menuStrings.modeItems[1] = localization.get("MODE_2");
		menuStrings.modeItems[2] = localization.get("MODE_3");
		// init labels for option menu
		menuStrings.onLabel = localization.get("ON");
		menuStrings.offLabel = localization.get("OFF");
		menuStrings.vibrationLabel = localization.get("VIBRATION");
		menuStrings.musicLabel = localization.get("MUSIC");
		menuStrings.effectLabel = localization.get("EFFECT");
		// init main menu labels
		menuStrings.mainItems[0] = localization.get("NEW_GAME");
		menuStrings.mainItems[1] = localization.get("OPTIONS");
		menuStrings.mainItems[2] = localization.get("INST");
		menuStrings.mainItems[3] = localization.get("TOP_SCORE");
		menuStrings.mainItems[4] = localization.get("QUIT");
		menuStrings.mainItems[5] = localization.get("NEW_GAME");
		// init pause labels menu
		menuStrings.pauseItems[0] = localization.get("CONTINUE");
		menuStrings.pauseItems[1] = localization.get("MAIN_MENU");
		menuStrings.pauseItems[2] = localization.get("INST");
		// Pause entries 3 to 5 mirror sound entries 0 to 2; toggleOption writes pauseItems[index +
		// 3] to keep each pair equal.
		menuStrings.pauseItems[3] = menuStrings.effectLabel;
		menuStrings.pauseItems[4] = menuStrings.vibrationLabel;
		menuStrings.pauseItems[5] = menuStrings.musicLabel;
		// init sound menu labels
		menuStrings.soundItems[0] = menuStrings.effectLabel;
		menuStrings.soundItems[1] = menuStrings.vibrationLabel;
		menuStrings.soundItems[2] = menuStrings.musicLabel;

		// init options menu
		toggleOption(0);
		toggleOption(1);
		musicOn = true;
		toggleOption(2);

		try {
			logoImage = Image.createImage("/l.png");
			fontImage = Image.createImage("/sahara_font.png");
			arrowImage = Image.createImage("/sipky.png");
			// The arrow sheet holds two frames side by side, so each frame is half its width; the
			// image reference is dropped once the sprite holds it.
			arrowSprite = new Sprite(arrowImage, arrowImage.getWidth()/2, arrowImage.getHeight());
			arrowHeight = arrowImage.getHeight() ;
			arrowWidth = arrowImage.getWidth()/2 ;
			arrowImage = null;
			System.gc();

			// land.png is loaded only to measure one cell; e.g. a 240-pixel screen with 16-pixel
			// tiles gives (240 - 13 * 16) / 2 = 16.
			GameBoard.landImage = Image.createImage("/land.png");
			leftOffset = (ScreenSize.width -13*GameBoard.landImage.getHeight())/2;
			System.out.println("LEFT_OFFSET : " + leftOffset );
			GameBoard.landImage = null;
			System.gc();

		} catch (Exception e) {
			System.out.println("MainCanvas()->" + e);
		}

		// Builds the three glyph tables in one pass; each offset is recorded before its width is
		// added, so the first glyph starts at 0.
		glyphOffsets = new short[FontData.charWidths.length];
		paddedWidths = new byte[FontData.charWidths.length];
		paddedOffsets = new short[FontData.charWidths.length];
		for (int i = 0; i < FontData.charWidths.length; i++) {
			if (i != (FontData.charWidths.length - 1)) {
				paddedWidths[i] = (byte) (FontData.charWidths[i] + 0x2);
			} else {
				paddedWidths[i] = FontData.charWidths[i];
			}
			glyphOffsets[i] = (short) offsetSum;
			paddedOffsets[i] = (short) paddedSum;
			offsetSum += FontData.charWidths[i];
			paddedSum += paddedWidths[i];
		}

		// The renderer receives the unpadded offsets and widths; the padded tables stay in the
		// static fields.
		textRenderer = new TextRenderer(fontImage, FontData.charMap,
				glyphOffsets, FontData.charWidths, 1, false);
		fontHeight = textRenderer.lineHeight();

		saveStore = new SaveData();

		// Restores slot "B" before any menu reads the SaveData snapshot flags.
		if (SaveData.canLoadGame("B")) {
			saveStore.loadGame("B");
		}

		// Starts the 3000 ms wait of the logo state.
		stateTimer = System.currentTimeMillis();

		ParticleSystem.reset();

		// Started last, after every field the early states draw with has been set.
		gameThread = new Thread(this);
		gameThread.start();

		System.gc();
	}

	public static void log(String message) {
		System.out.println(message);
	}

	/**
	 * Toggles effects (0), vibration (1) or music (2) and updates the menu labels.
	 *
	 * @param index
	 */
	private void toggleOption(int index) {
		// Each branch flips its flag and writes the new ON or OFF label into both the sound menu
		// and the matching pause entry; indices other than 0 to 2 change nothing.
		if (index == 0) {
			if (effectOn) {
				menuStrings.soundItems[index] = menuStrings.effectLabel + " "
						+ menuStrings.offLabel;
				menuStrings.pauseItems[index + 3] = menuStrings.soundItems[index];
				effectOn = false;
			} else {
				menuStrings.soundItems[index] = menuStrings.effectLabel + " "
						+ menuStrings.onLabel;
				menuStrings.pauseItems[index + 3] = menuStrings.soundItems[index];
				effectOn = true;
			}
		} else if (index == 1) {
			if (vibrateFlag) {
				menuStrings.soundItems[index] = menuStrings.vibrationLabel + " "
						+ menuStrings.offLabel;
				menuStrings.pauseItems[index + 3] = menuStrings.soundItems[index];
				vibrateFlag = false;
			} else {
				menuStrings.soundItems[index] = menuStrings.vibrationLabel + " "
						+ menuStrings.onLabel;
				menuStrings.pauseItems[index + 3] = menuStrings.soundItems[index];
				vibrateFlag = true;
				// Pulses once right away, since vibrateFlag is now true, as feedback that
				// vibration is on.
				vibrate();
			}
		} else if (index == 2) {
			if (musicOn) {
				menuStrings.soundItems[index] = menuStrings.musicLabel + " "
						+ menuStrings.offLabel;
				menuStrings.pauseItems[index + 3] = menuStrings.soundItems[index];
				musicOn = false;
				// Switching music off stops all sounds and restarts the 10-frame wait before music
				// may come back.
				GameMidlet.sounds.stopAll();
				musicPlaying = false;
				musicTimer = 10;
			} else {
				// Switching music on is ignored until musicTimer reaches 0; e.g. a second press
				// within ten frames of switching off leaves music off. showNotify sets the timer
				// to 0 to get past this check.
				if (musicTimer == 0) {
					menuStrings.soundItems[index] = menuStrings.musicLabel + " "
							+ menuStrings.onLabel;
					menuStrings.pauseItems[index + 3] = menuStrings.soundItems[index];
					musicOn = true;
					musicPlaying = true;
				}
			}
		}
	}

	/**
	 * Picks the snapshot slot from the mode: mode 1 uses slot 1, and mode 2 uses slot 2, or slot 3
	 * in bonus mode. Any other mode takes no snapshot, but store "B" is still written.
	 */
	public final void saveProgress() {

		if (GameBoard.gameMode == 1) {
			SaveData.snapshot(1);
		} else if (GameBoard.gameMode == 2 && !GameBoard.bonusMode) {
			SaveData.snapshot(2);
		} else if (GameBoard.gameMode == 2 && GameBoard.bonusMode) {
			SaveData.snapshot(3);
		}

		saveStore.saveGame("B");
	}

	/**
	 * Pulses for 100 ms only when vibration is on; any Throwable is swallowed, so devices without
	 * vibration keep running.
	 */
	static void vibrate() {
		if (vibrateFlag) {
			try {
				Display.getDisplay(GameMidlet.instance).vibrate(100);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Renders the static board into the back buffer.
	 */
	public final void drawBoard() {

		// Needs backBuffer, so it may run only after startGame has created it. Cell value 1 draws
		// land frame 0 up to level 20; from level 21 it draws listImage when that is loaded.
		// Values 2 and 3 draw frames 1 and 2, and any other value leaves the background showing.
		bufferGraphics = backBuffer.getGraphics();
		bufferGraphics.translate(0, 0);
		Graphics g = bufferGraphics;

		g.drawImage(GameBoard.backgroundImage, 0, 0,0);

		for (int i = 0; i < 13; i++) {
			for (int j = 0; j < 13; j++) {

				// Column i plus row j times 13, the same row-major layout drawGame uses for the
				// cursor.
				cellIndex = i + (j * 13);

				if (GameBoard.levels.cells[cellIndex] == 1) {
					if(GameBoard.level<=20){
						GameBoard.landSprite.setFrame(0);
						GameBoard.landSprite.setPosition(i * GameBoard.cellSize
								+ leftOffset, j * GameBoard.cellSize + boardY);
						GameBoard.landSprite.paint(g);
						}else{
							
							if(GameBoard.listImage!=null){
								g.drawImage(GameBoard.listImage, i
										* GameBoard.cellSize + leftOffset, j * GameBoard.cellSize
										+ boardY,0);
							}else{
								GameBoard.landSprite.setFrame(0);
								GameBoard.landSprite.setPosition(i * GameBoard.cellSize
										+ leftOffset, j * GameBoard.cellSize + boardY);
								GameBoard.landSprite.paint(g);
							}
							
						}

				} else if (GameBoard.levels.cells[cellIndex] == 2) {
					GameBoard.landSprite.setFrame(1);
					GameBoard.landSprite.setPosition(i * GameBoard.cellSize
							+ leftOffset, j * GameBoard.cellSize + boardY);
					GameBoard.landSprite.paint(g);
				} else if (GameBoard.levels.cells[cellIndex] == 3) {
					GameBoard.landSprite.setFrame(2);
					GameBoard.landSprite.setPosition(i * GameBoard.cellSize
							+ leftOffset, j * GameBoard.cellSize + boardY);
					GameBoard.landSprite.paint(g);
				}
			}
		}
		// The menu image is anchored to the bottom-right corner of the screen.
		g.drawImage(GameBoard.menuImage,ScreenSize.width-GameBoard.menuImage.getWidth(), ScreenSize.height-GameBoard.menuImage.getHeight(),0);
	}

	/**
	 * Adds the time since the previous call to elapsedTime, but a gap over 1000 ms first resets
	 * lastTime and so adds almost nothing; e.g. calls 40 ms apart add 40, while a 5 s suspension
	 * adds roughly 0.
	 */
	public final void updateTime() {
		if (System.currentTimeMillis() - lastTime > 1000) lastTime = System.currentTimeMillis();
		elapsedTime += System.currentTimeMillis() - lastTime;
		lastTime = System.currentTimeMillis();
	}

	protected final void hideNotify() {

		// paused makes this run once per hide, and state 13 skips the key and music handling.
		// Music that was on is switched off and remembered, and during play the right soft key is
		// simulated so the game lands in the pause menu.
		if (!paused) {
			if (state != 13) {
				resetKeys();

				if (musicOn) {
					wasMusicOnHide = true;
					toggleOption(2);
				} else {
					wasMusicOnHide = false;
				}
				if (state == 7) {
					handleKey(softRightKey);
				}
			}
			paused = true;
			// Lets the next showNotify run its one-time music restore.
			wasHidden = false;
		}
	}

	protected final void showNotify() {

		// Unless GameMidlet.restarting is set, this restores music remembered by hideNotify and
		// clears pending keys and held scroll flags, so a key released while hidden does not stay
		// active.
		if (!GameMidlet.restarting) {
			if (!wasHidden) {
				if (wasMusicOnHide) {
					// Zeroing the timer lets toggleOption pass its wait check and switch music on
					// at once.
					musicTimer = 0;
					toggleOption(2);
				}
				wasHidden = true;
			}
			resetKeys();
			upHeld = false;
			downHeld = false;
		}

		paused = false;
		GameMidlet.restarting = false;
	}

	private void drawGame(Graphics g) {
		// Paints one game frame in layers, later ones on top: back buffer, wood header and
		// progress icons. Unless a level is loading, it then draws the cursor, selection, sparks,
		// path arrows, failed-path cross, pieces, moving piece, effects, clearing animations and
		// score texts. The caterpillar and branch bar come last.
		if (showBoard) {

			if (backBuffer != null) {
				g.drawImage(backBuffer, 0, 0, 0);
			}

			g.drawImage(GameBoard.woodImage,
					(ScreenSize.width >> 1)
							- (GameBoard.woodImage.getWidth() >> 1), 0, 0);

			// Draws getProgress() + 1 icons overlapping by half their width; e.g. progress 2 gives
			// three icons at progressX, progressX + w/2 and progressX + w.
			for (int i = 0; i <= GameBoard.getProgress(); i++) {
				g.drawImage(GameBoard.multiplierImage,
						(GameBoard.multiplierImage.getWidth() >> 1) * i
								+ progressX, progressY, 0);
			}

			if (!GameBoard.loadingLevel) {

				// Empty cells take the transparent selector image. Other cells take a cursor frame
				// by type: 1 gives frame 0 (frame 3 from level 21), 2 gives frame 1 and 3 gives
				// frame 2.
				if (GameBoard.levels.cells[(GameBoard.cursorY * 13)
				                           + GameBoard.cursorX] == 0) {
					g.drawImage(GameBoard.selectorTransparentImage,
							GameBoard.cursorX * GameBoard.cellSize + leftOffset,
							GameBoard.cursorY * GameBoard.cellSize + boardY,0);
				} else {

					if (GameBoard.levels.cells[(GameBoard.cursorY * 13)
					                           + GameBoard.cursorX] == 1) {
						if (GameBoard.level < 21) {
							GameBoard.cursorSprite.setFrame(0);
						} else {
							GameBoard.cursorSprite.setFrame(3);
						}
					} else if (GameBoard.levels.cells[(GameBoard.cursorY * 13)
					                                  + GameBoard.cursorX] == 2) {
						GameBoard.cursorSprite.setFrame(1);
					} else if (GameBoard.levels.cells[(GameBoard.cursorY * 13)
					                                  + GameBoard.cursorX] == 3) {
						GameBoard.cursorSprite.setFrame(2);
					}


					GameBoard.cursorSprite.setPosition(
							GameBoard.cursorX * GameBoard.cellSize + leftOffset, GameBoard.cursorY
							* GameBoard.cellSize + boardY);
					GameBoard.cursorSprite.paint(g);
				}

				// Frame animFrame marks the selected piece while a selection exists.
				if(GameBoard.selectedCol!=GameBoard.emptyMarker){
					GameBoard.selectorSprite.setFrame(GameBoard.animFrame);
					GameBoard.selectorSprite.setPosition(GameBoard.selectedCol * GameBoard.cellSize+leftOffset, GameBoard.selectedRow * GameBoard.cellSize+boardY);
					GameBoard.selectorSprite.paint(g);
				}



				for (int i = 0; i < 13; i++) {
					for (int j = 0; j < 13; j++) {
						cellIndex = i + (j * 13);
						// Five spark frames per pending value, advancing every three growFrame
						// ticks; e.g. value 2 at growFrame 7 shows frame 5 + 2 = 7. The sprite is
						// centered in its cell and shifted sideways by growShake.
						if (GameBoard.pendingValues[cellIndex] != 0) {
							GameBoard.sparkSprite
							.setFrame((5 * (GameBoard.pendingValues[cellIndex] - 1))
									+ (GameBoard.growFrame / 3));
							GameBoard.sparkSprite.setPosition(i
									* GameBoard.cellSize
									+ ((GameBoard.cellSize >> 1) - (GameBoard.sparkWidth >> 1))
									+ GameBoard.growShake + leftOffset, j
									* GameBoard.cellSize
									+ ((GameBoard.cellSize >> 1) - (GameBoard.sparkWidth >> 1))
									+ this.boardY);
							GameBoard.sparkSprite.paint(g);
						}
					}
				}

				// draw the path arrows up to the selection
				if (effectOn && GameBoard.targetCol != GameBoard.emptyMarker
						&& GameBoard.pathX[0] != GameBoard.emptyMarker) {
					// The path list ends at the first emptyMarker. The last arrow keeps its base
					// frame, while earlier ones cycle through three frames offset by their index,
					// so the animation ripples along the path.
					for (int i = 0; GameBoard.pathX[i] != GameBoard.emptyMarker; i++) {
						if (GameBoard.pathX[i + 1] == GameBoard.emptyMarker) {
							GameBoard.arrowSprite
							.setFrame(GameBoard.arrowDirs[i]);
						} else {
							GameBoard.arrowSprite
							.setFrame(GameBoard.arrowDirs[i]
									+ ((GameBoard.swayFrame + i) % 3));
						}
						GameBoard.arrowSprite.setPosition(
								GameBoard.pathX[i] * GameBoard.cellSize
								+ leftOffset, GameBoard.pathY[i]
								                             * GameBoard.cellSize + this.boardY);
						GameBoard.arrowSprite.paint(g);
					}
				}
				if (effectOn && GameBoard.pathFailed) {
					// x and y are the cell corner plus half the cross size, so with the center
					// anchor the cross's top-left lands on the cursor cell's corner.
					g.drawImage(GameBoard.crossImage,
							GameBoard.cursorX
							* GameBoard.cellSize
							+ leftOffset
							+ (GameBoard.crossImage
									.getWidth() >> 1),
									GameBoard.cursorY
									* GameBoard.cellSize
									+ this.boardY
									+ (GameBoard.crossImage
											.getHeight() >> 1),
											Graphics.HCENTER | Graphics.VCENTER);
				}

				for (int i = 0; i < 13; i++) {
					for (int j = 0; j < 13; j++) {
						cellIndex = i + (j * 13);
						// Values 1 to 9 are pieces with four frames each. The subtraction binds
						// before the shift, so value 3 in cell state 1 shows frame 8 + 1 = 9.
						if (GameBoard.cellValues[cellIndex] != 0
								&& GameBoard.cellValues[cellIndex] < 10) {
							GameBoard.bugsSprite
							.setFrame((GameBoard.cellValues[cellIndex] - 1
									<< 2)
									+ GameBoard.cellStates[cellIndex]);
							
							// The selected piece is drawn blinkValue pixels higher.
							if (GameBoard.selectedRow*13+GameBoard.selectedCol
									== cellIndex){
								GameBoard.bugsSprite
								.setPosition(i * GameBoard.cellSize
										+ leftOffset, j
										* GameBoard.cellSize + this.boardY
										- GameBoard.blinkValue);
							} else {
								GameBoard.bugsSprite
								.setPosition(i * GameBoard.cellSize
										+ leftOffset, j
										* GameBoard.cellSize + this.boardY);
							}
							
							
							GameBoard.bugsSprite.paint(g);
						} else if (GameBoard.cellValues[cellIndex] == 10
								|| GameBoard.cellValues[cellIndex] == 11) {
							// Values 10 and 11 are bonus pieces whose frames start at 1 and 17,
							// advance every four wiggleTicks and add the cell state.
							if (GameBoard.cellValues[cellIndex] == 10) {
								GameBoard.bonusSprite
								.setFrame(1
										+ (GameBoard.wiggleTicks >> 0x02)
										+ GameBoard.cellStates[cellIndex]);
							} else {
								GameBoard.bonusSprite
								.setFrame(17
										+ (GameBoard.wiggleTicks >> 0x02)
										+ GameBoard.cellStates[cellIndex]);
							}
							GameBoard.bonusSprite.setPosition(i
									* GameBoard.cellSize + leftOffset, j
									* GameBoard.cellSize + this.boardY);
							GameBoard.bonusSprite.paint(g);
						}
					}
				}

				// piece currently moving along the path
				if (GameBoard.paths.length > 1 && GameBoard.moveInProgress == 1) {
					// While moving, the piece is drawn at GameBoard's pixel position instead of
					// its cell. Values 1 to 6 pick a four-frame block plus moveDir; values 10 and
					// 11 pick frame 0 or 16 plus four times moveDir.
					if (GameBoard.movedValue < 10) {
						if (GameBoard.movedValue == 1) GameBoard.bugsSprite.setFrame(0x00 + GameBoard.moveDir) ;
						if (GameBoard.movedValue == 2) GameBoard.bugsSprite.setFrame(0x04 + GameBoard.moveDir) ;
						if (GameBoard.movedValue == 3) GameBoard.bugsSprite.setFrame(0x08 + GameBoard.moveDir) ;
						if (GameBoard.movedValue == 4) GameBoard.bugsSprite.setFrame(0x0C + GameBoard.moveDir) ;
						if (GameBoard.movedValue == 5) GameBoard.bugsSprite.setFrame(0x10 + GameBoard.moveDir) ;
						if (GameBoard.movedValue == 6) GameBoard.bugsSprite.setFrame(0x14 + GameBoard.moveDir) ;

						GameBoard.bugsSprite.setPosition(GameBoard.pixelX
								+ leftOffset, GameBoard.pixelY
								+ this.boardY);
						GameBoard.bugsSprite.paint(g);
					} else {
						System.out.println("direction :" + GameBoard.moveDir);
						if (GameBoard.movedValue == 10) {
							GameBoard.bonusSprite
							.setFrame(0x00 + (GameBoard.moveDir << 0x02));
						}
						if (GameBoard.movedValue == 11) {
							GameBoard.bonusSprite
							.setFrame(0x10 + (GameBoard.moveDir << 0x02));
						}
						GameBoard.bonusSprite.setPosition(GameBoard.pixelX
								+ leftOffset, GameBoard.pixelY
								+ this.boardY);
						GameBoard.bonusSprite.paint(g);
					}
				}

				// For 20 flashTicks, flashing draws a sketch line in a random palette color from
				// the center of the cell stored in wildCells[0][0] (column index % 13, row index /
				// 13) to the center of every flashed cell. After that it renders particles.
				if (effectOn) {
					if (GameBoard.flashing) {
						if (GameBoard.flashTicks < 20) {
							for (int i = 0; i < 13; i++) {
								for (int j = 0; j < 13; j++) {
									cellIndex = i
											+ (j * 13);
									if (GameBoard.flashCells[cellIndex] > 0) {
										GameBoard
										.drawSketchLine(g,
												10,
												5,
												(GameBoard.wildCells[0][0]
												                       % 13)
												                       * GameBoard.cellSize
												                       + (GameBoard.cellSize >> 1)
												                       + leftOffset,
												                       (GameBoard.wildCells[0][0]
												                                              / 13)
												                                              * GameBoard.cellSize
												                                              + this.boardY
												                                              + (GameBoard.cellSize >> 1),
												                                              i * GameBoard.cellSize
												                                              + (GameBoard.cellSize >> 1)
												                                              + leftOffset, j
												                                              * GameBoard.cellSize
												                                              + this.boardY
												                                              + (GameBoard.cellSize >> 1),
												                                              GameBoard.palette[GameBoard
												                                                                .randomIndex(4)]);
									}
								}
							}
						} else {
							ParticleSystem.render(g);
						}
					}
				}

				if (effectOn) ParticleSystem.render(g);

				if (GameBoard.clearing) {
					// Walks effect slots until the first non-positive value, so the array must end
					// with one. Piece values 1 to 6 use ladybug frames three apart that toggle
					// with resetTimer % 2; e.g. value 4 shows frame 9 or 10. Values 10 and 11 use
					// bonus frames 0/1 or 16/17, each at the slot's own pixel position.
					for (int i = 0; GameBoard.fxValue[i] > 0; i++) {
						if (GameBoard.fxValue[i] != 0
								&& GameBoard.fxValue[i] != 11
								&& GameBoard.fxValue[i] != 10) {
							if (GameBoard.fxValue[i] == 1)
								GameBoard.ladybugSprite
								.setFrame(0x00 + (GameBoard.resetTimer % 0x02));
							if (GameBoard.fxValue[i] == 2)
								GameBoard.ladybugSprite
								.setFrame(0x03 + (GameBoard.resetTimer % 0x02));
							if (GameBoard.fxValue[i] == 3)
								GameBoard.ladybugSprite
								.setFrame(0x06 + (GameBoard.resetTimer % 0x02));
							if (GameBoard.fxValue[i] == 4)
								GameBoard.ladybugSprite
								.setFrame(0x09 + (GameBoard.resetTimer % 0x02));
							if (GameBoard.fxValue[i] == 5)
								GameBoard.ladybugSprite
								.setFrame(0x0C + (GameBoard.resetTimer % 0x02));
							if (GameBoard.fxValue[i] == 6)
								GameBoard.ladybugSprite
								.setFrame(0x0F + (GameBoard.resetTimer % 0x02));
							GameBoard.ladybugSprite.setPosition(
									GameBoard.fxX[i], GameBoard.fxY[i]);
							GameBoard.ladybugSprite.paint(g);
						} else if (GameBoard.fxValue[i] == 10
								|| GameBoard.fxValue[i] == 11) {
							if (GameBoard.fxValue[i] == 10) {
								GameBoard.bonusSprite
								.setFrame(0x00 + (GameBoard.resetTimer % 0x02));
							} else {
								GameBoard.bonusSprite
								.setFrame(0x10 + (GameBoard.resetTimer % 0x02));
							}
							GameBoard.bonusSprite.setPosition(
									GameBoard.fxX[i], GameBoard.fxY[i]);
							GameBoard.bonusSprite.paint(g);
						}
					}
				}
				drawCounts(g);
			}

			// The branch image is clipped to clipWidth pixels from the left; the clip is then
			// restored to the full screen so later drawing is not cut off.
			GameBoard.caterpillarSprite.setFrame(GameBoard.branchStep);
			GameBoard.caterpillarSprite.setPosition(caterpillarX
					- iconOffsetX, bottomY-bottomPad);
			GameBoard.caterpillarSprite.paint(g);
			g.setClip(0, 0, clipWidth, ScreenSize.height);
			g.drawImage(GameBoard.branchImage, branchX,bottomY, 0);
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		}
	}

	/**
	 * Draws the rising score numbers over the cells.
	 *
	 * @param g
	 */
	private void drawCounts(Graphics g) {
		// For the first 20 spawnTimer ticks, each cell whose age is set shows a score raised by
		// its age in pixels. The score is comboCount * 10, e.g. "30" for a combo of 3, or "5" when
		// bonusFlag is set.
		if(GameBoard.spawnTimer<20){
			for (int i = 0; i < 169; i++) {
				if (GameBoard.cellAges[i] != GameBoard.emptyMarker) {
					if(!GameBoard.bonusFlag)
						textRenderer.drawString(g, i % 13
								* GameBoard.cellSize + leftOffset, i
								/ 13 * GameBoard.cellSize
								+ this.boardY - GameBoard.cellAges[i],
								GameBoard.comboCount * 10 + "");
					else textRenderer.drawString(g, i % 13
							* GameBoard.cellSize + leftOffset, i
							/ 13 * GameBoard.cellSize
							+ this.boardY - GameBoard.cellAges[i],"5");
				}
			}
		}
	}

	/**
	 * Draws one unselected button centered on screen with the text centered on it, then both
	 * soft-key buttons. Because the shift binds after the subtraction, height - buttonHeight >> 1
	 * means (height - buttonHeight) / 2.
	 */
	private void drawCenteredText(String localizedText, Graphics g) {
		menuSprite.setFrame(1);
		menuSprite.setPosition(buttonX, ScreenSize.height - buttonHeight >> 1);
		menuSprite.paint(g);
		textRenderer.drawString(g, ScreenSize.width
				- textRenderer.stringWidth(localizedText) >> 1,
				ScreenSize.height - fontHeight >> 1, localizedText);
		drawBottomButtons(g);
	}

	/**
	 * Both soft-key images, frame 0 at the bottom-left and frame 1 at the bottom-right, each
	 * yesNoWidth by yesNoHeight.
	 */
	public final void drawBottomButtons(Graphics g) {
		yesNoSprite.setFrame(0);
		yesNoSprite.setPosition(0, ScreenSize.height - yesNoHeight);
		yesNoSprite.paint(g);
		yesNoSprite.setFrame(1);
		yesNoSprite.setPosition(ScreenSize.width - yesNoWidth, ScreenSize.height
				- yesNoHeight);
		yesNoSprite.paint(g);
	}

	/**
	 * Only the right soft-key image, for screens that offer no left action.
	 */
	private void drawRightButton(Graphics g) {
		yesNoSprite.setFrame(1);
		yesNoSprite.setPosition(ScreenSize.width - yesNoWidth, ScreenSize.height
				- yesNoHeight);
		yesNoSprite.paint(g);
	}

	/**
	 * back.png takes the left soft-key place on the sound and mode menus, where the left key
	 * returns to the main menu.
	 */
	private void drawBackButtons(Graphics g) {
		g.drawImage(backImage, 0, ScreenSize.height - yesNoHeight, 0);
		yesNoSprite.setFrame(1);
		yesNoSprite.setPosition(ScreenSize.width - yesNoWidth, ScreenSize.height
				- yesNoHeight);
		yesNoSprite.paint(g);
	}

	/**
	 * Clears to black first, so the screen is still filled when the splash failed to load or was
	 * released.
	 */
	private void drawBackground(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		if(splashImage!=null)
			g.drawImage(splashImage,0,0,0);
	}

	/**
	 *
	 * @param menuItems
	 * @param count
	 * @param selectedIndex
	 * @param yOffset
	 * @param g
	 */
	private void drawMenu(String[] menuItems, int count, int selectedIndex,
			int yOffset, Graphics g) {
		// Stacks count buttons buttonHeight apart starting at yOffset; count may be less than the
		// array length, as for the main menu without a link. Each label is centered across the
		// screen and sits textOffsetY into its button.
		for (int i = 0; i < count; i++) {
			menuSprite.setFrame((selectedIndex == i ? 0x0 : 0x1));
			menuSprite.setPosition(buttonX, yOffset + (i * buttonHeight));
			menuSprite.paint(g);
			textRenderer.drawString(g, ScreenSize.width
					- textRenderer.stringWidth(menuItems[i]) >> 1, yOffset
					+ (i * buttonHeight) + textOffsetY, menuItems[i]);
		}
	}

	private void drawPauseMenu(Graphics g) {
		// The pause buttons are drawn over the live game frame.
		drawGame(g);
		drawMenu(menuStrings.pauseItems, menuCount, menuSelected, pauseMenuY, g);
		drawRightButton(g);
	}

	/**
	 * Draws a framed panel; with clipContent the wrapped result text is drawn inside it.
	 *
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param clipContent
	 * @param g
	 */
	public final void drawPanel(int x, int y, int width, int height,
			boolean clipContent, Graphics g) {

		// znacky v rozich
		g.setColor(0x020000);
		// Fills only the area inside the one-tile border, so the frame tiles drawn next cover the
		// rest.
		g.fillRect(x + cornerWidth, y + cornerHeight, width
				- (cornerWidth << 1), height - (cornerHeight << 1));
		frameSprite.setFrame(0);
		frameSprite.setPosition(x, y);
		frameSprite.paint(g);
		frameSprite.setFrame(2);
		frameSprite.setPosition(x + width - cornerWidth, y);
		frameSprite.paint(g);
		frameSprite.setFrame(6);
		frameSprite.setPosition(x, y + height - cornerHeight);
		frameSprite.paint(g);
		frameSprite.setFrame(8);
		frameSprite.setPosition(x + width - cornerWidth, y + height
				- cornerHeight);
		frameSprite.paint(g);

		// horni a dolni hrana
		for (int i = 0; i < (width - (cornerWidth << 1)) / cornerWidth; i++) {
			frameSprite.setFrame(1);
			frameSprite.setPosition(x + (i + 1) * cornerWidth, y);
			frameSprite.paint(g);
			frameSprite.setFrame(7);
			frameSprite.setPosition(x + (i + 1) * cornerWidth, y + height
					- cornerHeight);
			frameSprite.paint(g);
		}

		// The loop tiles whole steps starting at x + cornerWidth, and this extra tile butts
		// against the right corner to cover any remainder. E.g. width 100 with 8-pixel tiles lays
		// ten tiles reaching x + 88, then this one at x + 84 reaches the corner at x + 92.
		frameSprite.setFrame(1);
		frameSprite.setPosition(x + width - (cornerWidth << 1), y);
		frameSprite.paint(g);
		frameSprite.setFrame(7);
		frameSprite.setPosition(x + width - (cornerWidth << 1), y + height
				- cornerHeight);
		frameSprite.paint(g);

		// leva a prava hrana
		for (int i = 0; i < (height - (cornerHeight << 1)) / cornerHeight; i++) {
			frameSprite.setFrame(3);
			frameSprite.setPosition(x, y + (i + 1) * cornerHeight);
			frameSprite.paint(g);
			frameSprite.setFrame(5);
			frameSprite.setPosition(x + width - cornerWidth, y + (i + 1)
					* cornerHeight);
			frameSprite.paint(g);
		}

		// The same closing tile for the sides, placed just above the bottom corners.
		frameSprite.setFrame(3);
		frameSprite.setPosition(x, y + height - (cornerHeight << 1));
		frameSprite.paint(g);
		frameSprite.setFrame(5);
		frameSprite.setPosition(x + width - cornerWidth, y + height
				- (cornerHeight << 1));
		frameSprite.paint(g);

		// The wrapped lines are clipped to the interior and shifted by scrollOffset, so scrolled
		// text disappears under the border instead of spilling over it; the clip is reset to the
		// whole screen afterwards.
		if (clipContent) {

			g.setClip(x + cornerWidth, y + cornerHeight, width
					- (cornerWidth << 1), height - (cornerHeight << 1));

			textWrapper.drawLines(resultLines,
					 x + cornerWidth, y + cornerHeight
						+ scrollOffset, textWidth,
						resultLines.size() * textRenderer.lineHeight(), g);

			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		}
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns to level 1 with zeroed counters, no selection, a cleared board, values and paths,
	 * and the branch bar and caterpillar back at their start. GameBoard.score and totalScore are
	 * left for the caller to reset.
	 */
	private void resetGame() {
		GameBoard.level = 1;
		turnCount = 0;
		elapsedTime = 0L;
		bugsCleared = 0;
		GameBoard.selectedCol = GameBoard.emptyMarker;
		GameBoard.selectedRow = GameBoard.emptyMarker;
		GameBoard.moveInProgress = 0;
		GameBoard.resetBoard();
		GameBoard.clearValues();
		GameBoard.clearPaths();
		GameBoard.branchStep = 0;
		clipWidth = 0;
		GameBoard.comboCount = 0;
		caterpillarX = branchX;
		GameBoard.sparksGrowing = false;
		GameBoard.growTimer = 0;
		GameBoard.growFrame = 0;
	}

	private void loadSplash() {
		// A failed load leaves splashImage null, which drawBackground tolerates; restarting
		// stateTimer makes state 0 wait its full 3000 ms.
		try {
			splashImage = Image.createImage("/splash.png");
		} catch (Exception e1) {
			System.out.println("Loading SPLASH :" + e1);
		}
		state = 0;
		stateTimer = System.currentTimeMillis();
	}

	/**
	 * Opens the pause menu.
	 */
	private void openPauseMenu() {
		// Selects the first entry and centers the pause buttons vertically; e.g. height 320 with
		// six 40-pixel buttons gives (320 - 240) / 2 = 40.
		menuSelected = 0;
		pauseMenuY = (ScreenSize.height - (menuCount * buttonHeight)) >> 1;
		state = 11;
	}

	private void loadMenu() {
		// Loads the splash, frame tiles, buttons and soft-key images when their image fields are
		// null and sets the sizes derived from them. The sheet fields are nulled once the sprites
		// hold them.
		try {
			if (splashImage == null) {
				splashImage = Image.createImage("/splash.png");
			}
			if (menuButtonImage == null) {
				tileSheetImage = Image.createImage("/tabulka_sprite.png");
				cornerWidth = tileSheetImage.getWidth() / 3;
				cornerHeight = tileSheetImage.getHeight() / 3;
				frameSprite = new Sprite(tileSheetImage, cornerWidth,
						cornerHeight);
				tileSheetImage = null;
				System.gc();
				menuButtonImage = Image.createImage("/menu_button.png");
				buttonWidth = menuButtonImage.getWidth() >> 1;
				buttonHeight = menuButtonImage.getHeight();
				buttonX = (ScreenSize.width - buttonWidth) >> 1;
				textOffsetY = buttonHeight - fontHeight >> 1;
				menuSprite = new Sprite(menuButtonImage, buttonWidth, buttonHeight);
				menuButtonImage = null;
				System.gc();
			}
			if (yesNoImage == null) {
				yesNoImage = Image.createImage("/yes_no.png");
				yesNoWidth = yesNoImage.getWidth() >> 1;
				yesNoHeight = yesNoImage.getHeight();
				yesNoSprite = new Sprite(yesNoImage, yesNoWidth, yesNoHeight);
				yesNoImage = null;
				backImage = Image.createImage("/back.png");
				System.gc();
			}
		} catch (Exception e1) {
			System.out.println("Loading MainMenu :" + e1);
		}
		mainSelected = 0;
		// Centers the menu within the lower half, then pulls it up if it would pass the bottom.
		// E.g. height 320 with six 30-pixel buttons gives 160 + (160 - 180) / 2 = 150, which would
		// end at 330, so it becomes 320 - 180 = 140.
		mainMenuY = (ScreenSize.height >> 1)
		+ ((ScreenSize.height >> 1) - (mainMenuCount * buttonHeight) >> 1);
		if (mainMenuY + (mainMenuCount * buttonHeight) > ScreenSize.height) {
			mainMenuY = ScreenSize.height - mainMenuCount * buttonHeight;
		}
		state = 3;
		stateTimer = System.currentTimeMillis();
	}

	/**
	 * Levels up to 10 use 4 colors, 11 to 20 use 5, and from 21 on use 6. loading is set and
	 * pending repaints are flushed before the asset loads, so the frame loop shows the LOADING box
	 * meanwhile.
	 */
	private void startGame() {
		// Start game - Start level - Load assets

		if (GameBoard.level < 11) GameBoard.colorCount = 4;
		else if (GameBoard.level < 21) GameBoard.colorCount = 5;
		else GameBoard.colorCount = 6;

		loading = true;
		splashImage = null;
		System.gc();
		serviceRepaints();
		GameBoard.loadAssets(3, 1);
		GameBoard.loadAssets(0, 1);
		gameLogic.loadLevel(GameBoard.level);

		// boardY depends on the wood header height, so it is computed after loadAssets; backBuffer
		// must exist before drawBoard paints into it.
		boardY = GameBoard.woodImage.getHeight() + 5;
		backBuffer = Image.createImage(ScreenSize.width, ScreenSize.height);
		drawBoard();
		state = 7;
		stateTimer = System.currentTimeMillis();
		loading = false;
		// With music on, current sounds stop and a music start is requested again behind a
		// 10-frame wait; run plays it only once a menu-type state is reached.
		if (musicOn) {
			GameMidlet.sounds.stopAll();
			musicTimer = 10;
			musicPlaying = true;
		}
		gameStarted = true;
		// Pieces move a sixth of a cell per step, e.g. 3 pixels for 18-pixel cells.
		GameBoard.moveStep = GameBoard.cellSize / 6;
	}

	/**
	 * Builds the level summary showing level - 1, wraps it to the panel width, and starts the
	 * panel growing from its minimal size in state 8.
	 */
	public final void showWinResult() {
		System.out.println("modeWin() -> 1");
		// E.g. elapsedTime 125000 ms gives 2 minutes and 5 seconds, padded to "02" and "05".
		int minutes = (int) (elapsedTime / 1000/ 60);
		int seconds = (int) (elapsedTime / 1000% 60);
		String minutesText = minutes < 10 ? 
				"0" + minutes : "" + minutes;
		String secondsText = seconds < 10 ? "0"
				+ seconds
				: "" + seconds;
		System.out.println("modeWin() -> 2");
		textWrapper.centered = true;
		textWrapper.reset();
		textWrapper.font = font;
		// The shift binds after the addition, so two margins and two tile widths are removed; e.g.
		// 240 - (5 + 8) * 2 = 214.
		textWidth = ScreenSize.width
		- (panelMargin + cornerWidth << 1);
		System.out.println("modeWin() -> 3");
		resultText = (localization.get("LEVEL")+" "+(GameBoard.level - 1)+"-"+GameBoard.maxLevel)
		+ "\n "
		+ localization.get("TURNS")
		+ " : "
		+ turnCount
		+ "\n "
		+ localization.get("SCORE")
		+ " : "
		+ GameBoard.score
		+ "\n "
		+ localization.get("T_TIME")
		+ " : "
		+ minutesText
		+ ":"
		+ secondsText;

		System.out.println("modeWin() -> 4");
		resultLines = textWrapper
		.wrap(resultText, textWidth);
		System.out.println("modeWin() -> 5");
		panelGrowing = true;
		scrollOffset = 0;
		panelHalfHeight = cornerHeight << 1;
		System.out.println("modeWin() -> 6");
		// The whole sum is halved; e.g. with 8-pixel tiles, 12-pixel lines and 4 wrapped lines the
		// half height is (16 + 24) / 2 = 20.
		panelTargetHalfHeight = (cornerHeight << 1)
		+ textRenderer.lineHeight() * (resultLines
				.size() - 2) >> 1;
		System.out.println("modeWin() -> 7");
		state = 8;
		System.out.println("modeWin() -> 8");
		stateTimer = System.currentTimeMillis();
		System.out.println("modeWin() -> 9");
	}

	/**
	 * Same panel setup with a fixed "GAME OVER" text, but the panel starts at full size, so
	 * growPanel just clears panelGrowing on the next frame. State 10 then waits for the right soft
	 * key or a tap.
	 */
	public final void showLoseResult() {
		{
			textWrapper.centered = true;
			textWrapper.reset();
			textWrapper.font = font;
			textWidth = ScreenSize.width
			- (panelMargin + cornerWidth << 1);
			resultText = "GAME OVER";
			resultLines = textWrapper
			.wrap(resultText, textWidth);
			panelGrowing = true;
			scrollOffset = 0;
			panelTargetHalfHeight = (cornerHeight << 1)
					+ textRenderer
							.lineHeight() * (resultLines
									.size() - 2) >> 1;
			panelHalfHeight = panelTargetHalfHeight;
			state = 10;
			stateTimer = System.currentTimeMillis();
		}
	}

	/**
	 * Like showWinResult, but shows the current level, opens the panel at full size and uses state
	 * 10, so closing it runs the game-over sequence in shrinkPanel.
	 */
	public final void showEndSummary() {
		System.out.println("modeWin() -> 1");
		int minutes = (int) (elapsedTime / 1000/ 60);
		int seconds = (int) (elapsedTime / 1000% 60);
		String minutesText = minutes < 10 ? 
				"0" + minutes : "" + minutes;
		String secondsText = seconds < 10 ? "0"
				+ seconds
				: "" + seconds;
		System.out.println("modeWin() -> 2");
		textWrapper.centered = true;
		textWrapper.reset();
		textWrapper.font = font;
		textWidth = ScreenSize.width
		- (panelMargin + cornerWidth << 1);
		System.out.println("modeWin() -> 3");
		resultText = (localization.get("LEVEL")+" "+GameBoard.level+"-"+GameBoard.maxLevel)
		+ "\n "
		+ localization.get("TURNS")
		+ " : "
		+ turnCount
		+ "\n "
		+ localization.get("SCORE")
		+ " : "
		+ GameBoard.score
		+ "\n "
		+ localization.get("T_TIME")
		+ " : "
		+ minutesText
		+ ":"
		+ secondsText;


		resultLines = textWrapper
		.wrap(resultText, textWidth);
		panelGrowing = true;
		scrollOffset = 0;
		panelTargetHalfHeight = (cornerHeight << 1)
				+ textRenderer
						.lineHeight() * (resultLines
								.size() - 2) >> 1;
		panelHalfHeight = panelTargetHalfHeight;
		state = 10;
		stateTimer = System.currentTimeMillis();
	}



	public final void run() {
		while (Thread.currentThread() == gameThread) {
			// A frame starts only once 40 ms have passed since the previous one ended its sleep;
			// until then the loop keeps checking the clock.
			if (System.currentTimeMillis() - lastFrameTime >= 40L) {
				Thread.yield();

				if (!resizing) {

					if (musicTimer > 0) {
						musicTimer--;
					}

					// Music may start only outside the play, pause and panel states. When music is
					// on and a start was requested, it starts once the wait is over, and the
					// request is cleared on every such frame.
					if (state != 7 && state != 12 && state != 11
							&& state != 10 && state != 8) {
						if (musicOn) {

							if (musicPlaying) {
								if (musicTimer == 0) {
									GameMidlet.sounds.setMusicVolume(50);
									GameMidlet.sounds.playSound(
											0, -1);
								}
							}

							musicPlaying = false;

						}
					}

					System.out.println("TOTAL SCORE :"+totalScore);

					switch (state) {
					// The splash lasts 3000 ms; then the button and soft-key assets are loaded if
					// missing, and the sound prompt, state 4, follows.
					case 0:
						if (System.currentTimeMillis() - stateTimer >= 3000L) {
							try {
								if (splashImage == null) {
									splashImage = Image
											.createImage("/splash.png");
								}
								if (menuButtonImage == null) {
									menuButtonImage = Image
											.createImage("/menu_button.png");
									buttonWidth = menuButtonImage.getWidth() >> 1;
									buttonHeight = menuButtonImage.getHeight();
									buttonX = ((ScreenSize.width - buttonWidth) >> 1);
									textOffsetY = buttonHeight - fontHeight >> 1;
									menuSprite = new Sprite(menuButtonImage, buttonWidth,
											buttonHeight);
									menuButtonImage = null;
									System.gc();
								}
								if (yesNoImage == null) {
									yesNoImage = Image.createImage("/yes_no.png");
									yesNoWidth = yesNoImage.getWidth() >> 1;
									yesNoHeight = yesNoImage.getHeight();
									yesNoSprite = new Sprite(yesNoImage, yesNoWidth,
											yesNoHeight);
									yesNoImage = null;
									backImage = Image.createImage("/back.png");
									System.gc();
								}
							} catch (Exception e1) {
								System.out.println("Loading EnableSounds :" + e1);
							}
							state = 4;
							stateTimer = System.currentTimeMillis();
						}
						break;
					case 1:
						// The POW screen lasts 3000 ms before the splash.
						if (System.currentTimeMillis() - stateTimer >= 3000L) {
							powImage = null;
							loadSplash();
						}
						break;
					case 2:
						// The logo lasts 3000 ms and is then released; when POW is enabled the
						// game goes through state 1, otherwise straight to the splash.
						if (System.currentTimeMillis() - stateTimer >= 3000L) {
							logoImage = null;
							System.gc();
							if (powEnabled) {
								try {
									powImage = Image.createImage("/p.png");
								} catch (Exception e1) {
									System.out.println("Loading POW :" + e1);
								}
								state = 1;
								stateTimer = System.currentTimeMillis();
							} else {
								loadSplash();
							}
						}
						break;
					case 7:
						GameBoard.updateFrame();
						break;
					case 8:
						// Board logic keeps running under the win panel. The panel grows or
						// shrinks by a tenth of the remaining height each frame, e.g. (320 - 16) /
						// 10 = 30 pixels, so steps get smaller as it grows and larger as it
						// shrinks.
						System.out.println("Run MODE_WIN_GAME -> 1");
						GameBoard.updateFrame();
						System.out.println("Run MODE_WIN_GAME -> 2");
						growPanel((ScreenSize.height - panelHalfHeight) / 10);
						shrinkPanel((ScreenSize.height - panelHalfHeight) / 10);
						System.out.println("Run MODE_WIN_GAME -> 3");
						break;
					case 9:
						growPanel((ScreenSize.height - panelHalfHeight) / 10);
						shrinkPanel((ScreenSize.height - panelHalfHeight) / 10);
						// A held down key scrolls the instructions 3 pixels per frame towards
						// their end; a held up key scrolls back.
						if (downHeld) {
							this.scrollMenu(3, true);
						} else if (upHeld) {
							this.scrollMenu(3, false);
						}
						break;
					case 10:
						growPanel((ScreenSize.height - panelHalfHeight) / 10);
						shrinkPanel((ScreenSize.height - panelHalfHeight) / 10);
						break;
					case 12:
						growPanel((ScreenSize.height - panelHalfHeight) / 10);
						shrinkPanel((ScreenSize.height - panelHalfHeight) / 10);
						// In this state a held up key passes forward=true to scrollMenu and a held
						// down key passes false.
						if (upHeld) {
							this.scrollMenu(3, true);
						} else if (downHeld) {
							this.scrollMenu(3, false);
						}
						break;
					}
				}

				// Sampled after the logic step, so held keys affect scrolling from the next frame.
				upHeld = (keyState & UP_PRESSED) != 0;
				downHeld = (keyState & DOWN_PRESSED) != 0;

				Graphics g = getGraphics();

				// Full-screen mode is requested again every frame and the height refreshed, so the
				// stored height follows getHeight.
				super.setFullScreenMode(true);

				ScreenSize.height = 
					getHeight();
				//resize event
				if (ScreenSize.width != getWidth()) {
					if (getWidth() > ScreenSize.width) {
						if (!resizing) {
							hideNotify();
							resizing = true;
							ScreenSize.width = getWidth();
							ScreenSize.height = getHeight();
						}
					} else {
						if (resizing) {
							showNotify();
							resizing = false;
							ScreenSize.width = getWidth();
							ScreenSize.height = getHeight();
						}
					}
				}
				if (!resizing) {
					// While loading, the LOADING box replaces the state screen.
					if (!MainCanvas.loading) {
						switch (state) {
						case 0:
							drawBackground(g);
							break;
						case 1:
							g.setColor(0);
							g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
							if(powImage!=null)
								g.drawImage(powImage,ScreenSize.width-powImage.getWidth()>>1,ScreenSize.height-powImage.getHeight()>>1,0);
							break;
						case 2:
							g.setColor(0);
							g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
							if(logoImage!=null)
								g.drawImage(logoImage,ScreenSize.width-logoImage.getWidth()>>1,ScreenSize.height-logoImage.getHeight()>>1,0);
							break;
						case 3:
							drawBackground(g);
							drawMenu(menuStrings.mainItems, mainMenuCount, mainSelected, mainMenuY, g);
							drawRightButton(g);
							break;
						case 4:
							drawBackground(g);
							drawCenteredText(localization.get("SOUNDS") + "?", g);
							break;
						case 5:
							drawBackground(g);
							drawMenu(menuStrings.soundItems, soundCount, soundSelected, soundMenuY, g);
							drawBackButtons(g);
							break;
						case 6:
							drawBackground(g);
							drawMenu(menuStrings.modeItems, modeCount, modeSelected, modeMenuY, g);
							drawBackButtons(g);
							break;
						case 7:
							drawGame(g);
							break;
						case 8:
							System.out.println("Paint MODE_WIN_GAME -> 1");
							drawGame(g);
							System.out.println("Paint MODE_WIN_GAME -> 2");
							// The panel sits a little above the soft-key row: its top is height /
							// 2 - half height - yesNoHeight + 10, and its height is twice the half
							// height.
							drawPanel(panelMargin, (ScreenSize.height >> 1)
									- panelHalfHeight - yesNoHeight + 10,
									ScreenSize.width - (panelMargin << 1),
									panelHalfHeight << 1, true, g);
							drawRightButton(g);
							System.out.println("Paint MODE_WIN_GAME -> 3");
							break;
						case 9:
							drawBackground(g);
							drawRightButton(g);
							drawPanel(panelMargin, (ScreenSize.height >> 1)
									- panelHalfHeight - yesNoHeight + 10,
									ScreenSize.width - (panelMargin << 1),
									panelHalfHeight << 1, true, g);
							// The up arrow appears once the text is scrolled more than 3 pixels,
							// and the down arrow while the offset is more than 3 pixels above the
							// limit scrollMenu uses.
							if (scrollOffset + 3 < 0) {
								arrowSprite.setFrame(0);
								arrowSprite.setPosition((ScreenSize.width - arrowWidth)>>1,
										(ScreenSize.height >> 1) - panelHalfHeight - yesNoHeight + 10+(cornerHeight -arrowHeight>>1));
								arrowSprite.paint(g);
							}
							if (scrollOffset - 3 > -(resultLines.size()-2)* textRenderer.lineHeight()				          
									+ (ScreenSize.width- (panelMargin << 1)- (cornerHeight << 1))) {
								arrowSprite.setFrame(1);
								arrowSprite.setPosition((ScreenSize.width - arrowWidth)>>1,
										(ScreenSize.height >> 1) - panelHalfHeight - yesNoHeight + 10+(panelHalfHeight<< 1)
										-(cornerHeight+arrowHeight>>1));
								arrowSprite.paint(g);
							}



							break;
						case 10:
							drawPanel(panelMargin, (ScreenSize.height >> 1)
									- panelHalfHeight - yesNoHeight + 10,
									ScreenSize.width - (panelMargin << 1),
									panelHalfHeight << 1, true, g);
							drawRightButton(g);
							break;
						case 11:
							drawPauseMenu(g);
							break;
						case 12:
							// drawPauseMenu paints the game again under its buttons, and the
							// instructions panel then covers both.
							drawGame(g);
							drawPauseMenu(g);
							drawPanel(panelMargin, (ScreenSize.height >> 1)
									- panelHalfHeight - yesNoHeight + 10,
									ScreenSize.width - (panelMargin << 1),
									panelHalfHeight << 1, true, g);
							if (scrollOffset + 3 < 0) {
								arrowSprite.setFrame(0);
								arrowSprite.setPosition((ScreenSize.width - arrowWidth)>>1,
										(ScreenSize.height >> 1) - panelHalfHeight - yesNoHeight + 10+(cornerHeight -arrowHeight>>1));
								arrowSprite.paint(g);
							}
							if (scrollOffset - 3 > -(resultLines.size()-2)* textRenderer.lineHeight()				          
									+ (ScreenSize.width- (panelMargin << 1)- (cornerHeight << 1))) {
								arrowSprite.setFrame(1);
								arrowSprite.setPosition((ScreenSize.width - arrowWidth)>>1,
										(ScreenSize.height >> 1) - panelHalfHeight - yesNoHeight + 10+(panelHalfHeight<< 1)
										-(cornerHeight+arrowHeight>>1));
								arrowSprite.paint(g);
							}

							break;
						case 14:
							drawBackground(g);
							drawCenteredText(localization.get("REWRITE"), g);
							break;
						}
					} else {
						menuSprite.setFrame(1);
						menuSprite.setPosition(buttonX, ScreenSize.height
								- buttonHeight >> 1);
						menuSprite.paint(g);
						textRenderer.drawString(g, ScreenSize.width
								- textRenderer.stringWidth(localization.get("LOADING")) >> 1,
								ScreenSize.height - fontHeight >> 1,
								localization.get("LOADING"));
					}
				} else {
					// While the screen is wider than the stored width, only the landscape warning
					// is shown, centered on black; the image is loaded the first time it is
					// needed.
					g.setColor(0);
					if (warningImage == null) {
						try {
							warningImage = Image
							.createImage("/warning_landscape.png");
						} catch (IOException e) {
							System.out.println("Exception :" + e);
						}
					}
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(0xFFFFFF);
					if (warningImage != null) {
						g.drawImage(warningImage, getWidth()
								- warningImage.getWidth() >> 1, getHeight()
								- warningImage.getHeight() >> 1, 0);
					}
				}

				// Shows the frame, then sleeps frameDelay ms before stamping lastFrameTime.
				flushGraphics();

				try {
					Thread.sleep(frameDelay);
				} catch (Throwable e) {
				}

				lastFrameTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 *
	 * @param scrollValue
	 * @param forward
	 */
	private void scrollMenu(int scrollValue, boolean forward) {
		// Forward lowers scrollOffset by scrollValue, but not past -(lines - 2) * lineHeight +
		// (width - 2 * margin - 2 * cornerHeight); backward raises it up to 0. E.g. 30 lines of 12
		// pixels on a 240-pixel screen with margin 5 and 8-pixel tiles give -336 + 214 = -122, so
		// from -120 a forward step of 3 stops at -122.
		if (forward) {
			if (scrollOffset - scrollValue > -(resultLines.size()-2)* textRenderer.lineHeight()				          
					+ (ScreenSize.width- (panelMargin << 1)- (cornerHeight << 1))) {
				scrollOffset -= scrollValue;
			} else {
				scrollOffset = -(resultLines.size()-2)* textRenderer.lineHeight()				          
				+ (ScreenSize.width- (panelMargin << 1)- (cornerHeight << 1));
			}
		} else {
			if (scrollOffset + scrollValue < 0) {
				scrollOffset += scrollValue;
			} else {
				scrollOffset = 0;
			}
		}
	}

	/**
	 * Grows the result panel until it reaches its target size.
	 *
	 * @param scrollValue
	 */
	private void growPanel(int scrollValue) {
		// Adds scrollValue each call and snaps to the target when the next step would reach or
		// pass it; e.g. 16 with a target of 40 and a step of 30 snaps to 40 and clears
		// panelGrowing.
		if (panelGrowing) {
			if (panelHalfHeight + scrollValue >= panelTargetHalfHeight) {
				panelHalfHeight = panelTargetHalfHeight;
				panelGrowing = false;
			} else {
				panelHalfHeight += scrollValue;
			}
		}
	}

	/**
	 * Shrinks the result panel; once closed, moves on to the next state.
	 *
	 * @param shiftAmount
	 */
	private void shrinkPanel(int shiftAmount) {
		// Once the half height reaches two tile heights the panel counts as closed and its screen
		// is replaced. State 9 returns to the main menu with the third entry selected, 8 starts
		// the next level, 10 ends the game, and 12 reopens the pause menu with the instructions
		// entry selected.
		if (panelShrinking) {
			panelHalfHeight -= shiftAmount;
			if (panelHalfHeight <= cornerHeight << 1) {
				panelShrinking = false;
				if (state == 9) {
					loadMenu();
					mainSelected = 2;
					return;
				}
				if (state == 8) {
					startGame();
					return;
				}
				if (state == 10) {
					{
						System.out.println("GAME OVER 1");
						// Game over releases the game assets and reloads the menu ones before the
						// score is checked.
						GameBoard.loadAssets(3, 0);
						GameBoard.loadAssets(2, 0);
						System.out.println("GAME OVER 2");
						try {
							if (splashImage == null) {
								splashImage = Image.createImage("/splash.png");
							}
							if (menuButtonImage == null) {
								tileSheetImage = Image
								.createImage("/tabulka_sprite.png");
								cornerWidth = tileSheetImage.getWidth() / 3;
								cornerHeight = tileSheetImage.getHeight() / 3;
								frameSprite = new Sprite(tileSheetImage, cornerWidth,
										cornerHeight);
								tileSheetImage = null;
								System.gc();

								menuButtonImage = Image.createImage("/menu_button.png");
								buttonWidth = menuButtonImage.getWidth() >> 1;
								buttonHeight = menuButtonImage.getHeight();
								buttonX = ((ScreenSize.width - buttonWidth) >> 1);
								textOffsetY = buttonHeight - fontHeight >> 1;
								menuSprite = new Sprite(menuButtonImage, buttonWidth,
										buttonHeight);
								menuButtonImage = null;
								System.gc();
							}
							if (yesNoImage == null) {
								yesNoImage = Image.createImage("/yes_no.png");
								yesNoWidth = yesNoImage.getWidth() >> 1;
								yesNoHeight = yesNoImage.getHeight();
								yesNoSprite = new Sprite(yesNoImage, yesNoWidth,
										yesNoHeight);
								yesNoImage = null;
								backImage = Image.createImage("/back.png");
								System.gc();
							}
						} catch (Exception e1) {
							System.out.println("Loading MainMenu :" + e1);
						}
						System.out.println("GAME OVER 3");
						// Each second of play costs one point; e.g. 500 points after 95000 ms
						// become 405.
						MainCanvas.totalScore-=(int)(elapsedTime/1000);
						GameMidlet.instance.showMenu(false);
						GameMidlet.menu.mode = modeSelected;
						// A qualifying score is inserted and the score menu shown. loadMenu then
						// runs on both paths, and the snapshot slot of the current mode is
						// cleared.
						if (GameMidlet.menu.qualifies(MainCanvas.totalScore)) {
							GameMidlet.menu.insert(MainCanvas.totalScore);
							GameMidlet.instance.showMenu(true);
						} else {
							loadMenu();
						}

						{
							loadMenu();

							if (GameBoard.gameMode == 1) {
								SaveData.resetState(1);
							} else if (GameBoard.gameMode == 2	&& !GameBoard.bonusMode) {
								SaveData.resetState(2);
							} else if (GameBoard.gameMode == 2	&& GameBoard.bonusMode) {
								SaveData.resetState(3);
							}
						}
						mainSelected = 0;
						System.out.println("GAME OVER 4");

						return;
					}
				}
				if (state == 12) {
					{
						openPauseMenu();
						menuSelected = 2;
						return;
					}

				}
			}
		}
	}

	protected final void pointerReleased(int x, int y) {

		// Clears the last key and game action; the held-direction bits in keyState stay as they
		// are.
		resetKeys();
	}

	protected final void pointerDragged(int x, int y) {

		// A positive delta means the finger moved up, which scrolls forward; e.g. a drag from y
		// 200 to 190 scrolls 10 pixels towards the end.
		int dragDelta = dragY - y;

		switch (state) {
		case 9:
			scrollMenu(Math.abs(dragDelta), dragDelta > 0);
			break;
		case 12:
			scrollMenu(Math.abs(dragDelta), dragDelta > 0);
			break;
		}
		dragY = y;
	}

	protected final void pointerPressed(int x, int y) {

		// In every state the bottom corners act as the soft keys and are checked first.
		if ((x < yesNoWidth) && (y > ScreenSize.height - yesNoHeight)) {
			handleKey(softLeftKey);
			return;
		}
		if ((x > ScreenSize.width - yesNoWidth) && (y > ScreenSize.height - yesNoHeight)) {
			handleKey(softRightKey);
			return;
		}
		switch (state) {
		case 3:
			// In menus a tap on another button selects it, and a tap on the selected button
			// activates it through KEY_NUM5. The bounds are strict, so a tap exactly on a button
			// edge is ignored.
			if ((x > buttonX) && (x < buttonX + buttonWidth)) {
				for (int i = 0; i < mainMenuCount; i++) {
					if ((y > mainMenuY + (i * buttonHeight))
							&& (y < mainMenuY + ((i + 1) * buttonHeight))) {
						if (mainSelected == i) handleKey(KEY_NUM5); else mainSelected = i;
					}
				}
				return;
			}
			break;
		case 9:
			// The press stores where a possible drag starts.
			dragY = y;
			return;
		case 10:
			handleKey(KEY_NUM5);
			return;
		case 12:
			dragY = y;
			return;
		case 5:
			if ((x > buttonX) && (x < buttonX + buttonWidth)) {
				for (int j = 0; j < soundCount; j++) {
					if ((y > soundMenuY + (j * buttonHeight))
							&& (y < soundMenuY + ((j + 1) * buttonHeight))) {
						if (soundSelected == j) handleKey(KEY_NUM5); else soundSelected = j;
					}
				}
				return;
			}
			break;
		case 6:
			if ((x > buttonX) && (x < buttonX + buttonWidth)) {
				for (int k = 0; k < modeCount; k++) {
					if ((y > modeMenuY + (k * buttonHeight))
							&& (y < modeMenuY + ((k + 1) * buttonHeight))) {
						if (modeSelected == k) handleKey(KEY_NUM5); else modeSelected = k;
					}
				}
				return;
			}
			break;
		case 11:
			if ((x > buttonX) && (x < buttonX + buttonWidth)) {
				for (int l = 0; l < menuCount; l++) {
					if ((y > pauseMenuY + (l * buttonHeight))
							&& (y < pauseMenuY + ((l + 1) * buttonHeight))) {
						if (menuSelected == l) handleKey(KEY_NUM5);	else	menuSelected = l;
					}
				}
			}
			return;
		case 8:
			{
				handleKey(KEY_NUM5);
				return;
			}
		case 7:
			// Finds the tapped cell as column j and row i. Tapping the cursor cell acts like fire;
			// tapping another cell moves the cursor there and drops the current selection.
			for (int i = 0; i < 13; i++) {
				for (int j = 0; j < 13; j++) {
					if ((x > (j * GameBoard.cellSize) + leftOffset)
							&& (x < ((j + 1) * GameBoard.cellSize) + leftOffset)) {
						if ((y > (i * GameBoard.cellSize) + this.boardY)
								&& (y < ((i + 1) * GameBoard.cellSize)
										+ this.boardY)) {
							if ((j == GameBoard.cursorX) && (i == GameBoard.cursorY)) {
								handleKey(KEY_NUM5);
							} else {
								GameBoard.cursorX = j;
								GameBoard.cursorY = i;
								GameBoard.cancelSelection();
								GameBoard.pathFailed = false;
							}
						}
					}
				}
			}
			break;
		}

	}

	protected final void keyPressed(int keyCode) {
		lastKey = keyCode;
		gameAction = 9999;
		// Soft keys are not mapped to game actions, so their codes are never read as directions or
		// fire.
		if ((lastKey != softLeftKey) && (lastKey != softRightKey))
			gameAction = getGameAction(lastKey);
		handleKey(keyCode);
	}

	/**
	 *
	 * @param keyCode
	 */
	private void handleKey(int keyCode) {
		// diagonal keys set two direction bits at once
		switch (keyCode) {
		// Each diagonal key clears the opposite pair of bits and returns without moving any menu
		// or cursor; KEY_NUM3 also plays soundBad.
		case KEY_NUM7:
			keyState |= DOWN_PRESSED;
			keyState |= LEFT_PRESSED;
			keyState &= ~(UP_PRESSED | RIGHT_PRESSED);
			return;
		case KEY_NUM1:
			keyState |= UP_PRESSED;
			keyState |= LEFT_PRESSED;
			keyState &= ~(RIGHT_PRESSED | DOWN_PRESSED);
			return;
		case KEY_NUM9:
			keyState |= DOWN_PRESSED;
			keyState |= RIGHT_PRESSED;
			keyState &= ~(UP_PRESSED | LEFT_PRESSED);
			return;
		case KEY_NUM3:
			keyState |= UP_PRESSED;
			keyState |= RIGHT_PRESSED;
			keyState &= ~(LEFT_PRESSED | DOWN_PRESSED);
			GameMidlet.sounds.playSound(
					GameMidlet.soundBad, 1);
			return;
		}
		// Down and up move the selection with wraparound; e.g. down from the last main entry
		// returns to 0. In play the cursor row wraps between 0 and 12, and any selection is
		// cancelled.
		if ((keyCode == KEY_NUM8) || (gameAction == DOWN)) {
			keyState |= DOWN_PRESSED;
			switch (state) {
			case 3:
				{
					if (mainSelected == (mainMenuCount - 1)) {
						mainSelected = 0;
					} else {
						mainSelected++;
					}
					return;
				}
			case 5:
				{
					if (soundSelected == (soundCount - 1)) {
						soundSelected = 0;
					} else {
						soundSelected++;
					}
					return;
				}
			case 6:
				{
					if (modeSelected == (modeCount - 1)) {
						modeSelected = 0;
					} else {
						modeSelected++;
					}
					return;
				}
			case 11:
				{
					if (menuSelected == (menuCount - 1)) {
						menuSelected = 0;
					} else {
						menuSelected++;
					}
					return;
				}
			case 7:
				if (GameBoard.cursorY == 12) GameBoard.cursorY = 0; else GameBoard.cursorY++;
				GameBoard.cancelSelection();
				GameBoard.pathFailed = false;
				return;
			case 9:
				return;
			case 12:
				return;
			}
		} else if ((keyCode == KEY_NUM2) || (gameAction == UP)) {
			keyState |= UP_PRESSED;
			switch (state) {
			case 3:
				{
					if (mainSelected == 0) {
						mainSelected = mainMenuCount - 1;
					} else {
						mainSelected--;
					}
					return;
				}
			case 5:
				{
					if (soundSelected == 0) {
						soundSelected = soundCount - 1;
					} else {
						soundSelected--;
					}
					return;
				}
			case 6:
				{
					if (modeSelected == 0) {
						modeSelected = modeCount - 1;
					} else {
						modeSelected--;
					}
					return;
				}
			case 11:
				{
					if (menuSelected == 0) {
						menuSelected = menuCount - 1;
					} else {
						menuSelected--;
					}
					return;
				}
			case 9:
				return;
			case 12:
				return;
			case 7:
				if (GameBoard.cursorY == 0) GameBoard.cursorY = 12; else GameBoard.cursorY--;
				GameBoard.cancelSelection();
				GameBoard.pathFailed = false;
				return;
			}
		} else if ((keyCode == KEY_NUM4) || (gameAction == LEFT)) {
			// Left and right matter only in play, where the cursor column wraps at the board
			// edges; each also clears the opposite direction bit.
			keyState |= LEFT_PRESSED;
			keyState &= ~RIGHT_PRESSED;
			switch (state) {
			case 3:
				return;
			case 5:
				return;
			case 7:
				if (GameBoard.cursorX == 0) GameBoard.cursorX = 12; else GameBoard.cursorX--;
				GameBoard.cancelSelection();
				GameBoard.pathFailed = false;
				return;
			case 6:
				return;
			}
		} else if ((keyCode == KEY_NUM6) || (gameAction == RIGHT)) {
			keyState |= RIGHT_PRESSED;
			keyState &= ~LEFT_PRESSED;
			switch (state) {
			case 3:
				return;
			case 5:
				return;
			case 6:
				return;
			case 7:
				if (GameBoard.cursorX == 12) {
					GameBoard.cursorX = 0;
				} else {
					GameBoard.cursorX++;
				}
				GameBoard.cancelSelection();
				GameBoard.pathFailed = false;
				return;
			}
		} else if ((keyCode == KEY_NUM5) || (gameAction == FIRE)) {
			// Only the mode menu and the play state break out of this switch to reach
			// GameBoard.handleSelection below; the other cases return.
			keyState += FIRE_PRESSED;
			switch (state) {
			case 3:
				{
					// Main menu entries: 2 opens the instructions panel, 3 hands the display to
					// GameMidlet's menu in state 13, 1 opens the sound menu, 4 shuts down and 0
					// opens the mode menu.
					switch (mainSelected) {
					case 2:
						{
							//Instructions
							textWrapper.centered = false;
							textWrapper.reset();
							textWrapper.font = font;
							textWidth = ScreenSize.width
							- (panelMargin + cornerWidth
									<< 1);
							resultLines = textWrapper
							.wrap(instructionsText,
									textWidth);
							panelGrowing = true;
							scrollOffset = 0;
							panelHalfHeight = cornerHeight << 1;
							// The shift binds last, so the target is (height - yesNoHeight - 10) /
							// 2.
							panelTargetHalfHeight = (ScreenSize.height
									- yesNoHeight - 10 >> 1);
							state = 9;
							stateTimer = System
							.currentTimeMillis();
						}
						return;
					case 3:
						state = 13;
						GameMidlet.instance.showMenu(true);
						return;
					case 1:
						soundSelected = 0;
						soundMenuY = (ScreenSize.height >> 1)
						+ ((ScreenSize.height >> 1) - (soundCount * buttonHeight) >> 1);
						state = 5;
						stateTimer = System
						.currentTimeMillis();
						return;
					case 4:
						GameMidlet.shutdown();
						return;
					case 0:
						try {
							if (splashImage == null) {
								splashImage = Image
								.createImage("/splash.png");
							}
							if (menuButtonImage == null) {
								menuButtonImage = Image
								.createImage("/menu_button.png");
								buttonWidth = menuButtonImage
								.getWidth() >> 1;
								buttonHeight = menuButtonImage.getHeight();
								buttonX = ((ScreenSize.width - buttonWidth) >> 1);
								textOffsetY = buttonHeight - fontHeight >> 1;
								menuSprite = new Sprite(menuButtonImage, buttonWidth,
										buttonHeight);
								menuButtonImage = null;
								System.gc();
							}
							if (yesNoImage == null) {
								yesNoImage = Image.createImage("/yes_no.png");
								yesNoWidth = yesNoImage.getWidth() >> 1;
								yesNoHeight = yesNoImage.getHeight();
								yesNoSprite = new Sprite(yesNoImage, yesNoWidth,
										yesNoHeight);
								yesNoImage = null;
								backImage = Image.createImage("/back.png");
								System.gc();
							}
						} catch (IOException e1) {
							// In this path a missing menu image aborts with a RuntimeException
							// instead of being logged.
							throw new RuntimeException(e1.toString());
						}
						modeSelected = 0;
						modeMenuY = (ScreenSize.height >> 1)
						+ ((ScreenSize.height >> 1) - (modeCount * buttonHeight) >> 1);
						state = 6;
						stateTimer = System
						.currentTimeMillis();
						return;
					}
				}
				return;
			case 5:
				toggleOption(soundSelected);
				return;
			case 6:
				{
					// When a mode's saved snapshot exists, it asks for confirmation in state 14;
					// otherwise it resets and starts at once.
					switch (modeSelected) {
					case 2:
						{
							if (SaveData.hasSnapshotC) {
								GameBoard.gameMode = 2;
								GameBoard.bonusMode = true;
								state = 14;
							} else {
								resetGame();
								GameBoard.gameMode = 2;
								GameBoard.bonusMode = true;
								startGame();
								GameBoard.score = 0;
								MainCanvas.totalScore = 0;
							}
						}
						break;
					case 1:
						{
							if (SaveData.hasSnapshotB) {
								GameBoard.gameMode = 2;
								GameBoard.bonusMode = false;
								state = 14;
							} else {
								resetGame();
								GameBoard.gameMode = 2;
								GameBoard.bonusMode = false;
								startGame();
								MainCanvas.totalScore = 0;
							}
						}
						break;
					case 0:
						{
							if (SaveData.hasSnapshotA) {
								GameBoard.gameMode = 1;
								GameBoard.bonusMode = false;
								state = 14;
							} else {
								resetGame();
								GameBoard.gameMode = 1;
								GameBoard.bonusMode = false;
								startGame();
								GameBoard.score = 0;
								MainCanvas.totalScore = 0;
							}
						}
						break;
					}
				}
				break;
			case 7:
				break;
			case 11:
				{
					// Pause menu entries: 0 resumes play, 1 saves and returns to the main menu
					// with a music start requested, 2 opens the instructions in state 12, and 3 to
					// 5 switch effects, vibration and music.
					if (menuSelected == 0) {
						state = 7;
					} else if (menuSelected == 1) {
						saveProgress();
						musicPlaying = true;
						loadMenu();
						return;
					} else if (menuSelected == 2) {
						textWrapper.centered = false;
						textWrapper.reset();
						textWrapper.font = font;
						textWidth = ScreenSize.width
						- (panelMargin + cornerWidth << 1);
						resultLines = textWrapper
						.wrap(instructionsText, textWidth);
						panelGrowing = true;
						scrollOffset = 0;
						panelHalfHeight = cornerHeight << 1;
						panelTargetHalfHeight = (ScreenSize.height
								- yesNoHeight - 10 >> 1);
						state = 12;
						stateTimer = System.currentTimeMillis();
						return;
					} else if (menuSelected == 3) {
						toggleOption(0);
						return;
					} else if (menuSelected == 4) {
						toggleOption(1);
						return;
					} else if (menuSelected == 5) {
						toggleOption(2);
						return;
					}
					return;
				}
			default:
				return;
			}
			if (gameStarted) GameBoard.handleSelection();
			return;
		} else if (keyCode == softLeftKey) {
			keyState |= 0x200;
			// The left soft key backs out of the sound prompt and the sound and mode menus. In
			// state 14 it continues the saved game, applying the snapshot both before and after
			// startGame and then repainting the board.
			switch (state) {
			case 4:
				loadMenu();
				return;
			case 5:
				loadMenu();
				return;
			case 6:
				loadMenu();
				return;
			case 14:
				{
					GameBoard.levels.load(1);
					resetGame();

					if (GameBoard.gameMode == 1) {
						SaveData.restoreSnapshot(1);
					} else if (GameBoard.gameMode == 2	&& !GameBoard.bonusMode) {
						SaveData.restoreSnapshot(2);
					} else if (GameBoard.gameMode == 2	&& GameBoard.bonusMode) {
						SaveData.restoreSnapshot(3);
					}

					startGame();

					if (GameBoard.gameMode == 1) {
						SaveData.restoreSnapshot(1);
					} else if (GameBoard.gameMode == 2	&& !GameBoard.bonusMode) {
						SaveData.restoreSnapshot(2);
					} else if (GameBoard.gameMode == 2	&& GameBoard.bonusMode) {
						SaveData.restoreSnapshot(3);
					}

					drawBoard();
					return;
				}
			}
		} else if (keyCode == softRightKey) {
			keyState |= 0x400;
			// The right soft key accepts the sound prompt by switching music on, acts as fire in
			// menus, pauses during play and starts closing a panel. In state 8 the next level is
			// prepared first; in state 14 the saved slot is discarded and a new game starts.
			switch (state) {
			case 3:
				handleKey(KEY_NUM5);
				return;
			case 4:
				toggleOption(2);
				loadMenu();
				return;
			case 5:
				handleKey(KEY_NUM5);
				return;
			case 6:
				handleKey(KEY_NUM5);
				return;
			case 7:
				openPauseMenu();
				return;
			case 8:
				{
					loading = true;
					// startLevel runs with loading set, so the frame loop shows LOADING; the panel
					// then shrinks, and when it closes shrinkPanel calls startGame.
					gameLogic.startLevel();
					loading = false;
					panelGrowing = false;
					panelShrinking = true;
					bugsCleared = 0;
					turnCount = 0;
					GameBoard.branchStep = 0;
					clipWidth = 0;
					caterpillarX = 0;
					GameBoard.comboCount = 0;
					gameStarted = true;
					return;
				}
			case 9:
				{
					panelGrowing = false;
					panelShrinking = true;
					return;
				}
			case 10:
				panelGrowing = false;
				panelShrinking = true;
				break;
			case 11:
				handleKey(KEY_NUM5);
				return;
			case 12:
				panelGrowing = false;
				panelShrinking = true;
				return;
			case 14:
				{
					if (GameBoard.gameMode == 1) {
						SaveData.resetState(1);
					} else if (GameBoard.gameMode == 2	&& !GameBoard.bonusMode) {
						SaveData.resetState(2);
					} else if (GameBoard.gameMode == 2	&& GameBoard.bonusMode) {
						SaveData.resetState(3);
					}
					resetGame();
					GameBoard.score = 0;
					MainCanvas.totalScore = 0;
					startGame();
					return;
				}
			}
		}
	}

	private static void resetKeys() {
		// 9999 marks no key and no game action; keyState is left untouched.
		lastKey = 9999;
		gameAction = 9999;
	}

	protected final void keyReleased(int keyCode) {
		try {
			// Clears the bits the matching press set, and a diagonal release clears both of its
			// directions. The game action is recomputed so arrow keys release the same bits as
			// their number keys.
			gameAction = 9999;
			if ((softLeftKey != keyCode) && (softRightKey != keyCode)) gameAction = getGameAction(keyCode);

			if (keyCode == KEY_NUM7) {
				keyState &= ~(LEFT_PRESSED | DOWN_PRESSED);
			} else if (keyCode == KEY_NUM1) {
				keyState &= ~(UP_PRESSED | LEFT_PRESSED);
			} else if (keyCode == KEY_NUM9) {
				keyState &= ~(RIGHT_PRESSED | DOWN_PRESSED);
			} else if (keyCode == KEY_NUM3) {
				keyState &= ~(UP_PRESSED | RIGHT_PRESSED);
			} else if (keyCode == KEY_NUM8	|| (gameAction == DOWN)) {
				keyState &= ~DOWN_PRESSED;
			} else if (keyCode == KEY_NUM2	|| (gameAction == UP)) {
				keyState &= ~UP_PRESSED;
			} else if (keyCode == KEY_NUM4	|| (gameAction == LEFT)) {
				keyState &= ~LEFT_PRESSED;
			} else if (keyCode == KEY_NUM6	|| (gameAction == RIGHT)) {
				keyState &= ~RIGHT_PRESSED;
			} else if (keyCode == KEY_NUM0) {
			} else if (keyCode == KEY_NUM5	|| (gameAction == FIRE)) {
				keyState &= ~FIRE_PRESSED;
			} else {
				if ((keyCode == KEY_POUND) || (keyCode == KEY_STAR)	|| (keyCode == softLeftKey)	|| (keyCode == softRightKey)) {
				}
			}
		} catch (Exception e1) {
			System.out.println("keys released error: " + e1);
			return;
		}
	}
}
