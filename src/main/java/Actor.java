/*
 * Builds game objects from level data and draws them. loadRecord reads one record: a type byte, a
 * 16-bit id, then fields whose layout depends on the type. Coordinates are shifted left by 8 into
 * the x1/256 fixed-point scale that defaultSpeed uses, and the type-specific values go into the
 * stats array. It returns the record's byte length so the caller can step to the next record.
 * render then shows the object either by advancing its TileMap animator or by drawing its sprite
 * directly at a camera-relative position. The static block fills tuning constants at class load,
 * and several statics (startX, startY, current, GameScreen.lastActor) are shared across every
 * Actor.
 */
import javax.microedition.lcdui.Graphics;

class Actor {

    boolean hidden = false;
    private long bitFlags = 0L;
    public int elapsed;
    /**
     * Static initializers run in textual order, so this value is already set when the static block
     * below divides and shifts it. The constants derived from it are frozen at class load and do
     * not follow later writes to this non-final field.
     */
    public static int defaultSpeed = 144 << 8; // in x1/256

    /**
     * This and the other blank finals get their values in the static block. Most are pixel amounts
     * shifted left by 8, so 200 << 8 = 51200 is 200 units in x1/256.
     */
    public static final int ANIM_STAND;
    public static final int baseHeight;
    public static final int offsetY;
    public static final int halfWidth;
    public static final int jumpHeight;
    public static final int HEIGHT_LIMIT;
    public static final int ANIM_WALK;
    public static final int ANIM_RUN;
    public static final int ANIM_JUMP;
    public static final int ANIM_FALL;
    private static int boostSpeed;
    public static final int ANIM_HIT;
    public static final int ANIM_DIE;
    public static final int ANIM_ATTACK;
    public static final int ANIM_CAST;
    private static int hitboxA;
    private static int hitboxB;
    private static int diagSpeedX;
    private static int diagSpeedY;
    public static final int brakeRate;
    private static int accelLimit;
    public static final int ANIM_BLOCK;
    public static final int ANIM_STUN;
    public static final int ANIM_CHARGE;
    private static int maxTimer;
    private static int accelRate;
    private static int resetTimer;
    public static final int ANIM_SPIN;
    private static int decelRate;
    public static final int ANIM_PUSH;
    public static final int ANIM_PULL;
    public static final int ANIM_GRAB;
    private static int cellSize;
    public static final int ANIM_THROW;
    public static final int ANIM_KNOCK;
    public static final int ANIM_RISE;
    public static final int ANIM_SLEEP;
    private static int dashSpeed;
    private static int lengthD;
    public static final int ANIM_WAKE;
    public static final int DELAY_FRAME;
    public static int counterA;
    public static int counterB;
    public static int bottomEdge;
    public static int counterD;
    public static int counterE;
    public static int controlMode;
    static int indexA;
    static int startX;
    static int startY;
    private static boolean paused;
    static int indexB;
    /**
     * Allocated in the static block as four ints and shared by all actors, since it is static.
     */
    static int[] hitBox;
    public int mode;
    public int state;
    public int pendingState;
    public boolean active;
    public boolean useAltMode;
    private static int lastInput;
    private static int inputTimer;
    private static boolean flagA;
    public static int resultCode;
    static int cursorA;
    static final int DEFAULT_FRAMES;
    static final int heightMax;
    static final int depthMax;
    static final int limitA;
    static final int limitB;
    static int cursorB;
    static int cursorC;
    static int cursorD;
    static final int moveSpeed;
    private static int slowdownRate;
    static final int worldBitsAlias;
    static int activeSound;
    static int fallFrame;
    static int fallTimer;
    static int frameD;
    static int frameE;
    static int frameF;
    int moveProgress;
    boolean moving;
    int targetX;
    int targetY;
    public static int countdown;
    private static byte[] animData;
    public static int animBase;
    private static boolean invincible;
    /**
     * Four fixed entries set in the static block.
     */
    public static final int[] TILE_COSTS;
    public static int goalX;
    public static int goalY;
    private static int bonusA;
    private static int bonusB;
    private static int bonusC;
    public static final int[] PIXEL_OFFSETS;
    public static int colorIndex;
    public static Actor current;
    public static Actor focus;
    private static int initialDelay;
    private static int idleFrame;
    private static int attackPower;
    private static int speedB;
    private static int chargeSpeed;
    private static int hurtSpeed;
    private static int speedE;
    private static int idleDelay;
    private static int speedG;
    private static int decayRate;
    private static int angleA;
    private static int angleB;
    private static int angleC;
    private static int angleD;
    private static int radius;
    private static int mode2;
    private int hitStreak;
    private static boolean armed;
    private static byte lastByte;
    private static int health2;
    private static boolean enabled2;
    private static int power;
    private static int[] colors;
    private static int[] cachedPath;
    private static int indexC;
    private static int indexD;
    private static int indexE;
    private static int indexF;
    private static boolean flagB;
    private static boolean chasing;
    private static int idleSpeed;
    private static int offsetB;
    private static int offsetC;
    private static int leftPower;
    private static int offsetE;
    private static int offsetF;
    private static int offsetG;
    private static int[] pathTable;
    private static int rangeA;
    private static int rangeB;
    private static int rangeC;
    private static int rangeD;
    private static int rangeE;
    private static int rangeF;
    private static int rangeG;
    private static int rangeH;
    private static int rangeI;
    private static int rangeJ;
    private static int rangeK;
    static {
        // Values are in the same x1/256 scale as defaultSpeed. Derived entries use integer
        // arithmetic that truncates toward zero.
        ANIM_STAND = 200 << 8;
        baseHeight = 200 << 8;
        offsetY = -(270 << 8);
        halfWidth = 200 << 8;
        jumpHeight = -(310 << 8);
        HEIGHT_LIMIT = -(380 << 8);
        // halfWidth is 51200, so 51200 * 3 / 4 = 38400.
        ANIM_WALK = halfWidth * 3 / 4;
        // jumpHeight is -79360, so -79360 * 11 = -872960, and dividing by 14 gives -62354 because
        // Java truncates toward zero.
        ANIM_RUN = jumpHeight * 11 / 14;
        // HEIGHT_LIMIT is -97280, so -97280 * 5 / 8 = -60800.
        ANIM_JUMP = HEIGHT_LIMIT * 5 / 8;
        ANIM_FALL = 750 << 8;
        boostSpeed = 500 << 8;
        ANIM_HIT = -30720;
        ANIM_DIE = 180 << 8;
        ANIM_ATTACK = -7680;
        ANIM_CAST = 350 << 8;
        hitboxA = 19200;
        hitboxB = 24320;
        diagSpeedX = 13568;
        diagSpeedY = 17152;
        brakeRate = 360 << 8;
        accelLimit = 4000;
        ANIM_BLOCK = halfWidth / 3;
        ANIM_STUN = jumpHeight / 2;
        ANIM_CHARGE = HEIGHT_LIMIT / 2;
        maxTimer = 400 << 8;
        accelRate = 160 << 8;
        resetTimer = 30720;
        ANIM_SPIN = 200 << 8;
        decelRate = 400 << 8;
        ANIM_PUSH = 520 << 8;
        ANIM_PULL = 800 << 8;
        ANIM_GRAB = 512 << 8;
        cellSize = 23040;
        // Reads defaultSpeed as initialized above: 36864 / 18 = 2048.
        ANIM_THROW = defaultSpeed / 18;
        ANIM_KNOCK = 10240;
        ANIM_RISE = 23040;
        ANIM_SLEEP = 180 << 8;
        dashSpeed = 19200;
        lengthD = 240 << 8;
        ANIM_WAKE = 230 << 8;
        DELAY_FRAME = -12800;
        hitBox = new int[4];
        DEFAULT_FRAMES = 200 << 8;
        // 2048 * 40 = 81920, taken from ANIM_THROW as it was just computed.
        heightMax = ANIM_THROW * 40;
        depthMax = 10240;
        limitA = 400 << 8;
        limitB = 5120;
        // 36864 << 3 = 294912, which is also copied into worldBitsAlias and slowdownRate.
        moveSpeed = defaultSpeed << 3;
        worldBitsAlias = moveSpeed;
        slowdownRate = moveSpeed;
        countdown = 0;
        animData = new byte[] { 59, 60, 61 };
        TILE_COSTS = new int[] { 480, 600, 800, 1200 };
        bonusA = 28160;
        // The inner assignment sets bonusB to 28160 + 12800 = 40960 first, then bonusC becomes
        // 40960 + 7680 = 48640.
        bonusC = (bonusB = 28160 + 12800) + 7680;
        PIXEL_OFFSETS = new int[] { 0, 0, 0, 0, 8, 0, 0, 4, 8, 0, 0, 3, 8, 0, 0, 3, 8, 2, 0, 3 };
        final int[] array = { 2, 3, 3, 4, 3, 2, 3, 3, 4, 3 };
        initialDelay = 3000;
        idleFrame = 11520;
        attackPower = 300 << 8;
        speedB = 11520;
        chargeSpeed = 30720;
        hurtSpeed = 23040;
        speedE = 200 << 8;
        idleDelay = 200 << 8;
        speedG = 150 << 8;
        decayRate = 150 << 8;
        // Degrees are converted into GameEngine.angleUnits by multiplying before dividing, so
        // integer division keeps the most precision.
        angleA = 175 * GameEngine.angleUnits / 360;
        angleB = 5 * GameEngine.angleUnits / 360;
        angleC = 135 * GameEngine.angleUnits / 360;
        angleD = 45 * GameEngine.angleUnits / 360;
        radius = 250 << 8;
        mode2 = 0;
        armed = false;
        health2 = 25600;
        enabled2 = false;
        power = 0;
        colors = new int[] { 16777215, 8387057, 1760207 };
        cachedPath = new int[] { 500, 125, 62 };
        indexC = -1;
        indexD = -1;
        indexE = -1;
        indexF = -1;
        flagB = false;
        chasing = false;
        idleSpeed = 11520;
        offsetB = 23040;
        offsetC = 180 * GameEngine.angleUnits / 360;
        leftPower = 0 * GameEngine.angleUnits / 360;
        offsetE = 60 * GameEngine.angleUnits / 360;
        offsetF = 45 * GameEngine.angleUnits / 360;
        offsetG = -(45 * GameEngine.angleUnits / 360);
        pathTable = new int[] { 0, 0, 0, 0, 0, 1, 1, 2, 1, 1, 2, 0, 0, 1, 2 };
        rangeA = 180 << 8;
        rangeB = 180 << 8;
        rangeC = 240 << 8;
        rangeD = 180 << 8;
        rangeE = 30720;
        rangeF = 240 << 8;
        rangeG = 256 << 8;
        rangeH = 30720;
        rangeI = 12800;
        rangeJ = -(220 << 8);
        rangeK = 25600;
        // The declaration of CYCLE_LENGTH appears later in the class; assigning it here is legal
        // because this is a plain assignment, not a read.
        CYCLE_LENGTH = -(560 << 8);
        DIR_OFFSETS = new int[] { -1, 1, 2, 3, -1, 4, 5, 6, 7 };
    }
    // Parses one object record at the given offset; returns the number of bytes it takes, or 0 for an unknown type.
    final int loadRecord(final byte[] array, int n) {
        // Byte 0 selects the record type and is kept in action. Bytes 1 to 2 hold the record id.
        // Each case below reads its own fields from offset n + 3 onward.
        this.action = array[n];
        this.recordId = GameEngine.readShort(array, n + 1);
        // Both link indices are reset on every load, so no earlier record's links survive a
        // reload.
        this.eventIndex = -1;
        this.linkIndex = -1;
        switch (this.action) {
            case 7: {
                final Actor actor = this;
                final byte[] array2 = array;
                final int n2 = n;
                // Player setup runs only while startX or startY holds -1. Once this branch has
                // stored the spawn point, later type-7 records skip setup but still register this
                // actor as GameScreen.lastActor and report 7 bytes.
                if (Actor.startX == -1 || Actor.startY == -1) {
                    actor.animIndex = -1;
                    actor.lastAnimIndex = -1;
                    Actor.activeSound = -1;
                    actor.moveProgress = 0;
                    Physics.clearCooldown(actor);
                    actor.setState(10);
                    final Actor actor2 = actor;
                    short n3;
                    // The X short at n + 3 is shifted into fixed point, so a stored 100 becomes
                    // 25600. The Y short at n + 5 is handled the same way below.
                    actor2.posX = ((n3 = GameEngine.readShort(array2, n2 + 3)) << 8);
                    final Actor actor3 = actor;
                    short n4;
                    actor3.posY = ((n4 = GameEngine.readShort(array2, n2 + 5)) << 8);
                    // Previous and current positions are made equal, so any logic based on their
                    // difference starts from zero on the first frame.
                    actor.prevX = actor.posX;
                    actor.prevY = actor.posY;
                    // The spawn point is recorded here, which also closes the guard above for
                    // later loads.
                    Actor.startX = actor.posX;
                    Actor.startY = actor.posY;
                    actor.pendingIndex = -1;
                    actor.stats = new int[2];
                    actor.stats[0] = 0;
                    actor.stats[1] = 0;
                    actor.renderer = GameScreen.sprites[0];
                    actor.animator = new TileMap(actor.renderer, TileMap.tileData[0][12], TileMap.tileData[0][12]);
                    Physics.dispatchState(actor);
                    actor.codeB = 0;
                    actor.enableFlags(0);
                    actor.enableFlags(4);
                    actor.direction = 0;
                    Actor.counterA = 0;
                    final Actor actor4 = actor;
                    final Actor actor5 = actor;
                    // Current and maximum health both start at 6 through the shared local.
                    final int n5 = 6;
                    actor5.health = n5;
                    actor4.maxHealth = n5;
                    GameScreen.deathCounter = -1;
                    actor.pendingIndex = -1;
                    Actor.controlMode = -1;
                    Actor.lastInput = -1;
                    Actor.inputTimer = 0;
                    Actor.flagA = false;
                    // Only level ids 1 and 2 turn the UI flag on and use colorIndex 2. Every other
                    // level turns it off and uses 4.
                    if (GameScreen.levelId == 1 || GameScreen.levelId == 2) {
                        GameScreen.uiEnabled = true;
                        Actor.colorIndex = 2;
                    }
                    else {
                        GameScreen.uiEnabled = false;
                        Actor.colorIndex = 4;
                    }
                    Actor.current = null;
                    // Copies defaultSpeed as it is at load time, which can differ from its initial
                    // value because the field is not final.
                    actor.accum = Actor.defaultSpeed;
                    Actor.resultCode = 0;
                }
                GameScreen.lastActor = this;
                return 7;
            }
            case 8: {
                // An actor with no health left is not rebuilt, but the full 21-byte length is
                // still returned so the caller keeps its place in the data. Types 9, 26, 40 to 42
                // and 92 follow the same rule with their own lengths.
                if (this.health < 1) {
                    return 21;
                }
                final Actor actor6 = this;
                final byte[] array3 = array;
                final int n6 = n;
                Physics.clearCooldown(this);
                final Actor actor7 = actor6;
                short n7;
                actor7.posX = ((n7 = GameEngine.readShort(array3, n6 + 3)) << 8);
                final Actor actor8 = actor6;
                short n8;
                actor8.posY = ((n8 = GameEngine.readShort(array3, n6 + 5)) << 8);
                actor6.velX = 0;
                actor6.velY = 0;
                actor6.prevX = actor6.posX;
                actor6.prevY = actor6.posY;
                byte b;
                // The subtype byte at n + 7 picks both sprite and starting state. Subtype 5 uses
                // sprites[1] and state 10, and any other value uses sprites[13] and state 0.
                if ((b = array3[n6 + 7]) == 5) {
                    actor6.renderer = GameScreen.sprites[1];
                }
                else {
                    actor6.renderer = GameScreen.sprites[13];
                }
                if (b == 5) {
                    actor6.setState(10);
                }
                else {
                    actor6.setState(0);
                }
                actor6.animator = new TileMap(actor6.renderer, TileMap.tileData[0][12], TileMap.tileData[0][12]);
                (actor6.stats = new int[11])[0] = array3[n6 + 7];
                actor6.stats[3] = GameEngine.readShort(array3, n6 + 8);
                actor6.stats[6] = GameEngine.readShort(array3, n6 + 14);
                actor6.stats[4] = GameEngine.readShort(array3, n6 + 10);
                actor6.stats[5] = GameEngine.readShort(array3, n6 + 12) << 4;
                actor6.stats[1] = 0;
                if (b == 4) {
                    actor6.stats[10] = 6;
                    // Multiplication binds tighter than the shift, so this is 80 * (stats[6] +
                    // stats[4]). For example, 3 and 2 give 240 + 160 = 400.
                    actor6.stats[1] = (actor6.stats[6] * 40 << 1) + (actor6.stats[4] * 40 << 1);
                }
                actor6.stats[7] = GameEngine.readShort(array3, n6 + 16);
                actor6.stats[8] = GameEngine.readShort(array3, n6 + 18);
                actor6.stats[9] = array3[n6 + 20];
                this.health = 20;
                this.maxHealth = 20;
                n = 21;
                return n;
            }
            case 9: {
                if (this.health < 1) {
                    return 13;
                }
                final Actor actor9 = this;
                final byte[] array4 = array;
                final int n9 = n;
                Physics.clearCooldown(this);
                this.setState(0);
                final Actor actor10 = actor9;
                short n10;
                actor10.posX = ((n10 = GameEngine.readShort(array4, n9 + 3)) << 8);
                final Actor actor11 = actor9;
                short n11;
                actor11.posY = ((n11 = GameEngine.readShort(array4, n9 + 5)) << 8);
                this.velX = 0;
                this.velY = 0;
                this.prevX = this.posX;
                this.prevY = this.posY;
                this.renderer = GameScreen.sprites[2];
                int minX = this.posX;
                // The extent shorts at n + 7 and n + 9 are added in fixed point to the spawn
                // position. The swaps below keep min no greater than max. For example, posX 25600
                // with width -50 gives 12800, and after the swap the range is 12800 to 25600.
                int maxX = this.posX + (GameEngine.readShort(array4, n9 + 7) << 8);
                int minY = this.posY;
                int maxY = this.posY + (GameEngine.readShort(array4, n9 + 9) << 8);
                if (maxX < minX) {
                    final int swap = maxX;
                    maxX = minX;
                    minX = swap;
                }
                if (maxY < minY) {
                    final int swap = maxY;
                    maxY = minY;
                    minY = swap;
                }
                // Stats: [0] to [3] hold the ordered X and Y range in fixed point, and [4] and [5]
                // start at 0 and 1.
                this.stats = new int[8];
                this.stats[0] = minX;
                this.stats[1] = maxX;
                this.stats[2] = minY;
                this.stats[3] = maxY;
                this.stats[4] = 0;
                this.stats[5] = 1;
                this.codeB = 0;
                this.animator = new TileMap(this.renderer, TileMap.tileData[0][12], TileMap.tileData[0][12]);
                this.health = 6;
                this.maxHealth = 6;
                this.direction = 0;
                final int n19;
                // The byte at n + 12 is signed, so stored values from 128 to 255 read as negative
                // and do not start the countdown. It is also the last byte of this 13-byte record.
                if ((n19 = array4[n9 + 12]) > 0) {
                    this.startCountdown();
                }
                n = 13;
                return n;
            }
            case 22: {
                final Actor actor12 = this;
                final byte[] array5 = array;
                final int n20 = n;
                Physics.clearCooldown(this);
                actor12.setState(0);
                final Actor actor13 = actor12;
                short n21;
                actor13.posX = ((n21 = GameEngine.readShort(array5, n20 + 3)) << 8);
                final Actor actor14 = actor12;
                short n22;
                actor14.posY = ((n22 = GameEngine.readShort(array5, n20 + 5)) << 8);
                final Actor actor15 = actor12;
                final short n23;
                // Horizontal velocity keeps the sign of the stored short.
                actor15.velX = ((n23 = GameEngine.readShort(array5, n20 + 7)) << 8);
                final Actor actor16 = actor12;
                short n24;
                short n25;
                short n26;
                // The vertical velocity is the negated absolute value of the short at n + 9, so it
                // is never positive. Both 4 and -4 give -1024.
                actor16.velY = -(((n24 = GameEngine.readShort(array5, n20 + 9)) << 8 < 0) ? -((n25 = GameEngine.readShort(array5, n20 + 9)) << 8) : (n26 = GameEngine.readShort(array5, n20 + 9)) << 8);
                actor12.prevX = actor12.posX;
                actor12.prevY = actor12.posY;
                actor12.renderer = GameScreen.sprites[4];
                // Unlike the other types, the animator starts at the object's screen position
                // offset by tile data and the row offset.
                actor12.animator = new TileMap(actor12.renderer, GameEngine.toScreen(actor12.posX) - TileMap.tileData[0][12], GameEngine.toScreen(actor12.posY) - TileMap.rowOffset(0));
                final Actor actor17 = actor12;
                final Actor actor18 = actor12;
                final int n27 = 6;
                actor18.health = n27;
                actor17.maxHealth = n27;
                (actor12.stats = new int[1])[0] = GameEngine.readShort(array5, n20 + 11);
                return 13;
            }
            case 26: {
                if (this.health < 1) {
                    return 10;
                }
                final Actor actor19 = this;
                final byte[] array6 = array;
                final int n28 = n;
                Physics.clearCooldown(this);
                this.setState(0);
                final Actor actor20 = actor19;
                short n29;
                actor20.posX = ((n29 = GameEngine.readShort(array6, n28 + 3)) << 8);
                final Actor actor21 = actor19;
                short n30;
                actor21.posY = ((n30 = GameEngine.readShort(array6, n28 + 5)) << 8);
                this.velX = 0;
                this.velY = 0;
                this.prevX = this.posX;
                this.prevY = this.posY;
                this.renderer = GameScreen.sprites[3];
                final int[] array7 = { 0, 0, 0, 0 };
                // getBounds fills the four-int array. Only entries 1 and 3 are kept, in stats[1]
                // and stats[3].
                this.renderer.getBounds(array7, 0, 0, GameEngine.toScreen(this.posX), GameEngine.toScreen(this.posY), 0);
                int screen = GameEngine.toScreen(this.posX);
                int screen2;
                // This horizontal range is in screen units from toScreen, not fixed point like
                // type 9. The swap puts the smaller edge in stats[0] and the larger in stats[2].
                if ((screen2 = GameEngine.toScreen(this.posX) + GameEngine.readShort(array6, n28 + 7)) < screen) {
                    final int n31 = screen2;
                    screen2 = screen;
                    screen = n31;
                }
                (this.stats = new int[5])[0] = screen;
                this.stats[1] = array7[1];
                this.stats[2] = screen2;
                this.stats[3] = array7[3];
                this.stats[4] = 0;
                this.direction = 0;
                this.codeB = 0;
                this.animator = new TileMap(this.renderer, TileMap.tileData[0][12], TileMap.tileData[0][12]);
                final Actor actor22 = this;
                final Actor actor23 = this;
                final int n32 = 19;
                actor23.health = n32;
                actor22.maxHealth = n32;
                this.enableFlags(1);
                this.enableFlags(4);
                this.enableFlags(5);
                n = 10;
                return n;
            }
            case 40:
            case 41:
            case 42: {
                if (this.health < 1) {
                    return 10;
                }
                final Actor actor24 = this;
                final byte[] array8 = array;
                final int n33 = n;
                Physics.clearCooldown(this);
                this.setState(0);
                final Actor actor25 = actor24;
                short n34;
                actor25.posX = ((n34 = GameEngine.readShort(array8, n33 + 3)) << 8);
                final Actor actor26 = actor24;
                short n35;
                actor26.posY = ((n35 = GameEngine.readShort(array8, n33 + 5)) << 8);
                this.velX = 0;
                this.velY = 0;
                this.prevX = this.posX;
                this.prevY = this.posY;
                this.renderer = GameScreen.sprites[14];
                final int[] array9 = { 0, 0, 0, 0 };
                this.renderer.getBounds(array9, 0, 0, GameEngine.toScreen(this.posX), GameEngine.toScreen(this.posY), 0);
                // The sign of the offset short sets the facing: zero or positive gives direction
                // 0, and negative gives 1.
                final int n36 = GameEngine.readShort(array8, n33 + 7) < 0 ? -1 : 1;
                int screen3 = GameEngine.toScreen(this.posX);
                int screen4;
                if ((screen4 = GameEngine.toScreen(this.posX) + GameEngine.readShort(array8, n33 + 7)) < screen3) {
                    final int n38 = screen4;
                    screen4 = screen3;
                    screen3 = n38;
                }
                (this.stats = new int[10])[0] = screen3;
                this.stats[1] = array9[1];
                this.stats[2] = screen4;
                this.stats[3] = array9[3];
                // The byte at n + 9 is the last field, which matches the 10-byte length returned.
                this.stats[4] = array8[n33 + 9];
                this.direction = ((n36 > 0) ? 0 : 1);
                this.codeB = 0;
                this.animator = new TileMap(this.renderer, TileMap.tileData[0][12], TileMap.tileData[0][12]);
                final Actor actor27 = this;
                final Actor actor28 = this;
                final int n40 = 79;
                actor28.health = n40;
                actor27.maxHealth = n40;
                this.enableFlags(1);
                this.enableFlags(4);
                this.enableFlags(5);
                // Runs after stats, flags and health are all set, so it sees a fully built object.
                this.finishSetup();
                n = 10;
                return n;
            }
            case 47: {
                // The byte count comes from initialize() instead of a fixed length.
                return this.initialize();
            }
            case 46: {
                final Actor actor29 = this;
                final byte[] array10 = array;
                final int n41 = n;
                // This type is not placed in the world. Position is zeroed, and the two leading
                // shorts go unshifted into stats[10] and stats[11].
                this.posX = 0;
                actor29.posY = 0;
                this.prevX = this.posX;
                this.prevY = this.posY;
                // The sprite index comes from the byte at n + 13.
                this.renderer = GameScreen.sprites[array10[n41 + 13]];
                actor29.animator = new TileMap(this.renderer, 0, 0);
                final Actor actor30 = this;
                final Actor actor31 = this;
                final int n42 = 10;
                actor31.health = n42;
                actor30.maxHealth = n42;
                (this.stats = new int[12])[0] = GameScreen.lookupKind(array10[n41 + 9]);
                this.stats[1] = -1;
                this.stats[2] = -1;
                this.stats[3] = GameScreen.lookupFlags(this.stats[0]);
                this.stats[4] = -1;
                this.stats[5] = array10[n41 + 10];
                // Masking undoes sign extension, so byte -56 becomes 200. Non-negative bytes are
                // already in 0 to 255.
                if (this.stats[5] < 0) {
                    this.stats[5] &= 0xFF;
                }
                this.stats[6] = array10[n41 + 11];
                this.stats[7] = array10[n41 + 14];
                this.stats[8] = array10[n41 + 15];
                this.stats[9] = array10[n41 + 16];
                this.stats[10] = GameEngine.readShort(array10, n41 + 3);
                this.stats[11] = GameEngine.readShort(array10, n41 + 5);
                // state is written directly, not through setState. The last byte read is n + 16,
                // which matches 17.
                this.elapsed = -1;
                this.state = 0;
                return 17;
            }
            case 48: {
                final Actor actor32 = this;
                final byte[] array11 = array;
                final int n43 = n;
                this.posX = 0;
                actor32.posY = 0;
                actor32.prevX = actor32.posX;
                actor32.prevY = actor32.posY;
                // The sprite index is the byte at n + 9.
                actor32.renderer = GameScreen.sprites[array11[n43 + 9]];
                actor32.animator = new TileMap(actor32.renderer, GameEngine.toScreen(actor32.posX), GameEngine.toScreen(actor32.posY));
                (actor32.stats = new int[7])[0] = GameScreen.lookupKind(array11[n43 + 7]);
                actor32.stats[3] = GameEngine.readShort(array11, n43 + 3);
                actor32.stats[4] = GameEngine.readShort(array11, n43 + 5);
                actor32.stats[5] = array11[n43 + 10];
                actor32.stats[6] = array11[n43 + 11];
                // Called only after all stats are stored. The last byte read is n + 11, which
                // matches 12.
                actor32.resetState2();
                return 12;
            }
            case 57: {
                final Actor actor35 = this;
                final byte[] array12 = array;
                final int n46 = n;
                final Actor actor36 = actor35;
                short n47;
                actor36.posX = ((n47 = GameEngine.readShort(array12, n46 + 3)) << 8);
                final Actor actor37 = actor35;
                short n48;
                actor37.posY = ((n48 = GameEngine.readShort(array12, n46 + 5)) << 8);
                actor35.prevX = actor35.posX;
                actor35.prevY = actor35.posY;
                actor35.renderer = GameScreen.sprites[array12[n46 + 9]];
                actor35.animator = new TileMap(actor35.renderer, GameEngine.toScreen(actor35.posX), GameEngine.toScreen(actor35.posY));
                (actor35.stats = new int[3])[0] = (short)array12[n46 + 7];
                actor35.stats[1] = (short)array12[n46 + 10];
                actor35.stats[2] = (short)array12[n46 + 11];
                // Called after stats are filled. The fields end at n + 11, which matches 12.
                actor35.resetAnim();
                return 12;
            }
            case 92: {
                if (this.health < 1) {
                    return 11;
                }
                final Actor actor38 = this;
                final byte[] array13 = array;
                final int n49 = n;
                Physics.clearCooldown(this);
                this.setState(0);
                final Actor actor39 = actor38;
                int n50;
                actor39.posX = ((n50 = GameEngine.readShort(array13, n49 + 3)) << 8);
                final Actor actor40 = actor38;
                int n51;
                actor40.posY = ((n51 = GameEngine.readShort(array13, n49 + 5)) << 8);
                this.velX = 0;
                this.velY = 0;
                this.prevX = this.posX;
                this.prevY = this.posY;
                this.renderer = GameScreen.sprites[21];
                (this.stats = new int[10])[4] = 0;
                final Actor actor41 = this;
                final byte[] array14 = array13;
                final int n52 = n49;
                final int n53 = 0;
                final Actor actor42 = actor41;
                int n54;
                actor42.stats[n53] = ((n54 = GameEngine.readShort(array14, n52 + 7)) << 8);
                final Actor actor43 = this;
                final byte[] array15 = array13;
                final int n55 = n49;
                final int n56 = 1;
                final Actor actor44 = actor43;
                int n57;
                actor44.stats[n56] = ((n57 = GameEngine.readShort(array15, n55 + 9)) << 8);
                this.stats[2] = this.posX;
                this.stats[3] = this.posY;
                // Derived corners: [8] = X + width, [9] = X, [6] = Y + height, [7] = Y. There is
                // no swap as in type 9, so a negative extent leaves [8] below [9]. For example, X
                // 16384 with width 32 gives [8] = 16384 + 8192 = 24576.
                this.stats[6] = this.stats[3] + this.stats[1];
                this.stats[7] = this.stats[3];
                this.stats[9] = this.stats[2];
                this.stats[8] = this.stats[2] + this.stats[0];
                this.direction = 0;
                this.codeB = 0;
                this.animator = new TileMap(this.renderer, TileMap.tileData[0][12], TileMap.tileData[0][12]);
                final Actor actor45 = this;
                final Actor actor46 = this;
                final int n58 = 180;
                actor46.health = n58;
                actor45.maxHealth = n58;
                this.enableFlags(1);
                this.enableFlags(4);
                this.enableFlags(5);
                // Sets a value shared by all actors. The last field read is n + 9 to n + 10, which
                // matches 11.
                Actor.lastByte = 10;
                n = 11;
                return n;
            }
            default: {
                // An unknown type is marked with action -1 and yields 0, so the caller gets no
                // byte advance for it.
                this.action = -1;
                break;
            }
        }
        return 0;
    }
    /**
     * Assigned in the static block above.
     */
    static final int CYCLE_LENGTH;
    static int cycleTimer;
    static int cyclePhase;
    private int codeA;
    static final int[] DIR_OFFSETS;
    int facing;
    int recordId;
    int stepCount;
    int subState;
    int frameTimer;
    int action;
    int direction;
    int prevX;
    int prevY;
    /**
     * Positions and velocities are in the x1/256 scale, since loadRecord shifts stored pixel
     * values left by 8.
     */
    int posX;
    int posY;
    int health;
    int maxHealth;
    int linkIndex;
    private int codeB;
    private int codeC;
    int baseDx;
    int baseDy;
    int eventIndex;
    int savedState;
    int pendingIndex;
    int animIndex;
    int lastAnimIndex;
    int boundsTop;
    int boundsLeft;
    int boundsBottom;
    int boundsRight;
    /**
     * Length and slot meanings depend on the record type built in loadRecord.
     */
    int[] stats;
    int flashTimer;
    int velX;
    int velY;
    int accum;
    Sprite renderer;
    /**
     * While this is null, render falls back to drawing renderer directly at the camera-relative
     * position.
     */
    TileMap animator = null;
    private void render() {
        if (this.animator != null) {
            // In level 50 the player's animator behavior is forced to mode 2 on every render call,
            // before the update.
            if (this.action == 7 && GameScreen.levelId == 50) {
                this.animator.behavior.setMode(2);
            }
            this.animator.update();
            return;
        }
        final Sprite sprite = this.renderer;
        final Graphics screen = GameEngine.screen;
        // The camera offset is subtracted in fixed point before conversion. For example, posX
        // 51200 with cameraX 25600 converts 25600.
        final int screenX = GameEngine.toScreen(this.posX - GameScreen.cameraX);
        final int screenY = GameEngine.toScreen(this.posY - GameScreen.cameraY);
        sprite.draw(screen, 0, screenX, screenY, 0, 0, 0);
    }
    static int actorCount;
    static Actor[] actors;
    static short[] shortData;
    static int counterG;
    static int counterH;
    static boolean enabled;

}
