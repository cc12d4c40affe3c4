/*
 * Holds the shared state for a game screen built on GameEngine, almost all of it static:
 * cheat-code input, run and menu state, entities, tiles, map layers, shots, score, timers, banners
 * and UI flags. Because the fields are static, every GameScreen instance and any code that reads
 * these fields sees one copy. The two instance fields, painted and instanceStep, are the only
 * exception. The small methods change this state in place: clearGodMode drops one flag,
 * appendDigit builds a number from keyed digits, and resetRunState returns run and menu fields to
 * a starting point. The static initializer fills every lookup table and assigns each blank final
 * field once, before any member is used.
 */
import javax.microedition.lcdui.Image;

/**
 * Inherits from GameEngine and adds only static fields plus three static helpers, so most callers
 * can use this state without holding an instance.
 */
public class GameScreen extends GameEngine {

    static boolean godMode;
    private static int cheatCode;
    private static int cheatsOn;
    public static boolean fastMode;
    public static boolean skipIntro;
    public static boolean invincible;

    static int activeScreen;

    /**
     * Only lowers the flag; the fast-mode, skip-intro and invincible flags keep their values.
     */
    static void clearGodMode() {
        godMode = false;
    }

    // Appends a decimal digit after wrapping the current value by cheatsOn
    private static void appendDigit(int digit) {
        // The remainder is taken before shifting, so the value never grows past cheatsOn times ten
        // plus nine for non-negative input and digits 0 to 9. For example, with cheatsOn at 1000,
        // cheatCode at 1234 and digit 5: 1234 % 1000 = 234, 234 * 10 = 2340, plus 5 gives 2345.
        // The store made by %= is then overwritten by the outer assignment.
        cheatCode = ((cheatCode %= cheatsOn) * 10) + digit;
    }
    /**
     * Set to -1 by resetRunState, a value that differs from any non-negative state number.
     */
    private static int previousState;
    static int focusIndex;
    static boolean needsRedraw2;

    /**
     * Restores the run and menu fields to their start values in one call. score, bonus, combo and
     * the other play counters are not touched here, so a caller that needs them cleared must reset
     * them separately.
     */
    static void resetRunState() {
        previousState = -1;
        focusIndex = -1;
        needsRedraw2 = false;
        // Marks the run as active again. Without this, a run ended earlier would stay stopped
        // after the other fields are reset.
        running = true;
        menuIndex = 0;
        elapsedTicks = 0;
    }
    private static boolean running;
    static int menuIndex;
    private static int elapsedTicks;
    static int score;
    static int scrollOffset2;
    static int score2;

    static int bonus;

    static int combo;

    static boolean active2;

    static boolean hitFlag;

    static boolean gameOver;
    static boolean flashing;
    private static String keyBuffer = "";

    /**
     * Starts at -1, like lastAction, so the first real key or action never matches the initial
     * value.
     */
    private static int lastKey = -1;

    private static int lastAction = -1;

    private static boolean menuOpen = false;

    /**
     * Seven cursor slots, one per index 0 to 6. Any index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    static int[] menuCursors = new int[7];

    private static int[] menuItemIds;

    /**
     * Fixed at twenty slots. This array is created when the class loads and is never resized in
     * the code here.
     */
    private static int[] entityXs = new int[20];

    private static int bitmapSlot;

    private static int scrollOffset;

    private static int menuCount;

    private static int pageSize;

    static int exitCode;

    /**
     * final fixes only the array reference. Elements of bonusTable, and of the other final arrays
     * here, can still be overwritten at run time.
     */
    static final int[] bonusTable = {-2147483573, -2147483612, 39, 45, 44, 47, 49};

    private static int[] codeTable = {32, 36, 37, 38, 39};

    static int[] keyCodesC = {51, -2147483596, -2147483595, -2147483589, -2147483593, -2147483592, -2147483591, -2147483590};

    private static int[] menuOptionsD;

    /**
     * Declared final without a value, like palette, tileLimit, maxEntries and the other blank
     * finals. The compiler requires the static block to assign each of them exactly once.
     */
    static final int[] menuOptionsE;

    private static boolean confirmPending;

    static boolean busy2;

    private static int frameDelay;

    static int dialogId2;

    private static int fieldX;

    private static int fieldY;

    private static String messageText;

    static int dialogButton;

    private static boolean secondaryFlag;

    private static int animFrame;

    private static int animDelay;

    private static boolean inMenu;

    static boolean dirty2;
    /**
     * Nine entries, so the valid indices are 0 to 8. Index 4 holds -1 while every other entry is 3
     * or 4.
     */
    public static final byte[] digitTable = {3, 3, 3, 3, -1, 3, 4, 4, 4};

    static short[] frameData;

    private static int[] stepTable;

    private static int[] hitBoxes;

    static int mapRows;

    static int mapCols;

    static Actor player;

    static Sprite levelMap;

    static int camX;

    static int camY;

    static int cameraY;

    static int fadeX;

    static int fadeY;

    static int targetX;

    static int scrollSourceX;

    static int scrollSourceY;

    static int scrollX;

    static int rotation;

    private static int stepCounter;

    static int[] slotValues;

    static int ammo;

    static int pendingLevel;

    static int armor;

    static int coinCount;

    static short[] pathData;

    static int rateValue;

    static int frameTime;

    static int comboCount;

    static int bulletCount;

    static int frameOffsetX;

    static int frameOffsetY;

    static int bestTime;

    static int roundTime;

    private static Entity selectedEntity;

    private static int[] entityOrder;

    private static boolean orderDirty;

    public static int lockTarget;

    static short[] layerData;

    static Entity[] entities;

    static int[] primaryValues;

    static int[] secondaryValues;

    static int[] tertiaryValues;

    public static int cursorIndex;

    public static boolean cursorVisible;

    public static int labelMask;

    public static int releaseCount;

    public static int cursorY;

    public static boolean bossFlag;

    private static int[] itemTypes;
    private static int itemCount;

    public static int[] itemScores;

    private static int codeStepA;

    private static int[] codeSequenceA;

    private static int codeStepB;

    private static int[] cellSizes;

    private int instanceStep;

    private static int tableIndex;

    static int originX;

    static int originY;

    static int limitX;

    static int limitY;

    private static int[] bestScores;

    private static short[] bulletShorts;

    static short[] enemyShorts;

    static Actor[] effectSprites;

    static int cellSize;

    static int cellCount;

    static final int[] palette;

    static final int tileLimit;

    private static int drawOffsetX;

    private static int drawOffsetY;

    static short[] shapeData;

    static int[] clipState;

    static short[] clipShorts;

    private static int clipLeft;

    private static int clipTop;

    static int clipCount;

    static int[] boundsBuf;

    private static byte[] directionMap;

    static byte[] opposingDirs;

    static final byte[] cornerBytes;

    static int[] turnTable;

    static byte[] edgeBytes;

    static int menuPage;

    static int menuTop;

    static int menuBottom;

    static int menuLeft;

    static int menuRight;

    static short[] menuShorts;

    static int menuTimer;

    static int[] pointsX;

    static int[] pointsY;

    public static final byte[] shapeBytes;

    public static int shapeIndex;

    public static int shapeX;

    public static int shapeY;

    static short[] tileShorts;

    public static short[] tileIds;

    public static final byte[] tileColumns;

    public static short[] tileFrames;

    public static byte[] tileFlags;

    public static byte[] tileKinds;

    public static int tileWidth;

    public static int tileHeight;

    public static short[] tileOffsets;

    private static int tileCursor;

    public static final byte[] tileRows;

    public static boolean hintShown;

    public static boolean helpShown;

    public static boolean helpVisible;

    static final int maxEntries;

    public static int[] entryValues;

    static int[] entryX;

    static int[] entryY;

    static Entity[] entryEntities;

    private static byte[] blockBytes;

    static short[] blockShorts;

    private static int blockRow;

    private static int blockCol;

    static short[] itemShorts;

    private static byte[] itemFileIds;

    public static short[] itemFrames;

    private static short[] itemOffsets;

    private static int itemCursor;

    private static int itemTimer;

    public static int scoreTotal;

    static int scoreX;

    static int scoreY;

    public static final byte[] scoreBytes;

    static short[] scoreShorts;

    static short[] bonusShorts;

    static int bonusX;

    static int bonusY;

    static short[] bonusFrames;

    static int bonusTimer;

    public static boolean soundPlaying;

    public static boolean musicPlaying;

    public static Sprite[] iconSprites;

    public static short[] iconFrames;

    public static Sprite[] panelSprites;

    public static byte[] panelFlags;

    public static Sprite[] fontSprites;

    public static byte[] fontWidths;

    public static final int[] directionOffsets;

    static int shotCount;

    static int shotTimer;

    static boolean shotActive;

    static Actor shotActor;

    static int shotSpeed;

    static int shotRange;

    private static int[] shotX;

    private static int[] shotY;

    static final byte[] shotBytes;

    public static byte[][][] frameTables;

    public static short[] frameStarts;

    public static short[] frameEnds;

    public static int[][] frameBounds;

    public static Entity[] frameEntities;

    public static int[] spawnX;

    public static int[] spawnY;

    public static int[] spawnTypes;

    public static boolean soundEnabled;

    public static boolean musicEnabled;

    public static boolean vibrationEnabled;

    public static boolean inputLocked;

    public static boolean lightOn;

    public static boolean hintsEnabled;

    public static boolean autoSave;

    static int levelIndex;

    static int levelCount;

    static int levelStage;

    static short[] levelShorts;

    static int levelX;

    static int levelY;

    private static int pickupIndex;

    public static int pickupX;

    public static int pickupY;

    private static byte[] animFileIds;

    public static short[] animStarts;

    public static short[] animLengths;

    public static int animIndex;

    static int panelX;

    static int panelY;

    static int panelWidth;

    static int panelHeight;

    static int panelState;

    static short[] panelShorts;

    private static int panelCursor;

    private static int panelOffset;

    static short[] popupShorts;

    static int popupX;

    static int popupY;

    static int popupWidth;

    static int popupHeight;

    static Entity popupEntity;

    static boolean popupVisible;

    public static Entity[] popupEntities;

    private static int[] meterInit;

    static int[] meterValues;

    private static Image bannerImage;

    static int bannerX;

    static int bannerY;

    static int bannerHeight;

    static int bannerWidth;

    static int bannerAlpha;

    private static int bannerTimer;

    static byte[][] mapLayers;

    static byte[] mapBytes;

    private static int[] mapOffsets;

    static int mapIndex;

    private static byte[][][] mapTables;

    static final int timeLimitMs;

    static final int timeScale;

    static int timeLeft;

    static int timeUsed;

    static int timeStart;

    static int timeBonus;

    static boolean timerRunning;

    static boolean gridVisible;

    static int gridSize;

    static boolean gridDirty;

    private static Image[] iconImages;

    static Sprite[] overlaySprites;

    private static String statusText;

    private static int statusTimer;

    static int statusCode;

    private boolean painted;

    static boolean needsRedraw;

    /**
     * Starts null from the static block. Nothing in this class assigns it, so callers must check
     * it before use.
     */
    static GameScreen instance;

    static {
        int[] reservedIds = {150, 151, 152, 153, 154, 155, 156, 157};
        menuOptionsD = new int[]{14, 21, 68};
        menuOptionsE = new int[]{13, -2147483580, 159};
        confirmPending = false;
        busy2 = false;
        stepTable = new int[]{85, 86, 87, 88, 89, 90, 91};
        hitBoxes = new int[]{92, 93, 94, 95, 96, 97, 98, 99, 100, 101};
        // Each row lists the characters for one keypad digit: the letters first, then the digit
        // itself. Row n therefore ends with the character for n, and row 0 holds only '0'.
        char[][] keypadChars = {{'0'}, {'_', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        lockTarget = -1;
        cursorIndex = 0;
        cursorVisible = false;
        labelMask = 0;
        releaseCount = 0;
        cursorY = 0;
        bossFlag = true;
        // The chained assignment runs from the inside out. itemTypes gets the four-element array,
        // itemCount becomes its length of 4, and itemScores becomes a new zero-filled int[4]. This
        // keeps the three fields matched in length.
        itemScores = new int[itemCount = (itemTypes = new int[]{44, 45, 46, 47}).length];
        codeStepA = 0;
        codeSequenceA = new int[]{8, 14, 13, 14, 9, 9};
        codeStepB = 0;
        cellSizes = new int[]{12, 8, 10, 10, 8};
        bestScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The bullet buffer, the enemy buffer and the effect array are allocated at fixed sizes of
        // 32, 48 and 16. They start filled with zeros and nulls until something writes to them.
        bulletShorts = new short[32];
        enemyShorts = new short[48];
        effectSprites = new Actor[16];
        // Holds 54 entries, and several groups of three repeat across the table. Any index
        // computed from it must stay between 0 and 53.
        palette = new int[]{11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 14160432, 7864359, 16739645, 14160432,
                7864359, 16739645, 10906691, 9130796, 16711935, 11507042, 7492930, 8943955, 12211894, 6961785, 9456522,
                11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 11507042, 7492930,
                8943955, 14160432, 7864359, 16739645, 15752704, 8854273, 16756757, 11507042, 7492930, 8943955, 12211894,
                6961785, 9456522, 14257392, 11745776, 11731178, 8511795, 7995148, 7196701, 12145194, 13779466, 11223576};
        tileLimit = 64;
        boundsBuf = new int[10];
        directionMap = new byte[]{-1, 1, 2, 3, -1, 4, 5, 6, 7};
        cornerBytes = new byte[]{-1, 2, 3, 4, -1, 5, 6, 7, 8};
        turnTable = new int[11];
        edgeBytes = new byte[]{0, 2, 1, 10, 4, 8, 6, 10, 3, 7, 5, 10, 9, 2, 1, 10};
        shapeBytes = new byte[]{-1, -1, -1, -1, -1, 4, -1, -1, -1};
        shapeIndex = 0;
        // tileColumns, tileRows, directionMap and shotBytes start with the same nine values, but
        // each one is its own array object. Writing to one of them does not change the others.
        tileColumns = new byte[]{-1, 1, 2, 3, -1, 4, 5, 6, 7};
        tileRows = new byte[]{-1, 1, 2, 3, -1, 4, 5, 6, 7};
        hintShown = false;
        helpShown = false;
        helpVisible = false;
        // Integer division rounds down, so an odd Actor.extent loses its remainder; for example,
        // an extent of 9 gives 4. The value is read from Actor when this block runs, so it is
        // fixed from then on.
        maxEntries = Actor.extent / 2;
        blockBytes = new byte[]{-1, 1, 2, 3, -1, 4, 5, 6, -1};
        itemFileIds = new byte[]{-1, 1, 2, -1, -1, 4, 5, 6, 7};
        scoreBytes = new byte[]{-1, 1, 2, 3, -1, 4, -1, 6, 7};
        soundPlaying = false;
        musicPlaying = false;
        int[] slotFlags = {0, 0, 0, 0, 1, 0, 0, 0, 0, 0};
        directionOffsets = new int[]{-1, 3, 6, 9, -1, 12, 15, 18, 21};
        int[] rowLengths = {3, 3, 3, 3, 3, 4, 4, 4, 3};
        int[] rangeLimits = {180, 2044};
        shotX = new int[]{-1, 64, 147, 19, 19, 42, 82, 140, 147};
        shotY = new int[]{-1, 61, -1, 156, -1, -1, -1, -1, 210};
        shotBytes = new byte[]{-1, 1, 2, 3, -1, 4, 5, 6, 7};
        // The class loads with input locked. Other code has to clear this flag before input is
        // accepted.
        inputLocked = true;
        pickupIndex = 0;
        animFileIds = new byte[]{-1, -1, -1, 3, -1, 4, 5, 6, -1, -1};
        // Six pairs of values, in which the second value of every pair is 320 and only the first
        // changes.
        meterInit = new int[]{30, 320, 140, 320, 220, 320, 60, 320, 180, 320, 100, 320};
        bannerX = 0;
        bannerY = 1;
        // The innermost assignment runs first: bannerHeight becomes 1 + 1 = 2, and bannerWidth
        // becomes 2 + 1 = 3.
        bannerWidth = (bannerHeight = 1 + 1) + 1;
        bannerTimer = 0;
        timeLimitMs = 25600;
        // The multiplication runs before the division: 25600 * 9 = 230400, and 230400 / 5 = 46080
        // exactly, so nothing is lost to truncation. The product also fits well within the int
        // range.
        timeScale = 25600 * 9 / 5;
        gridVisible = false;
        int[] sizeLimits = {4, 1724, 128};
        needsRedraw = false;
        // Set as the last step, so instance is still null when the block ends.
        instance = null;
    }

}
