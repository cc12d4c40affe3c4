/*
 * Runs the front-end layer of the game on a 240×320 screen: resource and sound loading, soft-key
 * labels, a paged menu list, message dialogs, saved settings, sequence frames that move the level
 * view, and a single on-screen cursor. All state is held in static fields shared by these methods.
 * setMenuItems must run before navigateMenu and drawMenu, because it fills entityXs, menuCount,
 * bitmapSlot and scrollOffset, which both of them read. selectFrame and setFrame read 7-short
 * entries from frameTable and pass level values to setLevel. setLevel loads the level bounds into
 * colors, which isBlocked later tests against. The cursor methods do nothing until initCursor has
 * created cursorSprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameEngine {
    static int mode;
    static int score;
    static int combo;
    static boolean active2;
    static boolean hitFlag;
    static boolean gameOver;
    static boolean flashing;
    /**
     * String id for the left soft key; -1 draws nothing and -2 draws a small white triangle
     * instead of text.
     */
    private static int lastKey = -1;
    private static int lastAction = -1;
    private static boolean menuOpen = false;
    /**
     * Selected index to restore for each menu id; setMenuItems reads it when given a non-negative
     * id.
     */
    static int[] menuCursors = new int[7];
    private static int[] menuItemIds;
    /**
     * Menu ids kept by setMenuItems, in order; it holds at most 20 entries, so a longer visible
     * list would throw ArrayIndexOutOfBoundsException.
     */
    private static int[] entityXs = new int[20];
    /**
     * Index into entityXs of the selected menu row.
     */
    private static int bitmapSlot;
    /**
     * Index of the first menu row drawn; it is kept so the selected row stays within the pageSize
     * rows on screen.
     */
    private static int scrollOffset;
    private static int menuCount;
    private static int pageSize;
    /**
     * Pending exit request; handleInput acts on it one call after it is set and then clears it to
     * 0.
     */
    static int exitCode;
    /**
     * The top bit of these entries is set by resetSettings and cleared by loadSettings once more
     * than one entry of keyCodesC is unlocked.
     */
    static final int[] bonusTable = { -2147483573, -2147483612, 39, 45, 44,
            47, 49 };
    /**
     * The top bit of each entry is a flag; saveSettings stores only how many leading entries have
     * it clear, and loadSettings rebuilds the flags from that count.
     */
    static int[] keyCodesC = { 51, -2147483596, -2147483595, -2147483589,
            -2147483593, -2147483592, -2147483591, -2147483590 };

    static int[] menuOptionsE;
    private static boolean confirmPending;
    private static int frameDelay;
    static int dialogId2;
    private static int fieldX;
    private static int fieldY;
    private static String messageText;
    static int dialogButton;
    private static boolean flagL;
    private static int animFrame;
    private static int animDelay;
    private static boolean inMenu;
    static boolean dirty;
    static short[] frameData;
    static Actor player;
    static Sprite sprites2;
    static int camX;
    static int camY;
    static int cameraY;
    static int fadeX;
    static int scrollSourceX;
    static int scrollSourceY;
    static int scrollX;
    static int rotation;
    private static int currentLevel;
    /**
     * Level bounds read in setLevel: left, top, width and height in that order.
     */
    static int[] colors;
    static int health;
    static int ammo;
    /**
     * Level values stored by the last setLevel call, whether or not they were applied; selectFrame
     * re-applies them when a linked frame ends.
     */
    static int pendingLevel;
    static int armor;
    /**
     * Flat table of 7-short frame entries: sprite, time, combo flag, x offset, bullet flag, y
     * offset, level (-1 for none).
     */
    static short[] frameTable;
    /**
     * Offset into frameTable of the current frame; -1 after a reset.
     */
    static int coinCount;
    static int frameSprite;
    static int frameTime;
    static int comboCount;
    static int bulletCount;
    static int frameOffsetX;
    static int frameOffsetY;
    /**
     * Level entry of the current frame, or -1; while it is not -1, setLevel only stores its
     * values.
     */
    static int bestTime;
    private static TileMap cursorSprite;
    /**
     * Cursor state: x, y, slot and the id it is shown for.
     */
    private static int[] cursorPos;
    private static boolean cursorLocked;
    public static int lockTarget;
    public static int cursorIndex;
    public static int labelMask;
    public static int releaseCount;
    static int coinsSpent;
    private static int[] bestScores;
    public static boolean helpVisible;
    public static TileMap[] layers;
    static int killTotal;
    public static Sprite[] sprites;
    private static Image backgroundImage;
    private static Image[] iconImages;
    static Sprite[] fonts;
    private static String currentText;
    /**
     * Input-swallow counter for handleInput: positive consumes one call, negative runs the
     * exitCode action.
     */
    static int iconCount;
    static boolean needsRedraw;

    private static void loadImages(boolean withBackground) {
        GameEngine.openResource("/5");
        byte[] png = GameEngine.readEntry(0);
        byte[] palette = GameEngine.readEntry(1);
        if (withBackground) {
            backgroundImage = Image.createImage(png, 0, png.length);
        }
        Image[] icons = iconImages;
        byte[] paletteCopy = palette;
        byte[] out = png;
        int[] offsets = new int[3];
        // Starts just past the 8-byte PNG signature, at the first chunk's length field.
        int pos = 8;
        // skip chunks until the PLTE chunk
        while (out[pos + 4] != 80 || out[pos + 5] != 76 || out[pos + 6] != 84
                || out[pos + 7] != 69)
            pos += readChunkLength(out, pos) + 8 + 4;
        int chunkLength = readChunkLength(out, pos);
        // Palette entries take three bytes each, so a 48-byte chunk gives 16 colours; offsets[0]
        // is the data start and offsets[1] the CRC position.
        offsets[2] = chunkLength / 3;
        offsets[0] = pos + 8;
        offsets[1] = pos + 8 + chunkLength;
        // Overwrites the PLTE data in place with the bytes of entry 1, which must hold at least
        // that many bytes.
        for (int n = 0; n < offsets[2] * 3; n++)
            out[offsets[0] + n] = paletteCopy[n];
        int[] offs2 = offsets;
        byte[] target = out;
        // The PNG CRC covers the chunk type as well as its data, so the range starts 4 bytes
        // before the data and is 4 bytes longer.
        int start = offs2[0] - 4;
        int length = offs2[2] * 3 + 4;
        int from = start;
        byte[] source = out;
        // recompute the CRC-32 of the patched palette chunk
        int crc = -1;
        // Builds the standard reflected CRC-32 table with polynomial 0xedb88320; without a correct
        // CRC the patched PNG would fail to decode.
        int[] table = new int[256];
        for (int n = 0; n < 256; n++) {
            int value = n;
            for (int k = 0; k < 8; k++)
                if ((value & 1) == 1)
                    value = 0xedb88320 ^ value >>> 1;
                else
                    value >>>= 1;
            table[n] = value;
        }
        for (int n = from; n < length + from; n++)
            crc = table[(crc ^ source[n]) & 0xff] ^ crc >>> 8;
        // CRC-32 ends by inverting all bits, and the result is written big-endian into the chunk's
        // CRC field.
        int sum = ~crc;
        target[offs2[1]] = (byte) (sum >>> 24);
        target[offs2[1] + 1] = (byte) (sum >> 16);
        target[offs2[1] + 2] = (byte) (sum >> 8);
        target[offs2[1] + 3] = (byte) sum;
        // The patched PNG becomes iconImages[0], while the optional background was created from
        // the same bytes before the palette was replaced.
        icons[0] = Image.createImage(out, 0, out.length);
        GameEngine.finishLoad();
    }

    /**
     * Loads a Sprite from a resource entry and adds a layer for every bit set
     * in flags.
     *
     * @param entry
     *            resource entry to load
     * @param flags
     *            bit mask of layers to add
     * @param visible
     *            if true, the layers are added
     * @param finish
     *            if true together with visible, finishes the Sprite
     * @return the Sprite, or null when the entry is missing or empty
     */
    static Sprite loadTextBox(int entry, int flags, boolean visible,
            boolean finish) {
        boolean finishFlag = finish;
        boolean visibleFlag = visible;
        int flagsCopy = flags;
        int entryCopy = entry;
        Sprite box = new Sprite();
        byte[] data;
        if ((data = readEntry(entryCopy)) != null && data.length != 0) {
            box.load(data, 0);
            // Tests each bit from the lowest up and stops when no set bits remain, so flags 5 adds
            // layers 0 and 2; flags must be non-negative, since an arithmetic shift of a negative
            // value never reaches zero.
            for (int bit = 0; (flagsCopy >> bit) != 0; bit++)
                if (((flagsCopy >> bit) & 1) != 0 && visibleFlag)
                    box.addLayer(bit, 0, -1, -1);
            if (visibleFlag && finishFlag)
                box.finish();
            return box;
        }
        return null;
    }

    /**
     * Loads archive "/0", sizes TileMap for 8 slots and a 100 buffer, then loads music; any
     * exception ends the method quietly with loading left part-done.
     */
    private static void loadResources() {
        try {
            GameEngine.loadArchive("/0");
            TileMap.setSlots(8);
            TileMap.setBufferSize(100);
            playMusic();
            return;
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Stores the string ids for both soft keys and whether the highlighted menu-style backing is
     * drawn; drawSoftKeys reads them each frame.
     */
    static void setSoftKeyLabels(int action, int key, boolean open) {
        GameScreen.lastKey = key;
        GameScreen.lastAction = action;
        menuOpen = open;
    }

    /**
     * Draws nothing at all until fonts[2] is loaded; the left label sits at the bottom-left corner
     * and the right one at the bottom-right.
     */
    private static void drawSoftKeys(Graphics graphics) {
        if (fonts[2] != null) {
            fonts[2].isVisible(0);
            if (GameScreen.lastKey != -1) {
                if (GameScreen.lastKey == -2) {
                    GameEngine.screen.setColor(16777215);
                    GameEngine.screen.fillTriangle(2, 310, 10, 310, 6, 318);
                } else {
                    if (menuOpen) {
                        graphics.setColor(62975);
                        graphics.fillRect(0, 300, 55, 20);
                        graphics.fillRect(55, 310, 10, 10);
                        graphics.fillTriangle(55, 310, 55, 300, 64, 310);
                    }
                    Sprite font = fonts[2];
                    int key;
                    String label = GameEngine.getString(key = GameScreen.lastKey);
                    Graphics graphics1 = graphics;
                    Sprite font1 = font;
                    font.drawText(graphics1, label, 1, 319, 36, true);
                }
            }
            if (GameScreen.lastAction != -1) {
                if (GameScreen.lastAction == -2) {
                    GameEngine.screen.setColor(16777215);
                    GameEngine.screen.fillTriangle(229, 311, 237, 311, 233, 319);
                    // Returns once the right-key triangle is drawn, as nothing else follows in
                    // this method.
                    return;
                }
                if (menuOpen) {
                    graphics.setColor(62975);
                    graphics.fillRect(185, 300, 55, 20);
                    graphics.fillRect(175, 310, 10, 10);
                    graphics.fillTriangle(185, 310, 185, 300, 175, 310);
                }
                Sprite font = fonts[2];
                int action;
                String label = GameEngine
                        .getString(action = GameScreen.lastAction);
                Graphics graphics1 = graphics;
                Sprite font1 = font;
                font.drawText(graphics1, label, 239, 319, 40, true);
            }
        }
    }

    /**
     * Keeps only ids whose top bit is clear, in order, so hidden entries take no row and menuCount
     * counts only the kept ones.
     */
    private static void setMenuItems(int menuId, int[] ids, int unused) {
        GameScreen.menuItemIds = ids;
        menuCount = 0;
        for (int i2 = 0; i2 < ids.length; i2 = i2 + 1)
            if ((ids[i2] & 0x80000000) != Integer.MIN_VALUE)
                entityXs[menuCount++] = ids[i2];
        int pageLength = 8;
        int index = menuId;
        scrollOffset = 0;
        pageSize = pageLength;
        // Restores the saved index for this menu, falling back to 0 when it lies past the kept
        // entries; a negative menuId always starts at 0.
        if ((bitmapSlot = index < 0 ? 0 : menuCursors[index]) >= menuCount)
            bitmapSlot = 0;
        // Scrolls so the restored row is the last visible one: with index 10 and a page of 8,
        // scrollOffset becomes 3 and rows 3 to 10 are shown.
        if (bitmapSlot > pageSize - 1)
            scrollOffset = bitmapSlot - (pageSize - 1);
    }

    private static void navigateMenu() {
        int key;
        // Keys 1 and 8 move up; the loop repeats while the row landed on has its top bit set.
        if ((key = GameEngine.pollKey()) == 1 || key == 8) {
            do {
                if (--bitmapSlot < scrollOffset)
                    scrollOffset--;
                // Moving up from row 0 wraps to the last row and shows the final page, e.g. 12
                // rows give bitmapSlot 11 and scrollOffset 4.
                if (bitmapSlot < 0) {
                    bitmapSlot = menuCount - 1;
                    scrollOffset = Math.max(0, menuCount - pageSize);
                }
            } while ((entityXs[bitmapSlot] & 0x80000000) == Integer.MIN_VALUE);
            needsRedraw = true;
        }
        // Keys 2 and 14 move down, wrapping from the last row back to row 0 with no scroll.
        if (key == 2 || key == 14) {
            do {
                if (++bitmapSlot > scrollOffset + pageSize - 1)
                    scrollOffset++;
                if (bitmapSlot >= menuCount) {
                    bitmapSlot = 0;
                    scrollOffset = 0;
                }
            } while ((entityXs[bitmapSlot] & 0x80000000) == Integer.MIN_VALUE);
            needsRedraw = true;
        }
    }

    /**
     * Returns true when this call's input must be ignored; after an exit request it swallows the
     * next call and then runs the requested action.
     */
    static boolean handleInput(boolean unused) {
        // A fresh exit request is turned into the negative state so it is handled in this same
        // call.
        if (exitCode != 0 && iconCount == 0)
            iconCount = -1;
        if (iconCount > 0) {
            needsRedraw = true;
            iconCount = 0;
            return true;
        }
        if (iconCount < 0) {
            needsRedraw = true;
            iconCount = 0;
            if (exitCode == 4)
                LevelUpdater.requestScreen(combo);
            else if (exitCode == 1)
                LevelUpdater.requestScreen(4);
            else if (exitCode == 2) {
                // Exit codes 2 and 3 only set confirmPending and leave iconCount at 1, so the
                // following call is swallowed too.
                confirmPending = true;
                iconCount = 1;
            } else if (exitCode == 3) {
                confirmPending = false;
                iconCount = 1;
            }
            exitCode = 0;
            return true;
        }
        return false;
    }

    /**
     * Draws the header band and its outline; extended makes the lower edge step down from y 31 to
     * y 51 in its middle part.
     */
    private static void drawTitle(Graphics graphics, boolean extended) {
        GameEngine.screen.setColor(60414);
        GameEngine.fillRect(0, 10, 110, 20);
        GameEngine.fillRect(110, 20, 10, 10);
        GameEngine.screen.fillTriangle(110, 10, 110, 20, 119, 20);
        GameEngine.fillOval(122, 20, 118, 9);
        GameEngine.drawLine(0, 8, 110, 8);
        GameEngine.drawLine(110, 8, 120, 18);
        GameEngine.drawLine(120, 18, 240, 18);
        if (extended) {
            GameEngine.drawLine(0, 31, 60, 31);
            GameEngine.drawLine(60, 31, 90, 51);
            GameEngine.drawLine(90, 51, 240, 51);
        } else
            GameEngine.drawLine(0, 31, 240, 31);
        GameEngine.screen.setColor(0);
        GameEngine.drawLine(108, 12, 118, 22);
        GameEngine.drawLine(118, 22, 118, 28);
        GameEngine.drawLine(98, 28, 118, 28);
        GameEngine.drawLine(98, 28, 98, 12);
        GameEngine.drawLine(98, 12, 108, 12);
        fonts[2].isVisible(0);
        Sprite font = fonts[2];
        String label = "AVATAR";
        Graphics graphics1 = graphics;
        Sprite font1 = font;
        font.drawText(graphics1, label, 10, 20, 6, true);
    }

    /**
     * Draws the visible page of menu rows centred on y 180, each 26 pixels apart; setMenuItems
     * must have run first.
     */
    private static void drawMenu(Graphics graphics, int unused) {
        int count = GameScreen.menuCount;
        int page = GameScreen.pageSize;
        int countCopy = count;
        // Moves the first row up 13 pixels for each extra row: 8 rows start at 89 and end at 271,
        // centred on 180.
        int rowY = 180 - (Math.min(countCopy, page) - 1) * 13;
        int row = 0;
        while (row < Math.min(GameScreen.menuCount, GameScreen.pageSize)) {
            int index;
            // The modulo keeps the index within menuCount; a menuCount of 0 leaves the loop
            // without running it.
            if ((index = (scrollOffset + row) % GameScreen.menuCount) >= 0) {
                String label;
                // Without an id list, rows are labelled with string 0 followed by a 1-based
                // number, e.g. the third row shows that text then " 3".
                if (menuItemIds != null) {
                    int id;
                    label = getString(id = entityXs[index] & 0xfffffff);
                } else {
                    StringBuffer buffer = new StringBuffer();
                    int zero = 0;
                    label = buffer.append(getString(0)).append(" ")
                            .append(index + 1).toString();
                }
                String label1 = label;
                Sprite font = fonts[2];
                String upper = label1.toUpperCase();
                Sprite font1 = font;
                font.setText(upper, null);
                // A row is lit when its absolute index, row plus scrollOffset, equals bitmapSlot.
                drawHighlight(0, rowY, 20, row + scrollOffset == bitmapSlot);
                // Selects the text style: 2 for entries with the top bit set, 0 for the selected
                // row, 1 otherwise.
                if ((entityXs[index] & 0x80000000) == Integer.MIN_VALUE)
                    fonts[2].isVisible(2);
                else if (row + scrollOffset == bitmapSlot)
                    fonts[2].isVisible(0);
                else
                    fonts[2].isVisible(1);
                // Item 13 in mode 8 is drawn as two texts, the label at x 65 and string 18 or 19
                // at x 185 depending on inMenu; other rows centre one label at x 120.
                if ((entityXs[index] & 0xfffffff) == 13 && mode == 8) {
                    Sprite font2 = fonts[2];
                    int word;
                    String hint = getString(
                            word = inMenu ? 18 : 19);
                    int textY = rowY + 1;
                    String hint1 = hint;
                    Graphics graphics1 = graphics;
                    Sprite font3 = font2;
                    font2.drawText(graphics1, hint1, 185, textY, 3,
                            true);
                    Sprite font4 = fonts[2];
                    String upper2 = label1.toUpperCase();
                    int textY2 = rowY + 1;
                    String upper3 = upper2;
                    Graphics graphics2 = graphics;
                    Sprite font5 = font4;
                    font4.drawText(graphics2, upper3, 65, textY2, 3,
                            true);
                } else {
                    Sprite font2 = fonts[2];
                    String upper2 = label1.toUpperCase();
                    int textY = rowY + 1;
                    String upper3 = upper2;
                    Graphics graphics1 = graphics;
                    Sprite font3 = font2;
                    font2.drawText(graphics1, upper3, 120, textY, 3,
                            true);
                }
            }
            rowY += 26;
            row++;
        }
    }

    /**
     * Shows free text as a dialog; dialogId2 -1 and frameDelay 0 tell it apart from an id-based
     * status dialog.
     */
    private static void showMessage(String message) {
        frameDelay = 0;
        dialogId2 = -1;
        GameScreen.messageText = message;
        // Wraps the text to 214 pixels so it fits inside the dialog.
        GameScreen.currentText = fonts[2].wrapText(GameScreen.messageText, 214);
        Sprite font = fonts[2];
        String text = GameScreen.currentText;
        Sprite font1 = font;
        font.setText(text, null);
        animFrame = Sprite.defaultDelay;
        needsRedraw = true;
    }

    /**
     * Shows string id as a dialog and stores param as both dialogButton and animDelay.
     */
    private static void showStatus(int id, int param, boolean flag) {
        int fieldHeight = 7;
        int fieldWidth = 6;
        boolean locked = flag;
        int paramCopy = param;
        int idCopy = id;
        frameDelay = 1;
        flagL = locked;
        dialogId2 = idCopy;
        fieldX = 6;
        fieldY = 7;
        int idAgain = idCopy;
        GameScreen.messageText = getString(idAgain);
        dialogButton = paramCopy;
        animDelay = paramCopy;
        // Dialog 35 appends the number left out of 10: with coinsSpent 3 it ends in " 7".
        if (dialogId2 == 35)
            GameScreen.messageText = GameScreen.messageText + " "
                    + (10 - coinsSpent);
        GameScreen.currentText = fonts[2].wrapText(GameScreen.messageText, 214);
        Sprite font = fonts[2];
        String text = GameScreen.currentText;
        Sprite font1 = font;
        font.setText(text, null);
        animFrame = Sprite.defaultDelay;
        needsRedraw = true;
        // Every dialog except 21, 35 and 69 stops sound slot 0.
        if (id != 21 && id != 35 && id != 69)
            stopSound(0);
    }

    /**
     * Draws a slanted row band spanning y - 10 to y + 10; only the x and y of the band's top-left
     * part are fixed, so the unused width argument has no effect.
     */
    private static void drawHighlight(int unusedX, int y, int unusedWidth,
            boolean lit) {
        int color = (lit ? 26018 : 14162);
        GameEngine.screen.setColor(color);
        GameEngine.fillRect(0, y + 5, 210, 5);
        GameEngine.fillRect(30, y - 10, 210, 5);
        GameEngine.fillRect(30, y - 5 - 1, 180, 11);
        int yLow = y + 5;
        int yLow2 = y + 5;
        int yHigh = y - 10;
        GameEngine.screen.fillTriangle(30, yHigh, 30, yLow2, 15, yLow2);
        int yHigh2 = yHigh;
        GameEngine.screen.fillTriangle(230, y - 5 - 1, 210, y + 10 - 1, 210,
                yHigh);
        // Unlit rows get only the fill; the white outline marks the selected row.
        if (!lit)
            return;
        GameEngine.screen.setColor(16777215);
        GameEngine.drawLine(0, yLow, 15, yLow);
        GameEngine.drawLine(15, yLow, 30, yHigh2);
        GameEngine.drawLine(14, yLow, 29, yHigh2);
        GameEngine.drawLine(13, yLow, 28, yHigh2);
        GameEngine.drawLine(30, yHigh2, 240, yHigh2);
        GameEngine.drawLine(0, y + 10, 210, y + 10);
        GameEngine.drawLine(210, y + 10, 225, y - 5);
        GameEngine.drawLine(211, y + 10, 226, y - 5);
        GameEngine.drawLine(212, y + 10, 227, y - 5);
        GameEngine.drawLine(225, y - 5, 240, y - 5);
    }

    /**
     * Writes a 37-byte record: sound version, dirty flag, a 16-bit killTotal, the count of
     * unlocked leading keyCodesC entries, then eight 4-byte best scores.
     */
    static void saveSettings() {
        byte[] data = new byte[5 + 4 * 8];
        data[0] = (byte) TileMap.soundVersion;
        data[1] = (byte) (dirty ? 1 : 0);
        // Only the low 16 bits of killTotal are kept, so values above 65535 wrap.
        GameEngine.writeShort(data, 2, (short) killTotal);
        int k;
        // Counts entries from the start until the first one with its top bit set; with entries 0
        // and 1 unlocked the count is 2.
        for (k = 0; k < 8 && (keyCodesC[k] & 0x80000000) == 0; k++)
            ;
        data[4] = (byte) k;
        for (int j2 = 0; j2 < 8; j2++)
            GameEngine.writeInt(data, 5 + (j2 << 2), bestScores[j2]);
        writeRecord("Avatar_v001", data);
    }

    /**
     * Loads stored settings from the record store. If there is no record, the
     * current values are saved instead.
     */
    final void loadSettings() {
        byte[] data;
        // With no record yet, writes the current values so the next start finds one.
        if ((data = readRecord("Avatar_v001")) == null)
            saveSettings();
        else {
            dirty = data[1] == 1;
            // The mask reads the stored short as unsigned, 0 to 65535.
            killTotal = readShort(data, 2) & 0xffff;
            byte count = data[4];
            // Unlocks the first count entries and locks the rest; the stored sound version in byte
            // 0 is not read back.
            for (int k = 0; k < 8; k++)
                if (k < count)
                    keyCodesC[k] &= 0x7fffffff;
                else
                    keyCodesC[k] |= 0x80000000;
            // Once more than one entry is unlocked, the bonusTable and menuOptionsE entries are
            // unlocked too.
            if (count > 1) {
                bonusTable[0] &= 0x7fffffff;
                bonusTable[1] &= 0x7fffffff;
                menuOptionsE[1] &= 0x7fffffff;
            }
            for (int k = 0; k < 8; k++)
                bestScores[k] = readInt(data, 5 + (k << 2));
        }
    }

    /**
     * Restores defaults: only the first keyCodesC entry stays unlocked, bonusTable and
     * menuOptionsE entries are locked, scores cleared, then the record is rewritten.
     */
    private static void resetSettings() {
        killTotal = 0;
        for (int k = 0; k < 8; k++)
            if (k < 1)
                keyCodesC[k] &= 0x7fffffff;
            else
                keyCodesC[k] |= 0x80000000;
        bonusTable[0] |= 0x80000000;
        bonusTable[1] |= 0x80000000;
        menuOptionsE[1] |= 0x80000000;
        dirty = false;
        for (int k = 0; k < 8; k++)
            bestScores[k] = 0;
        saveSettings();
    }

    /**
     * Checks whether sound slot 0 is playing.
     *
     * @param unused
     *            not used
     * @return true if inMenu is set and slot 0 is playing
     */
    private static boolean canUseSound(int unused) {
        // All sound calls here act only while inMenu is set, and swallow any exception from
        // TileMap.
        if (inMenu)
            try {
                return TileMap.isPlaying(0);
            } catch (Exception ex) {
                return false;
            }
        return false;
    }

    static void playSound(int unused, int channel, boolean loop, int volume) {
        if (inMenu)
            try {
                // Starts slot 0 only when it is not already playing, so repeated calls never
                // restart it.
                if (!TileMap.isPlaying(0))
                    TileMap.play(0, channel, 1, 100, volume);
                return;
            } catch (Exception ex) {
                return;
            }
    }

    static void stopSound(int unused) {
        if (inMenu)
            try {
                TileMap.stop(0);
                return;
            } catch (Exception ex) {
            }
    }

    static void stopAllSound() {
        if (!inMenu)
            return;
        TileMap.stopAll();
    }

    /**
     * Loads entries 1 and 7 of "/3" into TileMap; a failure leaves whatever loaded before it.
     */
    static void playMusic() {
        try {
            String path = "/3";
            TileMap.load(path, 1, true);
            String path1 = "/3";
            TileMap.load(path1, 7, true);
            return;
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Loads entries 1, 5 and 6 of "/3"; like playMusic it swallows any exception.
     */
    static void playEffects() {
        try {
            String path = "/3";
            TileMap.load(path, 1, true);
            String path1 = "/3";
            TileMap.load(path1, 5, true);
            String path2 = "/3";
            TileMap.load(path2, 6, true);
            return;
        } catch (Exception ex) {
            return;
        }

    }

    static void clearSoundSlots() {
        // Each slot has its own try so one failing unload does not skip the others.
        for (int k = 0; k < 8; k++)
            try {
                TileMap.unload(k);
            } catch (Exception ex) {
            }
    }

    static void clearFrameData() {
        frameData = null;

    }

    /**
     * Fills the whole 240×320 screen with black.
     */
    private static void drawBackground() {
        GameEngine.clearRect(0, 0, 240, 320);
        GameEngine.screen.setColor(0);
        GameEngine.fillRect(0, 0, 240, 320);
    }

    static void clearFrameTable() {
        frameTable = null;
    }

    /**
     * Plays a sequence frame and its linked actor/level transition.
     *
     * @param frame
     *            frame entry index
     */
    static void selectFrame(int frame) {
        if (frameTable == null)
            return;
        // Frame -1 resets the frame flags and coinCount; since coinCount then equals -1 the method
        // returns before reading the table.
        if (frame == -1) {
            comboCount = 0;
            bulletCount = 0;
            coinCount = -1;
        }
        // Re-selecting the current frame does nothing, so it is safe to call every tick.
        if (coinCount == frame)
            return;
        coinCount = frame;
        boolean wasCombo = (comboCount == 1);
        boolean wasBullet = (bulletCount == 1);
        // Whether the previous frame had a level entry, read before bestTime is overwritten below.
        boolean wasLinked = (bestTime != -1);
        // frame is an offset into the flat table, not an entry number, and frame + 6 must lie
        // inside it.
        frameSprite = frameTable[frame];
        frameTime = frameTable[frame + 1];
        comboCount = frameTable[frame + 2];
        bulletCount = frameTable[frame + 4];
        short offX;
        // Shifting left 8 places makes the offsets fixed-point with 8 fractional bits, so 3
        // becomes 768.
        frameOffsetX = (offX = frameTable[frame + 3]) << 8;
        short offY;
        frameOffsetY = (offY = frameTable[frame + 5]) << 8;
        // Any frame without bullet flag 1 hides help and drops the layers.
        if (bulletCount != 1) {
            helpVisible = false;
            layers = null;
        }
        // Without a level entry, the camera values are reset only when a flag drops from 1 to 0.
        if (frameTable[frame + 6] == -1) {
            if (wasCombo && comboCount == 0)
                cameraY = camX;
            if (wasBullet && bulletCount == 0)
                fadeX = camY;
        } else
            setLevel(frameTable[frame + 6], 0, comboCount, bulletCount);
        // When the new frame has no level but the previous one did, the values stored during it
        // are applied now; setLevel above ran while bestTime still held the old entry, so it only
        // stored its values.
        if ((bestTime = frameTable[frame + 6]) == -1 && pendingLevel != -1
                && wasLinked)
            setLevel(pendingLevel, armor, health, ammo);
    }

    /**
     * Primes a sequence frame without starting its actor/level transition.
     *
     * @param frame
     *            frame entry index
     */
    static void setFrame(int frame) {
        // Loads the entry at offset frame without the early-out or transition checks of
        // selectFrame.
        if (frameTable == null)
            return;
        coinCount = frame;
        frameSprite = frameTable[frame];
        frameTime = frameTable[frame + 1];
        comboCount = frameTable[frame + 2];
        bulletCount = frameTable[frame + 4];
        short offX;
        frameOffsetX = (offX = frameTable[frame + 3]) << 8;
        short offY;
        frameOffsetY = (offY = frameTable[frame + 5]) << 8;
        // Clearing bestTime first makes setLevel below always apply its values.
        bestTime = -1;
        // A bullet flag of 0 is passed as 1, so rotation is never 0 from this path.
        if (bulletCount == 0) {
            setLevel(frameTable[frame + 6], 0, comboCount, 1);
            return;
        }
        setLevel(frameTable[frame + 6], 0, comboCount, bulletCount);
    }

    /**
     * Stores the requested level values; unless a linked frame is active, also
     * applies them and reloads the level bounds.
     *
     * @param level
     *            requested level
     * @param armorValue
     *            stored armor value
     * @param healthValue
     *            stored health value, also the new scrollX
     * @param ammoValue
     *            stored ammo value, also the new rotation
     */
    static void setLevel(int level, int armorValue, int healthValue,
            int ammoValue) {
        // The values are always stored first, so selectFrame can re-apply them after a linked
        // frame ends.
        health = healthValue;
        ammo = ammoValue;
        pendingLevel = level;
        armor = armorValue;
        // While a frame with a level entry is active, the values are only stored.
        if (bestTime != -1)
            return;
        currentLevel = level;
        scrollX = healthValue;
        rotation = ammoValue;
        // The level bounds go into colors, which isBlocked reads.
        colors[0] = sprites2.boundLeft(currentLevel, 0);
        colors[1] = sprites2.boundTop(currentLevel, 0);
        colors[2] = sprites2.boundWidth(currentLevel, 0);
        colors[3] = sprites2.boundHeight(currentLevel, 0);
        // Resets both camera values whenever a level is applied.
        cameraY = camX;
        fadeX = camY;
    }

    /**
     * Stores a manual scroll target for gameplay view update.
     */
    static void setScrollTarget(int scrollXValue, int rotationValue) {
        // -1 leaves that value unchanged, so one axis can be set alone.
        if (scrollXValue != -1)
            scrollX = scrollXValue;
        if (rotationValue != -1)
            rotation = rotationValue;
    }

    /**
     * True when the player actor can respond to movement input.
     *
     * @return movement allowed
     */
    static boolean canMove() {
        // Movement needs a player, a current actor with flag 5 and health above 0, and a frame
        // with both combo and bullet flags at 0.
        if (player == null)
            return false;
        if (Actor.current == null)
            return false;
        if (!Actor.current.hasFlag(5))
            return false;
        if (Actor.current.health <= 0)
            return false;
        if (comboCount == 0 && bulletCount == 0)
            return true;
        return false;
    }

    /**
     * Checks whether the player's box overlaps the level bounds moved by the
     * given offset.
     *
     * @param x
     *            fixed-point x offset
     * @param y
     *            fixed-point y offset
     * @return true when the boxes overlap
     */
    static boolean isBlocked(int x, int y) {
        if (player == null)
            return false;
        int left;
        // Level bounds are shifted to 8-bit fixed point and moved by the offset: left 10 with x
        // 128 gives 2688.
        int x2 = x + ((left = colors[0]) << 8);
        int top;
        int y2 = y + ((top = colors[1]) << 8);
        int right;
        int x3 = x + ((right = colors[0] + colors[2]) << 8);
        int bottom;
        int y3 = y + ((bottom = colors[1] + colors[3]) << 8);
        // Widths and heights are taken as differences of converted corners, so both edges are
        // rounded the same way by tileToPixel.
        return overlaps(player.boundsTop,
                player.boundsLeft,
                player.boundsBottom - player.boundsTop,
                player.boundsRight - player.boundsLeft,
                GameEngine.tileToPixel(x2), GameEngine.tileToPixel(y2),
                GameEngine.tileToPixel(x3) - GameEngine.tileToPixel(x2),
                GameEngine.tileToPixel(y3) - GameEngine.tileToPixel(y2));
    }

    /**
     * Sets the scroll of layer 0 in proportion to the given offsets.
     *
     * @param deltaX
     *            not used
     * @param deltaY
     *            horizontal offset
     * @param deltaZ
     *            vertical offset
     */
    static void updateScroll(int deltaX, int deltaY, int deltaZ) {
        int moveX = 0;
        // Each axis is scaled only when its source value is non-zero, which also avoids dividing
        // by zero; otherwise that axis scrolls by 0.
        if (scrollSourceX != 0)
            moveX = TileMap.tileRows[0][12] * deltaY
                    / GameEngine.tileToPixel(scrollSourceX);
        int moveY = 0;
        if (scrollSourceY != 0)
            moveY = TileMap.rowHeight(0) * deltaZ
                    / GameEngine.tileToPixel(scrollSourceY);
        TileMap.setScroll(0, moveX, moveY);
    }

    /**
     * Does nothing unless sprites[12] is loaded; every other cursor method returns early while
     * cursorSprite is null.
     */
    public static void initCursor() {
        if (sprites[12] == null)
            return;
        cursorSprite = new TileMap();
        cursorPos = new int[4];
        cursorLocked = false;
        cursorSprite = new TileMap(sprites[12], 0, 0);
        // Clears x, y, slot and cursorPos[3], the shown id.
        cursorPos[0] = -1;
        cursorPos[1] = -1;
        cursorPos[2] = -1;
        cursorPos[3] = -1;
    }

    /**
     * Shows the cursor for the given id at (x, y).
     */
    public static void showCursor(int id, int x, int y) {
        moveCursor(id, -1, x, y, true);
    }

    public static void moveCursor(int id, int slot, int x, int y,
            boolean locked) {
        if (cursorSprite == null)
            return;
        // Calling again for the id already shown leaves position and cell unchanged.
        if (cursorPos[3] == id)
            return;
        // The cell comes from id modulo 3, so id 7 shows cell 1.
        cursorSprite.setCell(id % 3, -1);
        cursorPos[0] = x;
        cursorPos[1] = y;
        cursorPos[2] = slot;
        cursorPos[3] = id;
        cursorLocked = locked;
    }

    /**
     * Moves the cursor sprite directly and leaves the stored cursorPos values unchanged.
     */
    public static void setCursorPosition(int x, int y) {
        if (cursorSprite == null)
            return;
        TileMap cursor = cursorSprite;
        cursor.posX = x;
        cursor.posY = y;
    }

    /**
     * Hides the cursor if it is shown for the given id.
     */
    public static void hideCursor(int id) {
        if (cursorSprite == null)
            return;
        // A hide for a different id is ignored, so one owner cannot clear another's cursor.
        if (cursorPos[3] == id) {
            cursorSprite.setCell(-1, -1);
            cursorPos[0] = -1;
            cursorPos[1] = -1;
            cursorPos[2] = -1;
            cursorPos[3] = -1;
        }
    }

    /**
     * Clears the cursor whatever id it is shown for.
     */
    public static void resetCursor() {
        if (cursorSprite == null)
            return;
        cursorSprite.setCell(-1, -1);
        cursorPos[0] = -1;
        cursorPos[1] = -1;
        cursorPos[2] = -1;
        cursorPos[3] = -1;
    }

    /**
     * After this, the cursor methods do nothing until initCursor runs again.
     */
    public static void releaseCursor() {
        cursorSprite = null;
        cursorPos = null;
    }
}
