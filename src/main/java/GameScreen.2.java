/*
 * Runs every screen of the game as one state machine: dispatchState is given an event (enter,
 * update, paint or exit) and acts on whichever state currentState holds, from start-up and splash
 * through title, menus, loading, the two play modes, results and game over. Screens that need
 * content never load it themselves; they set loadMode and targetState and enter state 4, whose
 * update steps through the loading work one tick at a time. All menus share one buffer (menuItems,
 * menuIndex, menuTop, menuCount) that setMenuItems fills and navigateMenu and drawMenu read, and
 * each menu saves its cursor into menuCursors on exit. Dialog answers come back through
 * dialogClosed, dialogId and dialogResult, which the next update of the owning state consumes and
 * clears.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all screen data is static, so a value set by one state's handler is seen by every other
 * state and survives transitions between them.
 */
public class GameScreen extends BaseCanvas {

    static boolean godMode;
    private static int cheatCode;
    /**
     * Set to 10000 during start-up by multiplying 1 by ten four times.
     */
    private static int digitLimit;
    public static boolean fastMode;
    public static boolean skipIntro;
    public static boolean invincible;
    /**
     * Read on entry to tell where a screen came from; for example 4 means the screen was reached
     * straight from the loader, which triggers resets and music.
     */
    private static int previousState;
    static int currentState;
    static int pendingState;
    static boolean paused;
    static int stateTimer;
    private static int elapsedTicks;
    /**
     * Chooses which loading work state 4 does each tick: stage 0 builds fonts and images, stages 3
     * to 6 call the Engine loaders, and stages 1 and 2 do nothing in this handler.
     */
    static int loadStage;
    /**
     * Counts loader ticks in state 4 toward progressMax, and is reused by state 14 as the vertical
     * pixel offset of the scrolling text.
     */
    static int progress;
    static int progressMax;
    /**
     * Passed to Engine.prepareLoad when state 4 is entered; state 4 sets it to 8 on exit, so it
     * must be set again before the next load.
     */
    static int loadMode;
    /**
     * Screens record their next state here instead of switching at once; state 23 also reads it
     * indirectly by entering state 4 after setting it.
     */
    static int targetState;
    static boolean loadDone;
    static boolean showProgress;
    static boolean clearBackground;
    /**
     * One saved cursor per menu slot; slot 0 is the main menu, 1 the level list, 2 the options and
     * settings menus, and 4 the pause menu.
     */
    static int[] menuCursors = new int[7];
    /**
     * Working copy of the current menu, holding up to 20 text ids with the same high lock bit as
     * the source arrays.
     */
    private static int[] menuItems = new int[20];
    private static int menuIndex;
    private static int menuTop;
    private static int menuCount;
    private static int menuVisible;
    /**
     * Set together with targetState or a dialog when a menu choice is made; the handlers here only
     * assign it and leave acting on it to the screen flow.
     */
    static int exitCode;

    /*
     * Menu contents: text ids, the high bit marks a locked entry
     */
    static final int[] mainMenuItems = {-2147483573, -2147483612, 39, 45, 44, 47, 49};
    /**
     * In the pause handler 32 resumes play, 36 opens state 11, 37 opens state 25, 38 asks dialog
     * 34 and 39 asks dialog 25.
     */
    private static int[] pauseMenuItems = {32, 36, 37, 38, 39};
    /**
     * Masking the lock bit shows the ids, e.g. -2147483596 is 0x80000000 plus 52, a locked entry
     * with id 52; entry 0 (51) starts unlocked and the entry with id 59 starts the second play
     * mode.
     */
    static int[] levelItems = {51, -2147483596, -2147483595, -2147483589, -2147483593, -2147483592, -2147483591, -2147483590};
    private static int[] optionItems;
    static final int[] extrasItems;
    private static boolean confirmPending;
    /**
     * dialogClosed, dialogId and dialogResult form one answer record; each handler clears
     * dialogClosed before reading the other two so an answer is handled once.
     */
    static boolean dialogClosed;
    static int dialogId;
    static int dialogResult;
    private static boolean soundOn;
    static boolean settingEnabled;
    /**
     * Indexed by levelIndex to pick the track started on entering state 19.
     */
    public static final byte[] levelMusic;
    private static int[] extraTable;
    static int offsetX;
    static int offsetY;
    static int areaWidth;
    static int areaHeight;
    static int frameTimer;
    static int playerLives;
    static int gameScore;
    static int highScore;
    static int bestTime;
    private static Animation cursorSprite;
    /**
     * Entries 0 and 1 are a world position, 2 is a text id or -1, and 3 is both the lock key
     * compared with lockTarget and, divided by 3, the frame drawn.
     */
    private static int[] cursorTarget;
    private static boolean cursorFollowsPlayer;
    public static int lockTarget;
    static Animation[] players;
    static int[] playerStates;
    static int[] playerIds;
    public static int resultPhase;
    public static boolean resultShown;
    public static boolean exitRequested;
    private static int codeStepA;
    /**
     * codeSequenceA and codeSequenceB are key sequences matched on the main menu; codeStepA and
     * codeStepB count how many keys of each have matched so far.
     */
    private static int[] codeSequenceA;
    private static int codeStepB;
    private static int[] codeSequenceB;
    /**
     * Despite its use as an instance field, in the pause state it holds the sound id that was
     * playing (or -1 when sound was off) and is handed back to playSound on resume.
     */
    private int menuCursorIndex;
    private static int panelState;
    static int fadeLevel;
    static int retryCount;
    static int shakeTimer;
    static short[] textOffsets;
    static int selLeft;
    static int selTop;
    static int selRight;
    static int selBottom;
    public static boolean showInfo;
    static int enemyCount;
    static int bombCount;
    static int levelIndex;
    static int levelMode;
    static boolean stageCleared;
    static Entity player2;
    static int blinkTimer;
    static int blinkFrames;
    /**
     * shotX holds per-level script ids started when play begins from the loader, shotY per-level
     * scripts run after the results screen; -1 means no script.
     */
    private static int[] shotX;
    private static int[] shotY;
    public static boolean playerLocked;
    public static boolean blinkOn;
    static int hudMode;
    static short[] dialogText;
    public static int fadeMode;
    static int scrollX;
    static int scrollY;
    static int flashTimer;
    static int accumulator;
    static boolean needsInit;
    /**
     * Six records of five ints: x, y, an entry not read here, a direction (0 points left) and a
     * text id offset by 60 into the string table.
     */
    static int[] hotspots;
    private static Image backgroundImage;
    static int chunkIndex;
    static int inputDelay;
    static boolean stageEnded;
    static boolean gridDirty;
    private static Image[] iconImages;
    static Sprite[] fonts;
    private static String currentText;
    private static int iconIndex;
    static int iconCount;
    static boolean needsRedraw;

    /*
     * Events: 0 = enter, 1 = update, 2 = paint, 3 = exit
     */
    private void dispatchState(int event) {
        // Each case handles all four events for one state with separate event checks; a break
        // inside a case leaves the whole switch, so any steps after it in that event, such as
        // refreshScreen, are skipped for that tick.
        switch (currentState) {
            case 1:
                if (event == 0) {
                    /*
                     * Load Language file
                     */
                    BaseCanvas.openResource("/1", 0, 1);
                    // The encoding is set right after resource /1 is opened and before any strings
                    // are read in later states.
                    String encoding = "UTF-8";
                    BaseCanvas.encoding = encoding;

                    iconImages = new Image[1];
                    fonts = new Sprite[5];

                    soundOn = false;
                    gridDirty = false;
                    // Start-up clears the cheat code and the god, fast and invincible flags so
                    // every run starts with them off.
                    cheatCode = 0;
                    godMode = false;
                    fastMode = false;
                    invincible = false;
                    digitLimit = 1;
                    // Four passes multiply 1 by 10, leaving digitLimit at 10000.
                    for (int i = 1; i < 5; i++) {
                        digitLimit *= 10;
                    }
                }

                if (event == 1) {
                    // State 1 only prepares data; its first update moves straight on to the
                    // splash.
                    Engine.setState(2);
                }
                return;
            case 2:
                if (event == 0) {
                    // Resource /4 has to be open before loadTextBox builds the logo sprite from
                    // it.
                    BaseCanvas.openResource("/4");
                    /*
                     * Load Company logo
                     */
                    fonts[0] = loadTextBox(0, 1, true, true);
                    needsRedraw = true;
                }

                if (event == 1) {
                    // Runs once: the fonts[3] null check stops a second pass, and the 1000-tick
                    // wait lets the logo show before the heavier loading begins.
                    if (fonts[3] == null && elapsedTicks > 1000) {
                        /*
                         * Initialize Resources
                         */
                        BaseCanvas.openResource("/1", 0, 1);
                        initDevice();
                        BaseCanvas.openResource("/4");

                        fonts[3] = loadTextBox(1, 1, true, true);
                        fonts[4] = loadTextBox(2, 1, true, true);

                        /*
                         * Free Memory for next loads
                         */
                        BaseCanvas.freeResources();

                        /*
                         * Load language-dependent texts
                         */
                        try {
                            // Any exception from opening the language resource is caught and
                            // ignored, so the splash carries on either way.
                            BaseCanvas.openResource("/EN", 0);
                        } catch (Exception e) {
                        }

                        /*
                         * Dialog Resources
                         */
                        BaseCanvas.openResource("/2");
                        // The glyph width table is the first entry of resource /2 and must be read
                        // while /2 is still open, before freeResources below.
                        short[] glyphWidths = (short[]) BaseCanvas.readResource(0);

                        fonts[1] = loadTextBox(2, 7, false, false);
                        fonts[1].setPalette(1, 0, -1, -1);
                        fonts[1].setPalette(2, 0, -1, -1);
                        fonts[1].setGlyphWidths(glyphWidths);

                        /*
                         * Free Memory
                         */
                        BaseCanvas.freeResources();
                    }

                    /*
                     * Change state
                     */
                    if (elapsedTicks > 9000 && !Engine.pollTransition()) {
                        targetState = 3;
                        loadMode = 0;
                        Engine.setState(4);
                    }
                }

                /*
                 * Paint Screen
                 */
                if (event == 2 && (needsRedraw || BaseCanvas.paintPending)) {
                    // needsRedraw is never cleared in this state, so the splash repaints on every
                    // paint event; elapsedTicks picks the picture, e.g. 4500 falls in the second
                    // branch and 7000 in the third.
                    if (elapsedTicks < 3000) {
                        /*
                         * Company Logo
                         */
                        BaseCanvas.screen.setColor(-1);
                        BaseCanvas.fillRect(0, 0, 240, 320);
                        Sprite spriteRef = fonts[0];
                        // Subtraction binds tighter than the shift, so this is (240 - width) / 2;
                        // a 100-pixel-wide logo lands at x 70, centred on the 240-wide screen.
                        int px = 240 - fonts[0].getFrameWidth(0) >> 1;
                        int py = 320 - fonts[0].getFrameHeight(0) >> 1;
                        spriteRef.drawFrame(BaseCanvas.screen, 0, px, py, 0, 0, 0);
                    } else if (elapsedTicks < 6000) {
                        BaseCanvas.screen.setColor(-1);
                        BaseCanvas.fillRect(0, 0, 240, 320);
                        fonts[3].drawFrame(BaseCanvas.screen, 0, 120, 160, 0, 0, 0);

                        fonts[1].selectColor(1);
                        String text1 = BaseCanvas.getString(27);
                        // Wraps the text to 220 pixels; the first entry of the returned array is
                        // passed as the sixth argument of drawWrappedText.
                        short[] widths = fonts[1].wrapText(text1, 220);
                        fonts[1].drawWrappedText(BaseCanvas.screen, text1, widths, 120, 240, 0, widths[0], 3, -1);
                    } else {
                        BaseCanvas.screen.setColor(16777215);
                        BaseCanvas.fillRect(0, 0, 240, 320);
                        fonts[4].drawFrame(BaseCanvas.screen, 0, 120, 160, 0, 0, 0);

                        fonts[1].selectColor(2);
                        String text1 = BaseCanvas.getString(158);
                        short[] widths = fonts[1].wrapText(text1, 220);
                        fonts[1].drawWrappedText(BaseCanvas.screen, text1, widths, 120, 280, 0, widths[0], 33, -1);
                    }
                }

                if (event == 3) {
                    /*
                     * Free Resources
                     */
                    fonts[0] = null;
                    fonts[3] = null;
                    fonts[4] = null;
                }
                return;
            case 3://Title screen
                if (event == 0) {
                    // Dialog 12 is shown on entry and confirmPending is set, so the paint draws
                    // only the background until confirmPending is cleared.
                    showStatus(12, 0, false);
                    confirmPending = true;
                    loadResources();
                    setSoftKeyLabels(-1, -1, false);
                    iconCount = 1;
                }
                if (event == 1) {
                    if (dialogClosed) {
                        dialogClosed = false;
                        // Only dialog 12 is handled here: an answer of 1 turns sound on and starts
                        // track 7, any other answer turns it off.
                        if (dialogId == 12) {
                            if (dialogResult == 1) {
                                soundOn = true;
                                playSound(0, 7, false, 0);
                            } else {
                                soundOn = false;
                            }
                            currentText = BaseCanvas.getString(160);
                            // The wrap data is built with fonts[2] at 230 pixels but drawn in the
                            // paint through fonts[1]; both fonts received the same glyph width
                            // table while loading.
                            dialogText = fonts[2].wrapText(currentText, 230);
                        }
                        // Leaving the switch on the tick the dialog closes means no key is polled
                        // in that tick.
                        break;
                    }
                    /*
                     * Poll Softkey
                     */
                    int key;
                    // Keys 5 or 11 go directly to the main menu through Engine.setState.
                    if ((key = BaseCanvas.pollKey()) == 5 || key == 11) {
                        Engine.setState(6);
                    }
                }
                if (event == 2) {
                    /*
                     * Draw background
                     */
                    BaseCanvas.screen.drawImage(backgroundImage, 0, 0, 0);

                    if (!confirmPending) {
                        fonts[1].drawWrappedText(BaseCanvas.screen, currentText, dialogText, 133, 302, 0, -1, 33, -1);

                        /*
                         * Blink the "press key" text
                         */
                        if ((System.currentTimeMillis() & 0x200L) != 0L) {
                            String text1 = BaseCanvas.getString(22);
                            fonts[2].selectColor(0);
                            fonts[2].drawText(BaseCanvas.screen, text1, 120, 302, 17, true);
                        }
                    }
                }
                if (event == 3) {
                    // The title background is released on exit, which is why later screens draw
                    // iconImages[0] instead.
                    backgroundImage = null;
                }
                return;
            case 4://Loading
                if (event == 0) {
                    // Entering the loader stops all sound and clears the menu image, so the menu
                    // states must reload it with loadImages(false).
                    setSoftKeyLabels(-1, -1, false);
                    stopAllSound();
                    Engine.prepareLoad(loadMode);
                    exitRequested = false;
                    iconImages[0] = null;
                }
                if (event == 3) {
                    // Leaves loadMode at 8 after every load.
                    loadMode = 8;
                }
                if (event == 1) {
                    if (loadStage == 0) {
                        /*
                         * Initialize Resources
                         */
                        switch (progress) {
                            case 1:
                                /*
                                 * Dialog Resources
                                 */
                                BaseCanvas.openResource("/2");
                                break;
                            case 2:
                                // Both text fonts come from resource /2 opened in the previous
                                // tick; the text mode and character range are set before fonts[2]
                                // prepares its glyphs.
                                fonts[1] = loadTextBox(2, 7, true, true);
                                fonts[2] = loadTextBox(1, 7, false, false);
                                Sprite.setTextMode(1);
                                Sprite.setCharRange(0, 80);
                                fonts[2].prepareGlyphs(0);
                                break;
                            case 3: {
                                // The shared glyph width table is given to both fonts before step
                                // 4 frees resource /2.
                                short[] glyphWidths = (short[]) BaseCanvas.readResource(0);
                                fonts[1].setGlyphWidths(glyphWidths);
                                fonts[2].setGlyphWidths(glyphWidths);
                                fonts[2].drawText(BaseCanvas.screen, "X0123456789", 0, 0, 0, true);
                                break;
                            }
                            case 4:
                                /*
                                 * Release Memory for next loads
                                 */
                                BaseCanvas.freeResources();
                                break;
                            case 5:
                                // Loads the images with the true flag, unlike the menus, which
                                // call loadImages(false).
                                loadImages(true);
                                break;
                            default:
                                break;
                        }
                    } else if (loadStage != 1 && loadStage != 2) {
                        if (loadStage == 3) {
                            Engine.loadLevelStep(progress);
                        } else if (loadStage == 4) {
                            Engine.loadObjects();
                        } else if (loadStage == 5) {
                            Engine.loadMap();
                        } else if (loadStage == 6) {
                            Engine.loadEffects();
                        }
                    }
                    // progress rises by one per tick until it reaches progressMax; with
                    // progressMax 6 the sixth update sets loadDone. After that the counter no
                    // longer grows and Engine.pollTransition is called every tick.
                    if (!loadDone && ++progress >= progressMax) {
                        loadDone = true;
                    }
                    if (loadDone) {
                        Engine.pollTransition();
                    }
                }
                // The inner showProgress test repeats the outer one, so the bar is drawn whenever
                // this branch runs.
                if (event == 2 && showProgress) {
                    BaseCanvas.setClip(0, 0, 240, 320);
                    if (clearBackground) {
                        BaseCanvas.screen.setColor(0);
                        BaseCanvas.fillRect(0, 0, 240, 320);
                    }
                    if (showProgress) {
                        BaseCanvas.screen.setColor(16777215);
                        BaseCanvas.drawRect(60, 264, 120, 14);

                        int barWidth;
                        // The bar scales progress into 120 pixels, e.g. progress 5 of 10 gives 60;
                        // it is capped at 120 and requires progressMax above zero.
                        if ((barWidth = 120 * progress / progressMax) > 120) {
                            barWidth = 120;
                        }

                        BaseCanvas.screen.setColor(588024);
                        // The fill sits 2 pixels inside the 120 by 14 frame and is 3 pixels
                        // narrower than barWidth.
                        BaseCanvas.fillRect(62, 266, barWidth - 3, 11);
                    }
                }
                return;
            case 6://Main menu
                if (event == 0) {
                    // Menu images are reloaded only if the loader cleared them, so moving between
                    // menus does not reload them.
                    if (iconImages[0] == null) {
                        loadImages(false);
                    }

                    /*
                     * Fill Menubuffer
                     */
                    setMenuItems(0, mainMenuItems, 8);
                    setSoftKeyLabels(-1, 0, true);
                    iconCount = 1;

                    /*
                     * Announce paint
                     */
                    needsRedraw = true;

                    // Arriving from the loader puts focus on the first entry and starts track 7.
                    if (previousState == 4) {
                        menuIndex = 0;
                        playSound(0, 7, false, 0);
                    }
                }

                /*
                 * Save menu focus
                 */
                if (event == 3) {
                    menuCursors[0] = menuIndex;
                }

                if (event == 1) {
                    if (dialogClosed) {
                        dialogClosed = false;
                        iconCount = 1;
                        // A yes to dialog 23 stops sound, shuts down Animation and sets runState
                        // to -1; the break then skips refreshScreen.
                        if (dialogId == 23 && dialogResult == 1) {
                            stopAllSound();
                            Animation.shutdown();
                            BaseCanvas.runState = -1;
                            break;
                        }
                        // A yes to dialog 69 starts over from level 1 with load mode 3 toward
                        // state 19, then closes the dialog.
                        if (dialogId == 69 && dialogResult == 1) {
                            levelIndex = 1;
                            exitCode = 1;
                            targetState = 19;
                            loadMode = 3;
                            closeDialog();
                        }
                    } else {
                        /*
                         * Secret key sequences
                         */
                        codeCheck: {
                            int key;
                            // Each key that equals the next expected entry advances the step; any
                            // other real key (not -1) resets it to 0. With a four-key sequence the
                            // fourth match makes the step 4, equal to the length, so it resets and
                            // shows the message.
                            if ((key = BaseCanvas.pollKey()) == codeSequenceA[codeStepA]) {
                                if (++codeStepA == codeSequenceA.length) {
                                    codeStepA = 0;
                                    exitCode = 2;
                                    showMessage(BaseCanvas.getString(71));
                                    // Completing sequence A leaves the block at once, so sequence
                                    // B is not checked on that tick.
                                    break codeCheck;
                                }
                            } else if (key != -1) {
                                codeStepA = 0;
                            }
                            // Sequence B is checked against the same key as A, so one key press
                            // can advance both sequences.
                            if (key == codeSequenceB[codeStepB]) {
                                if (++codeStepB == codeSequenceB.length) {
                                    codeStepB = 0;
                                    exitCode = 2;
                                    showMessage(BaseCanvas.getString(72));
                                }
                            } else if (key != -1) {
                                codeStepB = 0;
                            }
                        }

                        navigateMenu();

                        /*
                         * Poll Softkey
                         */
                        int key;
                        // pollKey is called again here for the menu choice; keys 18, 5 and 11 all
                        // select the focused entry.
                        if ((key = BaseCanvas.pollKey()) == 18 || key == 5 || key == 11) {
                            // The 0xfffffff mask strips the lock bit, so a locked entry such as
                            // -2147483612 compares as 36, the same as an unlocked one.
                            if ((menuItems[menuIndex] & 0xfffffff) == 36) {
                                exitCode = 4;
                                targetState = 7;
                                menuCursors[1] = 0;
                            } else if ((menuItems[menuIndex] & 0xfffffff) == 39) {
                                // A clear lock bit on level entry 1 means progress exists, so
                                // dialog 69 asks first; otherwise level 1 starts directly.
                                if ((levelItems[1] & 0x80000000) == 0) {
                                    /*
                                     * Progress exists, ask before starting over
                                     */
                                    exitCode = 2;
                                    showStatus(69, 0, true);
                                } else {
                                    levelIndex = 1;
                                    exitCode = 1;
                                    targetState = 19;
                                    loadMode = 3;
                                }
                            } else if ((menuItems[menuIndex] & 0xfffffff) == 75) {
                                /*
                                 * Continue with the first locked level
                                 */
                                int i;
                                // Finds the first locked level. With levelItems as initialised,
                                // entry 0 is open and entry 1 locked, so i is 1 and play resumes
                                // at level 1; if every entry is open, i ends at levelItems.length.
                                for (i = 0; i < levelItems.length && (levelItems[i] & 0x80000000) == 0; i++) {
                                }
                                exitCode = 1;
                                levelIndex = i;
                                // Entry 0 is never locked by the code here, so i is at least 1 and
                                // i - 1 is a valid index; the mode follows the last open entry,
                                // with id 59 choosing the second mode.
                                if ((levelItems[i - 1] & 0xfffffff) == 59) {
                                    levelMode = 1;
                                    targetState = 21;
                                    loadMode = 5;
                                } else {
                                    levelMode = 0;
                                    targetState = 19;
                                    loadMode = 3;
                                }
                            } else if ((menuItems[menuIndex] & 0xfffffff) == 44) {
                                exitCode = 4;
                                targetState = 8;
                                menuCursors[2] = 0;
                            } else if ((menuItems[menuIndex] & 0xfffffff) == 45) {
                                exitCode = 4;
                                targetState = 26;
                            } else if ((menuItems[menuIndex] & 0xfffffff) == 47) {
                                exitCode = 4;
                                targetState = 14;
                            } else if ((menuItems[menuIndex] & 0xfffffff) == 49) {
                                exitCode = 2;
                                showStatus(23, 0, true);
                            }
                        }
                    }
                    // Every update that does not end in a break asks for a repaint.
                    refreshScreen(true);
                }

                if (event == 2 && (needsRedraw || BaseCanvas.paintPending)) {
                    // The menu image is drawn at the top-left corner as a full-screen backdrop
                    // under the menu.
                    Image image = iconImages[0];
                    BaseCanvas.screen.drawImage(image, 0, 0, 20);

                    // The title and menu are hidden while confirmPending is set, leaving just the
                    // backdrop.
                    if (!confirmPending) {
                        drawTitle(BaseCanvas.screen, false);
                        drawMenu(BaseCanvas.screen, 180);
                        // drawMenu can leave a narrower clip, so the full screen clip is restored.
                        BaseCanvas.setClip(0, 0, 240, 320);
                    }
                    needsRedraw = false;
                }
                return;
            case 7://Level selection
                if (event == 0) {
                    if (iconImages[0] == null) {
                        loadImages(false);
                    }

                    /*
                     * Fill Menubuffer
                     */
                    setMenuItems(1, levelItems, 8);
                    setSoftKeyLabels(2, 0, true);
                    iconCount = 1;

                    /*
                     * Announce paint
                     */
                    needsRedraw = true;
                }

                /*
                 * Save menu focus
                 */
                if (event == 3) {
                    menuCursors[1] = menuIndex;
                }
                if (event == 1) {
                    navigateMenu();

                    /*
                     * Poll Softkey
                     */
                    int key;
                    // Only the select keys start a level; of the other keys only 19 does anything,
                    // returning to the main menu.
                    if ((key = BaseCanvas.pollKey()) != 18 && key != 5 && key != 11) {
                        if (key == 19) {
                            /*
                             * Return to Main menu
                             */
                            exitCode = 4;
                            targetState = 6;
                        }
                    } else {
                        /*
                         * Start new game with selected level
                         */
                        levelMode = 0;
                        // Levels count from 1 while the cursor counts from 0, so the third entry
                        // (cursor 2) loads level 3; an entry with id 59 switches to the second
                        // mode, state 21 and load mode 5.
                        levelIndex = menuIndex + 1;
                        exitCode = 1;
                        targetState = 19;
                        loadMode = 3;

                        if ((menuItems[menuIndex] & 0xfffffff) == 59) {
                            levelMode = 1;
                            exitCode = 1;
                            targetState = 21;
                            loadMode = 5;
                        }
                    }
                    refreshScreen(true);
                }

                if (event == 2 && (needsRedraw || BaseCanvas.paintPending)) {
                    Image image = iconImages[0];
                    BaseCanvas.screen.drawImage(image, 0, 0, 20);

                    if (!confirmPending) {
                        drawTitle(BaseCanvas.screen, false);
                        drawMenu(BaseCanvas.screen, 180);
                        BaseCanvas.setClip(0, 0, 240, 320);
                    }
                    needsRedraw = false;
                }

                // Uses previousState and targetState as they stand at exit: track 7 starts when
                // heading back to state 6 from anywhere other than state 6.
                if (event == 3 && previousState != 6 && targetState == 6) {
                    playSound(0, 7, false, 0);
                }
                return;
            case 8://Options menu
                if (event == 0) {
                    // Options use slot 2, the same slot the settings menu saves into, so the two
                    // share a remembered cursor.
                    setMenuItems(2, extrasItems, 8);
                    setSoftKeyLabels(2, 0, true);
                    iconCount = 1;
                    needsRedraw = true;
                }

                /*
                 * Save menu focus
                 */
                if (event == 3) {
                    menuCursors[2] = menuIndex;
                }
                if (event == 1) {
                    if (dialogClosed) {
                        dialogClosed = false;
                        iconCount = 1;
                        // Here a yes to dialog 69 loads nothing; it closes the dialog, shows
                        // message 70, sets confirmPending and rebuilds the menu.
                        if (dialogId == 69 && dialogResult == 1) {
                            closeDialog();
                            showMessage(BaseCanvas.getString(70));
                            confirmPending = true;
                            setMenuItems(2, extrasItems, 8);
                        }
                    } else {
                        navigateMenu();

                        /*
                         * Poll Softkey
                         */
                        int key;
                        if ((key = BaseCanvas.pollKey()) != 18 && key != 5 && key != 11) {
                            if (key == 19) {
                                /*
                                 * Return to Main menu
                                 */
                                exitCode = 4;
                                targetState = 6;
                            }
                        } else if ((menuItems[menuIndex] & 0xfffffff) == 13) {
                            /*
                             * Toggle sound
                             */
                            if (soundOn) {
                                stopAllSound();
                                soundOn = false;
                            } else {
                                soundOn = true;
                                playSound(0, 7, false, 0);
                            }
                            needsRedraw = true;
                        } else if ((menuItems[menuIndex] & 0xfffffff) == 68) {
                            exitCode = 2;
                            showStatus(69, 0, true);
                        } else if ((menuItems[menuIndex] & 0xfffffff) == 159) {
                            exitCode = 4;
                            targetState = 27;
                        }
                    }
                    refreshScreen(true);
                }

                if (event == 2 && (needsRedraw || BaseCanvas.paintPending)) {
                    Image image = iconImages[0];
                    BaseCanvas.screen.drawImage(image, 0, 0, 20);

                    if (!confirmPending) {
                        drawTitle(BaseCanvas.screen, true);
                        // The heading is string 44 in upper case, the same id as the main menu
                        // entry that opens this screen.
                        fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(44).toUpperCase(), 120, 40, 6, true);
                        drawMenu(BaseCanvas.screen, 180);
                        BaseCanvas.setClip(0, 0, 240, 320);
                    }
                    needsRedraw = false;
                }
                return;
            case 10://Pause menu
                if (event == 0) {
                    /*
                     * Reset Menu cursor when coming from the game
                     */
                    if (previousState == 19 || previousState == 21) {
                        menuCursors[4] = 0;
                    }
                    setMenuItems(4, pauseMenuItems, 8);
                    setSoftKeyLabels(2, 0, true);
                    iconCount = 1;
                    needsRedraw = true;

                    /*
                     * Remember the running music to resume it later
                     */
                    if (canUseSound(0)) {
                        this.menuCursorIndex = soundOn ? Animation.getCurrentSound(0) : -1;
                        stopSound(0);
                    } else {
                        this.menuCursorIndex = -1;
                    }
                }

                if (event == 3) {
                    menuCursors[4] = menuIndex;
                    // Leaving the pause menu clears needsInit.
                    needsInit = false;
                }
                if (event == 1) {
                    if (dialogClosed) {
                        dialogClosed = false;
                        iconCount = 1;
                        if (dialogId == 34 && dialogResult == 1) {
                            // Quitting to the menu picks load mode 4 in the first mode and 6 in
                            // the second, then enters the loader with state 6 as the target.
                            if (levelMode != 1) {
                                loadMode = 4;
                            } else {
                                loadMode = 6;
                            }
                            targetState = 6;
                            Engine.setState(4);
                        }
                        // A yes to dialog 25 stops sound, shuts down Animation and sets runState
                        // to -1.
                        if (dialogId == 25 && dialogResult == 1) {
                            stopAllSound();
                            Animation.shutdown();
                            BaseCanvas.runState = -1;
                        }
                        // The break skips navigation and refreshScreen on the tick a dialog
                        // closes.
                        break;
                    }
                    navigateMenu();

                    /*
                     * Poll Softkey
                     */
                    int key;
                    if ((key = BaseCanvas.pollKey()) != 18 && key != 5 && key != 11) {
                        // Key 19 resumes play without touching accumulator; resuming through menu
                        // entry 32 also sets it to 2500.
                        if (key == 19) {
                            /*
                             * Back to the game
                             */
                            exitCode = 4;
                            if (levelMode != 1) {
                                targetState = 19;
                            } else {
                                targetState = 21;
                            }
                            gridDirty = false;
                            // The remembered track is restarted with 3 as the last argument; it is
                            // -1 when sound was off on entering the pause.
                            playSound(0, this.menuCursorIndex, false, 3);
                        }
                    } else if ((menuItems[menuIndex] & 0xfffffff) != 32) {
                        if ((menuItems[menuIndex] & 0xfffffff) == 36) {
                            exitCode = 4;
                            targetState = 11;
                        } else if ((menuItems[menuIndex] & 0xfffffff) == 37) {
                            exitCode = 4;
                            targetState = 25;
                        } else if ((menuItems[menuIndex] & 0xfffffff) == 38) {
                            exitCode = 2;
                            showStatus(34, 0, true);
                        } else if ((menuItems[menuIndex] & 0xfffffff) == 39) {
                            exitCode = 2;
                            showStatus(25, 0, true);
                        }
                    } else {
                        /*
                         * Resume the game
                         */
                        exitCode = 4;
                        if (levelMode != 1) {
                            targetState = 19;
                        } else {
                            targetState = 21;
                        }
                        accumulator = 2500;
                        gridDirty = false;
                        playSound(0, this.menuCursorIndex, false, 3);
                    }
                    refreshScreen(true);
                }

                if (event == 2 && (needsRedraw || BaseCanvas.paintPending)) {
                    drawBackground();
                    if (!confirmPending) {
                        drawTitle(BaseCanvas.screen, true);
                        fonts[2].selectColor(0);
                        fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(29), 120, 40, 6, true);
                        drawMenu(BaseCanvas.screen, 180);
                        BaseCanvas.setClip(0, 0, 240, 320);
                    }
                    needsRedraw = false;
                }
                return;
            case 11://Settings menu
                if (event == 0) {
                    // Settings reuse the options slot 2 for their cursor.
                    setMenuItems(2, optionItems, 8);

                    /*
                     * Hide entry 68 by shifting the following entries up
                     */
                    boolean removed = false;
                    // Once an unlocked 68 is found, it and every later entry are overwritten by
                    // their successors; [14, 68, 21] with count 3 becomes [14, 21, ...] with count
                    // 2. The lock bit set first is overwritten by the shift, and the loop relies
                    // on menuCount staying below 20 for the read of entry i + 1.
                    for (int i = 0; i < menuCount; i++) {
                        if (menuItems[i] == 68) {
                            menuItems[i] |= 0x80000000;
                            removed = true;
                        }
                        if (removed) {
                            menuItems[i] = menuItems[i + 1];
                        }
                    }
                    if (removed) {
                        menuCount--;
                        // A cursor past the shortened list goes back to 0; a cursor below the
                        // visible window scrolls menuTop so it becomes the last visible row, e.g.
                        // 4 visible rows and cursor 5 give menuTop 2.
                        if (menuIndex >= menuCount) {
                            menuIndex = 0;
                        }
                        if (menuIndex > menuVisible - 1) {
                            menuTop = menuIndex - (menuVisible - 1);
                        }
                    }
                    setSoftKeyLabels(2, 0, true);
                    iconCount = 1;
                    needsRedraw = true;
                }
                if (event == 3) {
                    menuCursors[2] = menuIndex;
                }
                if (event == 1) {
                    navigateMenu();

                    int key;
                    if ((key = BaseCanvas.pollKey()) != 18 && key != 5 && key != 11) {
                        // Key 19 goes back to the pause menu, not the main menu.
                        if (key == 19) {
                            exitCode = 4;
                            targetState = 10;
                        }
                    } else {
                        // Entry 14 toggles sound and plays track 1 when turned on; entry 21 flips
                        // settingEnabled and rebuilds the labels through refreshLabels.
                        if ((menuItems[menuIndex] & 0xfffffff) == 14) {
                            if (soundOn) {
                                stopAllSound();
                                soundOn = false;
                            } else {
                                soundOn = true;
                                playSound(0, 1, false, 0);
                            }
                        } else if ((menuItems[menuIndex] & 0xfffffff) == 21) {
                            settingEnabled = !settingEnabled;
                            refreshLabels();
                        }
                        // Any select key forces a repaint so the on/off values stay current.
                        needsRedraw = true;
                    }
                    refreshScreen(true);
                }
                if (event == 2 && (needsRedraw || BaseCanvas.paintPending)) {
                    drawBackground();
                    drawTitle(BaseCanvas.screen, true);
                    fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(36), 120, 40, 6, true);

                    /*
                     * Print menu items with their on/off values
                     */
                    int rowY = 180 - (Math.min(menuCount, menuVisible) - 1) * 13;
                    for (int row = 0; row < Math.min(menuCount, menuVisible); row++) {
                        int item;
                        // The modulo wraps the item index back to the top of the list.
                        if ((item = (menuTop + row) % menuCount) >= 0) {
                            String label = BaseCanvas.getString(menuItems[item] & 0xfffffff);
                            fonts[2].measureText(label.toUpperCase(), null);
                            drawMenuRow(0, rowY, 20, row + menuTop == menuIndex);
                            // Locked entries use colour 2, the focused row colour 0 and the rest
                            // colour 1.
                            if ((menuItems[item] & 0x80000000) == Integer.MIN_VALUE) {
                                fonts[2].selectColor(2);
                            } else if (row + menuTop == menuIndex) {
                                fonts[2].selectColor(0);
                            } else {
                                fonts[2].selectColor(1);
                            }
                            fonts[2].drawText(BaseCanvas.screen, label.toUpperCase(), 90, rowY, 3, true);
                            // The value column at x 190 shows string 19 when the flag is on and
                            // string 20 when off.
                            if ((menuItems[item] & 0xfffffff) == 14) {
                                fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(soundOn ? 19 : 20), 190, rowY, 3, true);
                            } else if ((menuItems[item] & 0xfffffff) == 21) {
                                fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(settingEnabled ? 19 : 20), 190, rowY, 3, true);
                            }
                        }
                        rowY += 26;
                    }
                    BaseCanvas.setClip(0, 0, 240, 320);
                    needsRedraw = false;
                    return;
                }
                return;
            case 14://About screen
                if (event == 0) {
                    String aboutText = BaseCanvas.getString(146);
                    currentText = aboutText;

                    /*
                     * Replace "%s<n>" tokens with the MIDlet version
                     */
                    String[] parameters = {BaseCanvas.midlet.getAppProperty("MIDlet-Version")};
                    String formatted = "";
                    String result;
                    // Text without any '%' is used unchanged.
                    if (aboutText.indexOf('%') < 0) {
                        result = aboutText;
                    } else {
                        int textIndex = 0;
                        int nextSequenceIndex = 0;
                        do {
                            // A '%' that is the last character ends the scan, and the rest of the
                            // text is copied as it stands.
                            if ((nextSequenceIndex = aboutText.indexOf('%', nextSequenceIndex)) >= 0
                                    && nextSequenceIndex != aboutText.length() - 1) {
                                if (aboutText.charAt(nextSequenceIndex + 1) != 's') {
                                    new StringBuffer().append("Invalid string format pattern '").append(aboutText)
                                            .append("'");
                                }
                                // The argument number must be a number between 0 and 9.
                                int argument;
                                // The character two after '%' minus 48 is its digit value; for
                                // "Version %s0" the head "Version " and the version string are
                                // appended and textIndex moves past the three-character token. A
                                // non-digit only skips that '%', and the text before it stays
                                // pending until the next copy.
                                if ((argument = aboutText.charAt(nextSequenceIndex + 2) - 48) >= 0 && argument <= 9) {
                                    String head = new StringBuffer().append(formatted)
                                            .append(aboutText.substring(textIndex, nextSequenceIndex)).toString();
                                    formatted = new StringBuffer().append(head).append(parameters[argument]).toString();
                                    nextSequenceIndex = textIndex = nextSequenceIndex + 3;
                                } else {
                                    nextSequenceIndex++;
                                }
                            } else {
                                // With no further token, the remaining text from textIndex is
                                // appended and the loop ends.
                                formatted = new StringBuffer().append(formatted).append(aboutText.substring(textIndex))
                                        .toString();
                                nextSequenceIndex = -1;
                            }
                        } while (nextSequenceIndex >= 0);
                        result = formatted;
                    }
                    currentText = result;
                    setSoftKeyLabels(2, -1, true);
                    // Measuring the whole text leaves its total height in Sprite.lastTextHeight,
                    // stored in iconIndex for the scrolling maths.
                    fonts[1].measureText(currentText, null);
                    iconIndex = Sprite.lastTextHeight;
                    /*
                     * Set starting position offscreen -> scrolling
                     */
                    progress = 240;
                    fonts[1].selectColor(1);
                    dialogText = fonts[1].wrapText(currentText, 232);
                    panelState = 0;
                    needsRedraw = true;
                }
                if (event == 1) {
                    /*
                     * Poll keypad
                     */
                    int key = BaseCanvas.pollKey();
                    // Normal speed is 2 pixels per tick; keys 2 or 14 speed it to 8, keys 1 or 8
                    // reverse it to -2, and key 19 returns to the main menu.
                    int speed = 2;
                    if (key == 19) {
                        Engine.setState(6);
                    } else if (!BaseCanvas.isKeyDown(1) && !BaseCanvas.isKeyDown(8)) {
                        if (BaseCanvas.isKeyDown(2) || BaseCanvas.isKeyDown(14)) {
                            speed = 8;
                        }
                    } else {
                        speed = -2;
                    }

                    /*
                     * First visible line
                     */
                    panelState = (progress -= speed) > 0 ? 0 : -progress / (iconIndex / dialogText[0]);

                    /*
                     * Wrap around at the bounds
                     */
                    if (-progress > iconIndex || 240 < progress) {
                        panelState = 0;
                        progress = 240;
                    }
                }
                if (event == 2) {
                    BaseCanvas.screen.setColor(0);
                    // The black fill colour is set first; the heading is redrawn only when needed,
                    // while the viewport below it is cleared on every paint.
                    if (needsRedraw || BaseCanvas.paintPending) {
                        needsRedraw = false;
                        BaseCanvas.fillRect(0, 0, 240, 320);
                        drawTitle(BaseCanvas.screen, true);
                        fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(47).toUpperCase(), 120, 40, 6, true);
                    }

                    BaseCanvas.setClip(0, 60, 240, 240);
                    BaseCanvas.fillRect(0, 60, 240, 240);

                    /*
                     * Draw the visible lines of the text
                     */
                    fonts[1].selectColor(1);
                    fonts[1].drawWrappedText(
                            BaseCanvas.screen,
                            currentText,
                            dialogText,
                            120,
                            60 + progress + panelState * (iconIndex / dialogText[0]),
                            panelState,
                            240 / (iconIndex / dialogText[0]),
                            17,
                            -1);

                    BaseCanvas.setClip(0, 0, 240, 320);
                }
                // Track 7 restarts on leaving unless the screen was reached from the main menu.
                if (event == 3 && previousState != 6) {
                    playSound(0, 7, false, 0);
                }
                return;
            case 19://Game
                if (event == 0) {
                    // Soft key labels depend on playerLocked.
                    if (playerLocked) {
                        setSoftKeyLabels(8, 5, false);
                    } else {
                        setSoftKeyLabels(-2, -1, false);
                    }
                    iconImages[0] = null;
                    needsRedraw = true;
                    // Only a fresh start from the loader resets accumulator, scrollY and
                    // retryCount; returning from pause or game over keeps them.
                    if (previousState == 4) {
                        accumulator = 2500;
                        scrollY = 0;
                        retryCount = 0;
                    }
                    gridDirty = false;
                    // Music follows the level, and the level's start script runs only after a
                    // load.
                    playSound(0, levelMusic[levelIndex], false, 0);
                    if (previousState == 4 && shotX[levelIndex] != -1) {
                        Engine.startScript(resolveScript(shotX[levelIndex]));
                    }
                }

                if (event == 1) {
                    Engine.updateGame();
                }

                if (event == 2) {
                    if (playerLocked) {
                        // When the scene is already on screen the top 24 pixels become a banner
                        // whose text shows 5 of every 10 frames; with blinkFrames at 0 or below
                        // the paint stops after the banner, otherwise it uses one frame and
                        // repaints the whole scene.
                        if (!needsRedraw && blinkOn && fadeMode == 0) {
                            BaseCanvas.screen.setColor(0);
                            BaseCanvas.fillRect(0, 0, 240, 24);
                            if (BaseCanvas.frameCount % 10 < 5) {
                                fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(9), 120, 1, 17, true);
                            }
                            if (blinkFrames <= 0) {
                                return;
                            }
                            blinkFrames--;
                        }
                        needsRedraw = false;
                    }

                    // The camera position is read once and passed to the object, item and light
                    // passes below.
                    int camX = Animation.layerData[0][12];
                    int camY = Animation.getScrollY(0);
                    // While scrollY is positive, or player flag 15 is set with fadeMode 1, only a
                    // reduced set of layers is drawn; the break ends the paint there.
                    if (pendingState != 23 && (scrollY > 0 || player2.hasFlag(15) && fadeMode == 1)) {
                        Engine.drawFill();
                        Engine.drawBackSprites();
                        player2.draw();
                        Engine.drawShots();
                        Engine.drawForeground();
                        break;
                    }
                    // Any other fade mode draws only the fill.
                    if (fadeMode != 0) {
                        Engine.drawFill();
                        break;
                    }
                    Animation.drawLayer(BaseCanvas.screen, 0, 0, 0);

                    // Player animations advance during paint, and only when at least one player id
                    // is set and the player is not locked.
                    boolean found = false;
                    for (int i = 0; i < 2; i++) {
                        if (playerIds[i] != -1) {
                            found = true;
                        }
                    }
                    if (found && !playerLocked) {
                        for (int i = 0; i < 2; i++) {
                            if (playerIds[i] != -1) {
                                players[i].advance();
                            }
                        }
                    }

                    /*
                     * Draw hotspot labels with a pointer line
                     */
                    for (int i = 0; i < 6; i++) {
                        if (hotspots[i * 5] != -1) {
                            int targetX = hotspots[i * 5] - Animation.layerData[0][12];
                            int targetY = hotspots[i * 5 + 1] - Animation.getScrollY(0);
                            // Labels within 5 pixels outside the screen are still drawn so their
                            // lines can reach into view.
                            if (targetX >= -5 && targetX <= 245 && targetY >= -5 && targetY <= 325) {
                                int dir = hotspots[i * 5 + 3];
                                int textId = hotspots[i * 5 + 4];
                                fonts[1].selectColor(0);
                                // The label is measured first so Sprite.lastTextWidth gives the
                                // length of the underline.
                                fonts[1].measureText("\\^" + BaseCanvas.getString(textId + 60) + "\\^", null);
                                BaseCanvas.screen.setColor(16777215);
                                // Direction 0 runs the underline left of the point and a 10-pixel
                                // diagonal down and right; other directions mirror both.
                                if (dir == 0) {
                                    BaseCanvas.drawLine(targetX - Sprite.lastTextWidth, targetY, targetX, targetY);
                                    BaseCanvas.drawLine(targetX, targetY, targetX + 10, targetY + 10);
                                    fonts[1].drawText(
                                            BaseCanvas.screen,
                                            "\\^" + BaseCanvas.getString(textId + 60) + "\\^",
                                            targetX,
                                            targetY - 1,
                                            40,
                                            true);
                                } else {
                                    BaseCanvas.drawLine(targetX, targetY, targetX + Sprite.lastTextWidth, targetY);
                                    BaseCanvas.drawLine(targetX, targetY, targetX - 10, targetY + 10);
                                    fonts[1].drawText(
                                            BaseCanvas.screen,
                                            "\\^" + BaseCanvas.getString(textId + 60) + "\\^",
                                            targetX,
                                            targetY - 1,
                                            36,
                                            true);
                                }
                            }
                        }
                    }

                    // Layers are drawn in this order, with each later pass painted over the
                    // earlier ones.
                    Engine.drawBackSprites();
                    Engine.drawObjects(camX, camY);
                    Effects.draw(0, 0);
                    Engine.drawItems(camX, camY);
                    Engine.drawLights(camX, camY);
                    Engine.drawHotspots();
                    Engine.drawLabels();
                    Engine.drawMarkers();
                    player2.draw();
                    Engine.drawShots();
                    Engine.drawForeground();
                    Engine.drawWeather();

                    // In player state 34 drawing switches to BaseCanvas.mainGraphics for the rest
                    // of the paint.
                    if (player2.state == 34) {
                        BaseCanvas.screen = BaseCanvas.mainGraphics;
                    }

                    /*
                     * Selection rectangle
                     */
                    if (selLeft != -1 || selTop != -1) {
                        int scx = Animation.layerData[0][12];
                        int scy = Animation.getScrollY(0);
                        BaseCanvas.screen.setColor(16711680);
                        BaseCanvas.drawRect(selLeft - scx, selTop - scy, selRight - selLeft - 1, selBottom - selTop - 1);
                    }

                    if (cursorSprite != null) {
                        int scx = Animation.layerData[0][12];
                        int scy = Animation.getScrollY(0);

                        /*
                         * Position beside the player
                         */
                        int sx = BaseCanvas.fromFixed(player2.posX) - scx;
                        int sy = player2.top + (player2.bottom - player2.top) / 2 - scy;
                        Animation cursor;
                        // The cursor is drawn only while its animation id is set.
                        if ((cursor = cursorSprite).animId != -1) {
                            int tx = cursorTarget[0] - scx;
                            int ty = cursorTarget[1] - scy;
                            int msg = cursorTarget[2];
                            if (cursorFollowsPlayer) {
                                // Following the player applies only while lockTarget matches
                                // cursorTarget[3]; facing 1 puts the cursor 40 pixels to the left,
                                // otherwise 40 to the right, and on a mismatch the cursor keeps
                                // its last position.
                                if (lockTarget == cursorTarget[3]) {
                                    int xDelta = 40;
                                    if (player2.facing == 1) {
                                        xDelta = -40;
                                    }
                                    cursorSprite.x = sx + xDelta;
                                    cursorSprite.y = sy;
                                }
                            } else {
                                cursorSprite.x = tx;
                                cursorSprite.y = ty;
                            }
                            cursorSprite.update(BaseCanvas.frameTime);
                            cursorSprite.advance();
                            // The y offset (frame - 14) % 3 makes the cursor bob between -2 and 2
                            // pixels; frame 16 shifts it down by 2.
                            cursorSprite.sprite.drawFrame(
                                    BaseCanvas.screen,
                                    cursorTarget[3] / 3,
                                    cursorSprite.x,
                                    cursorSprite.y + (cursorSprite.getFrame() - 14) % 3,
                                    0,
                                    0,
                                    0);

                            /*
                             * Floating text message
                             */
                            if (msg != -1) {
                                fonts[1].selectColor(0);
                                fonts[1].drawText(
                                        BaseCanvas.screen,
                                        "\\^" + BaseCanvas.getString(msg + 60) + "\\^",
                                        tx,
                                        ty + 18,
                                        3,
                                        true);
                            }
                        }
                    }

                    /*
                     * Draw boss HP bar
                     */
                    Entity boss;
                    // Only a boss of type 92 gets the bar; health 30 of 60 gives a 60-pixel red
                    // part at x 60 and a 60-pixel grey remainder starting at x 120.
                    if ((boss = Entity.boss) != null && boss.type == 92) {
                        int barSize = boss.health * 120 / boss.maxHealth;
                        BaseCanvas.screen.setColor(16711680);
                        BaseCanvas.fillRect(60, 300, barSize, 8);
                        BaseCanvas.screen.setColor(8355711);
                        BaseCanvas.fillRect(barSize + 60, 300, 120 - barSize, 8);
                        BaseCanvas.screen.setColor(16777215);
                        BaseCanvas.drawRect(60, 300, 120, 8);
                    }

                    Engine.drawCameraEffects();
                    Engine.drawFader();

                    // With state 23 pending, drawing switches back to BaseCanvas.mainGraphics
                    // after the camera effects and fader.
                    if (pendingState == 23) {
                        BaseCanvas.screen = BaseCanvas.mainGraphics;
                    }

                    if (showInfo) {
                        drawDebugInfo();
                    }
                }
                return;
            case 21://Game, second mode
                if (event == 0) {
                    // The layer height is read before any reset, since the camera start is derived
                    // from it.
                    int layerHeight = Animation.layerData[0][5];
                    if (playerLocked) {
                        setSoftKeyLabels(8, 5, false);
                    } else {
                        setSoftKeyLabels(-2, -1, false);
                    }
                    iconImages[0] = null;
                    needsRedraw = true;

                    /*
                     * Not returning from the pause menu: reset the level
                     */
                    if (previousState != 10 && previousState != 28) {
                        chunkIndex--;
                        Entity.cameraY = (layerHeight - 320) << 8;
                        stageCleared = false;
                        skipIntro = false;
                        stageEnded = false;
                        Engine.resetGoals();
                        fadeMode = 0;
                        retryCount = 0;
                        fadeLevel = 0;
                        shakeTimer = 0;
                        flashTimer = 0;
                    }
                    gridDirty = false;
                    // A fresh load also resets accumulator, runs the level start script if any,
                    // and plays track 6 rather than the per-level track.
                    if (previousState == 4) {
                        accumulator = 2500;
                        if (shotX[levelIndex] != -1) {
                            Engine.startScript(resolveScript(shotX[levelIndex]));
                        }
                        playSound(0, 6, false, 0);
                    }
                }
                if (event == 1) {
                    Engine.updateIntro();
                }
                if (event == 2) {
                    // The scene is skipped while state 23 is pending, and replaced by the fill
                    // while a fade runs.
                    if (pendingState != 23) {
                        if (fadeMode != 0) {
                            Engine.drawFill();
                        } else {
                            int camX = Animation.layerData[0][12];
                            int camY = Animation.getScrollY(0);
                            Animation.drawLayer(BaseCanvas.screen, 0, 0, 0);
                            Engine.drawObjects(camX, camY);
                            Entity.drawAll(0, 0);
                            player2.drawIntro();
                            Engine.drawShots();
                            Engine.drawForeground();
                            Engine.drawWeather();
                            Engine.drawCameraEffects();
                            Engine.drawFader();
                        }
                    }
                    // The banner is drawn over the scene here, and unlike state 19 the paint never
                    // stops early; blinkFrames just counts down to 0.
                    if (playerLocked && blinkOn && fadeMode == 0) {
                        BaseCanvas.screen.setColor(0);
                        BaseCanvas.fillRect(0, 0, 240, 24);
                        if (BaseCanvas.frameCount % 10 < 5) {
                            fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(9), 120, 1, 17, true);
                        }
                        if (blinkFrames > 0) {
                            blinkFrames--;
                        }
                    }
                }
                return;
            case 23://Level results
                if (event == 0) {
                    // Results start at phase 1 with the result and exit flags cleared, and item
                    // scores are computed once on entry.
                    resultPhase = 1;
                    resultShown = false;
                    exitRequested = false;
                    setSoftKeyLabels(-1, 5, false);
                    iconCount = 1;
                    needsInit = true;
                    needsRedraw = true;
                    computeItemScores();
                }
                if (event == 1) {
                    Engine.updateResults();
                    int key;
                    if ((key = BaseCanvas.pollKey()) == 18 || key == 5 || key == 11) {
                        // Select keys act by phase: phase 11 leaves the results, phase 10 ignores
                        // the key, and any other phase moves on through updateFrame.
                        if (resultPhase == 11) {
                            needsInit = true;
                            // A follow-up script for the level keeps play going in state 19
                            // instead of returning to the menus.
                            if (shotY[levelIndex] != -1) {
                                Engine.startScript(resolveScript(shotY[levelIndex]));
                                Engine.setState(19);
                            } else {
                                if (levelMode != 1) {
                                    loadMode = 4;
                                } else {
                                    loadMode = 6;
                                }
                                /*
                                 * Return to the level menu and unlock the level
                                 */
                                targetState = 7;
                                // The index is clamped to the last entry, so finishing level 8
                                // with 8 entries unlocks entry 7.
                                if (levelIndex >= levelItems.length) {
                                    levelIndex = levelItems.length - 1;
                                }
                                // Clearing the high bit unlocks the entry, and the level list
                                // opens with its cursor on it; refreshLabels runs after the state
                                // change is requested.
                                levelItems[levelIndex] &= 0x7fffffff;
                                menuCursors[1] = levelIndex;
                                Engine.setState(4);
                                refreshLabels();
                            }
                        } else if (resultPhase != 10) {
                            updateFrame();
                        }
                    }
                }
                if (event == 2) {
                    drawBackground();
                    if (!confirmPending) {
                        // Phase 0 shows only the background and paintResults, with no heading or
                        // result lines.
                        if (resultPhase != 0) {
                            drawTitle(BaseCanvas.screen, false);
                            fonts[2].selectColor(0);
                            fonts[2].drawText(BaseCanvas.screen, BaseCanvas.getString(42), 120, 60, 3, true);
                            drawResultLines();
                        }
                        BaseCanvas.setClip(0, 0, 240, 320);
                    }
                    paintResults();
                }
                return;
            // States 25 and 26 share handlePhase, which receives the raw event.
            case 25:
                handlePhase(event);
                return;
            case 26:
                handlePhase(event);
                return;
            case 27:
                handleExtras(event);
                return;
            case 28://Game over
                if (event == 0) {
                    exitCode = 2;
                    // A retry count of exactly 10 skips the dialog and goes back to the main menu
                    // through the loader.
                    if (retryCount == 10) {
                        if (levelMode != 1) {
                            loadMode = 4;
                        } else {
                            loadMode = 6;
                        }
                        targetState = 6;
                        Engine.setState(4);
                    } else {
                        showStatus(35, 1, false);
                    }
                    setSoftKeyLabels(-1, 0, false);
                    iconCount = 1;
                    // Entering game over also clears inputDelay and stageEnded and asks for a
                    // repaint.
                    inputDelay = 0;
                    stageEnded = false;
                    needsRedraw = true;
                }
                if (event == 3) {
                    needsInit = false;
                }
                if (event == 1) {
                    if (dialogClosed) {
                        dialogClosed = false;
                        iconCount = 1;
                        // Answers 1 and 2 retry the level, 0 quits to the main menu through the
                        // loader, and any other answer only leaves the switch.
                        if (dialogResult != 1 && dialogResult != 2) {
                            if (dialogResult == 0) {
                                if (levelMode != 1) {
                                    loadMode = 4;
                                } else {
                                    loadMode = 6;
                                }
                                targetState = 6;
                                Engine.setState(4);
                            }
                            break;
                        }
                        /*
                         * Retry the level
                         */
                        exitCode = 4;
                        // Only second-mode retries are counted here, toward the limit of 10
                        // checked on entry; the return skips refreshScreen.
                        if (levelMode != 1) {
                            targetState = 19;
                        } else {
                            targetState = 21;
                            retryCount++;
                        }
                        stopAllSound();
                        return;
                    }
                    refreshScreen(true);
                }
                // The screen is cleared to black behind the dialog only when a repaint is needed.
                if (event == 2 && (needsRedraw || BaseCanvas.paintPending)) {
                    BaseCanvas.setClip(0, 0, 240, 320);
                    BaseCanvas.screen.setColor(0);
                    BaseCanvas.fillRect(0, 0, 240, 320);
                    needsRedraw = false;
                }
                return;
            default:
                new StringBuffer().append("State [").append(currentState).append("] is undefined.");
                break;
        }
    }
}
