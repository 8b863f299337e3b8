/*
 * Runs the game's front-end screens as an integer state machine: update() is called once per tick
 * to read KeyInput and change state, and render() paints the current state onto a 240 by 320 area.
 * Background work goes to a LoaderThread by calling setStage and then request(), and update polls
 * isPending() before it leaves the splash, loading and transition states. Sprite data, shade
 * pixels, arrows and movers come in through the static setters and are shared by most screens.
 * Each enter method builds its own sprites and wrapped text on first use and resets its selection.
 * In state 17 update and render defer to GameController, and help and options can open over it
 * through previousState.
 */
package game.main;

import unnamed.DataFile;
import unnamed.GameTables;
import unnamed.KeyInput;
import unnamed.LevelState;
import unnamed.MathUtil;
import unnamed.MusicPlayer;
import unnamed.Painter;
import unnamed.Point;
import unnamed.RandomUtil;
import unnamed.SaveStore;
import unnamed.SoundManager;
import unnamed.SpawnQueue;
import unnamed.SplashScreen;
import unnamed.TextLayout;
import unnamed.TouchArea;
import unnamed.ValueRange;

public final class GameMain {
    /**
     * Holds the most recently constructed instance; getInstance returns it, or null before any
     * construction.
     */
    private static GameMain instance;

    private int state;          // 현재 화면/상태 ID
    /**
     * Records the state that opened help, options or the purchase screen, so their back key and
     * background drawing can return to it; the shown code tests it for 6, 8 and 17.
     */
    private int previousState = 0;
    private DataFile spriteMap;
    /**
     * Arrow items for scrollable lists; updateArrows and drawArrows use indexes 0 and 1, so the
     * array needs at least two entries.
     */
    private LevelState[] arrows;
    /**
     * Pixel block painted by drawShade and over a shaded purchase row, always read with a
     * scanlength of 60.
     */
    private int[] shadePixels;
    /**
     * Animated items shared by many screens. updateMovers advances them, and drawMovers or the
     * transition screen places them on per-screen layout points, so every point list used for them
     * needs at least as many entries as this array.
     */
    private LevelState[] movers;
    /**
     * Read from the application properties on the first render and kept.
     */
    private String version = null;
    private MIDlet midlet;
    private TouchArea leftSoftArea;
    private TouchArea rightSoftArea;
    /**
     * Option chosen on the quit prompt in state 3: 0 quits, 1 returns to the menu.
     */
    private int selectedIndex;
    /**
     * Ticks spent on the loading screen; it drives the dot and bar animation and the 100-tick
     * minimum stay.
     */
    private int frameCount;
    private DataFile loadingData;
    private LevelState loadingSprite;
    private LevelState bannerSprite;
    private LevelState[] loadingDots;
    /**
     * Two sprites that sweep across the menu background; scrollDirection 0 moves them right by 5
     * pixels per tick and 1 moves them left.
     */
    private LevelState[] scrollers;
    private int scrollDirection;
    private int menuCount;
    private int menuIndex;
    private int savedMenuIndex;
    private LevelState cursor;
    private LevelState listBackground;
    private String[] storyLines;
    /**
     * Counts one pixel per tick since the story screen opened; the story ends once it passes
     * scrollLimit.
     */
    private int scrollY = 0;
    private int scrollLimit;
    /**
     * Level grid selection. The level slot is columnIndex * 6 + rowIndex, with columnIndex 0 to 3
     * and rowIndex 0 to 5, or -1 while no level is chosen. focusMode 0 selects a column and 1
     * selects a level inside it.
     */
    private int columnIndex;
    private int rowIndex;
    private int focusMode;
    private boolean purchasePending;
    private LevelState frontierMarker;
    private LevelState[][] gridItems;
    /**
     * rowTween slides the level panels in over 3 ticks and columnTween the column panel over 5;
     * enterGridScreen sets both maximums.
     */
    private ValueRange rowTween = new ValueRange();
    private ValueRange columnTween = new ValueRange();
    private boolean[][] columnGroups;
    /**
     * How enterGridScreen picks the starting selection: 0 clears it, 1 follows the last played
     * level, 2 uses the stored chapter and step. Any other value keeps the previous selection.
     */
    private int gridEntryMode = 0;
    private String[][] lotteryTexts;
    /**
     * Lottery step in state 19: 0 waits for input, 3 rolls, and 1 and 2 show the two results.
     */
    private int subState;
    /**
     * Scroll state of drawScrollingText. It is shared by every caller and reset whenever a
     * different text array object is passed.
     */
    private String[] scrollItems;
    private int viewHeight;
    private int scrollTotal;
    private int scrollPosition;
    private int itemHeight;
    /**
     * Purchase screen selection: pageIndex is the tab, selectedItem is the item within that page
     * or -1 while the tabs have focus, and pageScroll is the first visible item, always a multiple
     * of 2.
     */
    private int pageIndex;
    private int selectedItem;
    private int pageScroll;
    private String[][] descriptions;
    /**
     * True while the buy confirmation box is shown; update then reads only the confirm and back
     * keys.
     */
    private boolean confirmVisible;
    private LevelState highlightX;
    private LevelState rowHighlight;
    private int catIndex;
    private String[][] categoryItems;
    private String[][] categoryDesc;
    private String[] helpLines;
    private int visibleCount;
    private int listScroll;
    private String[] aboutLines;
    /**
     * Options row: 0 is the sound switch, 1 is the volume level.
     */
    private int optionIndex;
    /**
     * Defaults are set on entry: continueChoice 1, resetChoice 1, and exitChoice 1 when the exit
     * prompt is opened from the menu.
     */
    private int continueChoice;
    private int resetChoice;
    private int exitChoice;
    private String[][] tips;
    private int tipIndex;
    private LevelState banner;
    /**
     * State to reach after the transition screen: 17 starts a level, 6 opens the menu, and any
     * other value opens the level grid.
     */
    private int targetState;
    private LevelState backdrop;
    private LevelState overlay;
    private LevelState runner;
    /**
     * Position of the moving bar on the transition screen, with x between 0 and 240; progressTween
     * counts ticks of each half of a sweep and progressPhase gives its direction.
     */
    private Point progressBar;
    private ValueRange progressTween;
    private int progressPhase;


    /**
     * Background loader; it is created here but started only by startGame.
     */
    private LoaderThread gameThread;

    /**
     * Only stores references and sets up the column grouping; sprites and data arrive later
     * through the static setters, and the loader is not started here.
     */
    GameMain(MIDlet midlet) {
        // per column: which gridItems groups belong to it
        this.columnGroups = new boolean[][]{new boolean[6], new boolean[6], new boolean[6], new boolean[6]};
        this.columnGroups[0][0] = true;
        this.columnGroups[1][1] = true;
        this.columnGroups[1][2] = true;
        this.columnGroups[1][4] = true;
        this.columnGroups[2][3] = true;
        this.columnGroups[3][5] = true;
        this.gridEntryMode = 0;
        this.progressBar = new Point();
        this.progressTween = new ValueRange();
        this.gameThread = new LoaderThread(this);
        instance = this;
        this.midlet = midlet;
    }

    public static GameMain getInstance() {
        return instance;
    }



    /**
     * Starts the loader and queues stage 0 behind the splash screen. A Java Thread can be started
     * only once, so start() is called only while the thread is not alive; a later call just queues
     * stage 0 again and shows the splash.
     */
    public final void startGame() {
        if (!this.gameThread.isAlive()) {
            // Keeps loading at the lowest thread priority, Thread.MIN_PRIORITY.
            this.gameThread.setPriority(1);
            this.gameThread.start();
        }
        this.gameThread.setStage(0);
        this.gameThread.request();
        this.state = 1;
    }

    public final void openLink() {
        SplashScreen.openLink(this.midlet);
    }


    /**
     * Resumes sound after the app returns. State 17 delegates to GameController. The transition
     * (16) and options (13) screens stop sound on entry, and state 2 is reached right after a
     * stop, so resuming there would restart sound those screens had silenced.
     */
    public final void onResume() {
        if (this.state == 17) {
            GameController.getInstance().onResume();
        } else if (this.state != 16 && this.state != 2 && this.state != 13) {
            SoundManager.resumeLast();
        }
    }

    /**
     * Advances the current state by one tick. Each case reads input, animates its sprites and may
     * call an enter method or assign state directly; most cases break right after a state change
     * so no more input is read that tick.
     */
    public final void update() {
        switch (this.state) {
            case 1: {
                // Key presses are forwarded to the splash screen before it updates.
                if (KeyInput.isPressed(2113)) {
                    SplashScreen.requestStart();
                } else if (KeyInput.isPressed(2)) {
                    SplashScreen.requestNext();
                }
                // Result 1 turns sound on, 2 turns it off, and 3 moves on to loading once the loader is
                // idle. Other results do nothing.
                switch (SplashScreen.update()) {
                    case 1: {
                        MusicPlayer.setSoundEnabled(true);
                        break;
                    }
                    case 2: {
                        MusicPlayer.setSoundEnabled(false);
                        break;
                    }
                    case 3: {
                        // Leaves the splash only after the loader has finished stage 0; until then
                        // this tick does nothing more and the splash stays up.
                        if (!this.gameThread.isPending()) {
                            SplashScreen.releaseImages();
                            this.frameCount = 0;
                            // The loading sprites are built from loadingData, which must already
                            // be set; the null checks reuse any that still exist.
                            if (this.loadingSprite == null) {
                                this.loadingSprite = new LevelState(this.loadingData);
                                this.loadingSprite.setSprite(0);
                                this.loadingSprite.setSequence(0);
                            }
                            if (this.bannerSprite == null) {
                                this.bannerSprite = new LevelState(this.loadingData);
                                this.bannerSprite.setSprite(0);
                                this.bannerSprite.setSequence(1);
                                this.bannerSprite.setLooping(true);
                            }
                            if (this.loadingDots == null) {
                                // One dot is created per layout point, all hidden at first; state
                                // 4 reveals them in turn.
                                short[][] layout = this.loadingData.getPoints(0, 1, 0, 0, 0, 0, 0, 0);
                                this.loadingDots = new LevelState[layout.length];
                                for (int i = 0; i < this.loadingDots.length; i++) {
                                    this.loadingDots[i] = new LevelState(this.loadingData);
                                    this.loadingDots[i].setSprite(0);
                                    this.loadingDots[i].setSequence(2);
                                    this.loadingDots[i].setPosition(layout[i][0], layout[i][1]);
                                    this.loadingDots[i].setLooping(true);
                                    this.loadingDots[i].setVisible(false);
                                }
                            }
                            // Stage 1 is queued now so it loads while the loading screen animates.
                            this.gameThread.setStage(1);
                            this.gameThread.request();
                            this.state = 4;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (KeyInput.isPressed(2113)) {
                    SplashScreen.requestStart();
                } else if (KeyInput.isPressed(2)) {
                    SplashScreen.requestNext();
                }
                // Result 0 requests quit; other results keep the soft splash showing.
                switch (SplashScreen.updateSoft(true)) {
                    case 0: {
                        SaveStore.requestQuit();
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 3: {
                updateMovers();
                // Two-option prompt. Option 0 stops sound, requests quit and arms the exit link. Option
                // 1 or key 2 returns to the menu.
                if (KeyInput.isPressed(1040)) {
                    this.selectedIndex = 0;
                    break;
                }
                if (KeyInput.isPressed(4128)) {
                    this.selectedIndex = 1;
                } else if (KeyInput.isPressed(2113)) {
                    switch (this.selectedIndex) {
                        case 0: {
                            SoundManager.stop();
                            SaveStore.requestQuit();
                            SplashScreen.requestLink();
                            break;
                        }
                        case 1: {
                            enterMainMenu();
                            break;
                        }
                    }
                } else if (KeyInput.isPressed(2)) {
                    enterMainMenu();
                    break;
                }
                break;
            }
            case 4: {
                ++this.frameCount;
                this.loadingSprite.advance();
                this.bannerSprite.advance();
                for (int i = 0; i < this.loadingDots.length; ++i) {
                    this.loadingDots[i].advance();
                    // Dots with an index below frameCount / 2 % 5 are shown, so one more appears
                    // every 2 ticks and the count restarts every 10. Example: frameCount 7 gives
                    // 3, so dots 0 to 2 are visible and the rest hidden.
                    if (i >= this.frameCount / 2 % 5) {
                        this.loadingDots[i].setVisible(false);
                    } else {
                        this.loadingDots[i].setVisible(true);
                    }
                }
                // The loading screen stays at least 100 ticks even when the loader is done. Its
                // sprites and loadingData are then released and nulled, so state 4 can only be
                // drawn again after loadingData is set anew.
                if (!this.gameThread.isPending() && this.frameCount >= 100) {
                    this.loadingSprite.release();
                    this.loadingSprite = null;
                    this.bannerSprite.release();
                    this.bannerSprite = null;
                    for (int i = 0; i < this.loadingDots.length; ++i) {
                        this.loadingDots[i].release();
                        this.loadingDots[i] = null;
                    }
                    this.loadingDots = null;
                    this.loadingData.release();
                    this.loadingData = null;
                    MusicPlayer.playMidi("1");
                    this.state = 5;
                    OpeningScene.getInstance();
                    break;
                }
                break;
            }
            case 5: {
                OpeningScene.getInstance().update();
                if (OpeningScene.getInstance().isDone()) {
                    enterMainMenu();
                }
                break;
            }
            case 6: {
                // The opening scene keeps animating as the menu background.
                OpeningScene.getInstance().update();
                this.cursor.advance();
                // Input is read only while the cursor is on sequence 1. After navigating, sequence
                // 2 plays until isFinished() reports true, then the cursor returns to sequence 1.
                if (this.cursor.getSequence() == 1) {
                    if (KeyInput.isPressed(2)) {
                        this.exitChoice = 1;
                        this.state = 18;
                    } else if (KeyInput.isPressed(1040)) {
                        // The selection wraps at both ends. Example: with menuCount 7, moving back
                        // from 0 gives 6 and moving on from 6 gives 0. Each move plays the
                        // cursor's sequence 2.
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuCount - 1;
                        }
                        this.cursor.setSequence(2);
                    } else if (KeyInput.isPressed(4128)) {
                        ++this.menuIndex;
                        if (this.menuIndex >= this.menuCount) {
                            this.menuIndex = 0;
                        }
                        this.cursor.setSequence(2);
                    } else if (KeyInput.isPressed(2112)) {
                        // Each entry calls saveMenuIndex, so the menu reopens on the same
                        // entry.
                        switch (this.menuIndex + 1) {
                            case 1: {
                                // With a save, entry 1 asks whether to continue; without one it
                                // goes straight to the story.
                                if (Progress.getInstance().hasSave()) {
                                    enterContinuePrompt();
                                } else {
                                    enterStoryScreen();
                                }
                                saveMenuIndex();
                                break;
                            }
                            case 2: {
                                // The quit prompt opens with option 1, returning to the menu,
                                // preselected.
                                this.selectedIndex = 1;
                                this.state = 3;
                                saveMenuIndex();
                                break;
                            }
                            case 3: {
                                enterPurchaseScreen();
                                saveMenuIndex();
                                break;
                            }
                            case 4: {
                                // The category texts are wrapped once to the width of the layout
                                // rectangle and then kept; catIndex restarts at the first category
                                // on every entry.
                                if (this.categoryItems == null) {
                                    short[] rect = this.spriteMap.getRectangle(6, 0, 1, 0, 0, 0, 0, 0, 0);
                                    this.categoryItems = TextLayout.wrapAll(this.spriteMap, 6, rect[2]);
                                }
                                if (this.categoryDesc == null) {
                                    short[][] layout = this.spriteMap.getRectangles(6, 0, 0, 0, 0, 0, 0, 0);
                                    this.categoryDesc = TextLayout.wrapAll(this.spriteMap, 7, layout[1][2]);
                                }
                                this.catIndex = 0;
                                this.state = 10;
                                saveMenuIndex();
                                break;
                            }
                            case 5: {
                                enterOptions();
                                saveMenuIndex();
                                break;
                            }
                            case 6: {
                                enterHelp();
                                saveMenuIndex();
                                break;
                            }
                            case 7: {
                                short[][] layout = this.spriteMap.getRectangles(9, 0, 0, 0, 0, 0, 0, 0);
                                // Visible line count is the list height divided by the line
                                // height. Example: a 120-pixel list with 20-pixel lines shows 6
                                // lines.
                                this.visibleCount = layout[1][3] / layout[0][3];
                                if (this.aboutLines == null) {
                                    this.aboutLines = TextLayout.wrapLine(this.spriteMap, 1, 1, layout[1][2]);
                                }
                                this.listScroll = 0;
                                this.state = 12;
                                saveMenuIndex();
                                break;
                            }
                        }
                    }
                } else if (this.cursor.isFinished()) {
                    this.cursor.setSequence(1);
                    this.cursor.setLooping(true);
                }
                // Both scrollers move 5 pixels per tick; scrollers[1] trails the pair and decides
                // when both turn.
                for (int i = 0; i < this.scrollers.length; ++i) {
                    this.scrollers[i].advance();
                    if (this.scrollDirection == 0) {
                        this.scrollers[i].setPosition(this.scrollers[i].getX() + 5, this.scrollers[i].getY());
                    } else {
                        this.scrollers[i].setPosition(this.scrollers[i].getX() - 5, this.scrollers[i].getY());
                    }
                }
                // Moving left, the turn comes when scrollers[1] passes x 0; both then take
                // sequences 0 and 1 again and restart at x -30 and -130, as on first creation.
                if (this.scrollers[1].getX() < 0 && this.scrollDirection == 1) {
                    this.scrollDirection = 0;
                    for (int i = 0; i < this.scrollers.length; ++i) {
                        this.scrollers[i].setSequence(i);
                        this.scrollers[i].setLooping(true);
                        this.scrollers[i].setPosition(-i * 100 - 30, this.scrollers[i].getY());
                    }
                    break;
                }
                // Moving right, the turn comes when scrollers[1] passes x 240; both then take
                // sequences 2 and 3 and restart at x 270 and 370 to come back from the right.
                // Example: from -130, the first position past 240 is -130 + 5 * 75 = 245, after 75
                // ticks.
                if (this.scrollers[1].getX() > 240 && this.scrollDirection == 0) {
                    this.scrollDirection = 1;
                    for (int i = 0; i < this.scrollers.length; ++i) {
                        this.scrollers[i].setSequence(i + 2);
                        this.scrollers[i].setLooping(true);
                        this.scrollers[i].setPosition(240 + i * 100 + 30, this.scrollers[i].getY());
                    }
                    break;
                }
                break;
            }
            case 7: {
                OpeningScene.getInstance().update();
                // The story rises one pixel per tick; key mask 2114 skips it.
                ++this.scrollY;
                if (this.scrollY > this.scrollLimit || KeyInput.isPressed(2114)) {
                    this.gridEntryMode = 0;
                    enterGridScreen();
                    break;
                }
                break;
            }
            case 8: {
                this.frontierMarker.advance();
                for (int j = 0; j < this.gridItems.length; ++j) {
                    for (int k = 0; k < this.gridItems[j].length; ++k) {
                        this.gridItems[j][k].advance();
                    }
                }
                // purchasePending is set by choosing column 3 and handled one tick later.
                // enterPurchaseScreen records previousState 8, so the back key there returns
                // straight to state 8. For that reason focusMode is reset here rather than by
                // enterGridScreen.
                if (this.purchasePending) {
                    enterPurchaseScreen();
                    this.purchasePending = false;
                    this.focusMode = 0;
                    break;
                }
                // In column mode (focusMode 0) the row tween runs down to 0 before input is
                // read, then the column tween fills without blocking. In row mode input waits
                // until the row tween is full, which takes 3 ticks with max 3.
                if (this.focusMode == 0) {
                    if (this.rowTween.getValue() == 0 && !this.columnTween.isFull()) {
                        this.columnTween.addValue(1);
                    }
                    if (this.rowTween.getValue() != 0) {
                        this.rowTween.addValue(-1);
                        break;
                    }
                } else if (this.focusMode == 1 && !this.rowTween.isFull()) {
                    this.rowTween.addValue(1);
                    break;
                }
                // In row mode the six levels sit two per row over three rows: rowIndex % 2 is the
                // side and rowIndex / 2 the row. The masks 260 and 16392 change the side, or in
                // column mode the column from 0 to 3, restarting the column tween. Example:
                // rowIndex 3 is row 1, second side.
                if (KeyInput.isPressed(260)) {
                    if (this.focusMode == 1) {
                        if (this.rowIndex % 2 > 0) {
                            --this.rowIndex;
                            break;
                        }
                    } else if (this.columnIndex > 0) {
                        --this.columnIndex;
                        this.columnTween.setValue(0);
                        break;
                    }
                } else if (KeyInput.isPressed(16392)) {
                    if (this.focusMode == 1) {
                        if (this.rowIndex % 2 < 1) {
                            ++this.rowIndex;
                            break;
                        }
                    } else if (this.columnIndex < 3) {
                        ++this.columnIndex;
                        this.columnTween.setValue(0);
                        break;
                    }
                } else if (KeyInput.isPressed(1040)) {
                    // The masks 1040 and 4128 move a whole row, by 2, and only in row mode.
                    // Example: from rowIndex 3 they give 1 or 5.
                    if (this.focusMode == 1 && this.rowIndex / 2 > 0) {
                        this.rowIndex -= 2;
                        break;
                    }
                } else if (KeyInput.isPressed(4128)) {
                    if (this.focusMode == 1 && this.rowIndex / 2 < 2) {
                        this.rowIndex += 2;
                        break;
                    }
                } else if (KeyInput.isPressed(2113)) {
                    // With no level chosen, the confirm key enters the current column: column 3
                    // opens the purchase screen on the next tick instead, and other columns select
                    // their first level.
                    if (this.rowIndex < 0) {
                        if (this.columnIndex == 3) {
                            this.focusMode = 1;
                            this.purchasePending = true;
                            this.columnTween.setValue(0);
                            break;
                        }
                        this.focusMode = 1;
                        this.rowIndex = 0;
                        this.columnTween.setValue(0);
                        break;
                    } else if (this.rowIndex >= 0 && Progress.getInstance().isUnlocked(this.columnIndex * 6 + this.rowIndex)) {
                        Progress.getInstance().setPosition(this.columnIndex * 6 + this.rowIndex);
                        enterTransition(17);
                        break;
                    }
                } else if (KeyInput.isPressed(2)) {
                    // Back leaves row mode for column mode with no level chosen; in column mode it
                    // returns to the main menu.
                    if (this.focusMode == 0) {
                        enterMainMenu();
                        break;
                    }
                    this.focusMode = 0;
                    this.rowIndex = -1;
                    break;
                }
                break;
            }
            case 9: {
                // The absolute item index is selectedItem plus the sizes of all earlier pages.
                // Example: pageSizes {6, 8, ...}, page 2, item 1 gives 6 + 8 + 1 = 15. Price and
                // ownership were checked when confirmVisible was set, not here.
                if (this.confirmVisible) {
                    if (KeyInput.isPressed(2113)) {
                        int itemIndex = this.selectedItem;
                        for (int i = 0; i < this.pageIndex; ++i) {
                            itemIndex += GameTables.pageSizes[i];
                        }
                        // Unlocks the item, subtracts its price from the points and saves progress
                        // at once.
                        GameTables.unlock(itemIndex);
                        GameTables.setPoints(GameTables.getPoints() - GameTables.getPrice(itemIndex));
                        this.confirmVisible = false;
                        Progress.getInstance().save();
                        break;
                    }
                    if (KeyInput.isPressed(2)) {
                        this.confirmVisible = false;
                        break;
                    }
                } else {
                    this.rowHighlight.advance();
                    this.highlightX.advance();
                    updateMovers();
                    // While the tabs have focus, 1040 and 4128 change page within range, and 16392
                    // enters the first item with the list scrolled to the top.
                    if (this.selectedItem == -1) {
                        if (KeyInput.isPressed(1040)) {
                            if (this.pageIndex > 0) {
                                --this.pageIndex;
                            }
                        } else if (KeyInput.isPressed(4128)) {
                            // Only pageSizes.length - 1 pages exist; the last entry is never a
                            // page. This matches the tab loop in drawPurchaseScreen.
                            if (this.pageIndex < GameTables.pageSizes.length - 2) {
                                ++this.pageIndex;
                            }
                        } else if (KeyInput.isPressed(16392)) {
                            this.pageScroll = 0;
                            this.selectedItem = 0;
                        }
                    } else if (KeyInput.isPressed(1040)) {
                        // Items are laid out two per row, so selectedItem / 2 << 1 is the left
                        // item of the current row. 1040 goes to the left item and 4128 to the
                        // right one, capped at the page's last item. Example: on a page of 5
                        // items, item 4 stays 4 because min(5, 4) is 4.
                        this.selectedItem = this.selectedItem / 2 << 1;
                    } else if (KeyInput.isPressed(4128)) {
                        this.selectedItem = Math.min((this.selectedItem / 2 << 1) + 1, GameTables.pageSizes[this.pageIndex] - 1);
                    } else if (KeyInput.isPressed(16392)) {
                        // Moving down needs an item 2 further on. The list scrolls by one row when
                        // the selection reaches the third visible row and items remain past six.
                        // Example: pageScroll 0, page size 10, moving to item 4 gives row start 4
                        // = 0 + 4 and 6 < 10, so pageScroll becomes 2.
                        if (this.selectedItem + 2 < GameTables.pageSizes[this.pageIndex]) {
                            this.selectedItem += 2;
                        }
                        if (this.pageScroll + 6 < GameTables.pageSizes[this.pageIndex] && this.selectedItem / 2 << 1 == this.pageScroll + 4) {
                            this.pageScroll += 2;
                        }
                    } else if (KeyInput.isPressed(260)) {
                        // On the page's top row 260 returns focus to the tabs; otherwise it moves
                        // up a row and scrolls back when the selection reaches the first visible
                        // row.
                        if (this.selectedItem / 2 << 1 == 0) {
                            this.selectedItem = -1;
                        } else {
                            if (this.selectedItem - 2 >= 0) {
                                this.selectedItem -= 2;
                            }
                            if (this.pageScroll > 0 && this.selectedItem / 2 << 1 == this.pageScroll) {
                                this.pageScroll -= 2;
                            }
                        }
                    } else if (KeyInput.isPressed(2113)) {
                        int itemIndex = this.selectedItem;
                        for (int i = 0; i < this.pageIndex; ++i) {
                            itemIndex += GameTables.pageSizes[i];
                        }
                        // An item is offered only if it is not owned and points >= price. Item 25
                        // also needs item 9 to be unlocked. Item 15 opens state 19 instead of the
                        // confirm box, and nothing is unlocked or deducted at this point.
                        if ((itemIndex != 25 || GameTables.isUnlocked(9)) && !GameTables.isUnlocked(itemIndex) && GameTables.getPoints() >= GameTables.getPrice(itemIndex)) {
                            if (itemIndex == 15) {
                                if (this.lotteryTexts == null) {
                                    short[] rect = this.spriteMap.getRectangle(29, 0, 0, 0, 0, 0, 0, 0, 0);
                                    this.lotteryTexts = TextLayout.wrapAll(this.spriteMap, 11, rect[2]);
                                }
                                this.state = 19;
                                this.subState = 0;
                            } else {
                                this.confirmVisible = true;
                            }
                        }
                    }
                    // The back key is read in the same tick as the keys above and returns to the
                    // recorded caller: the menu (6) or the level grid (8).
                    if (KeyInput.isPressed(2)) {
                        if (this.previousState == 6) {
                            enterMainMenu();
                            break;
                        }
                        if (this.previousState == 8) {
                            this.state = 8;
                            break;
                        }
                    }
                }
                break;
            }
            case 10: {
                updateMovers();
                updateArrows(false);
                if (KeyInput.isPressed(260)) {
                    // The category index stays between 0 and the last category; it does not wrap.
                    --this.catIndex;
                    if (this.catIndex < 0) {
                        this.catIndex = 0;
                        break;
                    }
                } else if (KeyInput.isPressed(16392)) {
                    ++this.catIndex;
                    if (this.catIndex >= this.categoryItems.length) {
                        this.catIndex = this.categoryItems.length - 1;
                        break;
                    }
                } else if (KeyInput.isPressed(2)) {
                    enterMainMenu();
                    break;
                }
                break;
            }
            case 11: {
                updateHelp();
                break;
            }
            case 12: {
                updateMovers();
                updateArrows(true);
                // While a key is held the list moves one line per tick, kept between 0 and
                // aboutLines.length - visibleCount.
                if (KeyInput.isHeld(260)) {
                    --this.listScroll;
                    if (this.listScroll < 0) {
                        this.listScroll = 0;
                        break;
                    }
                } else if (KeyInput.isHeld(16392)) {
                    ++this.listScroll;
                    if (this.listScroll > this.aboutLines.length - this.visibleCount) {
                        this.listScroll = this.aboutLines.length - this.visibleCount;
                        break;
                    }
                } else if (KeyInput.isPressed(2)) {
                    enterMainMenu();
                    break;
                }
                break;
            }
            case 13: {
                updateOptions();
                break;
            }
            case 14: {
                updateMovers();
                if (KeyInput.isPressed(260)) {
                    this.continueChoice = 0;
                    break;
                }
                if (KeyInput.isPressed(16392)) {
                    this.continueChoice = 1;
                    break;
                }
                if (KeyInput.isPressed(2113)) {
                    // Choice 0 asks to confirm a reset, opening with option 1, which leads back
                    // here, preselected. Choice 1 continues to the level grid with the selection
                    // cleared.
                    switch (this.continueChoice) {
                        case 0: {
                            this.resetChoice = 1;
                            this.state = 15;
                            break;
                        }
                        case 1: {
                            this.gridEntryMode = 0;
                            enterGridScreen();
                            break;
                        }
                    }
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    enterMainMenu();
                    break;
                }
                break;
            }
            case 15: {
                updateMovers();
                if (KeyInput.isPressed(1040)) {
                    this.resetChoice = 0;
                    break;
                }
                if (KeyInput.isPressed(4128)) {
                    this.resetChoice = 1;
                    break;
                }
                if (KeyInput.isPressed(2113)) {
                    // Confirming the reset clears progress, saves it and replays the story screen.
                    // Declining returns to state 14.
                    switch (this.resetChoice) {
                        case 0: {
                            Progress.getInstance().reset();
                            Progress.getInstance().save();
                            enterStoryScreen();
                            break;
                        }
                        case 1: {
                            enterContinuePrompt();
                            break;
                        }
                    }
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    enterContinuePrompt();
                    break;
                }
                break;
            }
            case 16: {
                // Advances the transition screen. The bar motion depends on the runner's sequence:
                // 4 sweeps it back and forth, 5 draws it toward the runner, and 6 has it trail the
                // runner off to the left.
                this.banner.advance();
                for (int i = 0; i < this.movers.length; ++i) {
                    this.movers[i].advance();
                }
                this.overlay.advance();
                this.runner.advance();
                if (this.runner.getSequence() == 4) {
                    this.progressTween.addValue(1);
                    if (this.progressPhase == 0) {
                        if (this.progressBar.getX() < 120) {
                            // Phase 0 first eases the bar from 0 to 120 with x = 120 * value^2 /
                            // max^2, then on to 240 using the remaining count. Example with max
                            // 10: value 5 gives 120 * 25 / 100 = 30, and value 10 gives 120 and
                            // restarts the tween. In the second half, remaining 9 gives 240 - 97 =
                            // 143.
                            this.progressBar.setX(120 * MathUtil.power(this.progressTween.getValue(), 2) / MathUtil.power(this.progressTween.getMax(), 2));
                            if (this.progressBar.getX() == 120) {
                                this.progressTween.setValue(0);
                            }
                        } else {
                            this.progressBar.setX(240 - 120 * MathUtil.power(this.progressTween.getRemaining(), 2) / MathUtil.power(this.progressTween.getMax(), 2));
                            if (this.progressBar.getX() == 240) {
                                this.progressTween.setValue(0);
                                this.progressPhase = 1;
                            }
                        }
                    } else if (this.progressPhase == 1) {
                        // Phase 1 mirrors phase 0, easing from 240 back to 120 and then to 0,
                        // where phase 0 starts again.
                        if (this.progressBar.getX() > 120) {
                            this.progressBar.setX(240 - 120 * MathUtil.power(this.progressTween.getValue(), 2) / MathUtil.power(this.progressTween.getMax(), 2));
                            if (this.progressBar.getX() == 120) {
                                this.progressTween.setValue(0);
                            }
                        } else {
                            this.progressBar.setX(120 * MathUtil.power(this.progressTween.getRemaining(), 2) / MathUtil.power(this.progressTween.getMax(), 2));
                            if (this.progressBar.getX() == 0) {
                                this.progressTween.setValue(0);
                                this.progressPhase = 0;
                            }
                        }
                    }
                    // The runner walks 2 pixels left per tick; below x 120 it switches to sequence
                    // 5.
                    this.runner.setPosition(this.runner.getX() - 2, this.runner.getY());
                    if (this.runner.getX() < 120) {
                        this.runner.setSequence(5);
                    }
                } else if (this.runner.getSequence() == 5) {
                    // The bar closes on the runner's x by at most 30 pixels per tick without
                    // passing it. Example: bar at 200, runner at 110 gives max(110, 170) = 170.
                    if (this.runner.getX() > this.progressBar.getX()) {
                        this.progressBar.setX(Math.min(this.runner.getX(), this.progressBar.getX() + 30));
                    } else if (this.runner.getX() < this.progressBar.getX()) {
                        this.progressBar.setX(Math.max(this.runner.getX(), this.progressBar.getX() - 30));
                    }
                    if (this.runner.isFinished()) {
                        this.runner.setSequence(6);
                        this.runner.setLooping(true);
                    }
                } else if (this.runner.getSequence() == 6) {
                    // Sequence 6 moves the runner 20 pixels per tick; the bar moves 20 too, but
                    // only while it is more than 30 pixels right of the runner, so it trails it
                    // off screen.
                    this.runner.setPosition(this.runner.getX() - 20, this.runner.getY());
                    if (this.progressBar.getX() > this.runner.getX() + 30) {
                        this.progressBar.setX(this.progressBar.getX() - 20);
                    }
                }
                // The state is left only once the runner is past -60 and the loader is idle.
                // targetState decides the target: 17 saves and starts the level, 6 goes to the
                // main menu, and anything else goes to the grid.
                if (this.runner.getX() < -60 && !this.gameThread.isPending()) {
                    if (this.targetState == 17) {
                        Progress.getInstance().save();
                        GameController.getInstance().startLevel();
                        this.state = 17;
                        break;
                    }
                    if (this.targetState == 6) {
                        enterMainMenu();
                        break;
                    }
                    enterGridScreen();
                    break;
                }
                break;
            }
            case 17: {
                GameController.getInstance().update();
                break;
            }
            case 18: {
                updateMovers();
                if (KeyInput.isPressed(1040)) {
                    this.exitChoice = 0;
                    break;
                }
                if (KeyInput.isPressed(4128)) {
                    this.exitChoice = 1;
                    break;
                }
                if (KeyInput.isPressed(2113)) {
                    // Confirming quit stops sound and shows the soft splash in state 2; choice 1
                    // returns to the menu.
                    switch (this.exitChoice) {
                        case 0: {
                            SoundManager.stop();
                            this.state = 2;
                            break;
                        }
                        case 1: {
                            enterMainMenu();
                            break;
                        }
                    }
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    enterMainMenu();
                    break;
                }
                break;
            }
            case 19: {
                switch (this.subState) {
                    case 0: {
                        // subState 0 waits for key 1. subState 3 then rolls once per tick. A roll
                        // under 5 gives subState 1 and adds 2000 to the points, which is saved. A
                        // roll of 5 to 9 gives subState 2. Otherwise it rolls again next tick.
                        if (KeyInput.isPressed(1)) {
                            this.subState = 3;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        int roll;
                        if ((roll = RandomUtil.nextBelow(100)) < 5) {
                            this.subState = 1;
                            GameTables.setPoints(GameTables.getPoints() + 2000);
                            Progress.getInstance().save();
                            break;
                        }
                        if (roll < 10) {
                            this.subState = 2;
                            break;
                        }
                        break;
                    }
                }
                // Back returns to the purchase screen (state 9) at every step but the roll.
                if (this.subState != 3 && KeyInput.isPressed(2)) {
                    this.state = 9;
                    break;
                }
                break;
            }
            // State 20 has no update work and no render case, so only the cleared screen and any
            // version label are drawn.
            case 20: {
                break;
            }
        }
    }

    /**
     * Paints one frame. The whole 240 by 320 area is cleared to color 0 first, the current state
     * draws over it, and the version label is added last.
     */
    public final void render(Painter painter) {
        painter.setColor(0);
        painter.fillRect(0, 0, 240, 320);
        painter.setFont(0);
        switch (this.state) {
            case 1: {
                SplashScreen.paint(painter, 240, 320);
                break;
            }
            case 2: {
                SplashScreen.paintSoft(painter, 240, 320);
                break;
            }
            // The quit prompt draws the menu under a shade, then the prompt frame and the
            // highlight for selectedIndex (frame 9 or 10).
            case 3: {
                drawMenuScene(painter);
                drawShade(painter);
                this.spriteMap.drawSprite(painter, 0, 0, null, 1, 12, 0, 0, 0);
                this.spriteMap.drawSprite(painter, 0, 0, null, 0, 9 + this.selectedIndex, 0, 0, 0);
                drawMovers(painter, this.spriteMap.getPoints(0, 7, 0, 0, 0, 0, 0, 0));
                break;
            }
            case 4: {
                this.loadingSprite.paint(painter);
                this.bannerSprite.paint(painter);
                for (int i = 0; i < this.loadingDots.length; ++i) {
                    this.loadingDots[i].paint(painter);
                }
                // The loading bar gains one segment every 9 ticks up to as many as fit: min(bar
                // width / segment width, frameCount / 9). Example: a 180-pixel bar with 20-pixel
                // segments and frameCount 45 draws 5 segments, using frames 6 and 7 alternately.
                short[][] layout = this.loadingData.getRectangles(0, 1, 0, 0, 0, 0, 0, 0);
                int limit = Math.min(layout[0][2] / layout[1][2], this.frameCount / 9);
                for (int i = 0; i < limit; ++i) {
                    this.loadingData.drawSprite(painter, layout[1][0] + i * layout[1][2], layout[1][1], null, 0, 6 + (i & 1), 0, 0, 0);
                }
                break;
            }
            case 5: {
                OpeningScene.getInstance().draw(painter);
                break;
            }
            case 6: {
                drawMenuScene(painter);
                break;
            }
            case 7: {
                OpeningScene.getInstance().drawStatic(painter);
                this.listBackground.paint(painter);
                painter.setColorRgb(115, 48, 20);
                short[][] layout = this.spriteMap.getRectangles(3, 0, 0, 0, 0, 0, 0, 0);
                painter.setClip(layout[1][0], layout[1][1], layout[1][2], layout[1][3]);
                for (int i = 0; i < this.storyLines.length; ++i) {
                    int y;
                    if ((y = layout[1][1] + layout[1][3] + i * layout[0][3] - this.scrollY) <= layout[1][1] + layout[1][3] && y >= layout[1][1] - layout[0][3]) {
                        painter.drawText(this.storyLines[i], layout[1][0], y, 0);
                    }
                }
                // Restores the full-screen clip so later drawing is not cut.
                painter.setClip(0, 0, 240, 320);
                break;
            }
            case 8: {
                spriteMap.drawSprite(painter, 0, 0, null, 4, 0, 0, 0, 0);
                // Column tabs use three frame ranges: the current column in row mode uses frame i
                // + 2, in column mode i + n + 2, and every other column i + 2n + 2, where n is the
                // tab count. Example with n 4: current column 1 in column mode gives 7, and column
                // 2 not current gives 12.
                short[][] rects = this.spriteMap.getPoints(4, 1, 2, 0, 0, 0, 0, 0);
                for (int i = 0; i < rects.length; ++i) {
                    int frame = i;
                    if (this.columnIndex != i) {
                        frame += rects.length << 1;
                    } else if (this.focusMode == 0) {
                        frame += rects.length;
                    }
                    this.spriteMap.drawSprite(painter, rects[i][0], rects[i][1], null, 4, frame + 2, 0, 0, 0);
                }
                short[][] rects1 = this.spriteMap.getPoints(4, 1, 0, 0, 0, 0, 0, 0);
                // The level panel slides in from the right as rowTween fills: the offset is (320 -
                // x) * remaining^2 / max^2, so it sits at x 320 when remaining equals max and at
                // its layout x when remaining is 0. Frame 24 + column * 6 + row shows the chosen
                // level, frame 23 none.
                int offsetX = (320 - rects1[0][0]) * MathUtil.power(this.rowTween.getRemaining(), 2) / MathUtil.power(this.rowTween.getMax(), 2);
                if (this.rowIndex >= 0) {
                    this.spriteMap.drawSprite(painter, rects1[0][0] + offsetX, rects1[0][1], null, 4, 24 + this.columnIndex * 6 + this.rowIndex, 0, 0, 0);
                } else {
                    this.spriteMap.drawSprite(painter, rects1[0][0] + offsetX, rects1[0][1], null, 4, 23, 0, 0, 0);
                }
                // In column mode the column panel, frame 57 + column, slides in the same way with
                // columnTween.
                if (this.focusMode == 0) {
                    rects1 = this.spriteMap.getPoints(4, 1, 0, 0, 0, 0, 0, 0);
                    int columnShiftX = (320 - rects1[0][0]) * MathUtil.power(this.columnTween.getRemaining(), 2) / MathUtil.power(this.columnTween.getMax(), 2);
                    this.spriteMap.drawSprite(painter, rects1[0][0] + columnShiftX, rects1[0][1], null, 4, 57 + this.columnIndex, 0, 0, 0);
                }
                // The bottom panel slides up from y 320 with the same rowTween easing.
                int yShift = (320 - rects1[1][1]) * MathUtil.power(this.rowTween.getRemaining(), 2) / MathUtil.power(this.rowTween.getMax(), 2);
                this.spriteMap.drawSprite(painter, rects1[1][0], rects1[1][1] + yShift, null, 4, 22, 0, 0, 0);
                // Origin of the current column's frame; grouped items are drawn relative to it.
                short[] frameRect = this.spriteMap.getPoint(4, 2 + rects.length + this.columnIndex, 0, 0, 0, 0, 0, 0, 0);
                for (int col = 0; col < this.gridItems.length; ++col) {
                    for (int row = 0; row < this.gridItems[col].length; ++row) {
                        // In column mode, item groups flagged in columnGroups for the current column
                        // are drawn relative to the column's frame. columnGroups[column] must be at
                        // least as long as gridItems.
                        if (this.focusMode == 0 && this.columnGroups[this.columnIndex][col]) {
                            this.gridItems[col][row].paintTiles(painter, this.gridItems[col][row].getX() + frameRect[0], this.gridItems[col][row].getY() + frameRect[1]);
                        } else {
                            this.gridItems[col][row].paint(painter);
                        }
                    }
                }
                rects1 = this.spriteMap.getPoints(4, 1, 1, 0, 0, 0, 0, 0);
                int shiftX = 0;
                int frontierRow = -1;
                // Level buttons show only while a level is chosen and slide in from up to 140
                // pixels left. Unlocked slots use frames 14 + k, locked ones frame 20, and the
                // chosen one gets frame 21 on top.
                if (this.rowIndex >= 0) {
                    shiftX = -140 * MathUtil.power(this.rowTween.getRemaining(), 2) / MathUtil.power(this.rowTween.getMax(), 2);
                    for (int k = 0; k < rects1.length; ++k) {
                        int slot = this.columnIndex * 6 + k;
                        if (Progress.getInstance().isUnlocked(slot)) {
                            this.spriteMap.drawSprite(painter, rects1[k][0] + shiftX, rects1[k][1], null, 4, k + 14, 0, 0, 0);
                            // frontierMarker is drawn on the newest unlocked level while it is unplayed.
                            if (Progress.getInstance().isFrontier(slot)) {
                                frontierRow = k;
                            }
                        } else {
                            this.spriteMap.drawSprite(painter, rects1[k][0] + shiftX, rects1[k][1], null, 4, 20, 0, 0, 0);
                        }
                        if (k == this.rowIndex) {
                            this.spriteMap.drawSprite(painter, rects1[k][0] + shiftX, rects1[k][1], null, 4, 21, 0, 0, 0);
                        }
                    }
                }
                // The marker is drawn after every button so it lies above them.
                if (frontierRow >= 0) {
                    this.frontierMarker.paintTiles(painter, rects1[frontierRow][0] + shiftX, rects1[frontierRow][1]);
                    break;
                }
                break;
            }
            case 9: {
                drawPurchaseScreen(painter);
                break;
            }
            case 10: {
                this.spriteMap.drawSprite(painter, 0, 0, null, 6, 0, 0, 0, 0);
                short[] rect = this.spriteMap.getRectangle(6, 0, 1, 0, 0, 0, 0, 0, 0);
                short[][] layout = this.spriteMap.getRectangles(6, 0, 0, 0, 0, 0, 0, 0);
                short[][] rects = this.spriteMap.getPoints(6, 0, 0, 0, 0, 0, 0, 0);
                // The category picture comes from sprite 16, frame 4 + catIndex.
                this.spriteMap.drawSprite(painter, rects[1][0], rects[1][1], null, 16, 4 + this.catIndex, 0, 0, 0);
                painter.setColorRgb(115, 48, 20);
                for (int i = 0; i < this.categoryItems[this.catIndex].length; ++i) {
                    painter.drawText(this.categoryItems[this.catIndex][i], rect[0], rect[1] + rect[3] * i, 0);
                }
                // An extra frame is drawn when SpawnQueue.isFull reports true for this category.
                if (SpawnQueue.isFull(this.catIndex)) {
                    this.spriteMap.drawSprite(painter, rects[0][0], rects[0][1], null, 6, 1, 0, 0, 0);
                }
                drawMovers(painter, this.spriteMap.getPoints(6, 0, 2, 0, 0, 0, 0, 0));
                drawScrollingText(painter, this.categoryDesc[this.catIndex], layout[0], layout[1]);
                // The left arrow shows above index 0 and the right one below the last category.
                drawArrows(painter, 6, 0, 1, this.catIndex, 0, this.categoryItems.length - 1);
                break;
            }
            case 11: {
                drawHelp(painter);
                break;
            }
            case 12: {
                drawMenuScene(painter);
                drawShade(painter);
                this.spriteMap.drawSprite(painter, 0, 0, null, 9, 0, 0, 0, 0);
                drawMovers(painter, this.spriteMap.getPoints(9, 0, 1, 0, 0, 0, 0, 0));
                short[] rect = this.spriteMap.getRectangle(9, 0, 0, 0, 0, 0, 0, 0, 0);
                painter.setColorRgb(115, 48, 20);
                // Each visible line is drawn at the rectangle's middle x with anchor 17. The loop
                // reads visibleCount lines from listScroll, so aboutLines needs at least
                // visibleCount lines.
                for (int i = 0; i < this.visibleCount; ++i) {
                    painter.drawText(this.aboutLines[this.listScroll + i], rect[0] + (rect[2] >> 1), rect[1] + rect[3] * i, 17);
                }
                drawArrows(painter, 9, 0, 0, this.listScroll, 0, this.aboutLines.length - this.visibleCount);
                break;
            }
            case 13: {
                drawOptions(painter);
                break;
            }
            case 14: {
                drawMenuScene(painter);
                drawShade(painter);
                this.spriteMap.drawSprite(painter, 0, 0, null, 0, 0, 0, 0, 0);
                // The continue prompt highlights frame 9 + continueChoice.
                this.spriteMap.drawSprite(painter, 0, 0, null, 1, 9 + this.continueChoice, 0, 0, 0);
                drawMovers(painter, this.spriteMap.getPoints(0, 7, 0, 0, 0, 0, 0, 0));
                break;
            }
            case 15: {
                drawMenuScene(painter);
                drawShade(painter);
                this.spriteMap.drawSprite(painter, 0, 0, null, 1, 11, 0, 0, 0);
                drawMovers(painter, this.spriteMap.getPoints(0, 7, 0, 0, 0, 0, 0, 0));
                this.spriteMap.drawSprite(painter, 0, 0, null, 0, 9 + this.resetChoice, 0, 0, 0);
                break;
            }
            case 16: {
                this.backdrop.paint(painter);
                this.runner.paint(painter);
                // The four fills black out everything in the region except the bar's rectangle:
                // the strips above, left of, right of and below it. Math.max(0, ...) keeps a strip
                // at zero size when the bar reaches that edge. Example: region x 0 width 240 and
                // bar x 100 width 40 give left and right strips 100 wide each.
                short[] rect = this.spriteMap.getRectangle(2, 0, 0, 0, 0, 0, 0, 0, 0);
                this.spriteMap.drawSprite(painter, this.progressBar.getX(), this.progressBar.getY(), null, 2, 14, 0, 0, 0);
                short[] barRect = this.spriteMap.getRectangle(2, 14, 0, 0, this.progressBar.getX(), this.progressBar.getY(), 0, 0, 0);
                painter.setColor(0);
                painter.fillRect(rect[0], rect[1], rect[2], Math.max(0, barRect[1] - rect[1]));
                painter.fillRect(rect[0], rect[1], Math.max(0, barRect[0] - rect[0]), rect[3]);
                painter.fillRect(barRect[0] + barRect[2], rect[1], Math.max(0, rect[2] + rect[0] - barRect[2] - barRect[0]), rect[3]);
                painter.fillRect(rect[0], barRect[1] + barRect[3], rect[2], Math.max(0, rect[3] + rect[1] - barRect[3] - barRect[1]));
                painter.setClip(0, 0, 240, 320);
                short[] frame = this.spriteMap.getPoint(2, 0, 0, 0, 0, 0, 0, 0, 0);
                this.overlay.paintTiles(painter, frame[0], frame[1]);
                this.banner.paint(painter);
                // The movers sit on the banner's layout points, and the tip text scrolls within
                // the banner's rectangles.
                short[][] grid = this.banner.getPoints(0, 0, 0);
                for (int i = 0; i < this.movers.length; ++i) {
                    this.movers[i].paintTiles(painter, grid[i][0], grid[i][1]);
                }
                short[][] gridAlt = this.banner.getRectangles(0, 0, 0);
                painter.setColorRgb(115, 48, 20);
                drawScrollingText(painter, this.tips[this.tipIndex], gridAlt[0], gridAlt[1]);
                break;
            }
            case 17: {
                GameController.getInstance().drawWorld(painter);
                break;
            }
            case 18: {
                drawMenuScene(painter);
                drawShade(painter);
                this.spriteMap.drawSprite(painter, 0, 0, null, 21, 0, 0, 0, 0);
                drawMovers(painter, this.spriteMap.getPoints(0, 7, 0, 0, 0, 0, 0, 0));
                this.spriteMap.drawSprite(painter, 0, 0, null, 0, 9 + this.exitChoice, 0, 0, 0);
                break;
            }
            case 19: {
                drawPurchaseScreen(painter);
                drawShade(painter);
                short[] rect = this.spriteMap.getRectangle(29, 0, 0, 0, 0, 0, 0, 0, 0);
                painter.setColorRgb(115, 48, 20);
                // Each step shows one text block: step 0 uses block 0, step 3 block 1, step 1
                // block 2 and step 2 block 3.
                switch (this.subState) {
                    case 0: {
                        this.spriteMap.drawSprite(painter, 0, 0, null, 29, 0, 0, 0, 0);
                        for (int i = 0; i < this.lotteryTexts[0].length; ++i) {
                            painter.drawText(this.lotteryTexts[0][i], rect[0], rect[1] + rect[3] * i, 0);
                        }
                        break;
                    }
                    case 1: {
                        this.spriteMap.drawSprite(painter, 0, 0, null, 29, 1, 0, 0, 0);
                        for (int i = 0; i < this.lotteryTexts[2].length; ++i) {
                            painter.drawText(this.lotteryTexts[2][i], rect[0], rect[1] + rect[3] * i, 0);
                        }
                        break;
                    }
                    case 2: {
                        this.spriteMap.drawSprite(painter, 0, 0, null, 29, 1, 0, 0, 0);
                        for (int i = 0; i < this.lotteryTexts[3].length; ++i) {
                            painter.drawText(this.lotteryTexts[3][i], rect[0], rect[1] + rect[3] * i, 0);
                        }
                        break;
                    }
                    case 3: {
                        this.spriteMap.drawSprite(painter, 0, 0, null, 29, 1, 0, 0, 0);
                        for (int i = 0; i < this.lotteryTexts[1].length; ++i) {
                            painter.drawText(this.lotteryTexts[1][i], rect[0], rect[1] + rect[3] * i, 0);
                        }
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
        // The version property is read once and cached. A version that does not end in 1.0.0 gets
        // a red label in the top-left corner.
        if (this.version == null) {
            this.version = this.midlet.getAppProperty("MIDlet-Version");
        }
        if (!this.version.endsWith("1.0.0")) {
            painter.setColorRgb(255, 0, 0);
            painter.drawText("Debug Ver " + this.version + ",MFLIB Ver" + 78, 0, 0, 0);
        }
    }


    public final void drawShade(Painter painter) {
        // A 4 by 4 grid of 60x80 blocks covers the 240x320 screen. shadePixels must hold at least
        // 60 * 80 values with scanlength 60.
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 4; ++row) {
                painter.drawRgb(this.shadePixels, 0, 60, col * 60, row * 80, 60, 80, true);
            }
        }
    }

    /**
     * savedMenuIndex holds the menu index saved by saveMenuIndex. It is set to -menuCount on entry
     * as a "nothing saved" marker, so entering again without a restore starts at index 0. Example:
     * choosing index 3 saves 3, and the next entry reopens on index 3.
     */
    private void enterMainMenu() {
        MusicPlayer.playMidi("1");
        this.menuCount = 7;
        if (this.savedMenuIndex > -this.menuCount && this.savedMenuIndex < this.menuCount) {
            this.menuIndex = this.savedMenuIndex;
        } else {
            this.menuIndex = 0;
        }
        // The cursor and scrollers are created once. On later entries the cursor only restarts at
        // sequence 0, which update lets finish before switching to sequence 1 and reading input.
        if (this.cursor == null) {
            this.cursor = new LevelState(this.spriteMap);
            this.cursor.setSprite(1);
        }
        this.cursor.setSequence(0);
        // Scrollers keep their position and direction across menu entries; only their creation
        // places them at y 285, moving right.
        if (this.scrollers == null) {
            this.scrollers = new LevelState[2];
            this.scrollDirection = 0;
            for (int i = 0; i < this.scrollers.length; ++i) {
                this.scrollers[i] = new LevelState(this.spriteMap);
                this.scrollers[i].setSprite(28);
                this.scrollers[i].setSequence(i);
                this.scrollers[i].setLooping(true);
                this.scrollers[i].setPosition(-i * 100 - 30, 285);
            }
        }
        this.savedMenuIndex = -this.menuCount;
        this.state = 6;
    }

    private void saveMenuIndex() {
        this.savedMenuIndex = this.menuIndex;
    }

    /**
     * Shared background for the menu and its dialogs. The highlight frame menuIndex + 1 appears
     * only while the cursor rests on sequence 1, so it is hidden while the cursor moves.
     */
    private void drawMenuScene(Painter painter) {
        OpeningScene.getInstance().draw(painter);
        this.spriteMap.drawSprite(painter, 0, 0, null, 1, 0, 0, 0, 0);
        for (int i = 0; i < this.scrollers.length; ++i) {
            this.scrollers[i].paint(painter);
        }
        this.cursor.paint(painter);
        if (this.cursor.getSequence() == 1) {
            this.spriteMap.drawSprite(painter, 0, 0, null, 1, this.menuIndex + 1, 0, 0, 0);
        }
    }

    private void enterStoryScreen() {
        MusicPlayer.playMidi("5");
        if (this.listBackground == null) {
            this.listBackground = new LevelState(this.spriteMap);
            this.listBackground.setSprite(3);
            this.listBackground.setSequence(0);
        }
        if (this.storyLines == null) {
            short[][] layout = this.spriteMap.getRectangles(3, 0, 0, 0, 0, 0, 0, 0);
            this.storyLines = TextLayout.wrapLine(this.spriteMap, 2, 0, layout[1][2]);
            // scrollLimit is the area height plus all lines, the scroll needed for the last line
            // to rise above the area. Example: a 150-pixel area with 20 lines of 15 pixels gives
            // 450. Lines and limit are computed once and kept.
            this.scrollLimit = layout[1][3] + this.storyLines.length * layout[0][3];
        }
        this.scrollY = 0;
        this.state = 7;
    }

    /**
     * enterGridScreen reads this value; the story and continue screens set it to 0 before entering
     * the grid.
     */
    public final void setGridEntryMode(int gridEntryMode) {
        this.gridEntryMode = gridEntryMode;
    }

    /**
     * Resets both tweens to 0 so the panels slide in again, and builds the frontier marker and
     * grid items once. Each grid item starts on a random frame, so their loops run out of step.
     */
    private void enterGridScreen() {
        MusicPlayer.playMidi("5");
        this.rowTween.setValue(0);
        this.rowTween.setMax(3);
        this.columnTween.setValue(0);
        this.columnTween.setMax(5);
        if (this.frontierMarker == null) {
            this.frontierMarker = new LevelState(this.spriteMap);
            this.frontierMarker.setSprite(4);
            this.frontierMarker.setSequence(1);
            this.frontierMarker.setLooping(true);
        }
        if (this.gridItems == null) {
            // One group of items per frame of section 0 of sprite 4, each item placed at that
            // frame's layout points.
            this.gridItems = new LevelState[this.spriteMap.getFrameCount(4, 0)][];
            for (int col = 0; col < this.gridItems.length; ++col) {
                this.gridItems[col] = new LevelState[this.spriteMap.getPointCount(4, 0, col)];
                short[][] rects = this.spriteMap.getPoints(4, 0, col, 0, 0, 0, 0, 0);
                for (int row = 0; row < this.gridItems[col].length; ++row) {
                    this.gridItems[col][row] = new LevelState(this.spriteMap);
                    this.gridItems[col][row].setSprite(30);
                    this.gridItems[col][row].setSequence(col);
                    this.gridItems[col][row].setFrame(RandomUtil.nextBelow(this.gridItems[col][row].getFrameCount()));
                    this.gridItems[col][row].setLooping(true);
                    this.gridItems[col][row].setPosition(rects[row][0], rects[row][1]);
                }
            }
        }
        if (this.gridEntryMode == 0) {
            Progress.getInstance().setPosition(-1);
            this.columnIndex = 0;
            this.rowIndex = -1;
            this.focusMode = 0;
        } else if (this.gridEntryMode == 1) {
            // Mode 1 selects the level after the last played one, capped at the highest unlocked.
            // Example: position 7 with 12 unlocked gives 8, column 1 row 2; position 11 gives
            // min(12, 11) = 11, column 1 row 5.
            int level = Math.min(Progress.getInstance().getPosition() + 1, Progress.getInstance().getUnlockedLevel() - 1);
            this.columnIndex = level / 6;
            this.rowIndex = level % 6;
            this.focusMode = 1;
        } else if (this.gridEntryMode == 2) {
            this.columnIndex = Progress.getInstance().getChapter();
            this.rowIndex = Progress.getInstance().getStep();
            this.focusMode = 1;
        }
        // A pending purchase from an earlier visit is dropped.
        this.purchasePending = false;
        this.state = 8;
    }

    /**
     * Draws a vertical ticker of texts inside the clip rectangle. State is kept between calls and
     * reset only when a different array object is passed, so changing an element of the same array
     * keeps the scroll going. Null texts draw nothing.
     */
    public final void drawScrollingText(Painter painter, String[] texts, short[] origin, short[] clip) {
        if (texts == null) {
            return;
        }
        if (this.scrollItems != texts) {
            this.scrollItems = texts;
            this.itemHeight = origin[3];
            this.scrollTotal = this.scrollItems.length * this.itemHeight;
            this.scrollPosition = 0;
            this.viewHeight = clip[3];
        }
        // Only text taller than the view scrolls: one pixel up per call, wrapping after a full
        // cycle.
        if (this.viewHeight < this.scrollTotal) {
            --this.scrollPosition;
            if (this.scrollPosition <= -this.scrollTotal) {
                this.scrollPosition = 0;
            }
        }
        // first is the top text index and offset the pixel shift, 0 or negative. Example: item
        // height 12 and scrollPosition -30 give first 2 and offset -6, so texts 2, 3 and on are
        // drawn from 6 pixels above the origin, wrapping past the last text to 0.
        int first = Math.abs(this.scrollPosition) / this.itemHeight;
        int offset = this.scrollPosition % this.itemHeight;
        painter.setClip(clip[0], clip[1], clip[2], clip[3]);
        // One more line than fits is drawn so a partly visible bottom line shows, but never more
        // lines than there are texts.
        for (int k = 0; k < Math.min(this.scrollItems.length, this.viewHeight / this.itemHeight + 1); ++k) {
            int textIndex = (first + k) % this.scrollItems.length;
            painter.drawText(this.scrollItems[textIndex], origin[0], origin[1] + offset + k * this.itemHeight, 0);
        }
        painter.setClip(0, 0, 240, 320);
    }

    /**
     * Opens on the first tab with the tabs focused and no dialog, and records the calling state
     * for the back key. Descriptions and highlight sprites are made once.
     */
    private void enterPurchaseScreen() {
        if (this.descriptions == null) {
            short[][] layout = this.spriteMap.getRectangles(5, 36, 0, 0, 0, 0, 0, 0);
            this.descriptions = TextLayout.wrapAll(this.spriteMap, 4, layout[0][2]);
        }
        if (this.highlightX == null) {
            this.highlightX = new LevelState(this.spriteMap);
            this.highlightX.setSprite(5);
            this.highlightX.setSequence(5);
            this.highlightX.setLooping(true);
        }
        if (this.rowHighlight == null) {
            this.rowHighlight = new LevelState(this.spriteMap);
            this.rowHighlight.setSprite(5);
            this.rowHighlight.setSequence(6);
            this.rowHighlight.setLooping(true);
        }
        this.pageIndex = 0;
        this.selectedItem = -1;
        this.pageScroll = 0;
        this.confirmVisible = false;
        this.previousState = this.state;
        this.state = 9;
    }

    private void drawPurchaseScreen(Painter painter) {
        this.spriteMap.drawSprite(painter, 0, 0, null, 5, 0, 0, 0, 0);
        // There are pageSizes.length - 1 tabs. Inactive tab i uses frame 2i + 2 and the active one
        // frame 2 * pageIndex + 1, drawn last so it lies on top. Example: pageIndex 1 of 3 tabs
        // draws frames 2 and 6, then 3.
        for (int i = 0; i < GameTables.pageSizes.length - 1; ++i) {
            if (this.pageIndex != i) {
                this.spriteMap.drawSprite(painter, 0, 0, null, 5, 1 + (i << 1) + 1, 0, 0, 0);
            }
        }
        this.spriteMap.drawSprite(painter, 0, 0, null, 5, 1 + (this.pageIndex << 1), 0, 0, 0);
        short[] rect = this.spriteMap.getPoint(5, 0, 0, 0, 0, 0, 0, 0, 0);
        short[] rect2 = this.spriteMap.getRectangle(19, 0, 0, 0, 0, 0, 0, 0, 0);
        // The point total is drawn with 8 digits from font sprite 19.
        TextLayout.drawDigits(painter, this.spriteMap, 19, 0, GameTables.getPoints(), rect[0], rect[1], rect2[2], 8);
        short[] frame1 = this.spriteMap.getPoint(5, 0, 0, 1, 0, 0, 0, 0, 0);
        this.highlightX.paintTiles(painter, frame1[0], frame1[1]);
        short[][] rows = this.spriteMap.getPoints(5, 1, 0, 0, 0, 0, 0, 0);
        short[] priceOffset = this.spriteMap.getPoint(5, 37, 0, 0, 0, 0, 0, 0, 0);
        short[] digitSpan = this.spriteMap.getRectangle(19, 20, 0, 0, 0, 0, 0, 0, 0);
        // pageBase is the absolute index of the page's first item; highlighted converts
        // selectedItem the same way and stays negative while the tabs have focus.
        int pageBase = 0;
        for (int i = 0; i < this.pageIndex; ++i) {
            pageBase += GameTables.pageSizes[i];
        }
        int highlighted = this.selectedItem;
        if (highlighted >= 0) {
            for (int i = 0; i < this.pageIndex; ++i) {
                highlighted += GameTables.pageSizes[i];
            }
        }
        int selectedRow = 0;
        int selectedShaded = 0;
        // Each visible row shows item pageBase + row + pageScroll: frame 9 plus that index, then
        // frame 8 if owned or its 4-digit price if not. Item 25 is shaded while item 9 is locked.
        // Rows past the page's end show frame 38.
        for (int row = 0; row < rows.length; ++row) {
            if (row + this.pageScroll < GameTables.pageSizes[this.pageIndex]) {
                int shaded = 0;
                this.spriteMap.drawSprite(painter, rows[row][0], rows[row][1], null, 5, pageBase + 9 + row + this.pageScroll, 0, 0, 0);
                if (GameTables.isUnlocked(pageBase + row + this.pageScroll)) {
                    this.spriteMap.drawSprite(painter, rows[row][0], rows[row][1], null, 5, 8, 0, 0, 0);
                } else {
                    TextLayout.drawDigits(painter, this.spriteMap, 19, 20, GameTables.getPrice(pageBase + row + this.pageScroll), rows[row][0] + priceOffset[0], rows[row][1] + priceOffset[1], digitSpan[2], 4);
                    if (pageBase + row + this.pageScroll == 25 && !GameTables.isUnlocked(9)) {
                        shaded = 1;
                        short[] shade = this.spriteMap.getRectangle(5, 37, 0, 0, 0, 0, 0, 0, 0);
                        painter.drawRgb(this.shadePixels, 0, 60, rows[row][0], rows[row][1], shade[2], shade[3], true);
                    }
                }
                // The selected row is remembered for drawing after the loop; every other unshaded
                // row gets frame 50.
                if (highlighted == pageBase + row + this.pageScroll) {
                    selectedRow = row;
                    selectedShaded = shaded;
                } else if (shaded == 0) {
                    this.spriteMap.drawSprite(painter, rows[row][0], rows[row][1], null, 5, 50, 0, 0, 0);
                }
            } else {
                this.spriteMap.drawSprite(painter, rows[row][0], rows[row][1], null, 5, 38, 0, 0, 0);
            }
        }
        // selectedRow defaults to 0, so this test checks that the selection really is on screen
        // before its highlight and frame 7 are drawn; the highlight animation is left out on a
        // shaded row.
        if (highlighted == pageBase + selectedRow + this.pageScroll) {
            if (selectedShaded == 0) {
                this.rowHighlight.paintTiles(painter, rows[selectedRow][0], rows[selectedRow][1]);
            }
            this.spriteMap.drawSprite(painter, rows[selectedRow][0], rows[selectedRow][1], null, 5, 7, 0, 0, 0);
        }
        if (highlighted < 0) {
            this.spriteMap.drawSprite(painter, 0, 0, null, 5, 35, 0, 0, 0);
        } else {
            // With an item selected, the description box scrolls its text. Item 25 with item 9
            // locked shows entry 26 instead.
            short[][] layout = this.spriteMap.getRectangles(5, 36, 0, 0, 0, 0, 0, 0);
            this.spriteMap.drawSprite(painter, 0, 0, null, 5, 36, 0, 0, 0);
            painter.setColorRgb(115, 48, 20);
            if (highlighted == 25 && !GameTables.isUnlocked(9)) {
                drawScrollingText(painter, this.descriptions[26], layout[0], layout[1]);
            } else {
                // The first description line is rewritten every frame as text entry 1, 15 followed
                // by the current price. The array stays the same object, so drawScrollingText
                // keeps its scroll.
                this.descriptions[highlighted][0] = String.valueOf(this.spriteMap.readText(1, 15)) + GameTables.getPrice(highlighted);
                drawScrollingText(painter, this.descriptions[highlighted], layout[0], layout[1]);
                if (!GameTables.isUnlocked(highlighted)) {
                    this.spriteMap.drawSprite(painter, 0, 0, null, 0, 1, 0, 0, 0);
                }
            }
        }
        drawMovers(painter, this.spriteMap.getPoints(5, 1, 1, 0, 0, 0, 0, 0));
        // The confirm box is drawn over a full-screen shade.
        if (this.confirmVisible) {
            drawShade(painter);
            this.spriteMap.drawSprite(painter, 0, 0, null, 5, 39, 0, 0, 0);
        }

    }

    /**
     * When called from state 17, the state is left unchanged. previousState 17 then makes the back key
     * return through GameController, and drawHelp paints gameplay underneath.
     */
    public final void enterHelp() {
        // The visible line count comes from the layout as on the about screen, and the help text
        // is wrapped once and kept.
        short[][] layout = this.spriteMap.getRectangles(8, 0, 0, 0, 0, 0, 0, 0);
        this.visibleCount = layout[1][3] / layout[0][3];
        if (this.helpLines == null) {
            this.helpLines = TextLayout.wrapLine(this.spriteMap, 1, 0, layout[1][2]);
        }
        this.listScroll = 0;
        this.previousState = this.state;
        if (this.previousState != 17) {
            this.state = 11;
        }
    }

    /**
     * Runs the help list in state 11 or over gameplay. Held keys scroll one line per tick between
     * 0 and helpLines.length - visibleCount; the back key goes to the pause menu from gameplay and
     * to the main menu otherwise.
     */
    public final void updateHelp() {
        updateMovers();
        updateArrows(true);
        if (KeyInput.isHeld(260)) {
            --this.listScroll;
            if (this.listScroll < 0) {
                this.listScroll = 0;
                return;
            }
        } else if (KeyInput.isHeld(16392)) {
            ++this.listScroll;
            if (this.listScroll > this.helpLines.length - this.visibleCount) {
                this.listScroll = this.helpLines.length - this.visibleCount;
                return;
            }
        } else if (KeyInput.isPressed(2)) {
            if (this.previousState == 17) {
                GameController.getInstance().openPauseMenu(-1);
                return;
            }
            enterMainMenu();
        }
    }

    /**
     * Draws gameplay or the menu beneath a shade, then the help box. The text loop reads
     * visibleCount lines, so helpLines needs at least that many.
     */
    public final void drawHelp(Painter painter) {
        if (this.previousState == 17) {
            GameController.getInstance().drawGameplay(painter);
        } else {
            drawMenuScene(painter);
        }
        drawShade(painter);
        this.spriteMap.drawSprite(painter, 0, 0, null, 8, 0, 0, 0, 0);
        drawMovers(painter, this.spriteMap.getPoints(8, 0, 1, 0, 0, 0, 0, 0));
        short[] rect = this.spriteMap.getRectangle(8, 0, 0, 0, 0, 0, 0, 0, 0);
        painter.setColorRgb(115, 48, 20);
        for (int i = 0; i < this.visibleCount; ++i) {
            painter.drawText(this.helpLines[this.listScroll + i], rect[0], rect[1] + rect[3] * i, 0);
        }
        drawArrows(painter, 8, 0, 0, this.listScroll, 0, this.helpLines.length - this.visibleCount);
    }

    public final void drawOptions(Painter painter) {
        if (this.previousState == 17) {
            GameController.getInstance().drawGameplay(painter);
        } else {
            drawMenuScene(painter);
        }
        drawShade(painter);
        this.spriteMap.drawSprite(painter, 0, 0, null, 7, 0, 0, 0, 0);
        drawMovers(painter, this.spriteMap.getPoints(7, 0, 0, 0, 0, 0, 0, 0));
        // Frames encode selection and value. Sound uses 11 + 2 * enabled + (0 if its row is
        // selected, else 1); volume uses 9 - 2 * level plus the same offset. Example: sound on
        // with the volume row selected gives 11 + 2 + 1 = 14; volume level 2 selected gives 5.
        this.spriteMap.drawSprite(painter, 0, 0, null, 7, 1 + ((this.optionIndex == 0) ? 0 : 1), 0, 0, 0);
        this.spriteMap.drawSprite(painter, 0, 0, null, 7, 11 + ((SoundManager.isEnabled() ? 1 : 0) << 1) + ((this.optionIndex == 0) ? 0 : 1), 0, 0, 0);
        this.spriteMap.drawSprite(painter, 0, 0, null, 7, 3 + ((this.optionIndex == 1) ? 0 : 1), 0, 0, 0);
        this.spriteMap.drawSprite(painter, 0, 0, null, 7, 9 - (MusicPlayer.getInstance().getVolumeLevel() << 1) + ((this.optionIndex == 1) ? 0 : 1), 0, 0, 0);
    }

    private void enterContinuePrompt() {
        // The prompt opens on choice 1, continuing to the level grid.
        this.continueChoice = 1;
        this.state = 14;
    }

    /**
     * Sets up the transition screen shown while the loader works: stops sound, picks a random tip,
     * resets the banner, movers and bar, and places the runner on its start point. Stage 2 is
     * queued for a level and stage 3 otherwise; update leaves state 16 only once the runner is off
     * screen and the loader is idle.
     */
    public final void enterTransition(int targetState) {
        SoundManager.stop();
        if (this.tips == null) {
            short[][] layout = this.spriteMap.getRectangles(2, 8, 0, 0, 0, 0, 0, 0);
            this.tips = TextLayout.wrapAll(this.spriteMap, 12, layout[0][2]);
        }
        if (this.banner == null) {
            this.banner = new LevelState(this.spriteMap);
            this.banner.setSprite(2);
            this.banner.setSequence(2);
        }
        this.banner.setFrame(0);
        this.banner.setLooping(true);
        for (int i = 0; i < this.movers.length; ++i) {
            this.movers[i].setFrame(0);
            this.movers[i].setLooping(true);
        }
        this.targetState = targetState;
        this.tipIndex = RandomUtil.nextBelow(this.tips.length);
        this.progressTween.setValue(0);
        this.progressTween.setMax(10);
        this.progressPhase = 0;
        if (this.backdrop == null) {
            this.backdrop = new LevelState(this.spriteMap);
            this.backdrop.setSprite(2);
            this.backdrop.setSequence(0);
        }
        if (this.overlay == null) {
            this.overlay = new LevelState(this.spriteMap);
            this.overlay.setSprite(2);
        }
        this.overlay.setSequence(1);
        this.overlay.setLooping(true);
        if (this.runner == null) {
            this.runner = new LevelState(this.spriteMap);
            this.runner.setSprite(28);
        }
        this.runner.setSequence(4);
        this.runner.setLooping(true);
        short[] rect = this.spriteMap.getPoint(2, 0, 0, 1, 0, 0, 0, 0, 0);
        this.runner.setPosition(rect[0], rect[1]);
        this.progressBar.setX(0);
        this.progressBar.setY(rect[1]);
        // GameController receives the main sprite sheet before the loader stage is queued.
        GameController.getInstance().setMainSpriteSheet(this.spriteMap);
        if (targetState == 17) {
            this.gameThread.setStage(2);
        } else {
            this.gameThread.setStage(3);
        }
        this.gameThread.request();
        this.state = 16;
    }

    /**
     * As with enterHelp, state 17 stays active and is recorded for the back key.
     */
    public final void enterOptions() {
        // Sound stops for the options screen; onResume does not restart it while state 13 is
        // active.
        SoundManager.stop();
        this.optionIndex = 0;
        this.previousState = this.state;
        if (this.previousState != 17) {
            this.state = 13;
        }
    }

    public final void updateOptions() {
        updateMovers();
        if (KeyInput.isPressed(260)) {
            this.optionIndex = 0;
            return;
        }
        if (KeyInput.isPressed(16392)) {
            this.optionIndex = 1;
            return;
        }
        if (KeyInput.isPressed(2112)) {
            switch (this.optionIndex) {
                case 0: {
                    // Sound is switched to the opposite of its current state. Unlike
                    // volume, it is not saved here.
                    MusicPlayer.setSoundEnabled(!SoundManager.isEnabled());
                    return;
                }
                case 1: {
                    // Volume cycles through 0, 1 and 2, wrapping from 2 to 0, and the new level is
                    // saved at once.
                    MusicPlayer.getInstance().setVolumeLevel((MusicPlayer.getInstance().getVolumeLevel() + 1) % 3);
                    Progress.getInstance().save();
                    break;
                }
            }
            return;
        }
        if (KeyInput.isPressed(2)) {
            if (this.previousState == 17) {
                GameController.getInstance().openPauseMenu(-1);
                return;
            }
            enterMainMenu();
        }
    }


    /**
     * Places each mover at the matching point; rects needs at least movers.length entries.
     */
    public final void drawMovers(final Painter g, final short[][] rects) {
        for (int i = 0; i < this.movers.length; ++i) {
            this.movers[i].paintTiles(g, rects[i][0], rects[i][1]);
        }
    }


    public final void updateMovers() {
        for (int i = 0; i < this.movers.length; ++i) {
            this.movers[i].advance();
        }
    }


    /**
     * Each arrow item alternates between sequence 2i (idle) and 2i+1 (pressed). When the pressed
     * sequence reports isFinished(), it returns to idle.
     */
    public final void updateArrows(final boolean holdToScroll) {
        for (int i = 0; i < this.arrows.length; ++i) {
            if (this.arrows[i].getSequence() == 1 + (i << 1) && this.arrows[i].isFinished()) {
                this.arrows[i].setSequence(i << 1);
            } else {
                this.arrows[i].advance();
            }
        }
        // In hold mode a pressed arrow is set only when not already pressed, so holding the key
        // does not restart its animation every tick; in press mode each new press restarts it.
        if (holdToScroll) {
            if (KeyInput.isHeld(260)) {
                if (this.arrows[0].getSequence() != 1) {
                    this.arrows[0].setSequence(1);
                }
            }
            else if (KeyInput.isHeld(16392) && this.arrows[1].getSequence() != 3) {
                this.arrows[1].setSequence(3);
            }
        }
        else {
            if (KeyInput.isPressed(260)) {
                this.arrows[0].setSequence(1);
            }
            else if (KeyInput.isPressed(16392)) {
                this.arrows[1].setSequence(3);
            }
        }
    }

    /**
     * Shows the back arrow only past position 0 and the forward arrow only before maxPosition,
     * using the first two points of the given frame.
     */
    public final void drawArrows(final Painter g, final int sprite, final int section, final int frame, final int position, final int minPosition, final int maxPosition) {
        final short[][] rects = this.spriteMap.getPoints(sprite, 0, frame, 0, 0, 0, 0, 0);
        if (position > 0) {
            this.arrows[0].paintTiles(g, rects[0][0], rects[0][1]);
        }
        if (position < maxPosition) {
            this.arrows[1].paintTiles(g, rects[1][0], rects[1][1]);
        }
    }


    /**
     * Package-level accessors that take the instance as a parameter; they let other classes supply
     * the loading data, sprite sheet, shade pixels, arrows and movers read above, which must be
     * set before the screens that use them run.
     */
    static void setLoadingData(final GameMain gameMain, final DataFile tileMap) {
        gameMain.loadingData = tileMap;
    }

    static DataFile getLoadingData(final GameMain gameMain) {
        return gameMain.loadingData;
    }

    static void setLeftSoftArea(final GameMain gameMain, final TouchArea bgmPlayer) {
        gameMain.leftSoftArea = bgmPlayer;
    }

    static void setRightSoftArea(final GameMain gameMain, final TouchArea sfxPlayer) {
        gameMain.rightSoftArea = sfxPlayer;
    }

    static void setShadePixels(final GameMain gameMain, final int[] textures) {
        gameMain.shadePixels = textures;
    }

    static int[] getShadePixels(final GameMain gameMain) {
        return gameMain.shadePixels;
    }

    static void setSpriteMap(final GameMain gameMain, final DataFile spriteMap) {
        gameMain.spriteMap = spriteMap;
    }

    static DataFile getSpriteMap(final GameMain gameMain) {
        return gameMain.spriteMap;
    }

    static LevelState[] getArrows(final GameMain gameMain) {
        return gameMain.arrows;
    }

    static void setArrows(final GameMain gameMain, final LevelState[] menuItems) {
        gameMain.arrows = menuItems;
    }

    static LevelState[] getMovers(final GameMain gameMain) {
        return gameMain.movers;
    }

    static void setMovers(final GameMain gameMain, final LevelState[] movers) {
        gameMain.movers = movers;
    }


}
