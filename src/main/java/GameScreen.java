import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements Runnable {
    private static final int CELL_SIZE = 16;
    private static final int NO_HIT = -1;
    private static final int IMAGE_CACHE_SIZE = 101;
    private static final int FRAME_DELAY = 60;
    public static final int SCREEN_MENU = 5;
    public static Image logoImage;
    public static Image spriteSheet;
    public static final Random random;
    public static final StringBuffer textBuffer;
    public Image[] images = new Image[IMAGE_CACHE_SIZE];
    public int currentIndex = 0;
    public int imageIndex = 0;
    public int[] entryX;
    public int[] entryY;
    public int[] cellIndex2;
    public byte[] actionStates;
    public byte[] animFrame;
    public byte[] directions;
    public int[] timers;
    public byte[] active;
    public byte[] byteBufferA;
    public byte[] animations;
    public int[] health;
    public byte[] byteBufferC;
    public byte[] hasItem;
    public byte[] colors;
    public byte[] colTypes;
    public byte[] attackTimers;
    public byte[] delays;
    public byte[] dropIds;
    public byte[] effectOffsetX;
    public byte[] effectOffsetY;
    public byte[] behavior;
    public int[] angles;
    public byte[] moveDir;
    public byte[] energies;
    public int[] counters;
    public byte[] frameOffsets;
    public int[] typeIds;
    public int[] xPositions;
    public int[] yPositions;
    public int[] frameBase;
    public int[] frameStep;
    public int[] itemKind;
    public int[] animFrames;
    public int[] tileY;
    public int[] pathX;
    public int[] pathY;
    public int[][] cellIndex;
    public int levelWidth;
    public int healthLimit;
    public int entryCount;
    public int tileCount;
    public int spawnCount;
    public int itemCount;
    public int triggerCount;
    public int pathCount;
    public int sectionKind;
    public int sectionEntries;
    public int sectionRecords;
    public static Font font;
    public static int fontBaseline;
    public int screenState;
    private static long frameStart;
    public static boolean backPressed;
    public static boolean paused;
    public static boolean gameOver;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyUp;
    public static boolean downPressed;
    public int[][][] frameTable;
    public int[][][][] animTable;
    public int[][][][] frameDurations;
    public int[][][][] anchorX;
    public int[][][][] anchorY;
    public int frameWidth;
    public int iconWidth;
    public int iconX;
    public int lineOffset;
    public int clipInset;
    public int offsetY;
    private int textAlign;
    private char[] charBuffer;
    public int drawCount;
    public static boolean soundOn;
    public static byte currentMusic;
    public static boolean loaded;
    public static int score;
    public Vector events;
    public Vector choices;
    public static String nameInput;
    private Player musicPlayer;
    private VolumeControl volumeControl;
    public LayerManager layerManager;
    public LayerManager bannerLayers;
    public TiledLayer mapLayer;
    public TiledLayer bannerLayer;
    public Sprite[] sprites;
    public Sprite[] enemySprites;
    public Sprite bossBar;
    public Sprite iconSprite;
    public Sprite bulletSprite;
    public Sprite bossSprite;
    public Sprite coinSprite;
    public Sprite doorSprite;
    public Sprite cursorSprite;
    public Sprite hudSprite;
    public Sprite[] drawList;
    public int[] drawKeys;
    public int[] drawX;
    public int[] drawY;
    public int[] drawBottom;
    public int[] drawFlip;
    public int[] drawFrame;
    public long lastInputTime;
    public int frameCounter;
    public Hitbox hitBox;
    public Hitbox attackHitbox;
    public Hitbox menuPause;
    public Hitbox viewport;
    public static boolean continueAvailable;
    public static boolean infoVisible;
    public static boolean bossActive;
    public static int stage;
    public static int cameraDistance;
    public static int cameraX;
    public static int bonus;
    public static int cameraX2;
    public static int blinkTimer;
    public static int scrollX;
    public static int bannerY;
    public static byte alarm;
    public static int bonus2;
    public static byte alarmFlag;
    public static boolean isWon;
    public static boolean isLost;
    public static boolean dialogOpen;
    public static boolean pressingRight;
    public static boolean firePressed;
    public static boolean actionStarted;
    public static boolean charging;
    public static boolean bossActive2;
    public static boolean cutsceneActive;
    public static int cooldown;
    public static int blinkTimer2;
    public static boolean dead;
    public static int fadeTimer;
    public static int bulletCount;
    public static int bombCount;
    public static int coins;
    public static int ammo;
    public static byte pendingAction;
    public static int playerIndex;
    public static int bossIndex;
    public static int hitIndex;
    public static int waveCount;
    public static int attackerIndex;
    public static int grenades;
    public static int bombs;
    public static int frameIndex;
    public static int heldSlot;
    public static int bonusTimer;
    public static int attackPower;
    public static int alertTimer;
    public static int ammo2;
    public static int bombCount2;
    public static int gemCount;
    public static int bestScore;
    public static int comboCount;
    public static int flashTimer;
    private int lastGameAction;
    private int inputBits;
    private int lastInputBits;
    private boolean canAct;
    public Vector messages;
    public int linesPerPage;
    public int pageIndex;
    public int pageCount;
    public static int cursorLine;
    public static int cursorColumn;
    private Vector enemiesList;
    private Vector itemsList;

    static {
        Runtime.getRuntime();
        random = new Random();
        textBuffer = new StringBuffer();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontBaseline = font.getBaselinePosition() + 2;
        frameStart = 0L;
        nameInput = "";
    }

    private void loadImages(byte[] ids) {
        int count = ids.length;
        // currentIndex and imageIndex give the loading screen its total and its progress. A frame
        // is painted before each image is read so the progress shows during loading.
        currentIndex = count;
        for (int i = 0; i < count; i++) {
            imageIndex = i;
            updateFrame();
            serviceRepaints();
            // Collecting before each decode lets the previous image's garbage be reclaimed first.
            System.gc();
            try {
                images[ids[i]] = Image.createImage("/res/" + ids[i] + ".png");
            } catch (Exception e) {
                // A missing or unreadable image leaves its slot null and loading continues with
                // the next id.
                continue;
            }
        }
    }

    // First pass over a section header: counts records and allocates the arrays for that section.
    private void loadLevelSection(DataInputStream input, int phase) {
        // A read error here is swallowed and this phase's arrays stay null, so the fill loop in
        // loadLevel fails on them and its own catch ends the load.
        try {
            // Counts accumulate with += across calls, which is why loadLevel zeroes them before
            // the first section is read.
            for (int i = 0; i < sectionRecords; i++) {
                byte b = input.readByte();
                short length = input.readShort();
                switch (b) {
                case 0:
                case 1:
                case 2:
                    if (phase == 0) {
                        pathCount += length;
                    }
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    if (phase == 2) {
                        // Every tile-type record also reserves a slot in entryX and entryY, though
                        // only type 4 fills one, so these arrays can end up longer than
                        // entryCount.
                        entryCount += length;
                        tileCount += length;
                        spawnCount += length;
                    }
                    break;
                case 14:
                case 15:
                case 16:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 52:
                    if (phase == 1) {
                        itemCount += length;
                        triggerCount += length;
                    }
                    break;
                default:
                }
            }
            switch (phase) {
            case 0:
                pathX = new int[pathCount];
                pathY = new int[pathCount];
                // Each counter is reset once its arrays are sized so loadLevel can reuse it as the
                // write cursor. The entries that follow must not outnumber the totals counted
                // here, or the writes run past the array ends.
                pathCount = 0;
                // One slot per 16-pixel cell. For example, a 320 by 240 level gives a 20 by 15
                // grid, and partial cells at the right or bottom edge are dropped. Every slot
                // starts at NO_HIT so an empty cell differs from entry 0.
                cellIndex = new int[levelWidth / CELL_SIZE][healthLimit / CELL_SIZE];
                for (int i = 0; i < levelWidth / CELL_SIZE; i++) {
                    for (int j = 0; j < healthLimit / CELL_SIZE; j++) {
                        cellIndex[i][j] = NO_HIT;
                    }
                }
                break;
            case 1:
                frameBase = new int[itemCount];
                frameStep = new int[itemCount];
                itemKind = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    // Item and tile type slots start at NO_HIT so unfilled slots read as empty.
                    itemKind[i] = NO_HIT;
                }
                itemCount = 0;
                animFrames = new int[triggerCount];
                tileY = new int[triggerCount];
                triggerCount = 0;
                break;
            case 2:
                entryX = new int[entryCount];
                entryY = new int[entryCount];
                cellIndex2 = new int[entryCount];
                // Slots never filled by a type 4 record keep NO_HIT.
                for (int i = 0; i < entryCount; i++) {
                    cellIndex2[i] = NO_HIT;
                }
                entryCount = 0;
                actionStates = new byte[tileCount];
                animFrame = new byte[tileCount];
                directions = new byte[tileCount];
                timers = new int[tileCount];
                active = new byte[tileCount];
                byteBufferA = new byte[tileCount];
                animations = new byte[tileCount];
                health = new int[tileCount];
                byteBufferC = new byte[tileCount];
                hasItem = new byte[tileCount];
                colors = new byte[tileCount];
                colTypes = new byte[tileCount];
                attackTimers = new byte[tileCount];
                delays = new byte[tileCount];
                dropIds = new byte[tileCount];
                effectOffsetX = new byte[tileCount];
                effectOffsetY = new byte[tileCount];
                behavior = new byte[tileCount];
                angles = new int[tileCount];
                moveDir = new byte[tileCount];
                energies = new byte[tileCount];
                counters = new int[tileCount];
                frameOffsets = new byte[tileCount];
                typeIds = new int[tileCount];
                for (int i = 0; i < tileCount; i++) {
                    typeIds[i] = NO_HIT;
                }
                tileCount = 0;
                xPositions = new int[spawnCount];
                yPositions = new int[spawnCount];
                spawnCount = 0;
                break;
            default:
            }
        } catch (Exception e) {
        }
    }

    private void loadLevel(int stageIndex) {
        // Any read error ends the load silently, leaving the arrays null or only partly filled.
        try {
            // The counters are zeroed and the previous level's arrays dropped so the sizing pass
            // starts from zero and the old data can be collected.
            entryCount = 0;
            tileCount = 0;
            spawnCount = 0;
            itemCount = 0;
            triggerCount = 0;
            pathCount = 0;
            entryX = null;
            entryY = null;
            cellIndex2 = null;
            actionStates = null;
            animFrame = null;
            directions = null;
            timers = null;
            active = null;
            byteBufferA = null;
            animations = null;
            health = null;
            byteBufferC = null;
            hasItem = null;
            colors = null;
            colTypes = null;
            attackTimers = null;
            delays = null;
            dropIds = null;
            effectOffsetX = null;
            effectOffsetY = null;
            behavior = null;
            angles = null;
            moveDir = null;
            energies = null;
            counters = null;
            frameOffsets = null;
            typeIds = null;
            xPositions = null;
            yPositions = null;
            frameBase = null;
            frameStep = null;
            itemKind = null;
            animFrames = null;
            tileY = null;
            pathX = null;
            pathY = null;
            cellIndex = (int[][]) null;
            // The index at the start of l.b is an unsigned count byte followed by one int offset
            // per stage.
            InputStream levelIndexIn = getClass().getResourceAsStream("/l.b");
            DataInputStream levelIndexData = new DataInputStream(levelIndexIn);
            int[] stageOffsets = new int[levelIndexData.readUnsignedByte()];
            for (int i = 0; i < stageOffsets.length; i++) {
                stageOffsets[i] = levelIndexData.readInt();
            }
            levelIndexIn.close();
            // A fresh stream starts at byte 0, so each stage offset counts from the start of the
            // file, not from the end of the index. stageIndex must be below the stage count read
            // above.
            InputStream levelDataIn = getClass().getResourceAsStream("/l.b");
            DataInputStream levelData = new DataInputStream(levelDataIn);
            levelData.skipBytes(stageOffsets[stageIndex]);
            levelWidth = levelData.readShort();
            healthLimit = levelData.readShort();
            byte sectionCount = levelData.readByte();
            // Section order fixes the phase: the first section holds path records, the second item
            // records and the third tile records. A record's payload is read only in its own
            // phase, so a record type placed in another section leaves its payload unread and
            // every later field is misparsed.
            for (int phase = 0; phase < sectionCount; phase++) {
                sectionKind = levelData.readByte();
                sectionEntries = levelData.readShort();
                sectionRecords = levelData.readByte();
                loadLevelSection(levelData, phase);
                for (int k = 0; k < sectionEntries; k++) {
                    short o1;
                    short o2;
                    // Kind 1 sections store cell coordinates as bytes, others as shorts.
                    if (sectionKind == 1) {
                        // readByte is signed, so a stored coordinate above 127 comes back
                        // negative.
                        o1 = (short) levelData.readByte();
                        o2 = (short) levelData.readByte();
                    } else {
                        o1 = levelData.readShort();
                        o2 = levelData.readShort();
                    }
                    byte b = levelData.readByte();
                    switch (b) {
                    case 0:
                    case 1:
                    case 2:
                        if (phase == 0) {
                            pathX[pathCount] = levelData.readInt();
                            pathY[pathCount] = levelData.readInt();
                            pathCount++;
                            // Maps the cell at (o1, o2) to this entry's index k within the
                            // section. o1 and o2 must lie inside the grid sized from levelWidth
                            // and healthLimit.
                            cellIndex[o1][o2] = k;
                        }
                        break;
                    case 4:
                        if (phase == 2) {
                            entryX[entryCount] = levelData.readInt();
                            entryY[entryCount] = levelData.readInt();
                            cellIndex2[entryCount] = b;
                            entryCount++;
                            // Same field order as the block for the other tile types. Both must
                            // match the level file layout byte for byte.
                            actionStates[tileCount] = levelData.readByte();
                            animFrame[tileCount] = levelData.readByte();
                            directions[tileCount] = levelData.readByte();
                            timers[tileCount] = levelData.readInt();
                            active[tileCount] = levelData.readByte();
                            byteBufferA[tileCount] = levelData.readByte();
                            animations[tileCount] = levelData.readByte();
                            health[tileCount] = levelData.readInt();
                            byteBufferC[tileCount] = levelData.readByte();
                            hasItem[tileCount] = levelData.readByte();
                            colors[tileCount] = levelData.readByte();
                            colTypes[tileCount] = levelData.readByte();
                            attackTimers[tileCount] = levelData.readByte();
                            delays[tileCount] = levelData.readByte();
                            dropIds[tileCount] = levelData.readByte();
                            effectOffsetX[tileCount] = levelData.readByte();
                            effectOffsetY[tileCount] = levelData.readByte();
                            behavior[tileCount] = levelData.readByte();
                            angles[tileCount] = levelData.readInt();
                            moveDir[tileCount] = levelData.readByte();
                            energies[tileCount] = levelData.readByte();
                            counters[tileCount] = levelData.readInt();
                            frameOffsets[tileCount] = levelData.readByte();
                            typeIds[tileCount] = b;
                            tileCount++;
                            xPositions[spawnCount] = o1;
                            yPositions[spawnCount] = o2;
                            spawnCount++;
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        if (phase == 2) {
                            actionStates[tileCount] = levelData.readByte();
                            animFrame[tileCount] = levelData.readByte();
                            directions[tileCount] = levelData.readByte();
                            timers[tileCount] = levelData.readInt();
                            active[tileCount] = levelData.readByte();
                            byteBufferA[tileCount] = levelData.readByte();
                            animations[tileCount] = levelData.readByte();
                            health[tileCount] = levelData.readInt();
                            byteBufferC[tileCount] = levelData.readByte();
                            hasItem[tileCount] = levelData.readByte();
                            colors[tileCount] = levelData.readByte();
                            colTypes[tileCount] = levelData.readByte();
                            attackTimers[tileCount] = levelData.readByte();
                            delays[tileCount] = levelData.readByte();
                            dropIds[tileCount] = levelData.readByte();
                            effectOffsetX[tileCount] = levelData.readByte();
                            effectOffsetY[tileCount] = levelData.readByte();
                            behavior[tileCount] = levelData.readByte();
                            angles[tileCount] = levelData.readInt();
                            moveDir[tileCount] = levelData.readByte();
                            energies[tileCount] = levelData.readByte();
                            counters[tileCount] = levelData.readInt();
                            frameOffsets[tileCount] = levelData.readByte();
                            typeIds[tileCount] = b;
                            tileCount++;
                            xPositions[spawnCount] = o1;
                            yPositions[spawnCount] = o2;
                            spawnCount++;
                        }
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 52:
                        if (phase == 1) {
                            frameBase[itemCount] = levelData.readInt();
                            frameStep[itemCount] = levelData.readInt();
                            itemKind[itemCount] = b;
                            itemCount++;
                            animFrames[triggerCount] = o1;
                            tileY[triggerCount] = o2;
                            triggerCount++;
                        }
                        break;
                    default:
                    }
                }
            }
            levelDataIn.close();
        } catch (Exception e) {
        }
    }

    private String lookupString(String id) {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/s.b");
            DataInputStream input = new DataInputStream(in);
            // Entries are scanned in file order and the first matching key wins. A missing key or
            // any read error gives null.
            int count = input.readInt();
            for (int i = count; i > 0; i--) {
                String key = input.readUTF();
                String val = input.readUTF();
                if (key.equals(id)) {
                    return val.trim();
                }
            }
            return null;
        } catch (Throwable t) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    private static Vector wrapText(String text, int width) {
        Vector lines = new Vector();
        // The trailing space lets indexOf find the last word as well.
        String src = text.concat(" ");
        int lineWidth = 0;
        int wordStart = 0;
        int lineStart = 0;
        int idx;
        while ((idx = src.indexOf(" ", wordStart)) != -1) {
            String word = src.substring(wordStart, idx);
            int pxSize = font.stringWidth(word);
            // A newline breaks the line only when it stands alone between spaces. A word wider
            // than width on an empty line produces an empty line, which is skipped, so the word
            // still gets a line of its own.
            if (lineWidth + pxSize > width || word.equals("\n")) {
                String line = src.substring(lineStart, wordStart);
                // Lines keep their surrounding spaces. Blank ones are dropped.
                if (!line.trim().equals("")) {
                    lines.addElement(line);
                }
                // After a newline the next line starts at the space following it, so the newline
                // itself is never output.
                lineStart = word.equals("\n") ? idx : wordStart;
                lineWidth = 0;
            }
            wordStart = idx + 1;
            // Each word adds 7 pixels as the gap before the next word.
            lineWidth += pxSize + 7;
        }
        String line = src.substring(lineStart, wordStart);
        if (!line.trim().equals("")) {
            lines.addElement(line);
        }
        return lines;
    }

    private static void drawCenteredText(String text, int y, Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so y is the top of the text.
        g.drawString(text, g.getClipX() + (g.getClipWidth() - font.stringWidth(text)) / 2, y, 20);
    }

    private static void drawCenteredTextOnCanvas(String text, int y, Graphics g, Canvas canvas) {
        g.drawString(text, (g.getClipX() + canvas.getWidth() - font.stringWidth(text)) / 2, y, 20);
    }

    private static void drawLeftText(String text, int y, Graphics g) {
        g.drawString(text, g.getClipX() + 3, y, 20);
    }

    private static void drawRightText(String text, int y, Graphics g) {
        g.drawString(text, g.getClipX() + (g.getClipWidth() - font.stringWidth(text) - 3), y, 20);
    }

    private void drawNumbers(String text, int x, int y, Graphics g) {
        Image digits = images[55];
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // The digits sit side by side in one strip, 6 pixels each. For example, '3' is drawn
            // with the strip shifted 18 pixels left so only its cell falls inside the clip. Any
            // other character just leaves a 3-pixel gap.
            int index = "0123456789".indexOf(ch);
            if (index < 0) {
                x += 3;
            } else {
                // The clip is left on the last digit drawn, so callers must reset it before
                // drawing anything else.
                g.setClip(x, y, 6, 7);
                g.drawImage(digits, x - (6 * index), y, 20);
                x += 6;
            }
        }
    }

    private static String decodeUtf8(byte[] bytes) {
        // Every char takes at least one byte, so bytes.length is always enough room.
        char[] out = new char[bytes.length];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 255;
            if (c >= 128) {
                if (c < 224) {
                    // A two-byte lead byte gives five payload bits and a three-byte lead gives
                    // four. For example, bytes 0xC3 0xA9 give (3 << 6) | 41 = 233. A sequence cut
                    // off at the end of the array throws ArrayIndexOutOfBoundsException.
                    c = ((c & 31) << 6) | (bytes[++i] & 63);
                } else {
                    c = ((c & 15) << 12) | ((bytes[++i] & 63) << 6) | (bytes[++i] & 63);
                    // skip the byte order mark
                    if (c == 65279) continue;
                }
            }
            out[j++] = (char) c;
        }
        return new String(out, 0, j);
    }

    public final void run() {
        // Frames run at most once per 60 ms. An early call requeues itself without doing any work,
        // and frameStart is set only after a frame has actually run.
        if (System.currentTimeMillis() - frameStart < (long) FRAME_DELAY) {
            Display.getDisplay(GameMidlet.instance).callSerially(this);
            return;
        }
        // When another screen is showing, the loop stops without requeuing. restartGame queues it
        // again.
        if (Display.getDisplay(GameMidlet.instance).getCurrent() != this) {
            return;
        }
        switch (screenState) {
        case 1:
            // The logo is loaded only once. State 2 then frees it on the next pass.
            if (logoImage == null) {
                try {
                    logoImage = Image.createImage("/l.png");
                } catch (Throwable t) {
                }
                screenState = 2;
                updateFrame();
                Display.getDisplay(GameMidlet.instance).callSerially(this);
            }
            break;

        case 2:
            // This state does not requeue, so the loop waits for the next callSerially.
            logoImage = null;
            System.gc();
            break;

        case 5:
            updateGame();
            updateFrame();
            Display.getDisplay(GameMidlet.instance).callSerially(this);
            break;

        case 13:
            updateFrame();
            Display.getDisplay(GameMidlet.instance).callSerially(this);
            break;

        case 16:
            resetLevelState();
            // Image ids index the 101-slot cache, so each must be below 101. Id 55 is the digit
            // strip drawNumbers reads. The loop stops after this state because nothing requeues
            // it.
            loadImages(new byte[] { 100, 56, 53, 54, 55, 57, 12, 11, 9, 10, 5, 6, 8, 7, 16, 20, 21, 22, 23, 24, 25,
                    26, 27, 28, 4, 29, 30, 31, 42, 32, 43, 44, 45, 46, 47, 48, 49, 50, 52, 61, 60, 58, 59 });
            iconSprite = createFrameSprite(images[100], 2, 1);
            break;
        }
        frameStart = System.currentTimeMillis();
    }

    private void updateKeyStates(int keyCode) {
        // Every flag is recomputed from a single key code on each call, so only the latest key (or
        // the latest game action) reads as pressed. 53, 52, 54, 50 and 56 are Canvas.KEY_NUM5,
        // KEY_NUM4, KEY_NUM6, KEY_NUM2 and KEY_NUM8.
        backPressed = keyCode == -6;
        paused = keyCode == -7;
        gameOver = (keyCode == 53) || (lastGameAction == Canvas.FIRE);
        keyLeft = (keyCode == 52) || (lastGameAction == Canvas.LEFT);
        keyRight = (keyCode == 54) || (lastGameAction == Canvas.RIGHT);
        keyUp = (keyCode == 50) || (lastGameAction == Canvas.UP);
        downPressed = (keyCode == 56) || (lastGameAction == Canvas.DOWN);
    }

    private void resetKeyStates() {
        // 9999 matches no key code or game action, so every flag ends false.
        lastGameAction = 9999;
        updateKeyStates(9999);
    }

    private void restartGame() {
        resetKeyStates();
        updateFrame();
        Display.getDisplay(GameMidlet.instance).callSerially(this);
    }

    private void handleKeyInput(int keyCode) {
        updateKeyStates(keyCode);
        // The flags above are updated on every screen, but paging reacts only on the menu screen.
        if (screenState != SCREEN_MENU) {
            return;
        }
        if (stage == 9 && bossActive) {
            // pageIndex stays within 0 to pageCount - 1. FIRE on the last page clears bossActive.
            if (downPressed || gameOver) {
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                } else if (gameOver) {
                    bossActive = false;
                }
            }
            if (keyUp && pageIndex > 0) {
                pageIndex--;
            }
        }
        if (stage == 10) {
            if (downPressed && pageIndex < pageCount - 1) {
                pageIndex++;
            }
            if (keyUp && pageIndex > 0) {
                pageIndex--;
            }
            // 48 is Canvas.KEY_NUM0.
            if (keyCode == 48) {
                infoVisible = !infoVisible;
            }
        }
    }

}
