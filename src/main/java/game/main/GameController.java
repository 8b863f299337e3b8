/*
 * Runs one game level as a frame-driven state machine: update advances the current screen and
 * drawWorld paints it, and both switch on the same mode value. Setup order is loadSpriteSheets and
 * setMainSpriteSheet, then loadLevel, which reads the map for the current Progress position and
 * builds the tile grid, spawn entries and repairer list, then startLevel, which resets score, wave
 * bounds and HUD sprites and opens the level text. From the text screen, control goes to the
 * tutorial (mode 4), army selection (mode 1) or play (mode 2). Play spawns monsters wave by wave
 * and ends in results (mode 10), then an optional spoils list (mode 11), more level text and
 * possibly the ending scroll (mode 13). Pause, exit, restart, options and help are modes 5 to 9,
 * and game over is mode 12. Every path that leaves the level calls releaseResources, which drops
 * the level objects that loadLevel built.
 */
package game.main;

import java.util.Vector;

import unnamed.ValueRange;
import unnamed.TileMap;
import unnamed.Unit;
import unnamed.MapLoader;
import unnamed.Gate;
import unnamed.KeyInput;
import unnamed.Actor;
import unnamed.Hero;
import unnamed.Combat;
import unnamed.Arena;
import unnamed.MonsterSpawner;
import unnamed.TextLayout;
import unnamed.LevelState;
import unnamed.EntityRegistry;
import unnamed.Battle;
import unnamed.Building;
import unnamed.Renderable;
import unnamed.Barracks;
import unnamed.Point;
import unnamed.Painter;
import unnamed.GameTables;
import unnamed.TextPage;
import unnamed.RandomUtil;
import unnamed.TextPager;
import unnamed.Controllable;
import unnamed.Equipment;
import unnamed.SpriteImage;
import unnamed.GridSelector;
import unnamed.DataFile;
import unnamed.Entity;
import unnamed.CardPlacer;
import unnamed.SoundManager;
import unnamed.Dimensions;
import unnamed.Controller;
import unnamed.SaveStore;
import unnamed.MusicPlayer;
import unnamed.SpawnQueue;
import unnamed.ShooterUnit;

/**
 * Keeps all level state in fields that update, drawWorld and their helpers share, so a value set
 * by update in one mode is what drawWorld reads for that same mode on the next paint.
 */
public final class GameController {

	private static GameController instance;

	/**
	 * Set when results are dismissed on the last Progress step; it adds 1 to the text index in
	 * openLevelText and sends the mode 0 dismissal to the reward and ending branch. startLevel
	 * clears it.
	 */
	private boolean isContinued;

	/**
	 * Starts each level at 100, or 150 when SpawnQueue.isFull(0), and changes only through
	 * addScore, which clamps it to 0..9999.
	 */
	private int score;

	/**
	 * Screen selector; the values used are 0, 1, 2 and 4 to 13, and the same value picks the
	 * branch in update and drawWorld.
	 */
	private int mode;

	/**
	 * Set only when a spawned entity is a Hero; the level-end check treats a non-null hero that
	 * the spawner no longer holds as the end of play.
	 */
	private Hero hero;

	/**
	 * One DataFile for each spritePaths entry, in the same order; opened by loadSpriteSheets,
	 * fully loaded by loadLevel and released by releaseResources.
	 */
	private DataFile[] spriteSheets;

	private DataFile mainSpriteSheet;

	/**
	 * Rebuilt by each loadLevel with sprite 23 plus the chapter and a sequence taken from the
	 * step, and painted with the scroll offset as the scrolling backdrop.
	 */
	private LevelState background;

	private LevelState hudFrame;

	private LevelState enemyCounterIcon;

	private LevelState scoreIcon;

	/**
	 * Its length sets the size of spriteSheets and the number of sheets loadLevel fills.
	 */
	private String[] spritePaths = { "/sprite/building.dat", "/sprite/sheep.dat", "/sprite/wolf.dat", "/sprite/attacker.dat" };

	// origin x, origin y, grid step, columns, rows for each pair of levels
	private int[][] gridLayouts = { { 58, 76, 40, 9, 3 }, { 58, 36, 40, 9, 5 },
			{ 58, 36, 40, 9, 5 }, { 98, 36, 40, 8, 5 },
			{ 98, 36, 40, 8, 5 }, { 98, 36, 40, 8, 5 },
			{ 58, 36, 40, 9, 5 }, { 58, 36, 40, 9, 5 },
			{ 58, 36, 40, 9, 5 } };

	/**
	 * Pixel offset of the view into the grid; every world draw subtracts it, and moveViewToPoint
	 * keeps it between 0 and the grid size minus the 240 by 320 screen.
	 */
	private Point scrollOffset = new Point();

	/**
	 * Largest step in pixels that moveViewToPoint moves on each axis per call; startLevel sets
	 * both axes to 10.
	 */
	private Point scrollSpeed = new Point();

	private TileMap tileMap = null;

	private CardPlacer cardPlacer = null;

	private MonsterSpawner monsterSpawner = null;

	private Vector repairers = new Vector();

	/**
	 * Bumped through incrementBuildCount and shown with its bonus tier on the results panel.
	 */
	private int buildCount = 0;

	private int knockoutCount = 0;

	private MapLoader mapLoader;

	private TextPager textPager;

	private LevelState[] animalSprites;

	private SpriteImage[] animalImages;

	/**
	 * Integer indices into animalSprites that are playing; after initAnimals each index sits in
	 * exactly one of activeAnimals and idleAnimals.
	 */
	private Vector activeAnimals = new Vector();

	private Vector idleAnimals = new Vector();

	/**
	 * Scratch list that updateAnimals refills on each start, so excludeNeighbour can remove images
	 * without touching animalImages.
	 */
	private Vector imageChoices = new Vector();

	/**
	 * Frame counter between animal starts; initAnimals sets its maximum to 4 and updateAnimals
	 * clears it after each start.
	 */
	private ValueRange animalTimer = new ValueRange();

	/**
	 * Delay counter for the ending: its maximum is 50 before the first scroll and again before the
	 * credits, and 30 after the story.
	 */
	private ValueRange endingTimer = new ValueRange();

	/**
	 * Pixels the credits have scrolled; it grows by 2 per frame and stops at creditsEnd.
	 */
	private int creditsScroll;

	private int storyScroll;

	/**
	 * Scroll distance at which the credits stop, computed from the layout and the line count when
	 * the ending opens.
	 */
	private int creditsEnd = 0;

	private int storyEnd = 0;

	private String[] storyLines;

	private String[] creditsLines;

	/**
	 * Ending sub-state: 0 waits for endingTimer, 1 scrolls the story and 2 scrolls the credits.
	 */
	private int endingPhase;

	/**
	 * Indexed by Progress position; a negative entry means that position has no tutorial, and any
	 * other value is the row of table 10 used as tutorial text.
	 */
	private int[] introEntries;

	/**
	 * Used as a pixel target for panning in tutorial step 1 and as a grid cell in steps 2 and 4.
	 */
	private Point tutorialTarget;

	private Controller tutorialTile;

	/**
	 * A value of -1 hides the tutorial highlight; otherwise drawWorld increments it each paint to
	 * make the frame blink.
	 */
	private int highlightTimer;

	private Barracks tutorialBarracks;

	/**
	 * A positive value runs that tutorial step, 0 shows and pages the text, and a negative value
	 * waits for key code 2113 before it is negated and run.
	 */
	private int tutorialStep;

	/**
	 * Pixel x, y, width and height of the highlighted tile, in grid coordinates before the scroll
	 * offset is applied.
	 */
	private short[] highlightRect;

	private GridSelector armySelector;

	/**
	 * True once exactly 6 cards are picked; update then waits for a confirm or a clear.
	 */
	private boolean armyConfirm;

	/**
	 * False until the first key press on the army screen; until then no card can be toggled and
	 * the selection frame is hidden.
	 */
	private boolean armyStarted;

	private String[][] armyDescriptions;

	/**
	 * 0 means no popup and the world runs; 1 is the card picker for an empty tile; 2 is the action
	 * menu for a built tile.
	 */
	private int popupMode;

	/**
	 * Grid cell under the cursor; moveCursor keeps it inside the tile map's columns and rows.
	 */
	private Point cursorCell;

	private GridSelector cardSelector;

	/**
	 * Selected entry in the action menu: 0 sends a repairer and 1 sells the building, as
	 * applyAction shows.
	 */
	private int actionChoice;

	private LevelState warningSprite;

	/**
	 * One alert sprite per grid row; sequence 1 plays once when a monster enters an empty row from
	 * off screen.
	 */
	private LevelState[] laneAlerts;

	/**
	 * One list per grid row of the monsters tracked in that row; a row that is empty can trigger
	 * its alert.
	 */
	private Vector[] laneMonsters;

	/**
	 * Set by flashScore and cleared by the next drawBackground, so it lasts one paint.
	 */
	private boolean scoreFlash;

	private boolean enemyCountFlash;

	/**
	 * Five indicators, one per walker slot, that play once after the slot's walker stops being
	 * busy.
	 */
	private LevelState[] slotIndicators;

	/**
	 * Index from 0 to 3 chosen by updateCursorState and added to frame 17 to pick the cursor
	 * frame.
	 */
	private int cursorState;

	private LevelState cursorSprite;

	/**
	 * Map rows whose first value is 0; index 1 and 2 are offsets from the grid origin, 3 is the
	 * spawn kind, 4 is a countdown and 5 is the wave number.
	 */
	private Vector spawnList;

	private Vector activeMonsters;

	/**
	 * Wave whose spawn entries are counted down and spawned; it rises by one each time the wave
	 * has no entries left and no tracked monsters.
	 */
	private int currentWave;

	/**
	 * Highest wave number in spawnList, found in startLevel; it decides when the final-wave
	 * warning plays.
	 */
	private int lastWave;

	/**
	 * Each warning uses -1 for not triggered, 0 for playing and 1 for done; only startLevel puts
	 * the wave warnings back to -1.
	 */
	private int finalWaveWarning;

	private int waveWarning;

	private int dangerWarning;

	/**
	 * Pause menu entry from 0 to 4; update maps it to cases 13 to 17 and drawWorld to the same
	 * frame numbers.
	 */
	private int pauseSelection;

	/**
	 * 0 confirms leaving the level and 1 goes back to the pause menu; the pause menu sets 1 when
	 * it opens the dialog.
	 */
	private int exitChoice;

	private int restartChoice;

	private LevelState gameOverSprite;

	private boolean isGameOver;

	private LevelState resultPanel;

	private LevelState totalIcon;

	/**
	 * Index 0 holds the sum of the three tier bonuses in indices 1 to 3.
	 */
	private int[] bonuses;

	/**
	 * First visible row of the spoils list, from 0 up to the list size minus visibleRows.
	 */
	private int listScroll;

	private int visibleRows;

	private LevelState listSprite;

	/**
	 * Creates the controller on the first call; later calls return the same object with all its
	 * level state.
	 */
	public static GameController getInstance() {
		if (instance == null) {
			instance = new GameController();
		}
		return instance;
	}

	public final Point getScrollOffset() {
		return scrollOffset;
	}

	public final TileMap getTileMap() {
		return tileMap;
	}

	/**
	 * Sets the 240 by 320 screen size in MapLoader; moveViewToPoint and the ending clip use the
	 * same size.
	 */
	private GameController() {
		introEntries = (new int[] { 0, 1, 2, 3, 4, -1, 5, -1, 6, -1, 7, -1, 8,
				-1, -1, -1, -1, -1 });
		tutorialTarget = new Point();
		highlightRect = new short[4];
		armySelector = new GridSelector();
		cursorCell = new Point();
		cardSelector = new GridSelector();
		spawnList = new Vector();
		activeMonsters = new Vector();
		currentWave = 0;
		lastWave = -1;
		finalWaveWarning = -1;
		waveWarning = -1;
		dangerWarning = -1;
		bonuses = new int[4];
		MapLoader.setScreenSize(240, 320);
	}

	/**
	 * Each knockout also records hit 4 in SpawnQueue.
	 */
	public final void incrementKnockoutCount() {
		knockoutCount++;
		SpawnQueue.recordEvent(4);
	}

	public final int getKnockoutCount() {
		return knockoutCount;
	}

	public final void incrementBuildCount() {
		buildCount++;
	}

	public final int getBuildCount() {
		return buildCount;
	}

	/**
	 * Called by loadLevel and at the end of the tutorial, so tutorial buildings and knockouts do
	 * not reach the results.
	 */
	private void resetCounters() {
		buildCount = 0;
		knockoutCount = 0;
	}

	/**
	 * Makes a new MapLoader after releaseResources has dropped the old one.
	 */
	private MapLoader getMapLoader() {
		if (mapLoader == null) {
			mapLoader = new MapLoader();
		}
		return mapLoader;
	}

	/**
	 * Calls release on the registry, unloads the map data and the first 26 sprites, and drops the
	 * level objects. Level data must not be used after this until loadLevel runs again.
	 */
	private void releaseResources() {
		EntityRegistry.getInstance().release();
		if (getMapLoader() != null) {
			getMapLoader().unload();
		}
		mapLoader = null;
		if (spriteSheets != null) {
			for (int i = 0; i < spriteSheets.length; i++) {
				if (spriteSheets[i] != null) {
					spriteSheets[i].release();
				}
			}
		}
		if (mainSpriteSheet != null) {
			for (int i = 0; i < 26; i++) {
				mainSpriteSheet.unload(i);
			}
		}
		mainSpriteSheet = null;
		// background and tileMap are used without null checks, so this runs only after loadLevel
		// has built them.
		background.release();
		background = null;
		tileMap.clear();
		tileMap = null;
		cardPlacer = null;
		monsterSpawner = null;
		hero = null;
		System.gc();
	}

	/**
	 * Needs loadSpriteSheets and setMainSpriteSheet first, because it indexes spriteSheets and
	 * wraps mainSpriteSheet in the new background. It loads every image of each sheet, reads the
	 * map file for the position (position 0 reads /map/demo_1.gms), lays out the grid and fills
	 * the spawn and repairer lists.
	 */
	public final void loadLevel() {
		background = new LevelState(mainSpriteSheet);
		for (int sheetIdx = 0; sheetIdx < spritePaths.length; sheetIdx++) {
			for (int tileIdx = 0; tileIdx < spriteSheets[sheetIdx].getImageCount(); tileIdx++) {
				spriteSheets[sheetIdx].loadImage(tileIdx);
			}
		}

		// Cleared first, because spawn entries from an earlier level must not carry into this one.
		spawnList.removeAllElements();

		getMapLoader().load((new StringBuffer("/map/demo_"))
				.append(Progress.getInstance().getPosition() + 1).append(
						".gms").toString());
		background.setSprite(23 + Progress.getInstance().getChapter());
		background.setSequence(Progress.getInstance().getStep() >> 1);
		tileMap = new TileMap();
		cardPlacer = new CardPlacer();
		monsterSpawner = new MonsterSpawner();
		// gridLayouts has one row per pair of positions, so positions 0 to 17 are valid, the same
		// range that introEntries covers. For example, position 7 uses row 3: origin (98, 36),
		// step 40, 8 columns and 5 rows.
		int layoutRow = Progress.getInstance().getPosition() / 2;
		// The cell count must be set before the scan below, because getColumns and getRows bound that
		// loop.
		tileMap.setCellCount(new Dimensions(gridLayouts[layoutRow][3], gridLayouts[layoutRow][4]));
		tileMap.setGridStep(new Dimensions(gridLayouts[layoutRow][2], gridLayouts[layoutRow][2]));
		tileMap.setOrigin(new Point(gridLayouts[layoutRow][0], gridLayouts[layoutRow][1]));
		Point point = new Point();
		// A cell whose low short is 1 holds a tile, and its high short picks the tile: 0 is a
		// Gate, 1 is Unit(1) and 2 is Unit(0); any other value leaves the cell empty.
		int tileLayer = getMapLoader().findShortLayer(0);
		for (int posX = 0; posX < tileMap.getColumns(); posX++) {
			for (int posY = 0; posY < tileMap.getRows(); posY++) {
				if (getMapLoader().getShortLow(posX, posY, tileLayer) == 1) {
					int tileType = getMapLoader().getShortHigh(posX, posY, tileLayer);
					point.setX(posX);
					point.setY(posY);
					switch (tileType) {
					case 0:
						tileMap.setTile(point, new Gate());
						break;

					case 1: {
						Unit unit = new Unit(1);
						tileMap.setTile(point, unit);
						break;
					}

					case 2: {
						Unit unit = new Unit(0);
						tileMap.setTile(point, unit);
						break;
					}

					default:
						break;
					}
				}
			}
		}

		resetCounters();
		// The row arrays are stored as they are, so the countdown in index 4 is decremented in
		// place during play and a reload is needed to restore it.
		int[][] gridIntData = getMapLoader().getIntLayer(getMapLoader().findIntLayer(0));
		for (int row = 0; row < gridIntData.length; row++) {
			switch (gridIntData[row][0]) {
			case 0:
				spawnList.addElement(gridIntData[row]);
				break;

			default:
				break;
			}
		}

		// walkers of this level that can be sent to repair a building
		repairers.removeAllElements();
		// sheepCounts for the position is the number of sheepKinds entries to create. Without unlock
		// 20, only ShooterUnit walkers can be sent to repair.
		for (int idx = 0; idx < CardPlacer.sheepCounts[Progress.getInstance().getPosition()]; idx++) {
			Entity entity = cardPlacer.newEntity(CardPlacer.sheepKinds[idx]);
			if (entity instanceof Controllable
					&& (GameTables.isUnlocked(20) || entity instanceof ShooterUnit)) {
				repairers.addElement(entity);
			}
		}

		// Runs last, because it writes into the background that this method created.
		loadPalettes();
	}

	/**
	 * When play resumes, mode 2 goes to the pause menu at its first entry; the menu, results,
	 * spoils and game-over screens keep sound stopped, and every other mode resumes the last
	 * sound.
	 */
	public final void onResume() {
		if (mode == 2) {
			openPauseMenu(0);
			return;
		}
		boolean inMenu = mode == 5 || mode == 6 || mode == 7 || mode == 8 || mode == 9;
		if (!inMenu && mode != 12 && mode != 10 && mode != 11) {
			SoundManager.resumeLast();
		}
	}

	public final void setMainSpriteSheet(DataFile data) {
		mainSpriteSheet = data;
	}

	/**
	 * Each slot range is set to null in both background and the sheet, then collected, before it is
	 * refilled. This keeps the old and new images from being held at the same time. Slots 5-7 are
	 * reloaded for every chapter; the second switch adds 8-11, 12-16 or 17-24 depending on the
	 * chapter. In both switches, a step pair of 0 reloads the images named in the sheet and 1 or 2
	 * loads the matching .pal files.
	 */
	private void loadPalettes() {
		for (int i = 5; i <= 7; i++) {
			background.setImage(i, null);
			mainSpriteSheet.setSlot(i, null);
		}

		System.gc();
		// The step is halved, so steps 0 and 1 give 0, 2 and 3 give 1, and 4 and 5 give 2; step 3,
		// for example, loads /menu/day_1_0.pal to /menu/day_1_2.pal. A half-step of 3 or more
		// leaves the cleared slots empty.
		switch (Progress.getInstance().getStep() >> 1) {
		case 0:
			for (int i = 5; i <= 7; i++) {
				String name = mainSpriteSheet.getName(i);
				background.setImage(i, SpriteImage.fromStream(SaveStore
						.openResourceStream(name)));
			}
			break;

		case 1:
			for (int i = 5; i <= 7; i++) {
				background.setImage(i, SpriteImage
						.loadResource((new StringBuffer("/menu/day_1_"))
								.append(i - 5).append(".pal").toString()));
			}
			break;

		case 2:
			for (int i = 5; i <= 7; i++) {
				background.setImage(i, SpriteImage
						.loadResource((new StringBuffer("/menu/day_2_"))
								.append(i - 5).append(".pal").toString()));
			}
			break;

		default:
			break;
		}
		switch (Progress.getInstance().getChapter()) {
		case 0:
			for (int i = 8; i <= 11; i++) {
				background.setImage(i, null);
				mainSpriteSheet.setSlot(i, null);
			}

			System.gc();
			switch (Progress.getInstance().getStep() >> 1) {
			case 0:
				for (int i = 8; i <= 11; i++) {
					String name = mainSpriteSheet.getName(i);
					background.setImage(i, SpriteImage.fromStream(SaveStore
							.openResourceStream(name)));
				}
				break;

			case 1:
				for (int i = 8; i <= 11; i++) {
					background.setImage(i, SpriteImage
							.loadResource((new StringBuffer("/menu/day0_1_"))
									.append(i - 8).append(".pal").toString()));
				}
				break;

			case 2:
				for (int i = 8; i <= 11; i++) {
					background.setImage(i, SpriteImage
							.loadResource((new StringBuffer("/menu/day0_2_"))
									.append(i - 8).append(".pal").toString()));
				}
				break;

			default:
				break;
			}
			break;

		case 1:
			for (int i = 12; i <= 16; i++) {
				background.setImage(i, null);
				mainSpriteSheet.setSlot(i, null);
			}

			System.gc();
			switch (Progress.getInstance().getStep() >> 1) {
			case 0:
				for (int i = 12; i <= 16; i++) {
					String name = mainSpriteSheet.getName(i);
					background.setImage(i, SpriteImage.fromStream(SaveStore
							.openResourceStream(name)));
				}
				break;

			case 1:
				for (int i = 12; i <= 16; i++) {
					background.setImage(i, SpriteImage
							.loadResource((new StringBuffer("/menu/day1_1_"))
									.append(i - 12).append(".pal").toString()));
				}
				break;

			case 2:
				for (int i = 12; i <= 16; i++) {
					background.setImage(i, SpriteImage
							.loadResource((new StringBuffer("/menu/day1_2_"))
									.append(i - 12).append(".pal").toString()));
				}
				break;

			default:
				break;
			}
			break;

		case 2:
			for (int i = 17; i <= 24; i++) {
				background.setImage(i, null);
				mainSpriteSheet.setSlot(i, null);
			}

			System.gc();
			switch (Progress.getInstance().getStep() >> 1) {
			case 0:
				for (int i = 17; i <= 24; i++) {
					String name = mainSpriteSheet.getName(i);
					background.setImage(i, SpriteImage.fromStream(SaveStore
							.openResourceStream(name)));
				}
				break;

			case 1:
				for (int i = 17; i <= 24; i++) {
					background.setImage(i, SpriteImage
							.loadResource((new StringBuffer("/menu/day2_1_"))
									.append(i - 17).append(".pal").toString()));
				}
				break;

			case 2:
				for (int i = 17; i <= 24; i++) {
					background.setImage(i, SpriteImage
							.loadResource((new StringBuffer("/menu/day2_2_"))
									.append(i - 17).append(".pal").toString()));
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Needs loadLevel first, because it reads spawnList and the sheets. The HUD sprites are
	 * created only once and reused on later levels with their sequence reset.
	 */
	public final void startLevel() {
		EntityRegistry.getInstance().start();
		SpawnQueue.clearEvents();
		Progress.getInstance();
		score = 100;
		if (SpawnQueue.isFull(0)) {
			score = 150;
		}

		if (hudFrame == null) {
			hudFrame = new LevelState(mainSpriteSheet);
			hudFrame.setSprite(10);
		}
		hudFrame.setSequence(0);

		if (enemyCounterIcon == null) {
			enemyCounterIcon = new LevelState(mainSpriteSheet);
			enemyCounterIcon.setSprite(10);
			enemyCounterIcon.setSequence(1);
			enemyCounterIcon.setLooping(true);
		}
		if (scoreIcon == null) {
			scoreIcon = new LevelState(mainSpriteSheet);
			scoreIcon.setSprite(10);
			scoreIcon.setSequence(2);
			scoreIcon.setLooping(true);
		}
		if (cursorSprite == null) {
			cursorSprite = new LevelState(mainSpriteSheet);
			cursorSprite.setSprite(10);
			cursorSprite.setSequence(4);
			cursorSprite.setLooping(true);
		}

		currentWave = 0;
		lastWave = 0;
		// For example, entries with waves 0, 0 and 2 give lastWave 2, and an empty spawnList
		// leaves it at 0.
		for (int i = spawnList.size() - 1; i >= 0; i--) {
			int[] spawnData = (int[]) spawnList.elementAt(i);
			lastWave = Math.max(lastWave, spawnData[5]);
		}

		cursorState = 0;
		dangerWarning = -1;
		finalWaveWarning = -1;
		waveWarning = -1;
		Progress.getInstance().refreshFrontier();
		isContinued = false;
		isGameOver = false;
		cursorCell.setX(0);
		cursorCell.setY(0);
		scrollOffset.setX(0);
		scrollOffset.setY(0);
		scrollSpeed.setX(10);
		scrollSpeed.setY(10);
		openLevelText();
	}

	/**
	 * Moves the view toward the offset that centres point on screen, which is point minus half the
	 * screen (120, 160), by at most scrollSpeed per axis. Moving right or down is capped at the
	 * grid size minus the screen, or 0 for a smaller grid, and moving left or up stops at 0. For
	 * example, offset x 0, point x 300, speed 10 and grid width 400 give a target of 180 and a new
	 * x of 10. It returns false once neither axis moves, which callers use as arrival.
	 */
	private boolean moveViewToPoint(Point point) {
		int oldX = scrollOffset.getX();
		int oldY = scrollOffset.getY();
		if (scrollOffset.getX() < point.getX() - 120) {
			scrollOffset.setX(Math.min(Math.max(0, tileMap.getGridWidth()
					- 240), Math.min(scrollOffset.getX()
					+ scrollSpeed.getX(), point.getX() - 120)));
		} else if (scrollOffset.getX() > point.getX() - 120) {
			scrollOffset.setX(Math.max(0,
					Math.max(scrollOffset.getX() - scrollSpeed.getX(), point
							.getX()
							- 120)));
		}
		if (scrollOffset.getY() < point.getY() - 160) {
			scrollOffset.setY(Math.min(
					Math.max(0, tileMap.getGridHeight() - 320), Math.min(
							scrollOffset.getY() + scrollSpeed.getY(), point
									.getY() - 160)));
		} else if (scrollOffset.getY() > point.getY() - 160) {
			scrollOffset.setY(Math.max(0,
					Math.max(scrollOffset.getY() - scrollSpeed.getY(), point
							.getY()
							- 160)));
		}
		if (oldX == scrollOffset.getX() && oldY == scrollOffset.getY()) {
			return false;
		}

		return true;
	}

	/**
	 * Ignored outside play and the tutorial; for example, 9990 plus 20 gives 9999, and 30 minus 50
	 * gives 0.
	 */
	public final void addScore(int delta) {
		if (mode == 4 || mode == 2) {
			score = Math.max(0, Math.min(score + delta, 9999));
		}
	}

	public final int getScore() {
		return score;
	}

	/**
	 * Advances the current screen by one frame; each mode reads its own keys and may switch mode,
	 * and the new mode runs on the next call.
	 */
	public final void update() {
		switch (mode) {
		case 0:
			if (KeyInput.isPressed(2113)) {
				// On the last page the checks run in order: game over leaves with grid entry mode
				// 2; a continued last level tries the reward; otherwise the level starts.
				if (textPager.isLastPage()) {
					if (isGameOver) {
						releaseResources();
						Progress.getInstance().save();
						GameMain.getInstance().setGridEntryMode(2);
						GameMain.getInstance().enterTransition(8);
						break;
					}
					if (isContinued) {
						// A successful claim starts the ending; a failed one saves and leaves like
						// a normal level end.
						if (Progress.getInstance().claimReward()) {
							Progress.getInstance().save();
							endingTimer.setMax(50);
							initAnimals();

							// Row 0 is the text box and row 1 is one line. storyEnd is the box
							// height plus all line heights, so at that scroll the last line has
							// reached the top edge; with a height of 100 and 12 lines of 16 it is
							// 292. creditsEnd is half a box shorter, so with 20 lines it is 100 +
							// 320 - 50 = 370.
							short endingLayout[][] = mainSpriteSheet.getRectangles(
									27, 0, 0, 0, 0, 0, 0, 0);
							if (storyLines == null)
								storyLines = TextLayout.wrapLine(mainSpriteSheet, 2, 1,
										endingLayout[1][2]);
							if (creditsLines == null)
								creditsLines = TextLayout.wrapLine(mainSpriteSheet, 1, 2,
										endingLayout[1][2]);
							storyEnd = (endingLayout[0][3] + storyLines.length * endingLayout[1][3]);
							creditsEnd = (endingLayout[0][3] + creditsLines.length * endingLayout[1][3])
									- endingLayout[0][3] / 2;
							creditsScroll = 0;
							storyScroll = 0;
							endingPhase = 0;
							mode = 13;
							break;
						}
						releaseResources();
						Progress.getInstance().save();
						GameMain.getInstance().setGridEntryMode(1);
						GameMain.getInstance().enterTransition(8);
						break;
					}

					// Cards are set up before the choice below, which reads the picked list.
					Battle.setupCards();

					// The tutorial runs only at the frontier and when the position has a
					// non-negative entry; a position with -1 goes on to army selection or play.
					if (Progress.getInstance().isAtFrontier()
							&& introEntries[Progress.getInstance().getPosition()] >= 0) {
						short cardLayout[][] = mainSpriteSheet.getRectangles(10, 5,
								0, 0, 0, 0, 0, 0);
						cardSelector.setCount(Battle.getPickedCards().size());
						// Visible rows and columns are the area size divided by one cell, for
						// example a height of 120 with 40 pixel cells giving 3 rows.
						cardSelector.setVisibleRows(cardLayout[1][3] / cardLayout[0][3]);
						cardSelector.setVisibleColumns(cardLayout[1][2] / cardLayout[0][2]);

						short pagerLayout[][] = mainSpriteSheet.getRectangles(11, 0,
								0, 0, 0, 0, 0, 0);
						textPager = new TextPager(TextLayout.wrapLine(mainSpriteSheet,
								10, introEntries[Progress.getInstance().getPosition()],
								pagerLayout[1][2]));
						textPager.setLinesPerPage(pagerLayout[1][3] / pagerLayout[0][3]);
						highlightTimer = -1;
						tutorialStep = 0;
						mode = 4;
					} else if (Battle.getPickedCards().size() == 0) {
						enterArmySelect();
					} else {
						enterPlay(true);
					}
				} else {
					textPager.nextPage();
				}
			}
			break;

		case 1:
			// The first press of key code 21820 only starts selection, which also shows the
			// selection frame.
			if (!armyStarted) {
				if (KeyInput.isPressed(21820)) {
					armyStarted = true;
				}
			} else if (armyConfirm) {
				if (KeyInput.isPressed(2113)) {
					enterPlay(true);
				} else if (KeyInput.isPressed(2)) {
					armyConfirm = false;
					Battle.getPickedCards().removeAllElements();
				}
			} else {
				armySelector.update();

				if (KeyInput.isPressed(2113)) {
					Battle battle = (Battle) Battle.getCards().elementAt(
							armySelector.getSelected());
					if (Battle.getPickedCards().contains(battle)) {
						Battle.getPickedCards().removeElement(battle);
					} else {
						Battle.getPickedCards().addElement(battle);
					}
				}

				// Checked every frame, so toggling the sixth card opens the confirm state at once.
				armyConfirm = Battle.getPickedCards().size() == 6;
			}
			break;

		case 2:
			// While a popup is open only the popup branch below runs, so entities, spawns and
			// warnings do not advance.
			if (popupMode == 0) {
				cursorSprite.advance();

				// A busy walker shows its slot indicator held on frame 0; once the walker is idle
				// the indicator plays from frame 0, and when it finishes the loop below hides and
				// pauses it again.
				for (int i = 0; i < cardPlacer.size(); i++) {
					Entity walker = cardPlacer.get(i);
					if (walker.isBusy()) {
						if (!slotIndicators[i].isVisible()) {
							slotIndicators[i].setVisible(true);
						}
					} else if (slotIndicators[i].isPaused() && slotIndicators[i].isVisible()) {
						slotIndicators[i].setFrame(0);
						slotIndicators[i].setPaused(false);
					}
				}

				for (int i = 0; i < slotIndicators.length; i++) {
					if (slotIndicators[i].isFinished()) {
						slotIndicators[i].setFrame(0);
						slotIndicators[i].setPaused(true);
						slotIndicators[i].setVisible(false);
					}
					slotIndicators[i].advance();
				}

				enemyCounterIcon.advance();
				scoreIcon.advance();

				for (int i = 0; i < laneAlerts.length; i++) {
					laneAlerts[i].advance();
					// An alert plays sequence 1 once and then goes back to the idle sequence 0.
					if (laneAlerts[i].getSequence() == 1 && laneAlerts[i].isFinished()) {
						laneAlerts[i].setSequence(0);
					}
				}

				moveCursor();
				updateCursorState();
				openPopup();

				if (KeyInput.isPressed(2)) {
					openPauseMenu(0);
				}

				boolean waveDone = true;
				// Runs backward because spawned entries are removed by index. waveDone stays true
				// only if no entry of the current wave is left.
				for (int i = spawnList.size() - 1; i >= 0; i--) {
					int[] spawnData = (int[]) spawnList.elementAt(i);
					if (spawnData[5] != currentWave) {
						continue;
					}
					waveDone = false;
					// A zero countdown spawns at the grid origin plus the stored offset and
					// removes the entry; any other entry counts down by one frame.
					if (spawnData[4] == 0) {
						Entity monster = monsterSpawner.spawn(spawnData[3], spawnData[1]
								+ tileMap.getOriginX(),
								spawnData[2] + tileMap.getOriginY());
						spawnList.removeElementAt(i);

						if (monster instanceof Combat) {
							((Combat) monster).setPhase(currentWave);
						} else if (monster instanceof Arena) {
							((Arena) monster).setPhase(currentWave);
						} else if (monster instanceof Hero) {
							// The hero is kept in hero and left out of lane and monster
							// tracking. The end check below watches it separately.
							hero = (Hero) monster;
							continue;
						}
						if (!activeMonsters.contains(monster)) {
							// The row comes from the monster's grid cell. The alert starts only if
							// that row was empty, the monster is right of the visible screen and
							// the alert is not already playing.
							int lane = tileMap.getGridPoint(monster.getCursor()
									.getPosition()).getY();
							if (laneMonsters[lane].isEmpty()
									&& monster.getCursor().getPosition()
											.getX() > scrollOffset.getX() + 240
									&& laneAlerts[lane].getSequence() != 1) {
								laneAlerts[lane].setSequence(1);
							}
							laneMonsters[lane].addElement(monster);
							activeMonsters.addElement(monster);
						}
					} else {
						spawnData[4]--;
						// Under 10 frames left, the wave warning starts if it has not yet played
						// this level, and the final-wave warning too when this is the last wave.
						if (spawnData[4] < 10) {
							if (waveWarning == -1) {
								waveWarning = 0;
							}
							if (finalWaveWarning == -1 && currentWave == lastWave) {
								finalWaveWarning = 0;
							}
						}
					}
				}

				// Monsters the spawner no longer holds are dropped from their row and from the
				// tracked list.
				for (int i = activeMonsters.size() - 1; i >= 0; i--) {
					Entity monster = (Entity) activeMonsters.elementAt(i);
					if (!monsterSpawner.contains(monster)) {
						for (int j = 0; j < laneMonsters.length; j++) {
							if (laneMonsters[j].contains(monster)) {
								laneMonsters[j].removeElement(monster);
								break;
							}
						}
						activeMonsters.removeElement(monster);
					}
				}

				// For example, with entries only in waves 0 and 2, clearing wave 0 moves to wave
				// 1, which has nothing, so the next frame moves on to wave 2.
				if (waveDone && activeMonsters.size() == 0) {
					activeMonsters.removeAllElements();
					currentWave++;
				}

				// warn once a monster has walked past the fourth column
				boolean enemyNear = false;
				for (int i = 0; i < monsterSpawner.size(); i++) {
					Entity monster = monsterSpawner.get(i);
					if (monster.getCursor().getPosition().getX() < tileMap.toPixelX(4)) {
						enemyNear = true;
						if (dangerWarning == -1) {
							dangerWarning = 0;
						}
						break;
					}
				}

				// The danger warning is reset only after it has finished and no monster is past
				// the column, so it can play again when one crosses later.
				if (!enemyNear && dangerWarning == 1) {
					dangerWarning = -1;
				}
				// All three warnings share warningSprite, so only one plays at a time, with the
				// final-wave warning first, then the wave warning, then danger. The sound plays
				// when the sequence is set, and the sprite advances until finished before it is
				// marked done.
				if (finalWaveWarning == 0) {
					if (warningSprite.getSequence() != 2) {
						MusicPlayer.playWav("7");
						warningSprite.setSequence(2);
					} else if (warningSprite.isFinished()) {
						warningSprite.setSequence(0);
						finalWaveWarning = 1;
					} else {
						warningSprite.advance();
					}
				} else if (waveWarning == 0) {
					if (warningSprite.getSequence() != 1) {
						MusicPlayer.playWav("7");
						warningSprite.setSequence(1);
					} else if (warningSprite.isFinished()) {
						warningSprite.setSequence(0);
						waveWarning = 1;
					} else {
						warningSprite.advance();
					}
				} else if (dangerWarning == 0) {
					if (warningSprite.getSequence() != 3) {
						MusicPlayer.playWav("7");
						warningSprite.setSequence(3);
					} else if (warningSprite.isFinished()) {
						warningSprite.setSequence(0);
						dangerWarning = 1;
					} else {
						warningSprite.advance();
					}
				}

				EntityRegistry.getInstance().advance();

				// Play continues while spawn entries or monsters remain, unless a hero has been
				// spawned and the spawner no longer holds it.
				if (spawnList.size() + monsterSpawner.size() != 0
						&& (hero == null || monsterSpawner.contains(hero))) {
					break;
				}
				// A score above 1000 at the end records event 0.
				if (score > 1000) {
					SpawnQueue.recordEvent(0);
				}

				SoundManager.stop();
				MusicPlayer.playWav("10");

				if (resultPanel == null) {
					resultPanel = new LevelState(mainSpriteSheet);
				}
				if (totalIcon == null) {
					totalIcon = new LevelState(mainSpriteSheet);
					totalIcon.setSprite(5);
					totalIcon.setSequence(5);
					totalIcon.setLooping(true);
				}
				resultPanel.setSprite(31);
				resultPanel.setSequence(0);
				resultPanel.setFrame(0);
				bonuses[0] = 0;
				// bonuses[0] is the sum of the three tiers stored in [1] to [3]. For example,
				// tiers 50, 20 and 10 give 80, which is added to the GameTables points.
				bonuses[0] += bonuses[1] = GameTables.getScoreTier();
				bonuses[0] += bonuses[2] = GameTables.getKnockoutsTier();
				bonuses[0] += bonuses[3] = GameTables.getBuildingsTier();
				GameTables.setPoints(GameTables.getPoints() + bonuses[0]);
				// Progress advances before the results show, so later Progress checks already see
				// the next position.
				Progress.getInstance().advance();
				initAnimals();
				mode = 10;
				break;
			}
			if (popupMode == 2) {
				moveActionChoice();
				applyAction();
				if (KeyInput.isPressed(2)) {
					popupMode = 0;
				}
			} else if (popupMode == 1) {
				cardSelector.update();
				placeCard();
				if (KeyInput.isPressed(2)) {
					popupMode = 0;
				}
			}
			break;

		case 4:
			cursorSprite.advance();
			EntityRegistry.getInstance().advance();
			// drawWorld shows the text while the step is 0 or negative, so a negative step keeps
			// the page up until key code 2113 starts the step.
			if (tutorialStep < 0 && KeyInput.isPressed(2113)) {
				tutorialStep = -tutorialStep;
			}
			switch (tutorialStep) {
			case 0:
				// Only position 0 has scripted steps: finishing page 0 starts step 1, page 1 step
				// 2, page 3 step 3, page 5 step 5 and page 6 step 7. Other positions only page
				// through the text.
				if (Progress.getInstance().getPosition() == 0) {
					TextPage tp = textPager.currentPage();
					if (tp.atEnd()) {
						if (textPager.getIndex() == 0) {
							tutorialStep = -1;
							// Step 1 first pans to the grid's right edge, then to x 0, then shows
							// the next page.
							tutorialTarget.setX(tileMap.getGridWidth());
							break;
						} else if (textPager.getIndex() == 1) {
							tutorialStep = -2;
							tutorialTarget.setX(1);
							tutorialTarget.setY(1);
							// The highlight marks cell (1, 1) in grid pixels, one step wide and
							// high.
							highlightTimer = 0;
							highlightRect[0] = (short) tileMap.toPixelX(tutorialTarget.getX());
							highlightRect[1] = (short) tileMap.toPixelY(tutorialTarget.getY());
							highlightRect[2] = (short) tileMap.getStepX();
							highlightRect[3] = (short) tileMap.getStepY();
							break;
						} else if (textPager.getIndex() == 3) {
							tutorialStep = -3;
							break;
						} else if (textPager.getIndex() == 5) {
							tutorialStep = -5;
							break;
						} else if (textPager.getIndex() == 6) {
							tutorialStep = -7;
							break;
						}
					}
				}
				if (KeyInput.isPressed(2113)) {
					if (textPager.isLastPage()) {
						// Counters and score are reset as in startLevel, so buildings and knockouts
						// in the intro are not counted in the results.
						resetCounters();
						SpawnQueue.clearEvents();
						Progress.getInstance();
						score = 100;
						if (SpawnQueue.isFull(0)) {
							score = 150;
						}
						if (Battle.getPickedCards().size() == 0) {
							enterArmySelect();
						} else {
							enterPlay(true);
						}
					} else {
						textPager.nextPage();
					}
				}
				break;

			case 1:
				if (tutorialTarget.getX() > 0) {
					if (!moveViewToPoint(tutorialTarget)) {
						tutorialTarget.setX(0);
					}
				} else if (!moveViewToPoint(tutorialTarget)) {
					tutorialStep = 0;
					textPager.nextPage();
				}
				break;

			case 2:
				moveCursor();
				// Step 2 ends when the player moves the cursor onto the target cell.
				if (tutorialTarget.isSameAs(cursorCell)) {
					highlightTimer = -1;
					tutorialStep = 0;
					textPager.nextPage();
				}
				break;

			case 3:
				if (popupMode == 0) {
					openPopup();
				} else if (popupMode == 1) {
					cardSelector.update();
					// Only card 0 can be placed here; the press that tries it also moves to step
					// 4, which waits for the building.
					if (cardSelector.getSelected() == 0) {
						placeCard();
						if (KeyInput.isPressed(2113)) {
							tutorialStep = 4;
						}
					}
				}
				break;

			case 4:
				tutorialTile = tileMap.getTile(tutorialTarget);
				// Once the building is built, step 4 sets its health to half of the maximum and
				// its pay to 0, so the repair steps that follow have health to restore.
				tutorialBarracks = (Barracks) tutorialTile.getOwner();
				if (tutorialBarracks != null && tutorialBarracks.isBuilt()) {
					tutorialBarracks.getHealthBar().getStats().setValue(
							tutorialBarracks.getHealthBar().getStats().getMax() >> 1);
					tutorialBarracks.setPay(0);
					tutorialStep = 0;
					textPager.nextPage();
				}
				break;

			case 5:
				if (popupMode == 0) {
					openPopup();
				} else if (popupMode == 2) {
					moveActionChoice();
					// Step 5 accepts only action 0, and step 6 then waits until the building's
					// health is full.
					if (actionChoice == 0) {
						applyAction();
						if (KeyInput.isPressed(2113)) {
							tutorialStep = 6;
						}
					}
				}
				break;

			case 6:
				if (tutorialBarracks.getHealthBar().getStats().isFull()) {
					tutorialStep = 0;
					textPager.nextPage();
				}
				break;

			case 7:
				if (popupMode == 0) {
					openPopup();
				} else if (popupMode == 2) {
					moveActionChoice();
					// Step 7 accepts only action 1, and the press that applies it also shows the
					// next page.
					if (actionChoice == 1) {
						applyAction();
						if (KeyInput.isPressed(2113)) {
							tutorialStep = 0;
							textPager.nextPage();
						}
					}
				}
				break;

			default:
				break;
			}
			updateCursorState();
			break;

		case 5:
			if (KeyInput.isPressed(260)) {
				pauseSelection--;
				if (pauseSelection < 0) {
					pauseSelection = 0;
				}
			} else if (KeyInput.isPressed(16392)) {
				pauseSelection++;
				if (pauseSelection > 4) {
					pauseSelection = 4;
				}
			} else if (KeyInput.isPressed(2113)) {
				// Adding 13 matches the case numbers to the frame numbers drawWorld uses for the
				// same selection. Entry 0 resumes without reset, 1 asks to restart, 2 opens
				// options, 3 opens help and 4 asks to exit.
				switch (pauseSelection + 13) {
				case 13:
					enterPlay(false);
					break;

				case 14:
					// Both confirm dialogs open with choice 1, which returns to the pause menu.
					restartChoice = 1;
					mode = 7;
					break;

				case 15:
					GameMain.getInstance().enterOptions();
					mode = 9;
					break;

				case 16:
					mode = 8;
					GameMain.getInstance().enterHelp();
					break;

				case 17:
					exitChoice = 1;
					mode = 6;
					break;

				default:
					break;
				}
			} else if (KeyInput.isPressed(2)) {
				enterPlay(false);
			}
			break;

		case 6:
			GameMain.getInstance().updateMovers();
			if (KeyInput.isPressed(1040)) {
				exitChoice = 0;
			} else if (KeyInput.isPressed(4128)) {
				exitChoice = 1;
			} else if (KeyInput.isPressed(2113)) {
				switch (exitChoice) {
				case 0:
					// Leaving the level saves progress first; the restart path below does not save
					// before its transition.
					releaseResources();
					Progress.getInstance().save();
					GameMain.getInstance().enterTransition(6);
					break;

				case 1:
					// -1 keeps the pause selection that was active before the dialog.
					openPauseMenu(-1);
					break;

				default:
					break;
				}
			} else if (KeyInput.isPressed(2)) {
				openPauseMenu(-1);
			}
			break;

		case 7:
			GameMain.getInstance().updateMovers();
			if (KeyInput.isPressed(1040)) {
				restartChoice = 0;
			} else if (KeyInput.isPressed(4128)) {
				restartChoice = 1;
			} else if (KeyInput.isPressed(2113)) {
				switch (restartChoice) {
				case 0:
					releaseResources();
					GameMain.getInstance().enterTransition(17);
					break;

				case 1:
					openPauseMenu(-1);
					break;

				default:
					break;
				}
			} else if (KeyInput.isPressed(2)) {
				openPauseMenu(-1);
			}
			break;

		case 8:
			GameMain.getInstance().updateHelp();
			break;

		case 9:
			GameMain.getInstance().updateOptions();
			break;

		case 10:
			updateAnimals();
			resultPanel.advance();
			// Sprite 31 plays first while the entities keep advancing; when it finishes the panel
			// switches to sprite 15 and shows the score rows.
			if (resultPanel.getSprite() == 31) {
				if (resultPanel.isFinished()) {
					resultPanel.setSprite(15);
					resultPanel.setSequence(0);
				} else {
					EntityRegistry.getInstance().advance();
				}
			} else if (resultPanel.getSprite() == 15) {
				totalIcon.advance();
				GameMain.getInstance().updateMovers();
				// Results can be dismissed only after resultPanel reports isFinished. On the final
				// level, isContinued makes the next intro text use the follow-up entry, and
				// dismissing that text goes on to the reward and ending branch in mode 0.
				if (resultPanel.isFinished() && KeyInput.isPressed(2)) {
					if (Progress.getInstance().isLastStep()) {
						isContinued = true;
					}
					// Level and event counts are queued before the ready list is checked, so any
					// spoils they produce are shown first.
					SpawnQueue.addLevelToQueues();
					SpawnQueue.addEventCounts();
					if (SpawnQueue.getReadyList().size() > 0) {
						openSpoils();
					} else if (Progress.getInstance().isLastStep()) {
						openLevelText();
					} else {
						releaseResources();
						Progress.getInstance().save();
						GameMain.getInstance().setGridEntryMode(1);
						GameMain.getInstance().enterTransition(8);
					}
				}
			}
			break;

		case 11:
			GameMain.getInstance().updateMovers();
			listSprite.advance();
			GameMain.getInstance().updateArrows(false);
			if (KeyInput.isPressed(260)) {
				listScroll = Math.max(0, listScroll - 1);
			} else if (KeyInput.isPressed(16392)) {
				// For example, 7 ready items with 4 visible rows allow listScroll from 0 to 3; a
				// shorter list keeps it at 0.
				listScroll = Math.min(Math.max(0, SpawnQueue.getReadyList().size() - visibleRows), listScroll + 1);
			} else if (KeyInput.isPressed(2)) {
				// The level text comes next only on a continued last level or after a game over;
				// otherwise the level saves and leaves.
				if (isContinued || isGameOver) {
					openLevelText();
				} else {
					releaseResources();
					Progress.getInstance().save();
					GameMain.getInstance().setGridEntryMode(1);
					GameMain.getInstance().enterTransition(8);
				}
			}
			break;

		case 12:
			gameOverSprite.advance();
			if (gameOverSprite.isFinished()) {
				// After a game over only event counts are queued, not the level itself.
				SpawnQueue.addEventCounts();
				if (SpawnQueue.getReadyList().size() > 0) {
					openSpoils();
				} else {
					openLevelText();
				}
			}
			break;

		case 13:
			updateAnimals();
			// Phase 0 starts the story first and then the credits, each once its scroll is not yet
			// complete and the timer is full.
			if (endingPhase == 0) {
				endingTimer.addValue(1);
				if (endingTimer.isFull()) {
					if (storyScroll < storyEnd) {
						endingPhase = 1;
					} else if (creditsScroll < creditsEnd) {
						endingTimer.setMax(50);
						endingPhase = 2;
					}
				}
			} else if (endingPhase == 1) {
				storyScroll += 2;
				if (storyScroll > storyEnd) {
					storyScroll = storyEnd;
					endingTimer.setMax(30);
					endingPhase = 0;
				}
			} else if (endingPhase == 2) {
				creditsScroll += 2;
				// Once the credits reach creditsEnd they stop, and the timer counts up to its
				// maximum before resources are released and the ending leaves.
				if (creditsScroll > creditsEnd) {
					creditsScroll = creditsEnd;
					endingTimer.addValue(1);
					if (endingTimer.isFull()) {
						releaseResources();
						GameMain.getInstance().enterTransition(6);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Paints the screen of the current mode, reading the same state update left for it.
	 */
	public final void drawWorld(Painter canvas) {
		switch (mode) {
		case 0:
			drawBackground(canvas);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 15, 0, 0, 0);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 11, 0, 0, 0);
			for (int i = 0; i < 2; i++) {
				drawTextPage(canvas, textPager.getPage(i));
			}
			break;

		case 1: {
			drawBackground(canvas);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 12, 0, 0, 0, 0);
			// Card cells sit at this origin plus the column times the cell width and the row times
			// the cell height, the same formula used for each frame below.
			short cellRect[] = mainSpriteSheet.getRectangle(12, 0, 0, 0, 0, 0, 0, 0, 0);
			int hasType2Pick = 0;

			for (int i = 0; i < armySelector.getRows(); i++) {
				int idx = armySelector.getStart() + i * armySelector.getColumns();
				for (int j = 0; j < armySelector.getColumns(); j++) {
					if (idx + j >= armySelector.getEnd())
						continue;
					Actor unit = (Battle) Battle.getCards().elementAt(idx + j);
					short cardFrame[] = mainSpriteSheet.getRectangle(18, 0, 0, 0, 0, 0, 0, 0,
							0);
					mainSpriteSheet.drawSprite(canvas,
							cellRect[0] + j * cellRect[2], cellRect[1] + i
									* cellRect[3], null, 18, unit.getType(), 0,
							0, 0);
					short digitRect[] = mainSpriteSheet.getRectangle(19, 0, 0, 0, 0, 0, 0, 0,
							0);
					TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 0, unit.getCost(),
							(cellRect[0] + j * cellRect[2]) + cardFrame[0],
							(cellRect[1] + i * cellRect[3]) + cardFrame[3],
							digitRect[2], 4);
					if (idx + j == armySelector.getSelected() && armyStarted) {
						mainSpriteSheet.drawSprite(canvas, cellRect[0] + j * cellRect[2],
								cellRect[1] + i * cellRect[3], null, 18, 12,
								0, 0, 0);
					}
					if (Battle.getPickedCards().contains(unit)) {
						// Any picked card of type 2 selects confirm frame 2; otherwise frame 5 is
						// drawn.
						if (unit.getType() == 2) {
							hasType2Pick = 1;
						}
						mainSpriteSheet.drawSprite(canvas, cellRect[0] + j * cellRect[2],
								cellRect[1] + i * cellRect[3], null, 12,
								3, 0, 0, 0);
					}
				}
			}

			if (armyConfirm) {
				mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 13, 0, 0, 0);
				if (hasType2Pick != 0) {
					mainSpriteSheet.drawSprite(canvas, 0, 0, null, 12, 2, 0, 0, 0);
				} else {
					mainSpriteSheet.drawSprite(canvas, 0, 0, null, 12, 5, 0, 0, 0);
				}
				break;
			}
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 11, 0, 0, 0);
			if (!armyStarted) {
				mainSpriteSheet.drawSprite(canvas, 0, 0, null, 12, 1, 0, 0, 0);
				break;
			}
			Actor selected = (Battle) Battle.getCards().elementAt(armySelector.getSelected());
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 12, 4, 0, 0, 0);
			short desc_rect[][] = mainSpriteSheet.getRectangles(12, 4, 0, 0, 0, 0, 0, 0);
			// Descriptions are indexed by card type, as wrapped by enterArmySelect.
			GameMain.getInstance().drawScrollingText(canvas, armyDescriptions[selected.getType()],
					desc_rect[0], desc_rect[1]);
			break;
		}

		case 2:
			drawGameplay(canvas);
			break;

		case 4:
			drawWorldLayers(canvas);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 15, 0, 0, 0);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 11, 0, 0, 0);

			// blinking frame around the tile the tutorial points at
			if (highlightTimer >= 0) {
				// The timer counts paints; the frame shows for the values 6 to 9 of each 10. Five
				// rectangles each grow 1 pixel outward, so the outermost is 8 pixels wider and
				// taller than the tile.
				highlightTimer++;
				if (highlightTimer % 10 > 5) {
					canvas.setColorRgb(255, 255, 0);
					for (int i = 0; i < 5; i++) {
						canvas.drawRect(
								(highlightRect[0] - i) -
										scrollOffset.getX(),
								(highlightRect[1] - i) -
										scrollOffset.getY(),
								highlightRect[2] + (i << 1),
								highlightRect[3] + (i << 1));
					}
				}
			}
			if (tutorialStep <= 0) {
				drawTextPage(canvas, textPager.getPage(1));
			}
			break;

		case 5:
			drawGameplay(canvas);
			GameMain.getInstance().drawShade(canvas);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 14, pauseSelection + 13, 0, 0, 0);
			break;

		case 6:
			drawGameplay(canvas);
			GameMain.getInstance().drawShade(canvas);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 14, 1, 0, 0, 0);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 9 + exitChoice, 0, 0, 0);
			GameMain.getInstance().drawMovers(canvas,
					mainSpriteSheet.getPoints(0, 7, 0, 0, 0, 0, 0, 0));
			break;

		case 7:
			drawGameplay(canvas);
			GameMain.getInstance().drawShade(canvas);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 14, 2, 0, 0, 0);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 9 + restartChoice, 0, 0, 0);
			GameMain.getInstance().drawMovers(canvas,
					mainSpriteSheet.getPoints(0, 7, 0, 0, 0, 0, 0, 0));
			break;

		case 8:
			GameMain.getInstance().drawHelp(canvas);
			break;

		case 9:
			GameMain.getInstance().drawOptions(canvas);
			break;

		case 10:
			drawBackground(canvas);
			EntityRegistry.getInstance().draw(canvas,
					-scrollOffset.getX(), -scrollOffset.getY());
			if (resultPanel.getSprite() == 31) {
				resultPanel.paint(canvas);
				mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 12, 0, 0, 0);
				mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 11, 0, 0, 0);
			} else if (resultPanel.getSprite() == 15) {
				mainSpriteSheet.drawSprite(canvas, 0, 0, null, 15, 0, 0, 0, 0);
				GameMain.getInstance().drawMovers(
						canvas,
						mainSpriteSheet.getPoints(15, 0, 1, 0, 0, 0, 0, 0));
				resultPanel.paint(canvas);
				short columnPoints[][] = mainSpriteSheet.getPoints(15, 0, 0, 0, 0, 0, 0, 0);
				short digitRect[] = mainSpriteSheet.getRectangle(19, 30, 0, 0, 0, 0, 0, 0, 0);
				// Rows appear as the panel's point count grows: 2 shows score, 3 knockouts, 4
				// buildings and 5 the total with its icon.
				if (resultPanel.getPointCount() >= 2) {
					short rowOffset[] = mainSpriteSheet.getPoint(15, 2, 0, 0, 0, 0, 0, 0, 0);
					mainSpriteSheet.drawSprite(canvas, 0, 0, null, 15, 2, 0, 0, 0);
					TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 30, score,
							columnPoints[0][0], rowOffset[1], digitRect[2], 8);
					TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 30, bonuses[1],
							columnPoints[1][0], rowOffset[1], digitRect[2], 8);
				}
				if (resultPanel.getPointCount() >= 3) {
					short rowOffset[] = mainSpriteSheet.getPoint(15, 3, 0, 0, 0, 0, 0, 0, 0);
					mainSpriteSheet.drawSprite(canvas, 0, 0, null, 15, 3, 0, 0, 0);
					TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 30, knockoutCount,
							columnPoints[0][0], rowOffset[1], digitRect[2], 8);
					TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 30, bonuses[2],
							columnPoints[1][0], rowOffset[1], digitRect[2], 8);
				}
				if (resultPanel.getPointCount() >= 4) {
					short rowOffset[] = mainSpriteSheet.getPoint(15, 4, 0, 0, 0, 0, 0, 0, 0);
					mainSpriteSheet.drawSprite(canvas, 0, 0, null, 15, 4, 0, 0, 0);
					TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 30, buildCount,
							columnPoints[0][0], rowOffset[1], digitRect[2], 8);
					TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 30, bonuses[3],
							columnPoints[1][0], rowOffset[1], digitRect[2], 8);
				}
				if (resultPanel.getPointCount() >= 5) {
					short totalOffset[] = mainSpriteSheet.getPoint(15, 5, 0, 0, 0, 0, 0, 0, 0);
					TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 30, bonuses[0],
							totalOffset[0], totalOffset[1], digitRect[2], 8);
					short iconOffset[] = mainSpriteSheet.getPoint(15, 5, 0, 1, 0, 0, 0, 0, 0);
					totalIcon.paintTiles(canvas, iconOffset[0], iconOffset[1]);
				}
				mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 12, 0, 0, 0);
				// Frame 17 replaces frame 11 once the panel finishes, the same condition update
				// uses to accept dismissal.
				if (resultPanel.isFinished()) {
					mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 17, 0, 0, 0);
				} else {
					mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 11, 0, 0, 0);
				}
			}
			drawAnimals(canvas);
			break;

		case 11: {
			drawBackground(canvas);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 12, 0, 0, 0);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 11, 0, 0, 0);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 16, 0, 0, 0, 0);
			GameMain.getInstance().drawMovers(canvas,
					mainSpriteSheet.getPoints(16, 0, 2, 0, 0, 0, 0, 0));

			canvas.setColorRgb(255, 0, 0);
			short cellLayout[][] = mainSpriteSheet.getPoints(16, 0, 1, 0, 0, 0, 0, 0);
			for (int i = 0; i < visibleRows; i++) {
				// Each ready item is an Integer that selects frame 4 plus its value in table 16.
				if (i + listScroll < SpawnQueue.getReadyList().size()) {
					Integer idx = (Integer) SpawnQueue.getReadyList()
							.elementAt(
									i + listScroll);
					mainSpriteSheet.drawSprite(canvas, cellLayout[i][0], cellLayout[i][1],
							null, 16, 4 + idx.intValue(), 0, 0, 0);
				}
			}
			GameMain.getInstance().drawArrows(canvas, 16, 0, 0, listScroll, 0,
					SpawnQueue.getReadyList().size() - visibleRows);
			listSprite.paintTiles(canvas, 0, 0);
			break;
		}

		case 12:
			drawBackground(canvas);
			EntityRegistry.getInstance().draw(canvas,
					-scrollOffset.getX(), -scrollOffset.getY());
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 12, 0, 0, 0);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 11, 0, 0, 0);
			gameOverSprite.paint(canvas);
			break;

		case 13:
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 27, 0, 0, 0, 0);
			drawAnimals(canvas);

			canvas.setColor(0);

			if (endingPhase == 1) {
				short text_rect[][] = mainSpriteSheet.getRectangles(27, 0, 0, 0,
						0, 0, 0, 0);
				canvas.setClip(text_rect[0][0], text_rect[0][1],
						text_rect[0][2], text_rect[0][3]);
				for (int i = 0; i < storyLines.length; i++) {
					int y = (text_rect[0][1] + text_rect[0][3] + i * text_rect[1][3])
							- storyScroll;
					// Only lines inside the box or one line above its top are drawn, and the clip
					// trims those that overlap the edges.
					if (y <= text_rect[0][1] + text_rect[0][3]
							&& y >= text_rect[0][1] - text_rect[1][3]) {
						canvas.drawText(storyLines[i], text_rect[0][0], y, 0);
					}
				}

				canvas.setClip(0, 0, 240, 320);
			} else if (endingPhase == 2) {
				short text_rect[][] = mainSpriteSheet.getRectangles(27, 0, 0, 0,
						0, 0, 0, 0);
				canvas.setClip(text_rect[0][0], text_rect[0][1],
						text_rect[0][2], text_rect[0][3]);
				int x = text_rect[0][0] + text_rect[0][2] / 2;
				for (int i = 0; i < creditsLines.length; i++) {
					int y = (text_rect[0][1] + text_rect[0][3] + i * text_rect[1][3])
							- creditsScroll;
					// While more than 200 pixels of credits remain, lines below the box are
					// skipped; in the last 200 pixels that check is dropped and only the clip
					// limits them. A line like "{3}" draws frame 3 of sprite 27 at the centre, and
					// non-digits between the braces make parseInt throw NumberFormatException.
					if ((creditsEnd - creditsScroll <= 200
							|| y <= text_rect[0][1] + text_rect[0][3])
							&& y >= text_rect[0][1] - text_rect[1][3]) {
						// "{n}" lines show image n instead of text
						int imgIndexStart = creditsLines[i].indexOf("{");
						int imgIndex;
						if (imgIndexStart < 0) {
							imgIndex = -1;
						} else {
							int imgIndexEnd = creditsLines[i].indexOf("}");
							if (imgIndexEnd < 0)
								imgIndex = -1;
							else
								imgIndex = Integer.parseInt(creditsLines[i]
										.substring(imgIndexStart + 1,
												imgIndexEnd));
						}
						if (imgIndex >= 0) {
							mainSpriteSheet.drawSprite(canvas, x, y, null, 27, imgIndex,
									0, 0, 0);
						} else {
							String line = creditsLines[i];
							// A leading "#" is removed and the line is drawn in red; other lines
							// are drawn in colour 0.
							if (line.startsWith("#")) {
								line = line.substring(1);
								canvas.setColorRgb(255, 0, 0);
							} else {
								canvas.setColor(0);
							}
							canvas.drawText(line, x, y, 17);
						}
					}
				}
				canvas.setClip(0, 0, 240, 320);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Must run before loadLevel, which loads images from every sheet opened here.
	 */
	public final void loadSpriteSheets() {
		spriteSheets = new DataFile[spritePaths.length];
		for (int i = 0; i < spriteSheets.length; i++) {
			spriteSheets[i] = new DataFile();
			spriteSheets[i].open(spritePaths[i], null, new int[0]);
		}
	}

	public final DataFile getSpriteSheet(int i) {
		return spriteSheets[i];
	}

	public final DataFile getMainSpriteSheet() {
		return mainSpriteSheet;
	}

	private void drawBackground(Painter canvas) {
		background.paintTiles(canvas,
				-scrollOffset.getX(), -scrollOffset.getY());
		hudFrame.paint(canvas);
		short slotPoints[][] = mainSpriteSheet.getPoints(10, 0, 1, 0, 0, 0, 0, 0);
		for (int i = 0; i < slotPoints.length; i++) {
			if (i >= cardPlacer.size())
				continue;
			Entity entity = cardPlacer.get(i);
			// Slot frames come in pairs per walker kind, and a busy walker adds 1; kind 3 busy
			// draws frame 7.
			int frame = entity.getCursor().getKind() << 1;
			if (entity.isBusy()) {
				frame++;
			}
			mainSpriteSheet.drawSprite(canvas, slotPoints[i][0], slotPoints[i][1], null, 17, frame,
					0, 0, 0);
		}

		short counterPoints[][] = mainSpriteSheet.getPoints(10, 0, 0, 0, 0, 0, 0, 0);
		short digit_rect[] = mainSpriteSheet.getRectangle(19, 10, 0, 0, 0, 0, 0, 0, 0);
		scoreIcon.paintTiles(canvas, 0, 0);
		// A flash flag switches the digits to font row 40 for a single draw. Both flags are
		// cleared below, so the flash lasts one frame for each flashScore or flashEnemyCount call.
		if (scoreFlash) {
			TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 40, score, counterPoints[0][0],
					counterPoints[0][1], digit_rect[2], 8);
		} else {
			TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 10, score, counterPoints[0][0],
					counterPoints[0][1], digit_rect[2], 8);
		}
		enemyCounterIcon.paintTiles(canvas, 0, 0);
		if (enemyCountFlash) {
			// The enemy count is pending spawn entries plus monsters still held by the spawner.
			TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 40,
					spawnList.size()
							+ monsterSpawner.size(), counterPoints[1][0], counterPoints[1][1],
					digit_rect[2], 8);
		} else {
			TextLayout.drawDigits(canvas, mainSpriteSheet, 19, 10,
					spawnList.size()
							+ monsterSpawner.size(), counterPoints[1][0], counterPoints[1][1],
					digit_rect[2], 8);
		}
		scoreFlash = false;
		enemyCountFlash = false;
	}

	/**
	 * Plays the level music, builds the text pager and returns to mode 0. The text index is a
	 * third of table 8's length times the chapter, plus the step, plus 1 when continuing. For
	 * example, a length of 30 at chapter 1, step 2 and continuing gives 10 + 2 + 1 = 13. After a
	 * game over, entry 19 of table 1 is shown instead.
	 */
	private void openLevelText() {
		MusicPlayer.playMidi("5");
		short[][] layout = mainSpriteSheet.getRectangles(11, 0, 0, 0, 0, 0, 0, 0);
		if (isGameOver)
			textPager = new TextPager(TextLayout.wrapLine(mainSpriteSheet, 1, 19, layout[1][2]));
		else
			textPager = new TextPager(TextLayout.wrapLine(mainSpriteSheet, 8,
					(mainSpriteSheet.getRowCount(8) / 3)
							* Progress.getInstance().getChapter()
							+ Progress.getInstance().getStep()
							+ (isContinued ? 1
									: 0), layout[1][2]));
		// Lines per page are the text area height divided by one line, for example 96 over 16
		// giving 6.
		textPager.setLinesPerPage(layout[1][3] / layout[0][3]);
		mode = 0;
	}

	/**
	 * Box 0 and the other box each have their own frame, text rectangle and indicator point; lines
	 * start at the rectangle origin and step down by its height.
	 */
	private void drawTextPage(Painter canvas, TextPage page) {
		if (page == null) {
			return;
		}
		short rect[];
		short offset[];
		if (page.getBox() == 0) {
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 11, 0, 0, 0, 0);
			rect = mainSpriteSheet.getRectangle(11, 0, 0, 0, 0, 0, 0, 0, 0);
			offset = mainSpriteSheet.getPoint(11, 0, 0, 0, 0, 0, 0, 0, 0);
		} else {
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 11, 1, 0, 0, 0);
			rect = mainSpriteSheet.getRectangle(11, 1, 0, 0, 0, 0, 0, 0, 0);
			offset = mainSpriteSheet.getPoint(11, 1, 0, 0, 0, 0, 0, 0, 0);
		}
		String lines[] = page.visibleLines();

		canvas.setColorRgb(0, 0, 0);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], rect[0], rect[1] + i * rect[3], 0);
		}

		mainSpriteSheet.drawSprite(canvas, offset[0], offset[1], null, 11, page.getIndicatorFrame(),
				0, 0, 0);
	}

	/**
	 * The sprites and images are built on the first call only. Each sprite sits at one point of
	 * sprite 27's layout, and the fifth image comes from sheet slot 4, the same slot updateAnimals
	 * compares against. Every call clears both lists, so all animals start idle.
	 */
	private void initAnimals() {
		activeAnimals.removeAllElements();
		idleAnimals.removeAllElements();
		animalTimer.setValue(0);
		animalTimer.setMax(4);
		if (animalSprites == null) {
			short[][] layout = mainSpriteSheet.getPoints(27, 0, 0, 0, 0, 0, 0, 0);
			animalSprites = new LevelState[layout.length];
			for (int i = 0; i < animalSprites.length; i++) {
				animalSprites[i] = new LevelState(mainSpriteSheet);
				animalSprites[i].setPosition(layout[i][0], layout[i][1]);
				animalSprites[i].setSprite(26);
			}
		}
		for (int i = 0; i < animalSprites.length; i++) {
			idleAnimals.addElement(new Integer(i));
		}
		if (animalImages == null) {
			animalImages = new SpriteImage[5];
			for (int i = 0; i < animalImages.length; i++) {
				if (i < 4) {
					animalImages[i] = mainSpriteSheet.loadImage(i);
				} else {
					animalImages[i] = mainSpriteSheet.loadImage(4);
				}
			}
		}
	}

	// keeps a neighbour's current image out of the choices for the next animal
	private void excludeNeighbour(int i) {
		if (i >= 0 && i < animalSprites.length) {
			if (activeAnimals.contains(new Integer(i))) {
				imageChoices.removeElement(animalSprites[i].getImage(0));
			}
		}
	}

	/**
	 * Animals whose sprite reports isFinished go back to the idle pool. When the timer is full, one
	 * random idle slot starts, using an image not shown by either neighbour. When the pick is the
	 * image loadImage(4) returns, the sprite switches to row 2 and keeps its tile; any other pick
	 * sets tile 0 and row 0 or 1 at random.
	 */
	private void updateAnimals() {
		for (int i = activeAnimals.size() - 1; i >= 0; i--) {
			Integer idx = (Integer) activeAnimals.elementAt(i);
			animalSprites[idx.intValue()].advance();
			if (animalSprites[idx.intValue()].isFinished()) {
				activeAnimals.removeElementAt(i);
				idleAnimals.addElement(idx);
			}
		}
		animalTimer.addValue(1);
		if (idleAnimals.size() > 0 && animalTimer.isFull()) {
			// The slot is chosen at random among the idle ones, and both neighbours' images are
			// removed before the image is drawn.
			Integer idx = (Integer) idleAnimals.elementAt(RandomUtil.nextBelow(idleAnimals.size()));
			imageChoices.removeAllElements();
			for (int i = 0; i < animalImages.length; i++) {
				imageChoices.addElement(animalImages[i]);
			}
			excludeNeighbour(idx.intValue() - 1);
			excludeNeighbour(idx.intValue() + 1);
			SpriteImage image = (SpriteImage) imageChoices.elementAt(RandomUtil.nextBelow(imageChoices.size()));
			if (image == mainSpriteSheet.loadImage(4)) {
				animalSprites[idx.intValue()].setSequence(2);
			} else {
				animalSprites[idx.intValue()].setImage(0, image);
				animalSprites[idx.intValue()].setSequence(RandomUtil.nextBelow(2));
			}
			idleAnimals.removeElement(idx);
			activeAnimals.addElement(idx);
			animalTimer.setValue(0);
		}
	}

	private void drawAnimals(Painter canvas) {
		for (int i = 0; i < activeAnimals.size(); i++) {
			Integer idx = (Integer) activeAnimals.elementAt(i);
			animalSprites[idx.intValue()].paint(canvas);
		}
	}

	/**
	 * Descriptions are wrapped once to the width of the description area and kept for later
	 * visits.
	 */
	private void enterArmySelect() {
		armyConfirm = false;
		armySelector.reset();
		short[][] layout = mainSpriteSheet.getRectangles(12, 0, 0, 0, 0, 0, 0, 0);
		armySelector.setCount(Battle.getCards().size());
		armySelector.setVisibleRows(layout[1][3] / layout[0][3]);
		armySelector.setVisibleColumns(layout[1][2] / layout[0][2]);
		armyStarted = false;
		if (armyDescriptions == null) {
			short[][] descLayout = mainSpriteSheet.getRectangles(12, 4, 0, 0, 0, 0, 0, 0);
			armyDescriptions = TextLayout.wrapAll(mainSpriteSheet, 9, descLayout[0][2]);
		}
		mode = 1;
	}

	/**
	 * With reset false, only the mode and music change, which is how the pause menu resumes. Music
	 * 3 plays on the last step and music 2 otherwise.
	 */
	private void enterPlay(boolean reset) {
		mode = 2;
		if (Progress.getInstance().isLastStep()) {
			MusicPlayer.playMidi("3");
		} else {
			MusicPlayer.playMidi("2");
		}
		if (!reset) {
			return;
		}
		if (warningSprite == null) {
			warningSprite = new LevelState(mainSpriteSheet);
			warningSprite.setSprite(13);
		}
		// Row-based arrays are rebuilt when the row count changes, for example when moving from a
		// 3-row layout to a 5-row one.
		if (laneMonsters == null || laneMonsters.length != tileMap.getRows()) {
			laneMonsters = new Vector[tileMap.getRows()];
			for (int i = 0; i < laneMonsters.length; i++) {
				laneMonsters[i] = new Vector();
			}
		}
		if (slotIndicators == null) {
			slotIndicators = new LevelState[5];
			for (int i = 0; i < slotIndicators.length; i++) {
				slotIndicators[i] = new LevelState(mainSpriteSheet);
				slotIndicators[i].setSprite(10);
				slotIndicators[i].setSequence(3);
			}
		}
		for (int i = 0; i < slotIndicators.length; i++) {
			slotIndicators[i].setFrame(0);
			slotIndicators[i].setVisible(false);
			slotIndicators[i].setPaused(true);
		}
		for (int i = 0; i < laneMonsters.length; i++) {
			laneMonsters[i].removeAllElements();
		}
		if (laneAlerts == null || laneAlerts.length != tileMap.getRows()) {
			laneAlerts = new LevelState[tileMap.getRows()];
			for (int i = 0; i < laneAlerts.length; i++) {
				laneAlerts[i] = new LevelState(mainSpriteSheet);
				laneAlerts[i].setSprite(33);
				laneAlerts[i].setSequence(0);
				laneAlerts[i].setPosition(192, tileMap.toPixelY(i) + tileMap.getRowOffset());
			}
		}
		for (int i = 0; i < laneAlerts.length; i++) {
			laneAlerts[i].setSequence(0);
		}
		short[][] layout = mainSpriteSheet.getRectangles(10, 5, 0, 0, 0, 0, 0, 0);
		cardSelector.setCount(Battle.getPickedCards().size());
		cardSelector.setVisibleRows(layout[1][3] / layout[0][3]);
		cardSelector.setVisibleColumns(layout[1][2] / layout[0][2]);
		warningSprite.setSequence(0);
		popupMode = 0;
		actionChoice = 0;
		scoreFlash = false;
		enemyCountFlash = false;
	}

	/**
	 * A null tile leaves the previous state. Otherwise a Unit gives 3, a tile with no owner 1, a
	 * built owner 2, and an owner that is not built 0.
	 */
	private void updateCursorState() {
		Controller tile = tileMap.getTile(cursorCell);
		if (tile == null) {
			return;
		}
		if (tile instanceof Unit) {
			cursorState = 3;
			return;
		}
		Building owner = tile.getOwner();
		if (owner == null) {
			cursorState = 1;
			return;
		}
		if (owner.isBuilt()) {
			cursorState = 2;
			return;
		}
		cursorState = 0;
	}

	/**
	 * At most one direction is applied per frame, in the order of the checks below, and the cell
	 * is clamped to the grid. The view then pans toward the cell's pixel position.
	 */
	private void moveCursor() {
		if (KeyInput.isPressed(260)) {
			if (cursorCell.getY() - 1 >= 0) {
				cursorCell.setY(cursorCell.getY() - 1);
			} else {
				cursorCell.setY(0);
			}
		} else if (KeyInput.isPressed(16392)) {
			if (cursorCell.getY() + 1 <= tileMap.getRows() - 1) {
				cursorCell.setY(cursorCell.getY() + 1);
			} else {
				cursorCell.setY(tileMap.getRows() - 1);
			}
		} else if (KeyInput.isPressed(1040)) {
			if (cursorCell.getX() - 1 >= 0) {
				cursorCell.setX(cursorCell.getX() - 1);
			} else {
				cursorCell.setX(0);
			}
		} else if (KeyInput.isPressed(4128)) {
			if (cursorCell.getX() + 1 <= tileMap.getColumns() - 1) {
				cursorCell.setX(cursorCell.getX() + 1);
			} else {
				cursorCell.setX(tileMap.getColumns() - 1);
			}
		}
		int screenX = tileMap.toPixelX(cursorCell.getX());
		int screenY = tileMap.toPixelY(cursorCell.getY());
		Point.ORIGIN.setX(screenX);
		Point.ORIGIN.setY(screenY);
		// Point.ORIGIN is shared and is only valid until the next use.
		moveViewToPoint(Point.ORIGIN);
	}

	/**
	 * An empty tile opens the card picker with its selection reset, a built owner opens the action
	 * menu at entry 0, and an owner that is not built does nothing.
	 */
	private void openPopup() {
		Controller tile;
		if (KeyInput.isPressed(2113) && (tile = tileMap.getTile(cursorCell)) != null) {
			if (tile.getOwner() == null) {
				popupMode = 1;
				cardSelector.resetSelection();
				return;
			}
			if (tile.getOwner().isBuilt()) {
				popupMode = 2;
				actionChoice = 0;
			}
		}
	}

	/**
	 * The picker closes only when tryPlaceCard succeeds; a failed placement leaves it open.
	 */
	private void placeCard() {
		if (KeyInput.isPressed(2113)) {
			Battle card = (Battle) Battle.getPickedCards().elementAt(cardSelector.getSelected());
			if (cardPlacer.tryPlaceCard(card, tileMap.getTile(cursorCell))) {
				popupMode = 0;
			}
		}
	}

	/**
	 * actionChoice stays within 0 and 1.
	 */
	private void moveActionChoice() {
		if (KeyInput.isPressed(260)) {
			if (actionChoice - 1 >= 0) {
				actionChoice--;
			}
		} else if (KeyInput.isPressed(16392) && actionChoice + 1 <= 1) {
			actionChoice++;
		}
	}

	private void applyAction() {
		if (KeyInput.isPressed(2113)) {
			if (actionChoice == 0) {
				// Nothing happens without an idle repairer, and the popup stays open.
				// Otherwise the first idle one is sent to repair the building.
				boolean hasIdleRepairer = false;
				for (int i = 0; i < repairers.size(); i++) {
					Controllable repairer = (Controllable) repairers.elementAt(i);
					if (!repairer.isBusy()) {
						hasIdleRepairer = true;
						break;
					}
				}
				if (!hasIdleRepairer) {
					return;
				}
				Controller tile = tileMap.getTile(cursorCell);
				if (tile == null) {
					return;
				}
				Building owner = tile.getOwner();
				Equipment equipment;
				// Only a Renderable owner whose equipment is not empty and is available gets a
				// repairer; in every other case the popup closes without one.
				if (owner instanceof Renderable
						&& !(equipment = ((Renderable) owner).getEquipment()).isEmpty()
						&& equipment.isAvailable()) {
					for (int i = 0; i < repairers.size(); i++) {
						Controllable repairer = (Controllable) repairers.elementAt(i);
						if (!repairer.isBusy()) {
							repairer.setItem(equipment);
							repairer.startItemAction();
							break;
						}
					}
				}
				popupMode = 0;
				return;
			}
			if (actionChoice == 1) {
				Controller tile = tileMap.getTile(cursorCell);
				if (tile == null) {
					return;
				}
				Building owner = tile.getOwner();
				// selling refunds half of the cost
				if (owner != null && owner.isBuilt()) {
					addScore(owner.getCard().getCost() / 2);
					flashScore();
					// The building is removed through its ticker after the refund; for example, a
					// cost of 45 refunds 22.
					owner.getTicker().remove();
				}
				popupMode = 0;
			}
		}
	}

	/**
	 * Outside play and the tutorial the flag is cleared so nothing flashes; drawBackground uses it
	 * and then clears it.
	 */
	public final void flashScore() {
		if (mode != 4 && mode != 2) {
			scoreFlash = false;
			return;
		}
		scoreFlash = true;
	}

	public final void flashEnemyCount() {
		if (mode != 4 && mode != 2) {
			enemyCountFlash = false;
			return;
		}
		enemyCountFlash = true;
	}

	// places a popup of the given size next to the cursor, inside the area
	private Point popupPosition(short[] area, short[] size) {
		int x = Math.max(0, tileMap.toPixelX(cursorCell.getX()) - scrollOffset.getX());
		// The popup goes right of the cell if it then fits the area width, and left otherwise; at
		// x 150 with a 40 step, a 60 wide popup and a 240 wide area, 250 is too wide, so it goes
		// at 90. Vertically it stays at the cell's top unless it would overflow, and then it
		// aligns to the bottom.
		if (x + tileMap.getStepX() + size[2] < area[2]) {
			Point.ORIGIN.setX(x + tileMap.getStepX());
		} else {
			Point.ORIGIN.setX(x - size[2]);
		}
		int y = Math.max(0, tileMap.toPixelY(cursorCell.getY()) - scrollOffset.getY());
		if (y + size[3] < area[3]) {
			Point.ORIGIN.setY(y);
		} else {
			Point.ORIGIN.setY(area[3] - size[3]);
		}
		// Returns the shared Point.ORIGIN, so callers read it before anything else sets it.
		return Point.ORIGIN;
	}

	/**
	 * Draws the background, the cursor underlay, entities and the cursor frame, then the shade,
	 * slot highlights and popup when a popup is open.
	 */
	private void drawWorldLayers(Painter canvas) {
		drawBackground(canvas);
		cursorSprite.paintTiles(canvas, tileMap.toPixelX(cursorCell.getX()) - scrollOffset.getX(),
				tileMap.toPixelY(cursorCell.getY()) - scrollOffset.getY());
		EntityRegistry.getInstance().draw(canvas, -scrollOffset.getX(), -scrollOffset.getY());
		mainSpriteSheet.drawSprite(canvas, tileMap.toPixelX(cursorCell.getX()) - scrollOffset.getX(),
				tileMap.toPixelY(cursorCell.getY()) - scrollOffset.getY(), null, 10, 17 + cursorState, 0, 0, 0);
		if (popupMode != 0) {
			GameMain.getInstance().drawShade(canvas);
		}
		if (popupMode != 0) {
			// highlight the slots that the current action can use
			short[][] slotPoints = mainSpriteSheet.getPoints(10, 0, 1, 0, 0, 0, 0, 0);
			for (int i = 0; i < slotPoints.length; i++) {
				Entity entity;
				if (i < cardPlacer.size() && !(entity = cardPlacer.get(i)).isBusy()) {
					if (popupMode == 2) {
						// Action 0 (repair) highlights only idle slots that can repair; action 1
						// highlights every idle slot.
						if (actionChoice == 0 && !repairers.contains(entity)) {
							continue;
						}
					} else if (popupMode == 1) {
						Actor card = (Battle) Battle.getPickedCards().elementAt(cardSelector.getSelected());
						// A slot is allowed if its walker kind is in the BUILDER_KINDS row chosen
						// by the card's CARD_DATA value. Card type 8 with unlock 7, a data value
						// of 1 with SpawnQueue.isFull(8), and unlock 22 allow every idle slot.
						short[] kinds = Battle.BUILDER_KINDS[Battle.CARD_DATA[card.getType()][3]];
						boolean allowed = false;
						if (card.getType() == 8 && GameTables.isUnlocked(7)) {
							allowed = true;
						}
						if (Battle.CARD_DATA[card.getType()][3] == 1 && SpawnQueue.isFull(8)) {
							allowed = true;
						}
						if (GameTables.isUnlocked(22)) {
							allowed = true;
						}
						if (!allowed) {
							for (int k = 0; k < kinds.length; k++) {
								if (kinds[k] == entity.getCursor().getKind()) {
									allowed = true;
									break;
								}
							}
							if (!allowed) {
								continue;
							}
						}
					}
					mainSpriteSheet.drawSprite(canvas, slotPoints[i][0], slotPoints[i][1], null, 17,
							entity.getCursor().getKind() << 1, 0, 0, 0);
				}
			}
		}
		if (popupMode == 1) {
			short[][] layout = mainSpriteSheet.getRectangles(10, 5, 1, 0, 0, 0, 0, 0);
			Point pos = popupPosition(layout[1], layout[0]);
			mainSpriteSheet.drawSprite(canvas, pos.getX(), pos.getY(), null, 10, 5, 0, 0, 0);
			int left = pos.getX();
			int top = pos.getY();
			short[] cellRect = mainSpriteSheet.getRectangle(10, 5, 0, 0, 0, 0, 0, 0, 0);
			for (int row = 0; row < cardSelector.getRows(); row++) {
				int idx = cardSelector.getStart() + row * cardSelector.getColumns();
				for (int col = 0; col < cardSelector.getColumns(); col++) {
					if (idx + col < cardSelector.getEnd()) {
						Battle card = (Battle) Battle.getPickedCards().elementAt(idx + col);
						card.draw(canvas, left + cellRect[0] + col * cellRect[2], top + cellRect[1] + row * cellRect[3]);
						if (idx + col == cardSelector.getSelected()) {
							mainSpriteSheet.drawSprite(canvas, left + cellRect[0] + col * cellRect[2],
									top + cellRect[1] + row * cellRect[3], null, 18, 12, 0, 0, 0);
						}
					}
				}
			}
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 19, 0, 0, 0);
			return;
		}
		if (popupMode == 2) {
			short[][] layout = mainSpriteSheet.getRectangles(10, 5, 1, 0, 0, 0, 0, 0);
			Point pos = popupPosition(layout[1], layout[0]);
			// The action menu frame is 6 plus the choice, so frames 6 and 7 show the two entries.
			mainSpriteSheet.drawSprite(canvas, pos.getX(), pos.getY(), null, 10, 6 + actionChoice, 0, 0, 0);
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 19, 0, 0, 0);
		}
	}

	/**
	 * With a popup open, frame 13 replaces the slot indicators, lane alerts and warning sprite.
	 */
	public final void drawGameplay(Painter canvas) {
		drawWorldLayers(canvas);
		mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 15, 0, 0, 0);
		if (popupMode != 0) {
			mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 13, 0, 0, 0);
			return;
		}
		short slotPoints[][] = mainSpriteSheet.getPoints(10, 0, 1, 0, 0, 0, 0, 0);
		for (int i = 0; i < cardPlacer.size(); i++) {
			slotIndicators[i].paintTiles(canvas, slotPoints[i][0], slotPoints[i][1]);
		}

		for (int i = 0; i < laneAlerts.length; i++) {
			laneAlerts[i].paint(canvas);
		}

		warningSprite.paint(canvas);
		mainSpriteSheet.drawSprite(canvas, 0, 0, null, 0, 16, 0, 0, 0);
	}

	/**
	 * A negative selection keeps the entry that was last chosen.
	 */
	public final void openPauseMenu(int selection) {
		SoundManager.stop();
		if (selection >= 0) {
			pauseSelection = selection;
		}
		mode = 5;
	}

	/**
	 * Plays once and sets isGameOver. That makes the next text the fixed end entry, and
	 * dismissing it saves and leaves with next state 2.
	 */
	public final void startGameOver() {
		SoundManager.stop();
		MusicPlayer.playWav("9");
		if (gameOverSprite == null) {
			gameOverSprite = new LevelState(mainSpriteSheet);
			gameOverSprite.setSprite(32);
			gameOverSprite.setSequence(0);
		}
		// The frame is reset on each call, so the sprite replays from the start even when it is
		// reused.
		gameOverSprite.setFrame(0);
		isGameOver = true;
		mode = 12;
	}

	private void openSpoils() {
		SoundManager.stop();
		MusicPlayer.playWav("6");
		if (listSprite == null) {
			listSprite = new LevelState(mainSpriteSheet);
			listSprite.setSprite(16);
		}
		listSprite.setSequence(0);
		// Visible rows equal the number of row points in the list layout, which is also how many
		// rows drawWorld can place.
		visibleRows = mainSpriteSheet.getPointCount(16, 0, 1);
		listScroll = 0;
		mode = 11;
	}
}
