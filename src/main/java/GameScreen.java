/*
 * Runs a MIDP game screen that shows a splash, menus, text pages, a stage intro and a
 * side-scrolling fight, each chosen by screenState. Key presses and releases set flags and bits,
 * and release handlers switch screens. run() is requeued through callSerially to step updateGame
 * and repaint about every 60 ms. A level is read from a resource into parallel per-entity arrays;
 * initLevel turns it into sprites and a tile layer, and drawGame paints a depth-sorted draw list
 * plus the HUD. Settings, high scores and one save live in record stores A, B and C.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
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
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Holds animation tables in three groups. Each init method below builds one group, and all groups
 * share the indexing described on the table fields.
 *
 * Each loadGroupN method allocates slot N of all five tables itself and touches no other slot, so
 * the methods can run in any order. Calling one again replaces that group's data rather than
 * merging into it.
 *
 * Game canvas that draws the play field, HUD, stats, intro and help pages, and keeps the sound and
 * music settings in record store "A". Most state is kept in parallel arrays indexed by object,
 * item or enemy number.
 *
 * Entity data lives in parallel arrays indexed by entity, and xPositions.length is the entity
 * count.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Pixel size of one level cell. loadLevelSection divides levelWidth and levelHeight by it to
     * size cellIndex, so a 640 by 320 level gives a 40 by 20 grid.
     */
    private static final int CELL_SIZE = 16;
    /**
     * Shared "nothing" value. Empty cellIndex cells, unused itemKind, entryTypes and typeIds
     * slots, and hitIndex after a collision test that recorded no hit all hold it. Code must skip
     * it before using one of those values as an index.
     */
    private static final int NO_HIT = -1;
    /**
     * Size of images and sprites. Image ids 0 to 100 are used directly as indexes, and object
     * types double as image ids, so every type and id in use must stay within 0 to 100.
     */
    private static final int IMAGE_CACHE_SIZE = 101;
    /**
     * Minimum gap in milliseconds between two working steps of run(). A call that arrives sooner
     * only queues itself again without updating or painting.
     */
    private static final int FRAME_DELAY = 60;
    /**
     * screenState value for live play. run() updates and repaints every step in this state,
     * hideNotify opens the in-game menu from it, and only this state lets handleKeyInput page
     * through dialog text.
     */
    public static final int SCREEN_PLAY = 5;
    /**
     * typeIds value shared by level-edge markers and characters. subtypes tells them apart, and
     * drawing, AI, collision and scrolling all test this value before they read subtypes.
     */
    private static final int TYPE_MARKER = 4;
    /**
     * behavior value for an entry that is gone. Drawing, AI, pickups and collisions skip it, and
     * applyDrop reuses such entries as the slots for dropped items, so a removed entry can come
     * back to life.
     */
    private static final int BEH_REMOVED = 6;
    /**
     * Static so it survives between screens. run() and handleStartKey swap it between the splash
     * and the menu pictures, and drawBackground measures its width once to lay out every menu.
     */
    public static Image logoImage;
    public static Image menuIcon;
    /**
     * The single generator behind randomInt and randomPositive, so all AI rolls, spark offsets and
     * spawn rows come from one sequence.
     */
    public static final Random random;
    /**
     * Scratch buffer shared by the whole screen. readTextResource leaves decoded text in it for
     * wrapText, and the draw code reuses it for numbers and labels, so its contents hold only
     * until the next user clears it.
     */
    public static final StringBuffer textBuffer;
    /**
     * Indexed by image id from 0 to 100. sprites uses the same ids, which are also object
     * types.
     */
    public Image[] images = new Image[IMAGE_CACHE_SIZE];
    public int imageCount = 0;
    public int imageIndex = 0;
    /**
     * Filled only by type-4 records in phase 2 of loadLevel, one entry per marker or character
     * record. Filled entryTypes slots hold 4; the rest keep NO_HIT.
     */
    public int[] entryX;
    public int[] entryY;
    public int[] entryTypes;
    /**
     * Current action of each entity, which is the second index into the animation tables.
     * setFrameState changes it and resets animFrame, and both the AI and drawEntity branch on it.
     */
    public byte[] actionStates;
    /**
     * Frame within the current action, the third table index. setFrameState steps it when the
     * frame timer runs out and wraps it to 0 after the last frame; for pickups and other objects
     * drawGame uses it directly as the sprite frame.
     */
    public byte[] animFrame;
    /**
     * Facing: -1 left, 1 right, as updateFacing and updatePlayer set it. Drawing mirrors parts and
     * reflects their anchors when it is negative, and movement, knock-back and sparks multiply by
     * it.
     */
    public byte[] directions;
    /**
     * Per-entity countdown with several uses: for characters, milliseconds left on the current
     * frame, loaded from frameTable and cut by 240 per setFrameState call; for pickups, a delay in
     * ticks before they start to bob; for fading objects, a fade timer cut by 120 per tick.
     */
    public int[] timers;
    /**
     * Kind of a type-4 entry: 1, 2 and 4 are the top, right and bottom level edges and 100 a
     * character, as initLevel reads them. Subtype 0 markers are tested as blocks by
     * collidesWithObstacles.
     */
    public byte[] subtypes;
    /**
     * Small counter with several roles besides the hit budget and attack flag described further
     * down: a blink counter for entries in behavior 5 and for the player while flashTimer runs,
     * and on right-edge markers a flag that initLevel and updateScrolling set to 1 once that edge
     * has been used.
     */
    public byte[] hitsLeft;
    /**
     * For characters, the animation group: the first index into the tables and the key for
     * powerFor, staggerPointsFor and healthFor, with 0 the player. For pickups it is a two-value
     * phase that updateObjects flips between 0 and 1.
     */
    public byte[] animations;
    /**
     * Hit points. The player is kept on a 0 to 100 scale for the HUD bar; enemies start from
     * healthFor, so animation 12 starts at 1000, which is the full scale of the boss bar.
     */
    public int[] health;
    /**
     * Non-zero on a group-10 character turns on its ranged attack: a 30 to 180 pixel range, action
     * 5, a 120-pixel reach, a forced knockdown on hit, and weapon sprites drawn in its slot parts
     * by drawEntity.
     */
    public byte[] longRange;
    /**
     * Code naming what applyDrop revives when this entity is removed: 1, 2 and 3 give types 9, 11
     * and 12; 4 and 5 give type 10 at frames 0 and 1; 6 to 9 give type 6 at frames 0 to 3; 10 and
     * 11 give types 8 and 7.
     */
    public byte[] dropItems;
    public byte[] dropsLeft;
    /**
     * Damage this character deals per landed hit, set from powerFor in initLevel for every
     * character.
     */
    public byte[] powers;
    /**
     * Hits left before a knockdown. Each landed hit subtracts from it, and once it is 0 or less
     * the character falls and the value is refilled from staggerPointsFor for its animation.
     */
    public byte[] staggerPoints;
    /**
     * The four effect arrays drive the spark drawn on a character: effectTimers counts three spark
     * frames, effectDelays holds each frame for one extra paint, and the two offsets, rolled when
     * a hit lands, place hit sparks. Only drawEntity counts them down, so sparks advance with
     * paints, not with updates.
     */
    public byte[] effectTimers;
    public byte[] effectDelays;
    public byte[] effectOffsetX;
    public byte[] effectOffsetY;
    /**
     * AI state per entry: 0 dormant until the viewport reaches it, 1 idle, 2 chasing, 3 wandering,
     * 4 attacking, 5 dying or fading and blinking, 6 removed, 7 waiting to open the boss dialog,
     * 10 dormant and 11 active for animation 11. updateEnemies, drawGame and updateObjects all
     * switch on it.
     */
    public byte[] behavior;
    /**
     * For enemies, behaviorTimers is a countdown that this AI lowers by 120 per update.
     */
    public int[] behaviorTimers;
    /**
     * Wander direction, -1 or 1, rolled when a character starts wandering and set to 0 after a
     * fall. drawEntity also uses it as a step counter for sprite 18, drawn with an animation-11
     * character in action 7.
     */
    public byte[] moveDir;
    /**
     * Byte with two uses: on a chasing character, 1 lets it close in vertically too; on the thrown
     * object, its remaining dash budget, which updateObjects spends and a hit on a character cuts
     * by 10. drawGame also lifts object sprites by it.
     */
    public byte[] energies;
    /**
     * Height above the ground for characters: body parts are drawn raised by it while the shadow
     * stays on yPositions, and updateEnemies lowers it by 4 per update before the character may
     * act. For pickups it is the bob phase counter.
     */
    public int[] counters;
    /**
     * Revivals left for a character. spawnEnemies brings a dead one back while this is positive
     * and lowers it by one, and countActiveEnemies still counts a dead character that has
     * reserves.
     */
    public byte[] reserves;
    /**
     * Object type per entry, which is also its image and sprite id. 4 marks markers and characters
     * and NO_HIT an unused slot; every other value needs sprites[type] built by initLevel.
     */
    public int[] typeIds;
    /**
     * Level pixel position of each entry; xPositions.length is the entity count. yPositions is the
     * ground line: shadows, sort order and vertical hit boxes are all placed relative to it.
     */
    public int[] xPositions;
    public int[] yPositions;
    /**
     * Item frame parts: the sheet frame is frameStep * columns + frameBase, that is a row and a
     * column of the item's sheet. With 4 columns, a step of 2 and a base of 1, the frame is 9.
     */
    public int[] frameBase;
    public int[] frameStep;
    /**
     * Item type per item slot, also its image id, or NO_HIT for a slot loadLevel did not fill.
     * isStaticItem decides whether the item is drawn through layerManager or through the sorted
     * draw list.
     */
    public int[] itemKind;
    public int[] itemX;
    public int[] itemY;
    /**
     * Column and row of each tile definition inside the tileset image; initLevel turns each pair
     * into a TiledLayer tile index.
     */
    public int[] tileSheetX;
    public int[] tileSheetY;
    /**
     * Level grid indexed [column][row], holding an index into tileSheetX and tileSheetY, or NO_HIT
     * for an empty cell. initLevel copies it into mapLayer.
     */
    public int[][] cellIndex;
    public int levelWidth;
    public int levelHeight;
    /**
     * These counts are also write cursors. loadLevelSection sums record counts into them,
     * allocates the arrays, then sets them back to 0 so loadLevel can fill the arrays from the
     * front while raising them again.
     */
    public int entryCount;
    public int entityCount;
    public int spawnCount;
    public int itemCount;
    public int itemPosCount;
    public int tileDefCount;
    /**
     * Header of the section being read: its kind picks byte or short coordinates, sectionEntries
     * is the number of entries, and sectionRecords the number of type and count pairs that
     * loadLevelSection reads first.
     */
    public int sectionKind;
    public int sectionEntries;
    public int sectionRecords;
    /**
     * Small proportional font used for all text except the name letters. fontBaseline, its
     * baseline plus 2, is the line step and the height of bars and labels.
     */
    public static Font font;
    public static int fontBaseline;
    /**
     * Which screen is active. Values used: 0 after exit, 1 and 2 splash, 3 main menu, 5 play, 6
     * stage stats, 8 options, 9 high scores, 10 name entry, 11 tutorial end, 12 stage text while
     * loading, 13 stage text before play, 14 closing text, 15 game over, 16 loading bar, 17
     * in-game menu, 18 in-game options, 19 sound prompt.
     */
    public int screenState;
    /**
     * Time the last working step of run() ended; static so the pacing holds across all screens.
     */
    private static long frameStart;
    /**
     * Flags for the single key event being handled, set by updateKeyStates: the soft keys by raw
     * codes -6 and -7, the rest by a digit key or the matching game action. They do not show held
     * keys; updatePlayer reads inputBits for that.
     */
    public static boolean backPressed;
    public static boolean rightSoftPressed;
    public static boolean keyFire;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyUp;
    public static boolean downPressed;
    /**
     * Shape rule for the five tables below. For group g and entry e, frameTable[g][e] has one
     * value per row, and animTable, partFrames, anchorX and anchorY at [g][e] each hold that
     * many rows. Within any one row, those four row arrays have equal length. For example,
     * frameTable[8][3] has three values, and each other table at [8][3] has three rows of two. The
     * outer arrays need at least 10 slots, since loadGroup9 writes index 9.
     */
    public int[][][] frameTable;
    /**
     * Entry k of a frame in animTable, partFrames, anchorX and anchorY belongs to the same
     * sprite part, so these four tables must keep equal lengths per frame. An edit to one row
     * needs the matching edit in the other three.
     */
    public int[][][][] animTable;
    public int[][][][] partFrames;
    public int[][][][] anchorX;
    public int[][][][] anchorY;
    /**
     * -1 until drawBackground first measures logoImage. The other layout values are derived from
     * it there, and menus, panels and text pages read them to keep text clear of the logo.
     */
    public int logoWidth;
    public int iconWidth;
    public int iconX;
    public int lineOffset;
    public int clipInset;
    public int marginWidth;
    /**
     * Name entry state: the selected slot, 0 to 5, into charBuffer, the six editable characters
     * that become the high-score name.
     */
    private int nameCursor;
    private char[] charBuffer;
    /**
     * Count of sprites painted in a frame; drawGame resets it before queuing characters and
     * drawEntity raises it for each part, weapon and spark.
     */
    public int drawCount;
    /**
     * Stored in record store A as a boolean, a byte and a boolean in this order. The options
     * screen moves volume in steps of 5 within 0 to 100.
     */
    public static boolean soundOn;
    public static byte volume;
    public static boolean vibrationOn;
    /**
     * Height of the visible map area. viewTop centers it in the 208-pixel panel, the tile layer's
     * row count and the first camera y derive from it, and item sprites are shifted by levelHeight
     * minus it.
     */
    public static int playAreaHeight;
    /**
     * Parallel high-score lists, kept sorted high to low and cut to five by sortScores; element i
     * of each belongs to the same entry.
     */
    public Vector scoreNames;
    public Vector scoreValues;
    public static String nameInput;
    /**
     * At most one player is kept. playMusic stops the old one first, and volumeControl belongs to
     * whichever player was created last.
     */
    private Player musicPlayer;
    private VolumeControl volumeControl;
    /**
     * Built lazily by drawGame from the item sprites and mapLayer. initLevel sets it and
     * bannerLayers to null so the first frame of a new level rebuilds them.
     */
    public LayerManager layerManager;
    public LayerManager bannerLayers;
    public TiledLayer mapLayer;
    public TiledLayer bannerLayer;
    /**
     * Indexed by image id. initLevel creates one Sprite per id it loaded, so a null slot means
     * that type has no graphics in this level, and draw code skips it.
     */
    public Sprite[] sprites;
    /**
     * One Sprite copy per non-static item, so each can hold its own position and frame inside
     * layerManager while the shared entry in sprites stays untouched.
     */
    public Sprite[] itemSprites;
    public Sprite bossBar;
    public Sprite iconSprite;
    public Sprite barCapSprite;
    public Sprite iconBoxSprite;
    public Sprite stripSprite;
    public Sprite shadowSprite;
    /**
     * Three-frame spark sprites played by drawEntity. hitSparkSprite also marks character entries
     * in the draw list, where drawGame recognizes it and calls drawEntity instead of painting it.
     */
    public Sprite knockSparkSprite;
    public Sprite hitSparkSprite;
    /**
     * Per-frame draw list held in seven parallel arrays. drawGame empties them (null or -1979),
     * appends static items, objects, characters and edge arrows, sorts by drawBottom, then paints
     * in that order. initLevel sizes them; an append into a full array is dropped.
     */
    public Sprite[] drawList;
    public int[] drawKeys;
    public int[] drawX;
    public int[] drawY;
    public int[] drawBottom;
    public int[] drawFlip;
    public int[] drawFrame;
    /**
     * Time of the last key release during play. updatePlayer drops the buffered taps and the dash
     * flag once 300 ms have passed since it.
     */
    public long lastInputTime;
    public int punchVariant;
    /**
     * Player box reused for several tests in one update: the feet box for movement and pickups,
     * the grab reach, and after placeStrikeBox the box that enemies test both for being struck and
     * for striking the player.
     */
    public Hitbox hitBox;
    /**
     * Scratch box for the enemy being updated: its body, its shifted move test and its attack
     * reach. spawnEnemies also borrows it for placement checks.
     */
    public Hitbox attackHitbox;
    public Hitbox thrownBox;
    /**
     * Playable bounds of the level. initLevel sets them from the markers, updateScrolling widens
     * them as areas are cleared, the camera and respawns stay inside, and any box outside them
     * counts as a collision.
     */
    public Hitbox viewport;
    /**
     * True while a save record exists. The main menu hides and skips its first row when it is
     * false.
     */
    public static boolean continueAvailable;
    /**
     * While either is set, updateGame freezes objects, enemies and the player, and drawScene
     * paints a text box over the play field.
     */
    public static boolean infoVisible;
    public static boolean bossDialogOpen;
    /**
     * Stage number: 0 to 9 are played in order and 10 is the tutorial. Music, tileset, prop
     * images, scrolling effects and several game rules branch on it.
     */
    public static int stage;
    /**
     * Signed gap in pixels between the player and the screen center; computePanSpeed sets it and
     * updateCamera pans to shrink it.
     */
    public static int cameraDistance;
    public static int cameraX;
    public static int cameraY;
    /**
     * Screen y of the play area's top edge, 56 plus half the unused panel height; cameraY is
     * shifted by it so level y maps straight onto screen y.
     */
    public static int viewTop;
    /**
     * Scroll phase: on stage 3 it slides the banner, on stage 8 it scrolls the map vertically;
     * scrollDelay slows the stage 8 scroll to one step in three ticks.
     */
    public static int scrollOffset;
    public static int scrollDelay;
    /**
     * Screen y of the stage 3 banner strip, computed the first time the banner is drawn.
     */
    public static int bannerY;
    /**
     * Stage 3 screen shake: shakeTimer triggers a shake, shakeCount queues shake frames, and
     * shakeOffset is the pixel drop applied to the map and to cameraY for one frame.
     */
    public static byte shakeCount;
    public static int shakeTimer;
    public static byte shakeOffset;
    /**
     * Held directions, decoded from inputBits at the start of each player update.
     */
    public static boolean holdingLeft;
    public static boolean holdingRight;
    public static boolean holdingUp;
    public static boolean holdingDown;
    /**
     * Fire held, decoded from bit 256 of inputBits; it both picks up weapons in checkPickups and
     * starts attacks.
     */
    public static boolean firePressed;
    /**
     * True while pendingAction plays; it blocks new moves and attacks until setFrameState reports
     * the attack's wrap.
     */
    public static boolean actionStarted;
    /**
     * Set at each key release during play to whether the player was running, so a fire press just
     * after a run gives the dash (pendingAction 9). It clears 300 ms after the release.
     */
    public static boolean charging;
    /**
     * True while running. Each update spends 2 power unless freePowerTimer runs, raises speed to 4
     * right or 3 left, and stops power recovery.
     */
    public static boolean playerRunning;
    /**
     * goSignOn shows sprite 61 at the top right while goSignTimer counts down; goSignBlink is its
     * on and off phase.
     */
    public static boolean goSignOn;
    public static int goSignTimer;
    public static int goSignBlink;
    /**
     * Marks the level as ended. fadeTimer then counts 6000 down to 0 before the level is left, and
     * the result box shows once it falls below 3000.
     */
    public static boolean stageOver;
    public static int fadeTimer;
    /**
     * Stage statistics shown by drawStats: attacks started, enemies struck, hits the player took
     * and enemies removed.
     */
    public static int attackCount;
    public static int hitCount;
    public static int hitsTaken;
    public static int enemiesBeaten;
    /**
     * Action the player plays while actionStarted is set; updatePlayer picks it from the tap, the
     * weapon held and the power left.
     */
    public static byte pendingAction;
    /**
     * playerIndex is the animation-0 character. bossIndex is -1 until a behavior-7 character opens
     * its dialog, and the boss bar is drawn only after that.
     */
    public static int playerIndex;
    public static int bossIndex;
    /**
     * Index of the blocking carryable object touched by the last collidesWithObstacles call that
     * recorded hits; fire uses it to grab.
     */
    public static int hitIndex;
    /**
     * Index of the carried object, or -1. A carried object is left out of the draw list and of
     * collisions, and drawEntity paints it at the player's slot parts.
     */
    public static int heldIndex;
    /**
     * thrownIndex is -1 when no thrown object is active.
     */
    public static int thrownIndex;
    /**
     * Uses left of the three weapons. Each pickup grants 5, each attack takes 1, and checkPickups
     * grants a weapon only while all three are zero.
     */
    public static int longWeaponUses;
    public static int heavyWeaponUses;
    /**
     * Sheet frame of the picked weapon, or -1; it chooses the look of sprites 5 and 6 and the
     * damage of action 12. heldSlot is the picked type.
     */
    public static int frameIndex;
    public static int heldSlot;
    public static int weaponUses;
    /**
     * Damage multiplier: 100 normally, 200 while attackBoostTimer runs. Most melee damage is n *
     * attackPower / 256, so a side attack's 64 gives 25 at 100 and 50 at 200.
     */
    public static int attackPower;
    public static int attackBoostTimer;
    /**
     * Player energy, 0 to 100. Runs and special attacks spend it, it recovers each update while
     * not running, and freePowerTimer waives every cost.
     */
    public static int power;
    public static int freePowerTimer;
    public static int lives;
    /**
     * gameScore is the whole game's score and stageScore the current stage's; addPoints raises
     * both, and initLevel resets only stageScore.
     */
    public static int gameScore;
    public static int stageScore;
    /**
     * While positive the player blinks; set to 2000 for an extra life and 5000 after a respawn,
     * and cut by 120 per tick.
     */
    public static int flashTimer;
    /**
     * Game action of the key being handled; 9999 means none, a value that matches no key code and
     * no action.
     */
    private int lastGameAction;
    /**
     * Held keys as bits: 2 up, 4 left, 32 right, 64 down, and 256 for fire. keyPressed sets them,
     * keyReleased clears them, and diagonal number keys set two direction bits at once.
     */
    private int inputBits;
    /**
     * Copy of inputBits taken at each release, before the bits are cleared. updatePlayer reads it
     * as the last tap, for starting runs and choosing directional attacks.
     */
    private int lastInputBits;
    /**
     * Gate on left and right walking and on throwing: keyPressed sets it, a release of a single
     * direction or fire clears it, and a release of a diagonal key sets it.
     */
    private boolean canAct;
    /**
     * Wrapped text lines; linesPerPage, pageIndex and pageCount page through them. Intro pages,
     * the closing text and both dialog boxes in play share these fields.
     */
    public Vector messages;
    public int linesPerPage;
    public int pageIndex;
    public int pageCount;
    /**
     * Selected row of the main menu or the in-game menu (one field for both), and of the options
     * screen.
     */
    public static int cursorLine;
    public static int optionsCursor;
    /**
     * Menu labels built once in the constructor from lookupString; the row positions are fixed, so
     * runMainMenuItem and runGameMenuItem act on row numbers.
     */
    private Vector mainMenuItems;
    private Vector gameMenuItems;

    static {
        Runtime.getRuntime();
        random = new Random();
        textBuffer = new StringBuffer();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontBaseline = font.getBaselinePosition() + 2;
        frameStart = 0L;
        nameInput = "";
    }

    /**
     * Loads /res/<id>.png into images[id] for each id in order, painting a frame before each so
     * the loading bar advances. A load that fails leaves that slot as it was, and the loop goes on
     * to the next id.
     */
    private void loadImages(byte[] ids) {
        int count = ids.length;
        // imageCount and imageIndex give the loading screen its total and its progress. A frame
        // is painted before each image is read so the progress shows during loading.
        imageCount = count;
        for (int i = 0; i < count; i++) {
            imageIndex = i;
            requestRepaint();
            serviceRepaints();
            System.gc();
            try {
                images[ids[i]] = Image.createImage("/res/" + ids[i] + ".png");
            } catch (Exception e) {
                continue;
            }
        }
    }

    // First pass over a section header: counts records and allocates the arrays for that section.
    private void loadLevelSection(DataInputStream input, int phase) {
        try {
            for (int i = 0; i < sectionRecords; i++) {
                byte recordType = input.readByte();
                short length = input.readShort();
                switch (recordType) {
                case 0:
                case 1:
                case 2:
                    if (phase == 0) {
                        tileDefCount += length;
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
                        entryCount += length;
                        entityCount += length;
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
                        itemPosCount += length;
                    }
                    break;
                default:
                }
            }
            switch (phase) {
            case 0:
                tileSheetX = new int[tileDefCount];
                tileSheetY = new int[tileDefCount];
                tileDefCount = 0;
                cellIndex = new int[levelWidth / CELL_SIZE][levelHeight / CELL_SIZE];
                for (int i = 0; i < levelWidth / CELL_SIZE; i++) {
                    for (int j = 0; j < levelHeight / CELL_SIZE; j++) {
                        cellIndex[i][j] = NO_HIT;
                    }
                }
                break;
            case 1:
                frameBase = new int[itemCount];
                frameStep = new int[itemCount];
                itemKind = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    itemKind[i] = NO_HIT;
                }
                itemCount = 0;
                itemX = new int[itemPosCount];
                itemY = new int[itemPosCount];
                itemPosCount = 0;
                break;
            case 2:
                entryX = new int[entryCount];
                entryY = new int[entryCount];
                entryTypes = new int[entryCount];
                for (int i = 0; i < entryCount; i++) {
                    entryTypes[i] = NO_HIT;
                }
                entryCount = 0;
                actionStates = new byte[entityCount];
                animFrame = new byte[entityCount];
                directions = new byte[entityCount];
                timers = new int[entityCount];
                subtypes = new byte[entityCount];
                hitsLeft = new byte[entityCount];
                animations = new byte[entityCount];
                health = new int[entityCount];
                longRange = new byte[entityCount];
                dropItems = new byte[entityCount];
                dropsLeft = new byte[entityCount];
                powers = new byte[entityCount];
                staggerPoints = new byte[entityCount];
                effectTimers = new byte[entityCount];
                effectDelays = new byte[entityCount];
                effectOffsetX = new byte[entityCount];
                effectOffsetY = new byte[entityCount];
                behavior = new byte[entityCount];
                behaviorTimers = new int[entityCount];
                moveDir = new byte[entityCount];
                energies = new byte[entityCount];
                counters = new int[entityCount];
                reserves = new byte[entityCount];
                typeIds = new int[entityCount];
                for (int i = 0; i < entityCount; i++) {
                    typeIds[i] = NO_HIT;
                }
                entityCount = 0;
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
        try {
            entryCount = 0;
            entityCount = 0;
            spawnCount = 0;
            itemCount = 0;
            itemPosCount = 0;
            tileDefCount = 0;
            entryX = null;
            entryY = null;
            entryTypes = null;
            actionStates = null;
            animFrame = null;
            directions = null;
            timers = null;
            subtypes = null;
            hitsLeft = null;
            animations = null;
            health = null;
            longRange = null;
            dropItems = null;
            dropsLeft = null;
            powers = null;
            staggerPoints = null;
            effectTimers = null;
            effectDelays = null;
            effectOffsetX = null;
            effectOffsetY = null;
            behavior = null;
            behaviorTimers = null;
            moveDir = null;
            energies = null;
            counters = null;
            reserves = null;
            typeIds = null;
            xPositions = null;
            yPositions = null;
            frameBase = null;
            frameStep = null;
            itemKind = null;
            itemX = null;
            itemY = null;
            tileSheetX = null;
            tileSheetY = null;
            cellIndex = null;
            InputStream levelIndexIn = getClass().getResourceAsStream("/l.b");
            DataInputStream levelIndexData = new DataInputStream(levelIndexIn);
            int[] stageOffsets = new int[levelIndexData.readUnsignedByte()];
            for (int i = 0; i < stageOffsets.length; i++) {
                stageOffsets[i] = levelIndexData.readInt();
            }
            levelIndexIn.close();
            InputStream levelDataIn = getClass().getResourceAsStream("/l.b");
            DataInputStream levelData = new DataInputStream(levelDataIn);
            levelData.skipBytes(stageOffsets[stageIndex]);
            levelWidth = levelData.readShort();
            levelHeight = levelData.readShort();
            byte sectionCount = levelData.readByte();
            for (int phase = 0; phase < sectionCount; phase++) {
                sectionKind = levelData.readByte();
                sectionEntries = levelData.readShort();
                sectionRecords = levelData.readByte();
                loadLevelSection(levelData, phase);
                for (int k = 0; k < sectionEntries; k++) {
                    short x;
                    short y;
                    // Kind 1 sections store cell coordinates as bytes, others as shorts.
                    if (sectionKind == 1) {
                        x = levelData.readByte();
                        y = levelData.readByte();
                    } else {
                        x = levelData.readShort();
                        y = levelData.readShort();
                    }
                    byte recordType = levelData.readByte();
                    switch (recordType) {
                    case 0:
                    case 1:
                    case 2:
                        if (phase == 0) {
                            tileSheetX[tileDefCount] = levelData.readInt();
                            tileSheetY[tileDefCount] = levelData.readInt();
                            tileDefCount++;
                            // Maps the cell at (x, y) to this entry's index k within the
                            // section. x and y must lie inside the grid sized from levelWidth
                            // and levelHeight.
                            cellIndex[x][y] = k;
                        }
                        break;
                    case 4:
                        if (phase == 2) {
                            entryX[entryCount] = levelData.readInt();
                            entryY[entryCount] = levelData.readInt();
                            entryTypes[entryCount] = recordType;
                            entryCount++;
                            actionStates[entityCount] = levelData.readByte();
                            animFrame[entityCount] = levelData.readByte();
                            directions[entityCount] = levelData.readByte();
                            timers[entityCount] = levelData.readInt();
                            subtypes[entityCount] = levelData.readByte();
                            hitsLeft[entityCount] = levelData.readByte();
                            animations[entityCount] = levelData.readByte();
                            health[entityCount] = levelData.readInt();
                            longRange[entityCount] = levelData.readByte();
                            dropItems[entityCount] = levelData.readByte();
                            dropsLeft[entityCount] = levelData.readByte();
                            powers[entityCount] = levelData.readByte();
                            staggerPoints[entityCount] = levelData.readByte();
                            effectTimers[entityCount] = levelData.readByte();
                            effectDelays[entityCount] = levelData.readByte();
                            effectOffsetX[entityCount] = levelData.readByte();
                            effectOffsetY[entityCount] = levelData.readByte();
                            behavior[entityCount] = levelData.readByte();
                            behaviorTimers[entityCount] = levelData.readInt();
                            moveDir[entityCount] = levelData.readByte();
                            energies[entityCount] = levelData.readByte();
                            counters[entityCount] = levelData.readInt();
                            reserves[entityCount] = levelData.readByte();
                            typeIds[entityCount] = recordType;
                            entityCount++;
                            xPositions[spawnCount] = x;
                            yPositions[spawnCount] = y;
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
                            actionStates[entityCount] = levelData.readByte();
                            animFrame[entityCount] = levelData.readByte();
                            directions[entityCount] = levelData.readByte();
                            timers[entityCount] = levelData.readInt();
                            subtypes[entityCount] = levelData.readByte();
                            hitsLeft[entityCount] = levelData.readByte();
                            animations[entityCount] = levelData.readByte();
                            health[entityCount] = levelData.readInt();
                            longRange[entityCount] = levelData.readByte();
                            dropItems[entityCount] = levelData.readByte();
                            dropsLeft[entityCount] = levelData.readByte();
                            powers[entityCount] = levelData.readByte();
                            staggerPoints[entityCount] = levelData.readByte();
                            effectTimers[entityCount] = levelData.readByte();
                            effectDelays[entityCount] = levelData.readByte();
                            effectOffsetX[entityCount] = levelData.readByte();
                            effectOffsetY[entityCount] = levelData.readByte();
                            behavior[entityCount] = levelData.readByte();
                            behaviorTimers[entityCount] = levelData.readInt();
                            moveDir[entityCount] = levelData.readByte();
                            energies[entityCount] = levelData.readByte();
                            counters[entityCount] = levelData.readInt();
                            reserves[entityCount] = levelData.readByte();
                            typeIds[entityCount] = recordType;
                            entityCount++;
                            xPositions[spawnCount] = x;
                            yPositions[spawnCount] = y;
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
                            itemKind[itemCount] = recordType;
                            itemCount++;
                            itemX[itemPosCount] = x;
                            itemY[itemPosCount] = y;
                            itemPosCount++;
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
        String src = text.concat(" ");
        int lineWidth = 0;
        int wordStart = 0;
        int lineStart = 0;
        int idx;
        while ((idx = src.indexOf(" ", wordStart)) != -1) {
            String word = src.substring(wordStart, idx);
            int pxSize = font.stringWidth(word);
            if (lineWidth + pxSize > width || word.equals("\n")) {
                String line = src.substring(lineStart, wordStart);
                if (!line.trim().equals("")) {
                    lines.addElement(line);
                }
                lineStart = word.equals("\n") ? idx : wordStart;
                lineWidth = 0;
            }
            wordStart = idx + 1;
            lineWidth += pxSize + 7;
        }
        String line = src.substring(lineStart, wordStart);
        if (!line.trim().equals("")) {
            lines.addElement(line);
        }
        return lines;
    }

    private static void drawCenteredText(String text, int y, Graphics g) {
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
            int index = "0123456789".indexOf(ch);
            if (index < 0) {
                x += 3;
            } else {
                g.setClip(x, y, 6, 7);
                g.drawImage(digits, x - (6 * index), y, 20);
                x += 6;
            }
        }
    }

    private static String decodeUtf8(byte[] bytes) {
        char[] out = new char[bytes.length];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 255;
            if (c >= 128) {
                if (c < 224) {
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
        if (System.currentTimeMillis() - frameStart < FRAME_DELAY) {
            Display.getDisplay(X.instance).callSerially(this);
            return;
        }
        // When another screen is showing, the loop stops without requeuing. restartLoop queues it
        // again.
        if (Display.getDisplay(X.instance).getCurrent() != this) {
            return;
        }
        switch (screenState) {
        case 1:
            if (logoImage == null) {
                try {
                    logoImage = Image.createImage("/l.png");
                } catch (Throwable t) {
                }
                screenState = 2;
                requestRepaint();
                Display.getDisplay(X.instance).callSerially(this);
            }
            break;

        case 2:
            logoImage = null;
            System.gc();
            break;

        case SCREEN_PLAY:
            updateGame();
            requestRepaint();
            Display.getDisplay(X.instance).callSerially(this);
            break;

        case 13:
            requestRepaint();
            Display.getDisplay(X.instance).callSerially(this);
            break;

        case 16:
            clearLevelData();
            loadImages(new byte[] { 100, 56, 53, 54, 55, 57, 12, 11, 9, 10, 5, 6, 8, 7, 16, 20, 21, 22, 23, 24, 25,
                    26, 27, 28, 4, 29, 30, 31, 42, 32, 43, 44, 45, 46, 47, 48, 49, 50, 52, 61, 60, 58, 59 });
            iconSprite = createFrameSprite(images[100], 2, 1);
            break;
        }
        frameStart = System.currentTimeMillis();
    }

    private void updateKeyStates(int keyCode) {
        backPressed = keyCode == -6;
        rightSoftPressed = keyCode == -7;
        keyFire = (keyCode == 53) || (lastGameAction == Canvas.FIRE);
        keyLeft = (keyCode == 52) || (lastGameAction == Canvas.LEFT);
        keyRight = (keyCode == 54) || (lastGameAction == Canvas.RIGHT);
        keyUp = (keyCode == 50) || (lastGameAction == Canvas.UP);
        downPressed = (keyCode == 56) || (lastGameAction == Canvas.DOWN);
    }

    private void resetKeyStates() {
        lastGameAction = 9999;
        updateKeyStates(9999);
    }

    private void restartLoop() {
        resetKeyStates();
        requestRepaint();
        Display.getDisplay(X.instance).callSerially(this);
    }

    private void handleKeyInput(int keyCode) {
        updateKeyStates(keyCode);
        // The flags above are updated on every screen, but paging reacts only on the play screen.
        if (screenState != SCREEN_PLAY) {
            return;
        }
        if (stage == 9 && bossDialogOpen) {
            // pageIndex stays within 0 to pageCount - 1. FIRE on the last page clears bossDialogOpen.
            if (downPressed || keyFire) {
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                } else if (keyFire) {
                    bossDialogOpen = false;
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
            if (keyCode == 48) {
                infoVisible = !infoVisible;
            }
        }
    }

	private void handleGameKey(int keyCode) {
		updateKeyStates(keyCode);
		switch (screenState) {
			case SCREEN_PLAY: lastInputTime = System.currentTimeMillis();
			   	   charging = playerRunning;
			       playerRunning = false;
			   if (charging) {
				   setFrameState(playerIndex, (byte) 0, (byte) 0);
				   lastInputBits = 0; return;
			   }
			   if (backPressed) {
				   openGameMenu(); return;
			   }
			   return;
			   
			case 6: if (!rightSoftPressed && !keyFire) return;
				    if (stage >= 10) {
					    messages = null; System.gc();
					    /* Load ending text */
					    readTextResource("cng.d");
					    linesPerPage = (264 - getListTop() - (fontBaseline + 3)) / (fontBaseline + 1);
					    messages = wrapText(GameScreen.textBuffer.toString(), 208 - lineOffset);
					    pageCount = (messages.size() / linesPerPage) + (messages.size() % linesPerPage > 0 ? 1 : 0);
					    pageIndex = 0; bossDialogOpen = true;
					    screenState = 14; clearLevelData(); playGameClearMusic();
				    } else enterLevel(false);
				    requestRepaint();
				    Display.getDisplay(X.instance).callSerially(this); return;
			   
			case 14: if ((downPressed || keyFire) && pageIndex < pageCount - 1) {
				       pageIndex++;
                       requestRepaint();
				       Display.getDisplay(X.instance).callSerially(this);
				       return;
				     }
			   if (keyUp) { if (pageIndex > 0) {
				               pageIndex--; requestRepaint(); 
					           Display.getDisplay( X.instance )
				               .callSerially( this );
				       }
				   }
			   break;
					    
			case 15: break;

			default: return;
		}
		if (rightSoftPressed) {
			if (isHighScore(gameScore)) {
				screenState = 10;
				requestRepaint();
				Display.getDisplay(X.instance).callSerially(this);
				return;
			}
			openMainMenu(); cursorLine = continueAvailable ? 0 : 1;
		}
	}

	public final void keyPressed(int keyCode) {
		canAct = true;
		lastGameAction = 9999;
		if (keyCode != -6 && keyCode != -7) {
			lastGameAction = getGameAction(keyCode);
		}
		if (keyCode == 57) {
			inputBits |= 64; inputBits |= 32;
		} else if (keyCode == 51) {
			inputBits |= 2; inputBits |= 32;
		} else if (keyCode == 55) {
			inputBits |= 64; inputBits |= 4;
		} else if (keyCode == 49) {
			inputBits |= 2; inputBits |= 4;
		} else if (keyCode == 56 || lastGameAction == Canvas.DOWN) {
			inputBits |= 64;
		} else if (keyCode == 50 || lastGameAction == Canvas.UP) {
			inputBits |= 2;
		} else if (keyCode == 52 || lastGameAction == Canvas.LEFT) {
			inputBits |= 4; inputBits &= ~32;
		} else if (keyCode == 54 || lastGameAction == Canvas.RIGHT) {
			inputBits |= 32; inputBits &= ~4;
		} else if (keyCode == 53 || lastGameAction == Canvas.FIRE) {
			inputBits += 256;
		}
		canAct = true; handleKeyInput(keyCode);
	}

	private void handleStartKey(int keyCode) {
		if (screenState == 1) {
			logoImage = null; System.gc();
			logoImage = loadImage("/s.png");
			menuIcon = loadImage("/ml.png");
			screenState = 16; screenState = 19;
		} else if (screenState == 2) {
			logoImage = null; System.gc();
			logoImage = loadImage("/m.png");
			menuIcon = loadImage("/ml.png");
			screenState = 16; screenState = 19;
		} else if (screenState == 16) {
			if (!keyFire) return;
			logoImage = null; System.gc();
			logoImage = loadImage("/m.png");
			openMainMenu();
		} else if (screenState == 19) {
			if (keyCode == -6) {
				soundOn = false; saveSettings();
				screenState = 16; restartLoop();
			}
			if (keyCode == -7) {
				soundOn = true; saveSettings();
				screenState = 16;
			} else return;
		} else return;
		restartLoop();
	}

	private void runMainMenuItem() {
		if (cursorLine == 0) {
		   stopMusic(); loadGame();
		}
		if (cursorLine == 1) {
			  stopMusic();
			  resetGame(); return;
		    }
		if (cursorLine == 2) {
		    screenState = 8;
		    return;
		   }
		if (cursorLine == 3) {
		    stopMusic();
		    startTutorial(); return;
		   }
		if (cursorLine == 4) {
		    screenState = 9;
		    return;
	    }
		if (cursorLine == 5) {
		    screenState = 0;
		    X.exit(); return;
		}
	}

	private void runGameMenuItem() {
		if (cursorLine == 0) {
		    screenState = SCREEN_PLAY; requestRepaint();
		    Display.getDisplay(X.instance).callSerially(this);
		   }
		if (cursorLine == 1) {
			 clearLevelData(); startAtStage();
			 requestRepaint();
			 Display.getDisplay(X.instance).callSerially(this);
		   }
		if (cursorLine == 2) {
			screenState = 18;
		    requestRepaint(); 
		    Display.getDisplay(X.instance).callSerially(this);
		   }
		if (cursorLine == 3) {
			saveGame(); clearLevelData();
			stopMusic();
			// Leaving the tutorial shows its end screen, which returns to the menu.
			if (stage == 10) {
				screenState = 11; return;
			}
			openMainMenu();
			cursorLine = continueAvailable ? 0 : 1;
		   }
	}

	private void handleInput() {
		if (screenState == 3) {
			if (keyUp) {
				cursorLine = (cursorLine > (continueAvailable ? 0 : 1) ? cursorLine : mainMenuItems.size()) - 1;
				restartLoop(); return;
			}
			if (downPressed) {
				cursorLine = cursorLine < mainMenuItems.size() - 1 ? cursorLine + 1 : (continueAvailable ? 0 : 1);
				restartLoop(); return;
			}
			if (keyFire) {
				runMainMenuItem();
				if (screenState != 0) restartLoop();
			}
			return;
		} else if (screenState == 8 || screenState == 18) {
			if (keyUp) {
				optionsCursor = optionsCursor > 0 ? optionsCursor - 1 : 3;
				restartLoop();
			}
			if (downPressed) {
				optionsCursor = optionsCursor < 3 ? optionsCursor + 1 : 0;
				restartLoop();
			}
			if (keyRight) {
				if (optionsCursor == 1) {
					soundOn = !soundOn;
					if (!soundOn) stopMusic();
					 else if (screenState == 18) playStageMusic(); else playMenuMusic();
				}
				if (optionsCursor == 2) {
					if (volume < 100) volume += 5;
					setVolume(volume);
				}
				if (optionsCursor == 0) {
					vibrationOn = !vibrationOn;
					if (vibrationOn) vibrate(200);
				}
				restartLoop();
			}
			if (keyLeft) {
				if (optionsCursor == 1) {
					soundOn = !soundOn;
					if (!soundOn) stopMusic();
					   else if (screenState == 18) playStageMusic(); else playMenuMusic();
				}
				if (optionsCursor == 2) {
					if (volume > 0) volume -= 5;
					setVolume(volume);
				}
				if (optionsCursor == 0) {
					vibrationOn = !vibrationOn;
				}
				restartLoop();
			}
			if (keyFire) {
				if (optionsCursor == 0) {
					vibrationOn = !vibrationOn;
					if (vibrationOn) vibrate(200);
				}
				if (optionsCursor == 1) {
					soundOn =!soundOn;
					if (!soundOn) stopMusic();
					   else if (screenState == 18) playStageMusic(); else playMenuMusic();
				}
				if (optionsCursor == 3) {
					saveSettings();
					if (screenState == 8) {
						cursorLine = 2; openMainMenu();
					}
					if (screenState == 18) openGameMenu();
				}
				restartLoop();
			}
			if (backPressed) {
				stopMusic(); loadSettings();
				if (screenState == 8) {
					cursorLine = 2; openMainMenu();
				}
				if (screenState == 18) openGameMenu();
				restartLoop(); return;
			} else return;
		} else {
			if (screenState == 9) {
				if (keyFire || backPressed) {
					cursorLine = 4; openMainMenu(); restartLoop(); return;
				} else return;
			} else if (screenState == 10) {
				if (keyLeft) {
					if (this.nameCursor > 0) {
						this.nameCursor = this.nameCursor - 1;
					 } else { this.nameCursor = 5; }
					restartLoop();
				}
				if (keyRight) {
					if (this.nameCursor < 5) {
						this.nameCursor = this.nameCursor + 1;
					} else { this.nameCursor = 0; }
					restartLoop();
				}
				if (keyUp) {
					if (this.charBuffer[this.nameCursor] >= 'a' && this.charBuffer[this.nameCursor] <= 'z') {
						if (this.charBuffer[this.nameCursor] > 'a') {
							this.charBuffer[this.nameCursor] = (char)(this.charBuffer[this.nameCursor] - 1);
						} else {
							this.charBuffer[this.nameCursor] = ' ';
						}
					} else if (this.charBuffer[this.nameCursor] == ' ') {
						this.charBuffer[this.nameCursor] = '9';
					} else if (this.charBuffer[this.nameCursor] > '0') {
						this.charBuffer[this.nameCursor] = (char)(this.charBuffer[this.nameCursor] - 1);
					} else {
						this.charBuffer[this.nameCursor] = 'z';
					}
					restartLoop();
				}
				if (downPressed) {
					if (this.charBuffer[this.nameCursor] >= 'a' && this.charBuffer[this.nameCursor] <= 'z') {
						if (this.charBuffer[this.nameCursor] < 'z') {
							this.charBuffer[this.nameCursor] = (char)(this.charBuffer[this.nameCursor] + 1);
						} else {
							this.charBuffer[this.nameCursor] = '0';
						}
					} else if (this.charBuffer[this.nameCursor] < '9' && this.charBuffer[this.nameCursor] != ' ') {
						this.charBuffer[this.nameCursor] = (char)(this.charBuffer[this.nameCursor] + 1);
					} else if (this.charBuffer[this.nameCursor] == ' ') {
						this.charBuffer[this.nameCursor] = 'a';
					} else {
						this.charBuffer[this.nameCursor] = ' ';
					}
					restartLoop();
				}
				if (keyFire || rightSoftPressed) {
					nameInput = "";
					GameScreen.textBuffer.setLength(0);
					for (int i = 0; i < 6; ++i) {
						GameScreen.textBuffer.append(this.charBuffer[i]);
					}
					nameInput = GameScreen.textBuffer.toString();
					addScore(nameInput.toLowerCase(), gameScore);
					sortScores(scoreValues, scoreNames); saveScores();
					screenState = 9;
					restartLoop();
				}
				if (backPressed) {
					screenState = 9;
					restartLoop(); return;
				} else return;
			} else if (screenState == 11) {
				if (keyFire) {
					cursorLine = 3; openMainMenu();
					restartLoop();
				}
				return;
			} else if (screenState == 13) {
				if (downPressed || keyFire) {
					if (pageIndex < pageCount - 1) {
						pageIndex++;
					}
					restartLoop();
				}
				if (keyUp) {
					if (pageIndex > 0) {
						pageIndex--;
					}
					restartLoop();
				}
				if (rightSoftPressed) {
					playStageMusic(); messages = null; System.gc();
					if (stage == 10) {
						readTextResource("tut.d"); linesPerPage = 104 / (fontBaseline + 1);
						messages = GameScreen.wrapText(GameScreen.textBuffer.toString(), 188);
						pageCount = (messages.size() / linesPerPage) + (messages.size() % linesPerPage > 0 ? 1 : 0);
						pageIndex = 0;
					}
					screenState = SCREEN_PLAY; restartLoop(); return;
				}
				return;
			} else {
				if (screenState == 17) {
					if (keyUp) {
						cursorLine = (cursorLine > 0 ? cursorLine : gameMenuItems.size()) - 1;
						restartLoop();
					}
					if (downPressed) {
						cursorLine = cursorLine < gameMenuItems.size() - 1 ? cursorLine + 1 : 0;
						restartLoop();
					}
					if (keyFire) {
						runGameMenuItem(); restartLoop(); return;
					} else return;
				}
				return;
			}
		}
	}

	public final void keyReleased(int keyCode) {
		lastGameAction = 9999;  
		lastInputBits = inputBits;
		if (keyCode != -6 && keyCode != -7) {
			lastGameAction = getGameAction(keyCode);
		}
		if (keyCode == 57) {
		 inputBits &= ~64; inputBits &= ~32; this.canAct = true;
		} else if (keyCode == 51) {
		 inputBits &= ~2; inputBits &= ~32; this.canAct = true;
		} else if (keyCode == 55) {
		 inputBits &= ~64; inputBits &= ~4; this.canAct = true;
		} else if (keyCode == 49) {
		 inputBits &= ~2; inputBits &= ~4; this.canAct = true;
		} else if (keyCode == 56 || lastGameAction == Canvas.DOWN) {
		 inputBits &= ~64; this.canAct = false;
		} else if (keyCode == 50 || lastGameAction == Canvas.UP) {
		 inputBits &= ~2; this.canAct = false;
		} else if (keyCode == 52 || lastGameAction == Canvas.LEFT) {
		 inputBits &= ~4; this.canAct = false;
		} else if (keyCode == 54 || lastGameAction == Canvas.RIGHT) {
		 inputBits &= ~32; this.canAct = false;
		} else if (keyCode == 53 || lastGameAction == Canvas.FIRE) {
		 inputBits &= ~256; this.canAct = false;
		} else {this.canAct = false;}
		handleStartKey(keyCode); handleInput(); handleGameKey(keyCode);
	}

    private void initFirstGroup() {
        this.frameTable[0] = new int[18][];
        this.animTable[0] = new int[18][][];
        this.partFrames[0] = new int[18][][];
        this.anchorX[0] = new int[18][][];
        this.anchorY[0] = new int[18][][];
        this.frameTable[0][0] = new int[]{220, 220};
        this.animTable[0][0] = new int[][]{{63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}};
        this.partFrames[0][0] = new int[][]{{12, 0, 2, 1, 5}, {12, 2, 2, 1, 5}};
        this.anchorX[0][0] = new int[][]{{-4, -8, -9, -6, -9}, {-5, -10, -9, -5, -8}};
        this.anchorY[0][0] = new int[][]{{-25, -15, -29, -33, -26}, {-25, -15, -29, -33, -26}};
        this.frameTable[0][1] = new int[]{220, 220};
        // A sixth part, 101, sits before the final 63. The extra fifth-position column in
        // partFrames, anchorX and anchorY keeps the rows aligned with it.
        this.animTable[0][1] = new int[][]{{63, 64, 63, 62, 101, 63}, {63, 64, 63, 62, 101, 63}};
        this.partFrames[0][1] = new int[][]{{12, 0, 2, 1, 0, 5}, {12, 2, 2, 1, 0, 5}};
        this.anchorX[0][1] = new int[][]{{-4, -8, -9, -6, 0, -9}, {-5, -10, -9, -5, 1, -8}};
        this.anchorY[0][1] = new int[][]{{-26, -15, -29, -33, -19, -26}, {-25, -15, -29, -33, -19, -26}};
        this.frameTable[0][2] = new int[]{220, 220};
        this.animTable[0][2] = new int[][]{{63, 64, 63, 62, 102, 63}, {63, 64, 63, 62, 102, 63}};
        this.partFrames[0][2] = new int[][]{{5, 0, 2, 1, 0, 5}, {5, 2, 2, 1, 0, 5}};
        this.anchorX[0][2] = new int[][]{{-4, -8, -9, -6, -2, -9}, {-4, -10, -9, -5, -1, -8}};
        this.anchorY[0][2] = new int[][]{{-27, -15, -29, -33, -17, -26}, {-27, -15, -29, -33, -17, -26}};
        this.frameTable[0][3] = new int[]{100, 100, 100, 100, 100, 100};
        this.animTable[0][3] = new int[][]{{63, 62, 64, 63, 63}, {63, 62, 64, 63, 63}, {63, 62, 64, 63, 63}, {63, 62, 64, 63, 63}, {63, 64, 62, 63, 63}, {63, 64, 62, 63, 63}};
        this.partFrames[0][3] = new int[][]{{12, 1, 17, 2, 5}, {12, 1, 16, 2, 5}, {12, 1, 14, 2, 5}, {12, 1, 18, 2, 5}, {12, 19, 1, 2, 5}, {12, 4, 1, 2, 5}};
        this.anchorX[0][3] = new int[][]{{-4, -4, -10, -8, -8}, {-4, -4, -8, -8, -7}, {-5, -4, -10, -8, -7}, {-4, -4, -11, -8, -7}, {-4, -8, -4, -8, -7}, {-3, -10, -4, -8, -7}};
        this.anchorY[0][3] = new int[][]{{-25, -33, -15, -29, -26}, {-25, -33, -15, -29, -26}, {-24, -32, -15, -28, -25}, {-25, -33, -15, -29, -26}, {-25, -15, -33, -29, -26}, {-24, -15, -32, -28, -25}};
        this.frameTable[0][4] = new int[]{200, 250};
        this.animTable[0][4] = new int[][]{{63, 64, 63, 62, 63}, {63, 64, 62, 63, 63}};
        this.partFrames[0][4] = new int[][]{{12, 0, 2, 1, 5}, {5, 0, 0, 2, 3}};
        this.anchorX[0][4] = new int[][]{{-5, -8, -9, -5, -8}, {-6, -8, -10, -10, -14}};
        this.anchorY[0][4] = new int[][]{{-26, -15, -29, -33, -26}, {-28, -15, -35, -29, -26}};
        this.frameTable[0][5] = new int[]{100, 100, 100, 100, 200};
        this.animTable[0][5] = new int[][]{{63, 64, 63, 62, 63}, {63, 64, 62, 63, 63}, {64, 63, 62, 63}, {64, 63, 62, 63}, {64, 63, 62, 63}};
        this.partFrames[0][5] = new int[][]{{12, 0, 2, 1, 5}, {12, 5, 2, 0, 3}, {15, 9, 3, 11}, {15, 9, 3, 11}, {15, 9, 3, 11}};
        this.anchorX[0][5] = new int[][]{{-3, -8, -9, -6, -8}, {-10, -7, -19, -14, -20}, {0, -15, -20, -7}, {0, -15, -20, -7}, {0, -15, -20, -7}};
        this.anchorY[0][5] = new int[][]{{-27, -15, -29, -33, -26}, {-27, -15, -31, -24, -21}, {-15, -14, -13, -14}, {-17, -16, -15, -16}, {-15, -14, -13, -14}};
        this.frameTable[0][6] = new int[]{100, 150, 150};
        this.animTable[0][6] = new int[][]{{64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}};
        this.partFrames[0][6] = new int[][]{{15, 9, 3, 11}, {12, 6, 1, 1, 3}, {12, 0, 2, 1, 5}};
        this.anchorX[0][6] = new int[][]{{0, -15, -20, -7}, {-3, -7, -10, -9, -15}, {-3, -8, -9, -6, -8}};
        this.anchorY[0][6] = new int[][]{{-15, -14, -13, -14}, {-26, -15, -24, -30, -22}, {-27, -15, -29, -33, -26}};
        this.frameTable[0][7] = new int[]{150, 150, 150, 150, 150, 150, 100, 150, 150};
        this.animTable[0][7] = new int[][]{{63, 63, 64, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}};
        this.partFrames[0][7] = new int[][]{{12, 2, 0, 1, 5}, {3, 1, 7, 1, 11}, {12, 0, 2, 1, 5}, {4, 0, 8, 1, 3}, {12, 0, 2, 1, 5}, {3, 1, 7, 1, 6}, {5, 0, 2, 1, 12}, {3, 0, 2, 1, 10}, {3, 1, 7, 1, 11}};
        this.anchorX[0][7] = new int[][]{{-3, -9, -8, -6, -8}, {-11, -10, -9, -4, 2}, {-4, -8, -9, -6, -8}, {3, -8, -9, -5, -13}, {-4, -8, -9, -6, -8}, {-9, -8, -7, -2, 2}, {-6, -8, -9, -5, -6}, {-10, -8, -9, -6, -11}, {-9, -8, -7, -2, 4}};
        this.anchorY[0][7] = new int[][]{{-28, -29, -15, -33, -27}, {-27, -15, -29, -33, -33}, {-28, -15, -29, -33, -26}, {-29, -15, -29, -33, -26}, {-27, -15, -29, -33, -26}, {-26, -15, -29, -33, -31}, {-27, -15, -29, -33, -26}, {-26, -15, -29, -33, -35}, {-27, -15, -29, -33, -33}};
        this.frameTable[0][8] = new int[]{0, 60, 250};
        this.animTable[0][8] = new int[][]{{63, 63, 64, 62, 63}, {63, 64, 64, 62, 63, 63}, {63, 63, 64, 64, 62, 63}};
        this.partFrames[0][8] = new int[][]{{12, 2, 0, 1, 5}, {12, 8, 12, 1, 1, 5}, {12, 1, 7, 3, 1, 5}};
        this.anchorX[0][8] = new int[][]{{-4, -10, -9, -7, -10}, {-9, -8, -9, -12, -14, -15}, {-7, -12, -8, -1, -11, -13}};
        this.anchorY[0][8] = new int[][]{{-28, -29, -15, -33, -26}, {-28, -30, -15, -32, -26, -25}, {-28, -26, -15, -30, -32, -25}};
        this.frameTable[0][9] = new int[]{0, 100, 200, 100};
        this.animTable[0][9] = new int[][]{{63, 63, 62, 64, 63}, {63, 64, 64, 63, 62, 63}, {63, 63, 62, 64, 64, 63}, {63, 62, 63, 64, 64, 63}};
        this.partFrames[0][9] = new int[][]{{12, 2, 1, 16, 5}, {12, 10, 11, 1, 1, 5}, {12, 1, 1, 11, 10, 5}, {12, 1, 1, 11, 10, 5}};
        this.anchorX[0][9] = new int[][]{{-4, -9, -6, -10, -8}, {-3, -16, 2, -10, -9, -11}, {-4, -10, -9, 2, -16, -11}, {-4, -8, -10, 2, -16, -11}};
        this.anchorY[0][9] = new int[][]{{-27, -29, -33, -15, -26}, {-28, -21, -21, -27, -33, -26}, {-36, -34, -40, -27, -28, -33}, {-28, -33, -27, -21, -21, -26}};
        this.frameTable[0][10] = new int[]{0, 50, 50, 50};
        this.animTable[0][10] = new int[][]{{63, 64, 63, 62, 63}, {64, 64, 63, 62, 63}, {64, 64, 63, 62, 63}, {64, 64, 63, 62, 63}};
        this.partFrames[0][10] = new int[][]{{12, 16, 2, 1, 5}, {13, 9, 1, 1, 5}, {13, 9, 1, 1, 5}, {13, 9, 1, 1, 5}};
        this.anchorX[0][10] = new int[][]{{-2, -7, -6, -3, -5}, {-7, -7, -12, -11, -13}, {-7, -7, -12, -11, -13}, {-7, -7, -12, -11, -13}};
        this.anchorY[0][10] = new int[][]{{-25, -15, -29, -33, -26}, {-17, -32, -28, -34, -27}, {-23, -38, -34, -40, -33}, {-18, -33, -29, -35, -28}};
        this.frameTable[0][11] = new int[]{150, 200};
        this.animTable[0][11] = new int[][]{{63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}};
        this.partFrames[0][11] = new int[][]{{12, 0, 2, 1, 5}, {12, 1, 13, 4, 5}};
        this.anchorX[0][11] = new int[][]{{-4, -8, -9, -6, -9}, {0, -8, -4, 6, -2}};
        this.anchorY[0][11] = new int[][]{{-25, -15, -29, -33, -26}, {-24, -15, -29, -32, -25}};
        this.frameTable[0][12] = new int[]{100, 100, 100, 100};
        this.animTable[0][12] = new int[][]{{63, 64, 63, 62, 103, 63}, {63, 64, 63, 62, 103, 63}, {63, 64, 63, 62, 103, 63}, {63, 64, 63, 62, 103, 63}};
        this.partFrames[0][12] = new int[][]{{12, 0, 2, 1, 0, 5}, {11, 0, 2, 1, 0, 10}, {5, 1, 7, 1, 0, 11}, {5, 1, 2, 1, 0, 3}};
        this.anchorX[0][12] = new int[][]{{-4, -8, -9, -6, 0, -9}, {-5, -8, -10, -7, -14, -11}, {-7, -9, -8, -3, 15, 3}, {-3, -9, -8, -4, -1, -10}};
        this.anchorY[0][12] = new int[][]{{-26, -15, -29, -33, -20, -26}, {-31, -15, -29, -33, -34, -35}, {-28, -15, -29, -33, -26, -32}, {-27, -15, -29, -33, -15, -25}};
        this.frameTable[0][13] = new int[]{150, 150, 150};
        this.animTable[0][13] = new int[][]{{63, 63, 64, 62, 100, 63}, {63, 63, 64, 62, 100, 63}, {63, 64, 63, 62, 100, 63}};
        this.partFrames[0][13] = new int[][]{{3, 13, 2, 1, 0, 3}, {4, 2, 0, 1, 0, 11}, {10, 0, 2, 1, 0, 10}};
        this.anchorX[0][13] = new int[][]{{-1, -6, -10, 0, 0, -7}, {0, -9, -8, -6, 5, -4}, {-6, -8, -9, -6, -6, -11}};
        this.anchorY[0][13] = new int[][]{{-23, -28, -15, -31, -16, -23}, {-30, -29, -15, -33, -30, -33}, {-37, -15, -29, -33, -40, -36}};
        this.frameTable[0][14] = new int[]{200, 200};
        this.animTable[0][14] = new int[][]{{63, 63, 64, 62, 100, 63}, {63, 63, 64, 62, 100, 63}};
        this.partFrames[0][14] = new int[][]{{10, 2, 0, 1, 0, 10}, {10, 2, 2, 1, 0, 10}};
        this.anchorX[0][14] = new int[][]{{-6, -9, -8, -5, -6, -11}, {-4, -7, -8, -3, -4, -9}};
        this.anchorY[0][14] = new int[][]{{-37, -29, -15, -33, -40, -36}, {-37, -29, -15, -33, -40, -36}};
        this.frameTable[0][15] = new int[]{150, 150};
        this.animTable[0][15] = new int[][]{{63, 64, 63, 62, 100, 63}, {63, 64, 63, 62, 100, 63}};
        this.partFrames[0][15] = new int[][]{{10, 0, 2, 1, 0, 10}, {4, 1, 2, 1, 0, 11}};
        this.anchorX[0][15] = new int[][]{{-6, -8, -9, -6, -6, -11}, {0, -9, -8, -4, 7, -3}};
        this.anchorY[0][15] = new int[][]{{-37, -15, -29, -33, -40, -36}, {-30, -15, -29, -33, -30, -33}};
        this.frameTable[0][16] = new int[]{100, 180, 250};
        this.animTable[0][16] = new int[][]{{63, 64, 63, 62, 101, 63}, {63, 64, 63, 62, 101, 105, 63}, {63, 64, 63, 62, 101, 63}};
        this.partFrames[0][16] = new int[][]{{12, 0, 2, 1, 0, 5}, {3, 1, 7, 1, 0, 0, 11}, {3, 1, 7, 1, 0, 6}};
        this.anchorX[0][16] = new int[][]{{-4, -8, -9, -6, 0, -9}, {-10, -9, -8, -3, 15, 17, 3}, {-10, -9, -8, -3, 8, 1}};
        this.anchorY[0][16] = new int[][]{{-26, -15, -29, -33, -19, -26}, {-27, -15, -29, -33, -25, -25, -32}, {-27, -15, -29, -33, -30, -31}};
        this.frameTable[0][17] = new int[]{100, 125, 250};
        this.animTable[0][17] = new int[][]{{63, 64, 63, 62, 102, 63}, {63, 64, 63, 62, 105, 102, 63}, {63, 64, 63, 62, 102, 63}};
        this.partFrames[0][17] = new int[][]{{5, 0, 2, 1, 0, 5}, {5, 0, 2, 1, 0, 0, 5}, {5, 0, 2, 1, 0, 5}};
        this.anchorX[0][17] = new int[][]{{-4, -8, -9, -6, -1, -8}, {-3, -8, -9, -6, 13, -1, -8}, {-4, -8, -9, -6, -2, -9}};
        this.anchorY[0][17] = new int[][]{{-27, -15, -29, -33, -17, -26}, {-27, -15, -29, -33, -19, -17, -26}, {-27, -15, -29, -33, -17, -26}};
    }

    private void initSecondGroup() {
        this.frameTable[1] = new int[6][];
        this.animTable[1] = new int[6][][];
        this.partFrames[1] = new int[6][][];
        this.anchorX[1] = new int[6][][];
        this.anchorY[1] = new int[6][][];
        this.frameTable[1][0] = new int[]{200, 200};
        this.animTable[1][0] = new int[][]{{67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}};
        this.partFrames[1][0] = new int[][]{{1, 2, 2, 4, 2}, {1, 0, 2, 4, 2}};
        this.anchorX[1][0] = new int[][]{{-5, -9, -11, -6, -10}, {-3, -8, -10, -5, -10}};
        this.anchorY[1][0] = new int[][]{{-28, -18, -29, -35, -27}, {-29, -18, -29, -35, -27}};
        this.frameTable[1][1] = new int[]{200, 200};
        this.animTable[1][1] = new int[][]{{67, 68, 65, 66, 67}, {67, 68, 65, 66, 67}};
        this.partFrames[1][1] = new int[][]{{1, 2, 2, 4, 2}, {2, 3, 0, 2, 3}};
        this.anchorX[1][1] = new int[][]{{-6, -11, -9, -6, -11}, {-6, -10, -8, -10, -16}};
        this.anchorY[1][1] = new int[][]{{-28, -29, -18, -35, -27}, {-29, -29, -18, -36, -27}};
        this.frameTable[1][2] = new int[]{200, 200, 200, 200, 200};
        this.animTable[1][2] = new int[][]{{67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}, {68, 65, 66, 67}, {68, 65, 66, 67}, {68, 65, 66, 67}};
        this.partFrames[1][2] = new int[][]{{1, 0, 2, 4, 2}, {1, 1, 1, 1, 3}, {4, 3, 3, 0}, {4, 3, 3, 0}, {4, 3, 3, 0}};
        this.anchorX[1][2] = new int[][]{{-4, -8, -10, -5, -10}, {-7, -2, -12, -16, -17}, {-14, -4, -20, -8}, {-14, -4, -20, -8}, {-14, -4, -20, -8}};
        this.anchorY[1][2] = new int[][]{{-30, -18, -29, -35, -27}, {-28, -18, -26, -29, -21}, {-16, -19, -11, -14}, {-19, -22, -14, -17}, {-16, -19, -11, -14}};
        this.frameTable[1][3] = new int[]{100, 100, 100};
        this.animTable[1][3] = new int[][]{{68, 65, 66, 67}, {67, 68, 65, 67, 66}, {67, 65, 68, 66, 67}};
        this.partFrames[1][3] = new int[][]{{4, 3, 3, 0}, {0, 1, 4, 3, 1}, {1, 0, 2, 4, 2}};
        this.anchorX[1][3] = new int[][]{{-14, -4, -20, -8}, {-1, -12, -7, -19, -13}, {-4, -8, -10, -5, -10}};
        this.anchorY[1][3] = new int[][]{{-16, -19, -11, -14}, {-25, -22, -18, -16, -27}, {-30, -18, -29, -35, -27}};
        this.frameTable[1][4] = new int[]{150, 150};
        this.animTable[1][4] = new int[][]{{67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}};
        this.partFrames[1][4] = new int[][]{{1, 2, 2, 4, 2}, {0, 0, 2, 4, 3}};
        this.anchorX[1][4] = new int[][]{{-4, -9, -11, -6, -11}, {4, -8, -10, -5, -14}};
        this.anchorY[1][4] = new int[][]{{-30, -18, -29, -35, -27}, {-30, -18, -29, -35, -27}};
        this.frameTable[1][5] = new int[]{150, 100, 250};
        this.animTable[1][5] = new int[][]{{67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}};
        this.partFrames[1][5] = new int[][]{{1, 0, 2, 4, 2}, {0, 2, 2, 4, 0}, {1, 2, 0, 0, 2}};
        this.anchorX[1][5] = new int[][]{{-5, -8, -10, -5, -10}, {1, -9, -11, -6, -2}, {-3, -9, -9, 2, -5}};
        this.anchorY[1][5] = new int[][]{{-28, -18, -29, -35, -27}, {-33, -18, -29, -35, -30}, {-28, -18, -30, -34, -28}};
    }

    private void initThirdGroup() {
        this.frameTable[2] = new int[5][];
        this.animTable[2] = new int[5][][];
        this.partFrames[2] = new int[5][][];
        this.anchorX[2] = new int[5][][];
        this.anchorY[2] = new int[5][][];
        this.frameTable[2][0] = new int[]{200, 200};
        this.animTable[2][0] = new int[][]{{70, 69, 71, 71, 70}, {70, 69, 69, 70}};
        this.partFrames[2][0] = new int[][]{{0, 0, 1, 2, 1}, {0, 0, 4, 1}};
        this.anchorX[2][0] = new int[][]{{-1, -9, -12, 1, -8}, {-2, -10, -9, -9}};
        this.anchorY[2][0] = new int[][]{{-26, -35, -21, -21, -25}, {-26, -36, -18, -25}};
        this.frameTable[2][1] = new int[]{200, 200};
        this.animTable[2][1] = new int[][]{{70, 69, 71, 71, 70}, {70, 71, 71, 69, 70}};
        this.partFrames[2][1] = new int[][]{{0, 0, 1, 2, 1}, {1, 1, 2, 6, 1}};
        this.anchorX[2][1] = new int[][]{{-1, -9, -12, 1, -8}, {-2, -12, 2, -11, -9}};
        this.anchorY[2][1] = new int[][]{{-26, -35, -21, -21, -25}, {-26, -21, -21, -35, -24}};
        this.frameTable[2][2] = new int[]{100, 100, 100, 100, 100};
        this.animTable[2][2] = new int[][]{{70, 69, 71, 71, 70}, {70, 71, 70, 69, 70}, {69, 69, 70}, {69, 69, 70}, {69, 69, 70}};
        this.partFrames[2][2] = new int[][]{{0, 0, 1, 2, 1}, {0, 0, 2, 3, 1}, {2, 5, 0}, {2, 5, 0}, {2, 5, 0}};
        this.anchorX[2][2] = new int[][]{{-1, -9, -12, 1, -8}, {-7, -1, 7, -18, -12}, {-20, -2, -11}, {-20, -2, -11}, {-20, -2, -11}};
        this.anchorY[2][2] = new int[][]{{-26, -35, -21, -21, -25}, {-26, -21, -23, -27, -15}, {-19, -19, -11}, {-21, -21, -13}, {-19, -19, -11}};
        this.frameTable[2][3] = new int[]{100, 100, 150};
        this.animTable[2][3] = new int[][]{{69, 69, 70}, {70, 69, 69, 70}, {70, 69, 71, 71, 70}};
        this.partFrames[2][3] = new int[][]{{2, 5, 0}, {0, 7, 1, 1}, {0, 0, 1, 2, 1}};
        this.anchorX[2][3] = new int[][]{{-20, -2, -11}, {-6, -7, -13, -12}, {-1, -9, -12, 1, -8}};
        this.anchorY[2][3] = new int[][]{{-19, -19, -11}, {-25, -18, -31, -21}, {-26, -35, -21, -21, -25}};
        this.frameTable[2][4] = new int[]{150, 150, 150};
        this.animTable[2][4] = new int[][]{{70, 69, 71, 71, 70}, {70, 69, 69, 70}, {70, 71, 71, 69, 70}};
        this.partFrames[2][4] = new int[][]{{0, 0, 1, 2, 1}, {0, 0, 4, 1}, {0, 3, 4, 1, 1}};
        this.anchorX[2][4] = new int[][]{{-1, -9, -12, 1, -8}, {-2, -10, -9, -9}, {-1, -5, 6, -8, -6}};
        this.anchorY[2][4] = new int[][]{{-26, -35, -21, -21, -25}, {-26, -36, -18, -25}, {-30, -21, -33, -34, -25}};
    }

    private void loadGroup3() {
        frameTable[3] = new int[5][];
        animTable[3] = new int[5][][];
        partFrames[3] = new int[5][][];
        anchorX[3] = new int[5][][];
        anchorY[3] = new int[5][][];
        frameTable[3][0] = new int[]{100, 100, 100};
        animTable[3][0] = new int[][]{{74, 73, 72}, {74, 73, 72}, {74, 73, 72}};
        partFrames[3][0] = new int[][]{{2, 1, 0}, {3, 2, 0}, {4, 3, 0}};
        anchorX[3][0] = new int[][]{{-8, -6, -4}, {-8, -7, -6}, {-5, -6, -2}};
        anchorY[3][0] = new int[][]{{-14, -24, -29}, {-14, -24, -30}, {-14, -24, -29}};
        frameTable[3][1] = new int[]{150, 150};
        animTable[3][1] = new int[][]{{74, 73, 72}, {74, 73, 72}};
        partFrames[3][1] = new int[][]{{2, 1, 0}, {2, 2, 2}};
        anchorX[3][1] = new int[][]{{-8, -6, -4}, {-8, -6, -7}};
        anchorY[3][1] = new int[][]{{-14, -24, -29}, {-14, -24, -30}};
        frameTable[3][2] = new int[]{100, 100, 100, 100, 100};
        animTable[3][2] = new int[][]{{74, 73, 72}, {74, 72, 73}, {74, 73, 72}, {74, 73, 72}, {74, 73, 72}};
        partFrames[3][2] = new int[][]{{2, 1, 0}, {6, 1, 5}, {5, 0, 1}, {5, 0, 1}, {5, 0, 1}};
        anchorX[3][2] = new int[][]{{-8, -6, -4}, {-4, -17, -13}, {-5, -13, -20}, {-5, -13, -20}, {-5, -13, -20}};
        // Rows 2 and 4 are identical. Row 3 has the same ids, partFrames and anchorX, but
        // every anchorY is 2 lower (-15 to -17, -13 to -15). Entry 2 of groups 4, 5, 6 and 7
        // repeats this three-row pattern with the same 2-step shift; group 9 uses a 3-step shift.
        anchorY[3][2] = new int[][]{{-14, -24, -29}, {-14, -19, -19}, {-15, -13, -13}, {-17, -15, -15}, {-15, -13, -13}};
        frameTable[3][3] = new int[]{100, 100, 100};
        animTable[3][3] = new int[][]{{74, 73, 72}, {74, 72, 73}, {73, 72, 74}};
        partFrames[3][3] = new int[][]{{5, 0, 1}, {0, 2, 5}, {1, 0, 4}};
        anchorX[3][3] = new int[][]{{-5, -13, -20}, {-1, -12, -8}, {-6, -4, -7}};
        anchorY[3][3] = new int[][]{{-15, -13, -13}, {-14, -20, -19}, {-24, -29, -14}};
        frameTable[3][4] = new int[]{100, 100, 100};
        // Row lengths can differ within one entry. Row 2 here has four values, with 72 listed
        // twice, while rows 0 and 1 have three. The matching rows of partFrames, anchorX and
        // anchorY also have four.
        animTable[3][4] = new int[][]{{74, 73, 72}, {74, 73, 72}, {74, 73, 72, 72}};
        partFrames[3][4] = new int[][]{{2, 1, 0}, {2, 3, 0}, {1, 4, 3, 0}};
        anchorX[3][4] = new int[][]{{-8, -6, -4}, {-8, -8, -4}, {-7, -5, 10, -4}};
        anchorY[3][4] = new int[][]{{-14, -24, -29}, {-14, -24, -29}, {-14, -24, -21, -30}};
    }

    private void loadGroup4() {
        frameTable[4] = new int[6][];
        animTable[4] = new int[6][][];
        partFrames[4] = new int[6][][];
        anchorX[4] = new int[6][][];
        anchorY[4] = new int[6][][];
        frameTable[4][0] = new int[]{150, 150};
        animTable[4][0] = new int[][]{{77, 76, 77, 75, 77}, {77, 76, 77, 75, 77}};
        partFrames[4][0] = new int[][]{{5, 1, 2, 0, 6}, {5, 0, 2, 0, 6}};
        anchorX[4][0] = new int[][]{{-1, -10, -7, -4, -7}, {-2, -11, -8, -5, -8}};
        anchorY[4][0] = new int[][]{{-32, -15, -29, -38, -29}, {-31, -15, -29, -38, -29}};
        frameTable[4][1] = new int[]{250, 250};
        animTable[4][1] = new int[][]{{77, 76, 77, 75, 77}, {77, 76, 77, 77, 75}};
        partFrames[4][1] = new int[][]{{5, 1, 2, 0, 6}, {5, 1, 2, 6, 3}};
        anchorX[4][1] = new int[][]{{-1, -10, -7, -4, -7}, {0, -10, -7, -7, -6}};
        anchorY[4][1] = new int[][]{{-32, -15, -29, -38, -29}, {-31, -15, -29, -29, -38}};
        frameTable[4][2] = new int[]{100, 100, 100, 100, 200};
        animTable[4][2] = new int[][]{{77, 76, 77, 75, 77}, {78, 76, 76, 75, 77}, {76, 77, 75, 78}, {76, 77, 75, 78}, {76, 77, 75, 78}};
        partFrames[4][2] = new int[][]{{5, 1, 2, 0, 6}, {0, 5, 6, 1, 6}, {4, 4, 2, 0}, {4, 4, 2, 0}, {4, 4, 2, 0}};
        anchorX[4][2] = new int[][]{{-1, -10, -7, -4, -7}, {-5, -10, -5, -15, -10}, {-1, -9, -18, -7}, {-1, -9, -18, -7}, {-1, -9, -18, -7}};
        anchorY[4][2] = new int[][]{{-32, -15, -29, -38, -29}, {-26, -27, -15, -33, -25}, {-15, -15, -13, -8}, {-17, -17, -15, -10}, {-15, -15, -13, -8}};
        frameTable[4][3] = new int[]{100, 110, 150};
        animTable[4][3] = new int[][]{{76, 77, 75, 78}, {78, 76, 76, 75, 77}, {77, 76, 77, 75, 77}};
        partFrames[4][3] = new int[][]{{4, 4, 2, 0}, {1, 3, 5, 1, 6}, {5, 1, 2, 0, 6}};
        anchorX[4][3] = new int[][]{{-1, -9, -18, -7}, {1, -1, -5, -11, -6}, {-1, -10, -7, -4, -7}};
        anchorY[4][3] = new int[][]{{-15, -16, -14, -9}, {-23, -15, -24, -29, -22}, {-32, -15, -29, -38, -29}};
        frameTable[4][4] = new int[]{150, 150};
        animTable[4][4] = new int[][]{{77, 76, 77, 75, 77}, {77, 76, 75, 78}};
        partFrames[4][4] = new int[][]{{5, 1, 2, 0, 6}, {1, 2, 0, 0}};
        anchorX[4][4] = new int[][]{{-1, -10, -7, -4, -7}, {-7, -10, -5, 2}};
        anchorY[4][4] = new int[][]{{-32, -15, -29, -38, -29}, {-29, -15, -38, -28}};
        frameTable[4][5] = new int[]{150, 150};
        animTable[4][5] = new int[][]{{77, 76, 77, 75, 77}, {78, 76, 75, 77, 77}};
        partFrames[4][5] = new int[][]{{5, 1, 2, 0, 6}, {1, 1, 0, 0, 6}};
        anchorX[4][5] = new int[][]{{-1, -10, -7, -4, -7}, {4, -10, -4, -6, -8}};
        anchorY[4][5] = new int[][]{{-32, -15, -29, -38, -29}, {-28, -15, -38, -29, -29}};
    }

    private void loadGroup5() {
        frameTable[5] = new int[5][];
        animTable[5] = new int[5][][];
        partFrames[5] = new int[5][][];
        anchorX[5] = new int[5][][];
        anchorY[5] = new int[5][][];
        frameTable[5][0] = new int[]{200, 200};
        animTable[5][0] = new int[][]{{81, 80, 79, 81}, {81, 79, 80, 81}};
        partFrames[5][0] = new int[][]{{0, 0, 0, 0}, {0, 0, 6, 0}};
        anchorX[5][0] = new int[][]{{-7, -11, -9, -11}, {-7, -9, -11, -11}};
        anchorY[5][0] = new int[][]{{-29, -16, -36, -28}, {-29, -36, -16, -28}};
        frameTable[5][1] = new int[]{200, 200};
        animTable[5][1] = new int[][]{{81, 80, 79, 81}, {81, 79, 80, 81}};
        partFrames[5][1] = new int[][]{{0, 0, 0, 0}, {0, 1, 0, 2}};
        anchorX[5][1] = new int[][]{{-7, -11, -9, -11}, {-8, -10, -11, -16}};
        anchorY[5][1] = new int[][]{{-29, -16, -36, -28}, {-29, -36, -16, -26}};
        frameTable[5][2] = new int[]{100, 100, 100, 100, 100};
        animTable[5][2] = new int[][]{{81, 80, 79, 81}, {81, 79, 80, 81, 81}, {80, 80, 81}, {80, 80, 81}, {80, 80, 81}};
        partFrames[5][2] = new int[][]{{0, 0, 0, 0}, {1, 3, 4, 4, 2}, {3, 5, 1}, {3, 5, 1}, {3, 5, 1}};
        anchorX[5][2] = new int[][]{{-7, -11, -9, -11}, {-5, 0, -14, 4, -14}, {-20, -4, -9}, {-20, -4, -9}, {-20, -4, -9}};
        anchorY[5][2] = new int[][]{{-29, -16, -36, -28}, {-29, -22, -29, -19, -22}, {-17, -16, -20}, {-19, -18, -22}, {-17, -16, -20}};
        frameTable[5][3] = new int[]{200, 200, 200};
        animTable[5][3] = new int[][]{{80, 80, 81}, {81, 79, 81, 81}, {81, 80, 79, 81}};
        partFrames[5][3] = new int[][]{{3, 5, 1}, {0, 0, 3, 2}, {0, 0, 0, 0}};
        anchorX[5][3] = new int[][]{{-20, -4, -9}, {-5, -6, -4, -12}, {-7, -11, -9, -11}};
        anchorY[5][3] = new int[][]{{-17, -16, -20}, {-25, -31, -14, -22}, {-29, -16, -36, -28}};
        frameTable[5][4] = new int[]{100, 100};
        animTable[5][4] = new int[][]{{81, 80, 79, 81}, {80, 79, 81}};
        partFrames[5][4] = new int[][]{{2, 1, 2, 1}, {2, 2, 1}};
        anchorX[5][4] = new int[][]{{-20, -20, -14, -3}, {-20, -12, -1}};
        anchorY[5][4] = new int[][]{{-26, -16, -35, -31}, {-16, -36, -31}};
    }

    private void loadGroup6() {
        frameTable[6] = new int[5][];
        animTable[6] = new int[5][][];
        partFrames[6] = new int[5][][];
        anchorX[6] = new int[5][][];
        anchorY[6] = new int[5][][];
        frameTable[6][0] = new int[]{200, 200};
        animTable[6][0] = new int[][]{{81, 80, 83, 81}, {81, 80, 83, 81}};
        partFrames[6][0] = new int[][]{{0, 0, 0, 0}, {0, 6, 0, 0}};
        anchorX[6][0] = new int[][]{{-7, -11, -10, -11}, {-7, -11, -10, -11}};
        anchorY[6][0] = new int[][]{{-29, -16, -36, -28}, {-29, -16, -36, -28}};
        frameTable[6][1] = new int[]{200, 250};
        animTable[6][1] = new int[][]{{81, 80, 83, 81}, {81, 80, 83, 81}};
        partFrames[6][1] = new int[][]{{0, 0, 0, 0}, {0, 0, 2, 2}};
        anchorX[6][1] = new int[][]{{-7, -11, -10, -11}, {-8, -11, -11, -15}};
        anchorY[6][1] = new int[][]{{-29, -16, -36, -28}, {-29, -16, -36, -26}};
        frameTable[6][2] = new int[]{100, 100, 100, 100, 200};
        animTable[6][2] = new int[][]{{81, 80, 83, 81}, {81, 81, 83, 82, 81}, {82, 83, 81}, {82, 83, 81}, {82, 83, 81}};
        partFrames[6][2] = new int[][]{{0, 0, 0, 0}, {1, 4, 3, 0, 2}, {1, 4, 1}, {1, 4, 1}, {1, 4, 1}};
        anchorX[6][2] = new int[][]{{-7, -11, -10, -11}, {-5, 4, 0, -14, -13}, {-20, 0, -9}, {-20, 0, -9}, {-20, 0, -9}};
        anchorY[6][2] = new int[][]{{-29, -16, -36, -28}, {-29, -19, -22, -28, -21}, {-17, -22, -20}, {-19, -24, -22}, {-17, -22, -20}};
        frameTable[6][3] = new int[]{100, 110, 200};
        animTable[6][3] = new int[][]{{82, 83, 81}, {81, 83, 81, 81}, {81, 80, 83, 81}};
        partFrames[6][3] = new int[][]{{1, 4, 1}, {0, 0, 3, 2}, {0, 0, 0, 0}};
        anchorX[6][3] = new int[][]{{-20, 0, -9}, {-5, -8, -4, -12}, {-7, -11, -10, -11}};
        anchorY[6][3] = new int[][]{{-17, -22, -20}, {-25, -31, -14, -22}, {-29, -16, -36, -28}};
        frameTable[6][4] = new int[]{100, 100};
        animTable[6][4] = new int[][]{{81, 80, 83, 81}, {80, 83, 81}};
        partFrames[6][4] = new int[][]{{2, 1, 1, 1}, {2, 1, 1}};
        anchorX[6][4] = new int[][]{{-20, -20, -15, -3}, {-20, -13, -1}};
        anchorY[6][4] = new int[][]{{-26, -16, -35, -31}, {-16, -36, -31}};
    }

    private void loadGroup7() {
        frameTable[7] = new int[5][];
        animTable[7] = new int[5][][];
        partFrames[7] = new int[5][][];
        anchorX[7] = new int[5][][];
        anchorY[7] = new int[5][][];
        frameTable[7][0] = new int[]{200, 200};
        animTable[7][0] = new int[][]{{86, 84, 84, 86}, {86, 85, 84, 86}};
        partFrames[7][0] = new int[][]{{0, 0, 4, 1}, {0, 3, 0, 1}};
        anchorX[7][0] = new int[][]{{-4, -8, -7, -7}, {-2, -10, -7, -6}};
        anchorY[7][0] = new int[][]{{-30, -35, -20, -29}, {-29, -18, -35, -29}};
        frameTable[7][1] = new int[]{200, 200};
        animTable[7][1] = new int[][]{{86, 84, 84, 86}, {86, 84, 85, 86}};
        partFrames[7][1] = new int[][]{{0, 0, 4, 1}, {0, 1, 3, 1}};
        anchorX[7][1] = new int[][]{{-4, -8, -7, -7}, {-5, -11, -12, -9}};
        anchorY[7][1] = new int[][]{{-30, -35, -20, -29}, {-29, -35, -18, -29}};
        frameTable[7][2] = new int[]{100, 100, 100, 100, 200};
        animTable[7][2] = new int[][]{{86, 84, 84, 86}, {86, 84, 86, 85, 86}, {86, 85, 85, 86}, {86, 85, 85, 86}, {86, 85, 85, 86}};
        partFrames[7][2] = new int[][]{{0, 0, 4, 1}, {0, 3, 3, 2, 2}, {0, 1, 0, 1}, {0, 1, 0, 1}, {0, 1, 0, 1}};
        anchorX[7][2] = new int[][]{{-4, -8, -7, -7}, {-6, -16, -7, -1, -14}, {-11, -20, -2, -11}, {-11, -20, -2, -11}, {-11, -20, -2, -11}};
        anchorY[7][2] = new int[][]{{-30, -35, -20, -29}, {-30, -30, -27, -18, -22}, {-18, -20, -19, -14}, {-20, -22, -21, -16}, {-18, -20, -19, -14}};
        frameTable[7][3] = new int[]{100, 110, 200};
        animTable[7][3] = new int[][]{{86, 85, 85, 86}, {84, 84, 86}, {86, 84, 84, 86}};
        partFrames[7][3] = new int[][]{{0, 1, 0, 1}, {0, 5, 1}, {0, 0, 4, 1}};
        anchorX[7][3] = new int[][]{{-11, -20, -2, -11}, {-11, -9, -9}, {-4, -8, -7, -7}};
        anchorY[7][3] = new int[][]{{-18, -20, -19, -14}, {-29, -20, -25}, {-30, -35, -20, -29}};
        frameTable[7][4] = new int[]{100, 100, 200};
        animTable[7][4] = new int[][]{{86, 84, 84, 86}, {86, 84, 84, 86, 86}, {86, 85, 85, 84, 86}};
        partFrames[7][4] = new int[][]{{0, 0, 4, 1}, {0, 6, 2, 4, 2}, {0, 4, 5, 2, 2}};
        anchorX[7][4] = new int[][]{{-4, -8, -7, -7}, {-5, -5, -8, 2, -13}, {-3, -5, 2, -6, -11}};
        anchorY[7][4] = new int[][]{{-30, -35, -20, -29}, {-29, -20, -35, -22, -25}, {-30, -18, -25, -36, -26}};
    }

    private void loadGroup8() {
        frameTable[8] = new int[4][];
        animTable[8] = new int[4][][];
        partFrames[8] = new int[4][][];
        anchorX[8] = new int[4][][];
        anchorY[8] = new int[4][][];
        frameTable[8][0] = new int[]{100, 100};
        animTable[8][0] = new int[][]{{88, 88}, {88, 87}};
        partFrames[8][0] = new int[][]{{0, 1}, {4, 0}};
        anchorX[8][0] = new int[][]{{-17, -1}, {-10, 5}};
        anchorY[8][0] = new int[][]{{-18, -20}, {-18, -18}};
        frameTable[8][1] = new int[]{100};
        animTable[8][1] = new int[][]{{88, 87, 87}};
        partFrames[8][1] = new int[][]{{5, 2, 1}};
        anchorX[8][1] = new int[][]{{-12, 0, 1}};
        anchorY[8][1] = new int[][]{{-18, -13, -25}};
        frameTable[8][2] = new int[]{100, 100, 100, 100};
        animTable[8][2] = new int[][]{{88, 88}, {88, 88}, {88, 88}, {88, 88}};
        partFrames[8][2] = new int[][]{{0, 1}, {2, 3}, {2, 3}, {2, 3}};
        anchorX[8][2] = new int[][]{{-17, -1}, {-16, -1}, {-16, -1}, {-16, -1}};
        anchorY[8][2] = new int[][]{{-18, -20}, {-18, -19}, {-20, -21}, {-18, -19}};
        frameTable[8][3] = new int[]{800, 600, 400};
        animTable[8][3] = new int[][]{{88, 88}, {88, 88}, {88, 88}};
        partFrames[8][3] = new int[][]{{0, 1}, {0, 1}, {0, 1}};
        anchorX[8][3] = new int[][]{{-17, -1}, {-17, -1}, {-17, -1}};
        anchorY[8][3] = new int[][]{{-18, -20}, {-25, -27}, {-30, -32}};
    }

    private void loadGroup9() {
        frameTable[9] = new int[5][];
        animTable[9] = new int[5][][];
        partFrames[9] = new int[5][][];
        anchorX[9] = new int[5][][];
        anchorY[9] = new int[5][][];
        frameTable[9][0] = new int[]{130, 130, 130, 130};
        animTable[9][0] = new int[][]{{90, 89}, {90, 89}, {90, 89}, {90, 89}};
        partFrames[9][0] = new int[][]{{1, 3}, {3, 3}, {2, 3}, {3, 3}};
        anchorX[9][0] = new int[][]{{-10, -7}, {-9, -7}, {-9, -7}, {-9, -7}};
        anchorY[9][0] = new int[][]{{-24, -32}, {-24, -32}, {-24, -32}, {-24, -32}};
        frameTable[9][1] = new int[]{200, 200};
        animTable[9][1] = new int[][]{{90, 89}, {90, 89}};
        partFrames[9][1] = new int[][]{{1, 3}, {1, 2}};
        anchorX[9][1] = new int[][]{{-10, -7}, {-11, -10}};
        anchorY[9][1] = new int[][]{{-24, -32}, {-24, -33}};
        frameTable[9][2] = new int[]{100, 100, 100, 100, 200};
        animTable[9][2] = new int[][]{{90, 89}, {90, 89, 89}, {89, 89, 89, 89}, {89, 89, 89, 89}, {89, 89, 89, 89}};
        partFrames[9][2] = new int[][]{{1, 3}, {0, 1, 5}, {0, 6, 7, 8}, {0, 6, 7, 8}, {0, 6, 7, 8}};
        anchorX[9][2] = new int[][]{{-10, -7}, {-10, -15, 5}, {-18, -10, -1, 5}, {-18, -10, -1, 5}, {-18, -10, -1, 5}};
        anchorY[9][2] = new int[][]{{-24, -32}, {-26, -27, -14}, {-12, -12, -11, -13}, {-15, -15, -14, -16}, {-12, -12, -11, -13}};
        frameTable[9][3] = new int[]{100, 120, 200};
        animTable[9][3] = new int[][]{{89, 89, 89, 89}, {90, 89}, {90, 89}};
        partFrames[9][3] = new int[][]{{0, 6, 7, 8}, {5, 3}, {1, 3}};
        anchorX[9][3] = new int[][]{{-18, -10, -1, 5}, {-9, -4}, {-10, -7}};
        anchorY[9][3] = new int[][]{{-12, -12, -11, -13}, {-24, -26}, {-24, -32}};
        frameTable[9][4] = new int[]{100, 100, 100, 100, 100};
        animTable[9][4] = new int[][]{{90, 89}, {90, 89}, {90, 89, 89}, {90, 89, 89}, {90, 89, 89}};
        partFrames[9][4] = new int[][]{{1, 3}, {3, 3}, {4, 4, 3}, {4, 4, 3}, {4, 4, 3}};
        anchorX[9][4] = new int[][]{{-10, -7}, {-9, -7}, {-9, 4, -4}, {-11, 2, -6}, {-9, 4, -4}};
        // Row 3 matches rows 2 and 4 in ids and partFrames. It sits 2 lower in anchorX and 9
        // lower in anchorY (-24 to -33), not the 2-step shift used in entry 2.
        anchorY[9][4] = new int[][]{{-24, -32}, {-24, -32}, {-24, -25, -31}, {-33, -34, -40}, {-24, -25, -31}};
    }

    /**
     * For each second index a, frameTable[10][a] holds one value per row of animTable[10][a]. The
     * rows of partFrames, anchorX and anchorY match the animTable rows entry for entry, so all
     * five tables are read with the same indices. Row lengths vary from 4 to 7 even within one
     * entry, so readers must use each row's own length.
     */
    private void loadGroup10() {
        frameTable[10] = new int[7][];
        animTable[10] = new int[7][][];
        partFrames[10] = new int[7][][];
        anchorX[10] = new int[7][][];
        anchorY[10] = new int[7][][];
        frameTable[10][0] = new int[]{220, 220};
        animTable[10][0] =
                new int[][]{{93, 91, 92, 101, 93}, {93, 91, 92, 101, 93}};
        partFrames[10][0] =
                new int[][]{{2, 1, 2, 0, 3}, {2, 1, 4, 0, 3}};
        anchorX[10][0] =
                new int[][]{{-8, -14, -14, -4, -13}, {-7, -13, -14, -1, -11}};
        anchorY[10][0] =
                new int[][]{{-28, -36, -17, -20, -27}, {-28, -36, -17, -19, -27}};
        frameTable[10][1] = new int[]{200, 250};
        animTable[10][1] =
                new int[][]{{93, 91, 92, 101, 93}, {93, 92, 91, 101, 93}};
        partFrames[10][1] =
                new int[][]{{2, 1, 2, 0, 3}, {2, 2, 0, 0, 0}};
        anchorX[10][1] =
                new int[][]{{-8, -14, -14, -4, -13}, {-10, -14, -16, -11, -19}};
        anchorY[10][1] =
                new int[][]{{-28, -36, -17, -20, -27}, {-28, -17, -36, -15, -24}};
        frameTable[10][2] = new int[]{100, 100, 100, 100, 220};
        animTable[10][2] =
                new int[][]{{93, 91, 92, 93}, {93, 92, 91, 94, 93}, {92, 94, 92, 93,
                        94}, {92, 94, 92, 93, 94}, {92, 94, 92, 93, 94}};
        partFrames[10][2] =
                new int[][]{{2, 1, 2, 3}, {2, 1, 4, 0, 0}, {5, 3, 3, 4, 4}, {5, 3, 3,
                        4, 4}, {5, 3, 3, 4, 4}};
        anchorX[10][2] =
                new int[][]{{-8, -14, -14, -13}, {-8, -6, -18, -5, -17}, {-17, -20,
                        -2, -7, 5}, {-17, -20, -2, -7, 5}, {-17, -20, -2, -7, 5}};
        anchorY[10][2] =
                new int[][]{{-28, -36, -17, -27}, {-28, -17, -33, -23, -20}, {-17,
                        -12, -17, -15, -11}, {-20, -15, -20, -18, -14}, {-17, -12, -17,
                        -15, -11}};
        frameTable[10][3] = new int[]{100, 150, 200};
        animTable[10][3] =
                new int[][]{{92, 94, 92, 93, 94}, {93, 92, 91, 93}, {93, 91, 92, 93}};
        partFrames[10][3] =
                new int[][]{{5, 3, 3, 4, 4}, {2, 6, 1, 0}, {2, 1, 2, 3}};
        anchorX[10][3] =
                new int[][]{{-17, -20, -2, -7, 5}, {-10, -18, -16, -19}, {-9, -14,
                        -14, -13}};
        anchorY[10][3] =
                new int[][]{{-17, -12, -17, -15, -11}, {-23, -17, -32, -20}, {-28,
                        -36, -17, -27}};
        frameTable[10][4] = new int[]{100, 100, 100, 250};
        animTable[10][4] =
                new int[][]{{93, 91, 92, 93}, {93, 91, 92, 93}, {93, 91, 92, 93},
                        {92, 91, 93}};
        partFrames[10][4] =
                new int[][]{{2, 1, 2, 3}, {2, 2, 2, 0}, {2, 1, 0, 3}, {0, 3, 1}};
        anchorX[10][4] =
                new int[][]{{-9, -13, -13, -12}, {-7, -12, -13, -17}, {-9, -13, -14,
                        -12}, {-13, -10, -1}};
        anchorY[10][4] =
                new int[][]{{-28, -36, -17, -27}, {-30, -36, -17, -24}, {-28, -36,
                        -17, -27}, {-17, -36, -32}};
        frameTable[10][5] = new int[]{150, 200};
        animTable[10][5] =
                new int[][]{{93, 91, 92, 93}, {93, 94, 92, 91, 93}};
        partFrames[10][5] =
                new int[][]{{2, 1, 2, 3}, {4, 4, 2, 2, 0}};
        anchorX[10][5] =
                new int[][]{{-9, -13, -13, -12}, {-2, 10, -13, -11, -16}};
        anchorY[10][5] =
                new int[][]{{-28, -36, -17, -27}, {-32, -28, -17, -36, -25}};
        frameTable[10][6] = new int[]{100, 150, 200};
        animTable[10][6] =
                new int[][]{{93, 91, 92, 101, 93}, {93, 92, 91, 101, 105, 93, 94},
                        {93, 92, 91, 101, 93}};
        partFrames[10][6] =
                new int[][]{{2, 1, 2, 0, 3}, {0, 0, 3, 0, 0, 4, 4}, {0, 0, 3, 0, 1}};
        anchorX[10][6] =
                new int[][]{{-9, -13, -13, -2, -12}, {-12, -13, -9, 11, 14, -2, 10},
                        {-12, -13, -9, 5, 0}};
        anchorY[10][6] =
                new int[][]{{-28, -36, -17, -19, -27}, {-26, -17, -36, -26, -26, -32,
                        -28}, {-26, -17, -36, -31, -33}};
    }

    private void loadGroup11() {
        frameTable[11] = new int[8][];
        animTable[11] = new int[8][][];
        partFrames[11] = new int[8][][];
        anchorX[11] = new int[8][][];
        anchorY[11] = new int[8][][];
        frameTable[11][0] = new int[]{200, 200};
        animTable[11][0] =
                new int[][]{{96, 97, 95, 96}, {96, 95, 95, 96}};
        partFrames[11][0] =
                new int[][]{{2, 0, 3, 3}, {2, 5, 3, 3}};
        anchorX[11][0] =
                new int[][]{{-9, -12, -10, -12}, {-11, -10, -11, -13}};
        anchorY[11][0] =
                new int[][]{{-27, -18, -34, -26}, {-27, -19, -34, -26}};
        frameTable[11][1] = new int[]{200, 250};
        animTable[11][1] =
                new int[][]{{96, 97, 95, 96}, {96, 97, 95, 96}};
        partFrames[11][1] =
                new int[][]{{2, 0, 3, 3}, {3, 0, 1, 0}};
        anchorX[11][1] =
                new int[][]{{-9, -12, -10, -12}, {-10, -12, -12, -16}};
        anchorY[11][1] =
                new int[][]{{-27, -18, -34, -26}, {-28, -18, -34, -25}};
        frameTable[11][2] = new int[]{100, 100, 100, 100, 100};
        animTable[11][2] =
                new int[][]{{96, 97, 95, 96}, {96, 97, 97, 96}, {96, 95, 97, 96},
                        {96, 95, 97, 96}, {96, 95, 97, 96}};
        partFrames[11][2] =
                new int[][]{{2, 0, 3, 3}, {2, 1, 3, 0}, {2, 2, 4, 1}, {2, 2, 4, 1},
                        {2, 2, 4, 1}};
        anchorX[11][2] =
                new int[][]{{-9, -12, -10, -12}, {-14, -7, -20, -19}, {-15, -1, -20,
                        -9}, {-15, -1, -20, -9}, {-15, -1, -20, -9}};
        anchorY[11][2] =
                new int[][]{{-27, -18, -34, -26}, {-34, -21, -34, -24}, {-17, -19,
                        -18, -14}, {-20, -22, -21, -17}, {-17, -19, -18, -14}};
        frameTable[11][3] = new int[]{100, 150, 200};
        animTable[11][3] =
                new int[][]{{96, 95, 97, 96}, {96, 96, 95, 96}, {96, 97, 95, 96}};
        partFrames[11][3] =
                new int[][]{{2, 2, 4, 1}, {3, 4, 0, 0}, {2, 0, 3, 3}};
        anchorX[11][3] =
                new int[][]{{-15, -1, -20, -9}, {-6, -10, -10, -14}, {-7, -10, -8,
                        -10}};
        anchorY[11][3] =
                new int[][]{{-17, -19, -18, -14}, {-23, -14, -30, -21}, {-27, -18,
                        -34, -26}};
        frameTable[11][4] = new int[]{100, 100, 100, 100, 100};
        animTable[11][4] =
                new int[][]{{96, 97, 95, 96}, {96, 95, 95, 96}, {96, 95, 96, 95, 96},
                        {96, 95, 96, 95, 96}, {96, 95, 96, 95, 96}};
        partFrames[11][4] =
                new int[][]{{2, 0, 3, 3}, {2, 5, 3, 3}, {2, 6, 5, 4, 3}, {2, 6, 5, 4,
                        3}, {2, 6, 5, 4, 3}};
        anchorX[11][4] =
                new int[][]{{-9, -12, -10, -12}, {-7, -6, -7, -9}, {-7, -3, 4, -9,
                        -11}, {-7, -3, 4, -9, -11}, {-7, -3, 4, -9, -11}};
        anchorY[11][4] =
                new int[][]{{-27, -18, -34, -26}, {-27, -19, -34, -26}, {-30, -25,
                        -27, -35, -29}, {-35, -30, -32, -40, -34}, {-31, -26, -28, -36,
                        -30}};
        frameTable[11][5] = new int[]{200, 200};
        animTable[11][5] =
                new int[][]{{96, 97, 95, 96}, {96, 97, 95, 96}};
        partFrames[11][5] =
                new int[][]{{2, 0, 3, 3}, {1, 0, 0, 3}};
        anchorX[11][5] =
                new int[][]{{-9, -12, -10, -12}, {1, -12, -10, -11}};
        anchorY[11][5] =
                new int[][]{{-27, -18, -34, -26}, {-32, -18, -34, -26}};
        frameTable[11][6] = new int[]{100, 100};
        animTable[11][6] =
                new int[][]{{18, 97, 95, 96}, {18, 97, 95, 96}};
        partFrames[11][6] =
                new int[][]{{0, 2, 3, 1}, {1, 2, 3, 1}};
        anchorX[11][6] =
                new int[][]{{-17, -14, -16, -13}, {-18, -15, -17, -14}};
        anchorY[11][6] =
                new int[][]{{-23, -21, -34, -31}, {-23, -21, -34, -31}};
        frameTable[11][7] = new int[]{120, 120, 120, 120, 500};
        animTable[11][7] =
                new int[][]{{97, 95, 96}, {96, 97, 97, 96}, {96, 95, 97, 96}, {96, 95,
                        97, 96}, {96, 95, 97, 96}};
        partFrames[11][7] =
                new int[][]{{2, 3, 1}, {1, 3, 1, 0}, {2, 2, 4, 1}, {2, 2, 4, 1}, {2,
                        2, 4, 1}};
        anchorX[11][7] =
                new int[][]{{-14, -16, -13}, {-10, -20, -7, -20}, {-15, -1, -20,
                        -10}, {-15, -1, -20, -10}, {-15, -1, -20, -10}};
        anchorY[11][7] =
                new int[][]{{-21, -34, -31}, {-34, -36, -23, -26}, {-17, -19, -18,
                        -14}, {-20, -22, -21, -17}, {-17, -19, -18, -14}};
    }

    private void loadGroup12() {
        frameTable[12] = new int[5][];
        animTable[12] = new int[5][][];
        partFrames[12] = new int[5][][];
        anchorX[12] = new int[5][][];
        anchorY[12] = new int[5][][];
        frameTable[12][0] = new int[]{250, 250};
        animTable[12][0] =
                new int[][]{{99, 99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 99, 98,
                        98, 98, 99}};
        partFrames[12][0] =
                new int[][]{{5, 1, 2, 3, 6, 4, 6, 5}, {5, 1, 2, 4, 6, 4, 6, 5}};
        anchorX[12][0] =
                new int[][]{{-14, -18, -18, -16, -2, 1, -7, -14}, {-13, -18, -18,
                        -18, -3, 0, -8, -15}};
        anchorY[12][0] =
                new int[][]{{-28, -34, -22, -13, -28, -33, -16, -23}, {-25, -34, -22,
                        -13, -28, -33, -16, -23}};
        frameTable[12][1] = new int[]{250, 250};
        animTable[12][1] =
                new int[][]{{99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 99, 98, 98,
                        98, 99}};
        partFrames[12][1] =
                new int[][]{{1, 2, 3, 6, 4, 6, 5}, {5, 0, 2, 3, 6, 4, 6, 5}};
        anchorX[12][1] =
                new int[][]{{-18, -18, -16, -2, 1, -7, -14}, {-12, -18, -17, -16, -4,
                        -1, -9, -16}};
        anchorY[12][1] =
                new int[][]{{-34, -22, -13, -28, -33, -16, -23}, {-27, -34, -22, -13,
                        -27, -32, -15, -22}};
        frameTable[12][2] = new int[]{100, 100, 100, 200};
        animTable[12][2] =
                new int[][]{{99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 98, 98, 98,
                        99}, {99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 98, 98, 98, 99}};
        partFrames[12][2] =
                new int[][]{{1, 2, 3, 6, 4, 6, 5}, {7, 2, 0, 6, 4, 6, 5}, {7, 2, 0, 6,
                        4, 6, 5}, {7, 2, 0, 6, 4, 6, 5}};
        anchorX[12][2] =
                new int[][]{{-18, -18, -16, -2, 1, -7, -14}, {-18, -20, -20, -4, -1,
                        -9, -18}, {-18, -20, -20, -4, -1, -9, -18}, {-18, -20, -20, -4,
                        -1, -9, -18}};
        anchorY[12][2] =
                new int[][]{{-34, -22, -13, -28, -33, -16, -23}, {-13, -18, -30, -24,
                        -29, -12, -19}, {-15, -20, -32, -26, -31, -14, -21}, {-13, -18,
                        -30, -24, -29, -12, -19}};
        frameTable[12][3] = new int[]{100, 100, 100, 200};
        animTable[12][3] =
                new int[][]{{99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 98, 98, 98,
                        99}, {99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 98, 98, 98, 99}};
        partFrames[12][3] =
                new int[][]{{7, 1, 2, 6, 4, 6, 5}, {1, 2, 3, 6, 4, 6, 5}, {1, 2, 3, 6,
                        4, 6, 5}, {1, 2, 3, 6, 4, 6, 5}};
        anchorX[12][3] =
                new int[][]{{-18, -20, -20, -4, -1, -9, -16}, {-19, -19, -17, -3, 0,
                        -8, -15}, {-19, -19, -17, -3, 0, -8, -15}, {-18, -18, -16, -2, 1,
                        -7, -14}};
        anchorY[12][3] =
                new int[][]{{-13, -31, -19, -25, -30, -13, -20}, {-34, -22, -13, -28,
                        -33, -16, -23}, {-40, -28, -19, -34, -39, -22, -29}, {-34, -22,
                        -13, -28, -33, -16, -23}};
        frameTable[12][4] = new int[]{100, 100, 100, 150};
        animTable[12][4] =
                new int[][]{{99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 98, 98, 98, 98,
                        98}, {99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 98, 99}};
        partFrames[12][4] =
                new int[][]{{1, 2, 3, 6, 4, 6, 5}, {1, 3, 2, 3, 2, 3, 0, 1}, {1, 3, 2,
                        6, 4, 6, 5}, {1, 3, 2, 5, 6}};
        anchorX[12][4] =
                new int[][]{{-18, -18, -16, -2, 1, -7, -14}, {-18, -16, -18, -10, -15,
                        -5, -11, -9}, {-18, -16, -18, -2, 1, -7, -14}, {-17, -16, -17, 8,
                        -13}};
        anchorY[12][4] =
                new int[][]{{-34, -22, -13, -28, -33, -16, -23}, {-34, -13, -22, -34,
                        -40, -29, -24, -33}, {-34, -13, -22, -28, -33, -17, -24}, {-34,
                        -13, -22, -23, -24}};
    }

    private void loadGroup13() {
        frameTable[13] = new int[1][];
        animTable[13] = new int[1][][];
        partFrames[13] = new int[1][][];
        anchorX[13] = new int[1][][];
        anchorY[13] = new int[1][][];
        frameTable[13][0] = new int[]{100};
        animTable[13][0] =
                new int[][]{{17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
                        17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
                        17, 17, 17, 17}};
        partFrames[13][0] =
                new int[][]{{6, 6, 0, 0, 5, 4, 3, 2, 3, 2, 3, 2, 3, 2, 0, 1, 5, 4, 0,
                        0, 5, 4, 3, 2, 3, 2, 3, 2, 3, 2, 0, 1, 5, 4}};
        anchorX[13][0] =
                new int[][]{{-13, 203, 190, 177, 164, 151, 138, 125, 112, 99, 86, 73,
                        60, 47, 8, -5, 34, 21, -26, -39, -52, -65, -78, -91, -104, -117,
                        -130, -143, -156, -169, -208, -221, -182, -195}};
        anchorY[13][0] =
                new int[][]{{-50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50,
                        -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50,
                        -50, -50, -50, -50, -50, -50, -50, -50, -50, -50}};
    }

    /**
     * Groups 10 to 13 each assign only their own outer slot. frameTable, animTable,
     * partFrames, anchorX and anchorY must therefore already have at least 14 outer slots. A
     * null or shorter table throws on the first assignment in these methods.
     */
    private void initAnimationTables() {
        initFirstGroup();
        initSecondGroup();
        initThirdGroup();
        loadGroup3();
        loadGroup4();
        loadGroup5();
        loadGroup6();
        loadGroup7();
        loadGroup8();
        loadGroup9();
        loadGroup10();
        loadGroup11();
        loadGroup12();
        loadGroup13();
    }

    // Quicksort on sortKeys; the sprites and the other parallel arrays are swapped along with it.
    private static void sortDrawList(Sprite[] sprites, int[] entryIds, int[] xs,
                                         int[] ys, int[] sortKeys, int[] flips, int[] frames, int first, int last) {
        int lo = first;
        int hi = last;
        if (last > first) {
            int pivot = sortKeys[(first + last) / 2];
            while (lo <= hi) {
                for (; lo < last && sortKeys[lo] < pivot; lo++) ;
                for (; hi > first && sortKeys[hi] > pivot; hi--) ;
                if (lo <= hi) {
                    // Entries are exchanged only when their entryIds differ. When the entryIds match,
                    // nothing moves, but lo and hi still step past both entries.
                    if (entryIds[lo] != entryIds[hi]) {
                        Sprite tmpSprite = sprites[lo];
                        sprites[lo] = sprites[hi];
                        sprites[hi] = tmpSprite;
                        int tmpEntryId = entryIds[lo];
                        entryIds[lo] = entryIds[hi];
                        entryIds[hi] = tmpEntryId;
                        int tmpX = xs[lo];
                        xs[lo] = xs[hi];
                        xs[hi] = tmpX;
                        int tmpY = ys[lo];
                        ys[lo] = ys[hi];
                        ys[hi] = tmpY;
                        int tmpSortKey = sortKeys[lo];
                        sortKeys[lo] = sortKeys[hi];
                        sortKeys[hi] = tmpSortKey;
                        int tmpFlip = flips[lo];
                        flips[lo] = flips[hi];
                        flips[hi] = tmpFlip;
                        int tmpFrame = frames[lo];
                        frames[lo] = frames[hi];
                        frames[hi] = tmpFrame;
                    }
                    lo++;
                    hi--;
                }
            }
            if (first < hi)
                sortDrawList(sprites, entryIds, xs, ys, sortKeys, flips,
                        frames, first, hi);
            if (lo < last)
                sortDrawList(sprites, entryIds, xs, ys, sortKeys, flips,
                        frames, lo, last);
        }
    }

    private static int getListTop() {
        return 126;
    }

    private void requestRepaint() {
        repaint();
    }

    private void drawOverlay(Graphics g) {
        switch (screenState) {
            case 16:
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);
                if (logoImage != null) {
                    g.drawImage(logoImage, 120, 160, 3);
                }
                // With imageCount 0 or less, only the white fill and the background image are
                // drawn.
                if (imageCount > 0) {
                    // The bar is shown only while imageIndex is below imageCount - 1. At or past
                    // that step, the strip is filled black and the "18" text is drawn in white
                    // instead.
                    if (imageIndex < imageCount - 1) {
                        g.setColor(16777215);
                        // This clears the full 208-pixel strip, which ends at y 264 and is
                        // fontBaseline + 2 tall, before the partial bar is drawn over it. The
                        // width below is imageIndex / (imageCount - 1) in 8.8 fixed point, cut
                        // to 1/256 steps and scaled to the strip. With imageIndex 1 and
                        // imageCount 5: (1 << 16) / (4 << 8) = 64, and 64 * 53248 >> 16 = 52
                        // pixels. When imageIndex is not negative, imageCount - 1 is at least 1
                        // in this branch, so the divisor is never zero. An imageIndex above 32767
                        // overflows the 16-bit shift.
                        g.fillRect(16, 264 - fontBaseline - 2, 208, fontBaseline + 2);
                        // 53248 is 208 in 8.8 fixed point: the bar's full width
                        int barWidth =
                                (imageIndex << 8 << 8) / (imageCount - 1 << 8) * 53248 >> 8 >> 8;
                        g.setColor(1729442);
                        g.fillRect(16, 264 - fontBaseline - 2, barWidth, fontBaseline + 2);
                        g.setColor(0);
                        drawCenteredTextOnCanvas(lookupString("21"), 264 - fontBaseline - 1,
                                g, this);
                        g.setClip(16, 56, barWidth, 208);
                        g.setColor(16777215);
                        drawCenteredTextOnCanvas(lookupString("21"), 264 - fontBaseline - 1,
                                g, this);
                    } else {
                        g.setColor(0);
                        g.fillRect(16, 264 - fontBaseline - 2, 208, fontBaseline + 2);
                        g.setColor(16777215);
                        drawCenteredText(lookupString("18"), 264 - fontBaseline - 1, g);
                    }
                }
                break;
            case 19:
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0);
                drawCenteredText(lookupString("24"), 56 + (208 - fontBaseline) / 2, g);
                textBuffer.setLength(0);
                textBuffer.append(lookupString("26"));
                drawLeftText(textBuffer.toString(), 264 - fontBaseline - 1, g);
                textBuffer.setLength(0);
                textBuffer.append(lookupString("25"));
                drawRightText(textBuffer.toString(), 264 - fontBaseline - 1, g);
                break;
            case 1:
            case 2:
                switch (screenState) {
                    case 1:
                        g.setColor(16777215);
                        g.fillRect(0, 0, 240, 320);
                        if (logoImage != null) {
                            g.drawImage(logoImage, 120, 160, 3);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void drawForeground(Graphics g) {
        switch (screenState) {
            case 3: {
                drawBackground(g);
                int y = getListTop();
                for (int index = 0; index < mainMenuItems.size(); index++) {
                    // Row 0 is drawn only when continueAvailable is set. y advances only for rows
                    // that are drawn, so hiding row 0 leaves no gap. cursorLine is compared
                    // with the raw vector index, not the visible position.
                    if (index >= (continueAvailable ? 0 : 1)) {
                        if (index == cursorLine) {
                            g.setColor(1729442);
                            g.fillRect(lineOffset + 16, y - 1, 240 - marginWidth, fontBaseline + 1);
                            g.setColor(16777215);
                            drawCenteredText(mainMenuItems.elementAt(index).toString(), y, g);
                            g.setColor(0);
                        } else {
                            drawCenteredText(mainMenuItems.elementAt(index).toString(), y, g);
                        }
                        y += fontBaseline + 1;
                    }
                }
                break;
            }
            case 8:
            case 18:
                drawOptionsMenu(g);
                break;
            case 9:
                drawHighScores(g);
                break;
            case 10:
                drawNameEntry(g);
                break;
            case 11:
                drawBackground(g);
                drawCenteredText(lookupString("3"), getListTop(), g);
                break;
            case 17:
                drawSelectableList(g);
                break;
        }
    }

    private void drawCornerIcon(Graphics g) {
        g.setColor(5592405);
        g.fillRect(16, 250, 16, 14);
        this.iconSprite.setFrame(0);
        this.iconSprite.setPosition(18, 252);
        this.iconSprite.paint(g);
    }

    private void drawHighScores(Graphics g) {
        int scoreCount = this.scoreNames.size();
        int lineHeight = 1 + fontBaseline;
        int yPos = this.getListTop();
        if (this.screenState != 18) {
            this.drawBackground(g);
            g.setClip(16, 56, 208, 208);
            this.drawCornerIcon(g);
            g.setClip(16 + this.lineOffset, 16, 208 - this.lineOffset, 320);
        } else {
            g.setClip(16 + this.lineOffset - this.logoWidth / 4, 0, 208 - (this.lineOffset - this.logoWidth / 4), 208);
            g.drawImage(menuIcon, 16 + this.lineOffset, 20, 20);
        }

        g.setColor(0);
        this.drawCenteredText(this.lookupString("4"), yPos, g);
        yPos += lineHeight;

        for (int i = 0; i < scoreCount; ++i) {
            this.drawLeftText(this.getScoreName(i), yPos, g);
            this.drawRightText(String.valueOf(this.getScoreValue(i)), yPos, g);
            yPos += lineHeight;
        }

    }

    private void drawBackground(Graphics g) {
        // layout metrics are computed once, on the first draw
        if (this.logoWidth < 0) {
            this.lineOffset = 5;
            this.clipInset = 0;
            this.logoWidth = 0;
            this.marginWidth = 10;
            // menuIcon must be loaded whenever logoImage is. Without the image the
            // defaults above are kept and iconX is never set. With a 32-wide image and a 64-wide
            // sheet: lineOffset 36, marginWidth 40, clipInset 28, iconX 36 + (208 - 40 - 64) / 2 = 88.
            if (logoImage != null) {
                this.logoWidth = logoImage.getWidth();
                this.lineOffset = this.logoWidth + this.logoWidth / 8;
                this.marginWidth = this.logoWidth + this.logoWidth / 4;
                this.clipInset = this.lineOffset - this.logoWidth / 4;
                this.iconWidth = menuIcon.getWidth();
                this.iconX = this.lineOffset + (208 - this.marginWidth - this.iconWidth) / 2;
            }
        }

        g.setColor(-1426063367);
        g.fillRect(0, 0, 240, 320);
        if (logoImage != null) {
            g.drawImage(logoImage, 16, 56, 20);
        }

        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.lineOffset, 264);
        if (menuIcon != null) {
            g.drawImage(menuIcon, 16 + this.iconX, 76, 20);
        }

    }

    private void drawPanel(Graphics g) {
        int y = 56;
        g.setClip(16 + this.clipInset, y, 208 - this.clipInset, 208);
        g.setColor(-1426063367);
        g.fillRect(16 + this.clipInset, y, 208 - this.clipInset, 208);
        if (menuIcon != null) {
            g.drawImage(menuIcon, 16 + this.lineOffset, 76, 20);
        }

    }

    private void drawOptionsMenu(Graphics g) {
        int y = this.getListTop();
        int lineHeight = 1 + fontBaseline;
        if (this.screenState != 18) {
            this.drawBackground(g);
            g.setClip(16, 56, 208, 208);
            this.drawCornerIcon(g);
            g.setClip(16 + this.lineOffset, 56, 208 - this.lineOffset, 208);
        } else {
            this.drawPanel(g);
        }

        g.setColor(0);
        this.drawCenteredText(this.lookupString("2"), y, g);
        y += lineHeight;
        g.setColor(61440);
        this.getWidth();
        this.getWidth();
        // highlightY sits 1 pixel above the optionsCursor row. A row turns white only when its top
        // lies within the bar, so just one row matches. With lineHeight 12 and optionsCursor 1, the
        // bar starts at y+11 and only the row at y+12 qualifies.
        int highlightY = y + optionsCursor * lineHeight - 1;
        g.setColor(1729442);
        g.fillRect(16 + this.lineOffset, highlightY, 208 + 16 - this.marginWidth, lineHeight + 1);
        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.marginWidth, 208);
        if (y >= highlightY && y <= highlightY + lineHeight) {
            g.setColor(16777215);
        }

        this.drawLeftText(this.lookupString("8"), y, g);
        g.setClip(16 + this.lineOffset, 56, 208 - this.marginWidth, 208);
        // Text 14 or 15 is picked by the flag. The third row shows volume as a percentage.
        this.drawRightText(this.lookupString(vibrationOn ? "14" : "15"), y, g);
        y += lineHeight;
        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.marginWidth, 208);
        if (y >= highlightY && y <= highlightY + lineHeight) {
            g.setColor(16777215);
        }

        this.drawLeftText(this.lookupString("9"), y, g);
        g.setClip(16 + this.lineOffset, 56, 208 - this.marginWidth, 208);
        this.drawRightText(this.lookupString(soundOn ? "14" : "15"), y, g);
        y += lineHeight;
        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.marginWidth, 208);
        if (y >= highlightY && y <= highlightY + lineHeight) {
            g.setColor(16777215);
        }

        this.drawLeftText(this.lookupString("10"), y, g);
        g.setClip(16 + this.lineOffset, 56, 208 - this.marginWidth, 208);
        this.drawRightText(volume + "%", y, g);
        y += lineHeight;
        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.marginWidth, 208);
        if (y >= highlightY && y <= highlightY + lineHeight) {
            g.setColor(16777215);
        }

        this.drawCenteredText(this.lookupString("13"), y, g);
    }

    private void drawSelectableList(Graphics g) {
        this.drawPanel(g);
        int lineHeight = 1 + fontBaseline;
        int y = this.getListTop();
        g.setClip(16 + this.lineOffset, 56, 208 - this.marginWidth, 320);
        g.setColor(0);

        for (int i = 0; i < this.gameMenuItems.size(); ++i) {
            if (i == cursorLine) {
                g.setColor(1729442);
                g.fillRect(16 + this.lineOffset, y - 1, 208 - this.marginWidth, 1 + fontBaseline);
                g.setColor(16777215);
                this.drawCenteredText(this.gameMenuItems.elementAt(i).toString(), y, g);
                g.setColor(0);
            } else {
                this.drawCenteredText(this.gameMenuItems.elementAt(i).toString(), y, g);
            }

            y += lineHeight;
        }

    }

    private void drawNameEntry(Graphics g) {
        this.drawBackground(g);
        g.setClip(16, 56, 208, 208);
        this.drawCornerIcon(g);
        g.setColor(0);
        textBuffer.setLength(0);
        textBuffer.append(this.lookupString("13"));
        this.drawRightText(textBuffer.toString().toLowerCase(), 56 + 208 - fontBaseline - 1, g);
        g.setClip(16 + this.lineOffset - this.logoWidth / 4, 56, 208 - (this.lineOffset - this.logoWidth / 4), 208);
        int y = this.getListTop();
        int lineHeight = fontBaseline;
        this.drawCenteredText(this.lookupString("16"), y, g);
        y += lineHeight;
        this.drawCenteredText(this.lookupString("17"), y, g);
        y += lineHeight;
        Font largeFont = Font.getFont(0, 0, 16);
        g.setFont(largeFont);
        int letterWidth = 4 + largeFont.stringWidth("A");
        int totalWidth = 0;

        int startX;
        for (startX = 0; startX < 6; ++startX) {
            totalWidth += letterWidth;
        }

        startX = 16 + this.lineOffset - this.logoWidth / 4;
        y += lineHeight;
        int charHeight = largeFont.getHeight();
        startX += (g.getClipWidth() - totalWidth) / 2;

        for (int col = 0; col < 6; ++col) {
            // The full-screen clip keeps the highlight box, which starts 2 pixels left of the
            // letter, from being cut. charBuffer needs at least six entries, and nameCursor picks
            // the highlighted cell.
            g.setClip(0, 0, 240, 320);
            if (col == this.nameCursor) {
                g.setColor(1729442);
                g.fillRect(startX + col * letterWidth - 2, y, letterWidth + 1, charHeight);
                g.setColor(16777215);
            } else {
                g.setColor(0);
            }

            g.drawString(String.valueOf(this.charBuffer[col]).toUpperCase(), startX + col * letterWidth, y, 20);
        }

        g.setFont(font);
    }

    private void drawTextPage(Graphics g) {
        int startIdx = this.pageIndex * this.linesPerPage;
        int total = this.messages.size();
        int lineHeight = fontBaseline;
        g.setClip(0, 0, 240, 320);
        if (this.pageCount > 1) {
            textBuffer.setLength(0);
            textBuffer.append(this.pageIndex + 1);
            textBuffer.append("/");
            textBuffer.append(this.pageCount);
            g.setColor(5592405);
            g.fillRect(16, 56 + 208 - fontBaseline - 1 - 1, font.stringWidth(textBuffer.toString()) + 4, fontBaseline + 2);
            g.setColor(16777215);
            g.drawString(textBuffer.toString(), 16 + 2, 56 + 208 - fontBaseline - 1, 20);
        }

        g.setClip(16 + this.lineOffset, 56, 208 - this.lineOffset, 320);
        g.setColor(0);
        int yPos = this.getListTop();

        for (int i = startIdx; i < total && i < startIdx + this.linesPerPage; ++i) {
            g.drawString((String) this.messages.elementAt(i), 16 + this.lineOffset, yPos + (i - startIdx) * lineHeight, 20);
        }

    }

    private void drawScene(Graphics g) {
        switch (this.screenState) {
            case SCREEN_PLAY:
            case 17:
            case 18:
                this.drawGame(g);
                if (stage == 9) {
                    if (bossDialogOpen) {
                        int startIdx = this.pageIndex * this.linesPerPage;
                        int total = this.messages.size();
                        int lineHeight = fontBaseline + 1;
                        int boxHeight = this.linesPerPage * lineHeight + 10;
                        int remaining = total - startIdx;
                        if (remaining < this.linesPerPage) {
                            boxHeight = remaining * lineHeight + 10;
                        }

                        g.setClip(16, 56, 208, 208);
                        g.setColor(1195353);
                        g.fillRect(21, 60 + 10, 176 + 22, boxHeight);
                        g.setColor(5929099);
                        g.drawRect(21, 60 + 10, 176 + 22, boxHeight);
                        g.setColor(928574);
                        g.fillRect(21, 60 + 10 + boxHeight, 176 + 22, fontBaseline + 3);
                        g.setColor(5929099);
                        g.drawRect(21, 60 + 10 + boxHeight, 176 + 22, fontBaseline + 3);
                        g.setColor(16777215);
                        if (this.pageCount > 1) {
                            textBuffer.setLength(0);
                            textBuffer.append(this.pageIndex + 1);
                            textBuffer.append("/");
                            textBuffer.append(this.pageCount);
                            g.drawString(textBuffer.toString(), 202 - font.stringWidth(textBuffer.toString()), 60 + 10 + 2 + boxHeight, 20);
                        }

                        g.drawString(this.lookupString("18"), 21 + 5, 60 + 10 + 2 + boxHeight, 20);

                        for (int i = startIdx; i < total && i < startIdx + this.linesPerPage; ++i) {
                            g.drawString((String) this.messages.elementAt(i), 21 + 5, 60 + 10 + 5 + (i - startIdx) * lineHeight, 20);
                        }

                        bossBar.setPosition(200, viewTop + 14);
                        bossBar.paint(g);
                    }
                }

                if (stage != 10) {
                    return;
                }

                // This is the same paged box as stage 9 but 20 pixels lower. Without infoVisible,
                // only the one-line bar is drawn.
                if (infoVisible) {
                    int startIdx = this.pageIndex * this.linesPerPage;
                    int total = this.messages.size();
                    int lineHeight = fontBaseline + 1;
                    int boxHeight = this.linesPerPage * lineHeight + 10;
                    int remaining = total - startIdx;
                    if (remaining < this.linesPerPage) {
                        boxHeight = remaining * lineHeight + 10;
                    }

                    g.setClip(16, 56, 208, 208);
                    g.setColor(1195353);
                    g.fillRect(21, 60 + 30, 176 + 22, boxHeight);
                    g.setColor(5929099);
                    g.drawRect(21, 60 + 30, 176 + 22, boxHeight);
                    g.setColor(928574);
                    g.fillRect(21, 60 + 30 + boxHeight, 176 + 22, fontBaseline + 3);
                    g.setColor(5929099);
                    g.drawRect(21, 60 + 30 + boxHeight, 176 + 22, fontBaseline + 3);
                    g.setColor(16777215);
                    if (this.pageCount > 1) {
                        textBuffer.setLength(0);
                        textBuffer.append(this.pageIndex + 1);
                        textBuffer.append("/");
                        textBuffer.append(this.pageCount);
                        g.drawString(textBuffer.toString(), 218 - font.stringWidth(textBuffer.toString()), 60 + 30 + 2 + boxHeight, 20);
                    }

                    g.drawString(this.lookupString("19"), 21 + 5, 60 + 30 + 2 + boxHeight, 20);

                    for (int i = startIdx; i < total && i < startIdx + this.linesPerPage; ++i) {
                        g.drawString((String) this.messages.elementAt(i), 21 + 5, 60 + 30 + 5 + (i - startIdx) * lineHeight, 20);
                    }
                    return;
                }

                g.setClip(16, 56, 208, 208);
                g.setColor(928574);
                g.fillRect(21, 60 + 30, 176 + 22, fontBaseline + 3);
                g.setColor(5929099);
                g.drawRect(21, 60 + 30, 176 + 22, fontBaseline + 3);
                g.setColor(16777215);
                g.drawString(this.lookupString("20"), 21 + 5, 60 + 30 + 2, 20);
                return;
            case 6:
                this.drawStats(g);
                return;
            case 12:
            case 13:
                this.drawBackground(g);
                this.drawTextPage(g);
                if (this.screenState == 12) {
                    if (logoImage != null) {
                        this.drawCenteredText(this.lookupString("21"), 56 + 208 - fontBaseline, g);
                        return;
                    }

                    this.drawRightText(this.lookupString("21"), 56 + 208 - fontBaseline, g);
                    return;
                }

                g.setClip(16, 56, 208, 208);
                textBuffer.setLength(0);
                textBuffer.append(this.lookupString("27"));
                this.drawRightText(textBuffer.toString().toLowerCase(), 56 + 208 - fontBaseline - 1, g);
                return;
            case 14:
                this.drawResultScreen(g);
                break;
            case 15:
                this.drawGameOverScreen(g);
                return;
            default:
                break;
        }

    }

    private void drawEntity(Graphics g, int index) {
        // Entity indices are read back negated from drawKeys. The result indexes every per-entity
        // array, so it must come out non-negative and in range.
        int entity = -getNthInt(this.drawKeys, index);
        int type = getNthInt(this.drawFrame, index);
        byte direction = this.directions[entity];
        // The shadow is painted before any body part so the body covers it. It sits at yPositions
        // without counters, so it stays on the ground while a raised entity is drawn higher.
        // Type 13 never gets one.
        if (type != 13 && this.counters[entity] < this.levelHeight) {
            int halfWidth = this.shadowSprite.getWidth() / 2;
            int halfHeight = this.shadowSprite.getHeight() / 2;
            this.shadowSprite.setPosition(16 + this.xPositions[entity] - cameraX - halfWidth, this.yPositions[entity] - halfHeight - cameraY);
            this.shadowSprite.paint(g);
        }

        if (type == 11 && this.actionStates[entity] == 7) {
            int height = this.sprites[18].getHeight();
            int halfWidth = this.sprites[18].getWidth() / 2;
            this.moveDir[entity]++;
            this.sprites[18].setPosition(16 + this.xPositions[entity] - cameraX - halfWidth + this.moveDir[entity] * 8 * this.directions[entity],
                    this.yPositions[entity] - height - cameraY);
            this.sprites[18].paint(g);
        }

        // animTable, partFrames, anchorX and anchorY share the shape
        // [type][action][frame][part]. The part count comes from animTable, so the other three
        // need at least as many entries per frame.
        int partCount = this.animTable[type][this.actionStates[entity]][this.animFrame[entity]].length;
        for (int part = 0; part < partCount; part++) {
            int spriteIndex = this.animTable[type][this.actionStates[entity]][this.animFrame[entity]][part];
            int partX = this.anchorX[type][this.actionStates[entity]][this.animFrame[entity]][part];
            int partY = this.anchorY[type][this.actionStates[entity]][this.animFrame[entity]][part];
            Sprite sprite;
            // indices from 100 up are slots for carried items and weapons
            if (spriteIndex >= 100) {
                if (type == 10 && this.longRange[entity] > 0) {
                    if (spriteIndex == 101) {
                        // spriteIndex is reassigned in place. For a charged type 10 player, the
                        // mapping further down therefore sees 8 or 60, and the switch to 5 on
                        // frameIndex is not applied.
                        spriteIndex = 8;
                    }
                    if (spriteIndex == 105) {
                        spriteIndex = 60;
                    }
                    Sprite weapon = this.sprites[spriteIndex];
                    if (spriteIndex == 8) {
                        weapon.setFrame(this.animFrame[entity] == 2 ? 1 : 0);
                    }
                    if (direction < 0) {
                        partX = -weapon.getWidth() - partX;
                        weapon.setTransform(2);
                        if (spriteIndex == 5 && this.actionStates[entity] == 12 && this.animFrame[entity] == 1) {
                            weapon.setTransform(0);
                        }
                    } else {
                        weapon.setTransform(0);
                        if (spriteIndex == 5 && this.actionStates[entity] == 12 && this.animFrame[entity] == 1) {
                            weapon.setTransform(2);
                        }
                    }
                    // Slot sprites are centered vertically and shifted a third of their width
                    // against the direction. Unlike body parts, they ignore counters.
                    int thirdWidth = weapon.getWidth() / 3;
                    int halfHeight = weapon.getHeight() / 2;
                    weapon.setPosition(16 + this.xPositions[entity] + partX - cameraX - thirdWidth * direction,
                            this.yPositions[entity] - cameraY - halfHeight + partY);
                    weapon.paint(g);
                    this.drawCount++;
                }
                if (entity != playerIndex) {
                    continue;
                }
                // heldIndex indexes typeIds, and -1 means nothing is held. A held item replaces
                // every slot part, so it is positioned once per slot part at that part's offset.
                // Item type 29 sits 4 pixels further out in the facing direction.
                if (heldIndex != -1) {
                    sprite = this.sprites[this.typeIds[heldIndex]];
                    if (direction < 0) {
                        partX = -sprite.getWidth() - partX;
                        if (this.typeIds[heldIndex] == 29) {
                            partX -= 4;
                        }
                        sprite.setTransform(2);
                    } else {
                        if (this.typeIds[heldIndex] == 29) {
                            partX += 4;
                        }
                        sprite.setTransform(0);
                    }
                    int thirdWidth = sprite.getWidth() / 3;
                    int halfHeight = sprite.getHeight() / 2;
                    sprite.setPosition(16 + this.xPositions[entity] + partX - cameraX - thirdWidth * direction,
                            this.yPositions[entity] - cameraY - halfHeight + partY);
                } else {
                    // With nothing held, slot 100 draws nothing and 101 to 105 map to fixed sprite
                    // slots. 101 becomes 5 instead of 8 once frameIndex is set.
                    if (spriteIndex == 100) {
                        continue;
                    }
                    if (spriteIndex == 101) {
                        spriteIndex = 8;
                        if (frameIndex != -1) {
                            spriteIndex = 5;
                        }
                    }
                    if (spriteIndex == 102) {
                        spriteIndex = 7;
                    }
                    if (spriteIndex == 105) {
                        spriteIndex = 60;
                    }
                    if (spriteIndex == 103) {
                        spriteIndex = 5;
                    }
                    if (spriteIndex == 104) {
                        spriteIndex = 6;
                    }
                    sprite = this.sprites[spriteIndex];
                    if (spriteIndex == 8) {
                        sprite.setFrame(this.animFrame[entity] == 2 ? 1 : 0);
                    }
                    // Sprites 5 and 6 take frameIndex as their frame, so whenever slot 103 or 104
                    // occurs it must already be a valid frame, not -1.
                    if (spriteIndex == 5 || spriteIndex == 6) {
                        sprite.setFrame(frameIndex);
                    }
                    if (direction < 0) {
                        partX = -sprite.getWidth() - partX;
                        sprite.setTransform(2);
                        if (spriteIndex == 5 && this.actionStates[entity] == 12 && this.animFrame[entity] == 1) {
                            sprite.setTransform(0);
                        }
                    } else {
                        sprite.setTransform(0);
                        if (spriteIndex == 5 && this.actionStates[entity] == 12 && this.animFrame[entity] == 1) {
                            sprite.setTransform(2);
                        }
                    }
                    int thirdWidth = sprite.getWidth() / 3;
                    int halfHeight = sprite.getHeight() / 2;
                    sprite.setPosition(16 + this.xPositions[entity] + partX - cameraX - thirdWidth * direction,
                            this.yPositions[entity] - cameraY - halfHeight + partY);
                }
            } else {
                if ((sprite = this.sprites[spriteIndex]) == null) {
                    continue;
                }
                if (direction < 0) {
                    partX = -sprite.getWidth() - partX;
                    sprite.setTransform(2);
                } else {
                    sprite.setTransform(0);
                }
                // Body parts rise by counters. x adds 16, the left edge of the 208-pixel play
                // area; y has no such offset.
                sprite.setPosition(16 + this.xPositions[entity] + partX - cameraX,
                        this.yPositions[entity] - cameraY - this.counters[entity] + partY);
                sprite.setFrame(this.partFrames[type][this.actionStates[entity]][this.animFrame[entity]][part]);
            }
            sprite.paint(g);
            this.drawCount++;
        }

        if (this.effectTimers[entity] > 0) {
            int step = 3 - this.effectTimers[entity];
            int dy = 0;
            int dx;
            Sprite effect;
            if (entity == playerIndex && this.actionStates[entity] == 5 || entity != playerIndex && this.actionStates[entity] == 2) {
                dx = -2 + step * 4;
                effect = this.knockSparkSprite;
            } else {
                effect = this.hitSparkSprite;
                dx = this.effectOffsetX[entity];
                dy = this.effectOffsetY[entity];
            }
            // the delay counter runs down first; when it is empty the effect advances one frame
            byte[] countdown;
            if (this.effectDelays[entity] > 0) {
                countdown = this.effectDelays;
            } else {
                this.effectDelays[entity] = 1;
                effect.setFrame(step);
                countdown = this.effectTimers;
            }
            countdown[entity]--;
            if (direction < 0) {
                effect.setTransform(0);
            } else {
                effect.setTransform(2);
                dx = -dx;
            }
            // Types 3 and 8 get their effect 10 and 17 pixels lower than the anchor, which is 34
            // pixels above yPositions.
            if (type == 3) {
                dy += 10;
            }
            if (type == 8) {
                dy += 17;
            }
            effect.setPosition(16 + this.xPositions[entity] - cameraX + dx, this.yPositions[entity] - 34 + dy - cameraY);
            effect.paint(g);
            this.drawCount++;
        }
    }

    /**
     * Draws one frame of play. It has side effects: it changes cameraY, shakeCount, shakeOffset,
     * goSignBlink, hitsLeft and enemy behavior states, so it must run exactly once per frame.
     */
    private void drawGame(Graphics g) {
        if (layerManager == null) {
            layerManager = new LayerManager();
            for (int i = itemKind.length; --i >= 0; ) {
                int kind = itemKind[i];
                if (kind == NO_HIT || isStaticItem(kind) || sprites[kind] == null || itemSprites[i] != null) {
                    continue;
                }
                itemSprites[i] = new Sprite(sprites[kind]);
                itemSprites[i].setPosition(itemX[i], itemY[i] - (levelHeight - playAreaHeight));
                int columns = getColumns(kind);
                int frame = frameStep[i] * columns + frameBase[i];
                if (frame <= sprites[kind].getRawFrameCount() - 1) {
                    itemSprites[i].setFrame(frame);
                }
                layerManager.append(itemSprites[i]);
            }
            layerManager.append(mapLayer);
        }

        if (stage == 3) {
            if (bannerLayers == null) {
                bannerLayers = new LayerManager();
                bannerLayers.append(bannerLayer);
                // With playAreaHeight at its default of 176, bannerY = 264 - 16 - 128 = 120.
                bannerY = 264 - (208 - playAreaHeight) / 2 - 128;
            }
            g.setClip(16, bannerY, 208, 48);
            // The two copies are 208 pixels apart, the clip width, so as scrollOffset grows the
            // second copy fills the gap the first one leaves.
            bannerLayers.paint(g, 224 - scrollOffset, bannerY);
            bannerLayers.paint(g, 16 - scrollOffset, bannerY);
            // Lowers cameraY for the rest of this frame's drawing. The same amount is added back
            // near the end of the method, before shakeOffset counts down.
            cameraY -= shakeOffset;
        }

        g.setClip(16, viewTop, 208, playAreaHeight);
        if (stage == 8) {
            // Painted twice, levelHeight apart vertically, so the map repeats without a gap.
            layerManager.paint(g, 16 - cameraX, 56 + levelHeight - scrollOffset);
            layerManager.paint(g, 16 - cameraX, 56 - scrollOffset);
        } else {
            layerManager.setViewWindow(cameraX, 0, 208, 208);
            layerManager.paint(g, 16, viewTop + shakeOffset);
        }

        clearArray(drawList);
        clearIntArray(drawKeys);
        clearIntArray(drawX);
        clearIntArray(drawY);
        clearIntArray(drawBottom);
        clearIntArray(drawFlip);
        clearIntArray(drawFrame);

        // static items in view go to the sorted draw list; their keys are offset by 1000
        for (int i = itemKind.length; --i >= 0; ) {
            int kind = itemKind[i];
            if (kind == NO_HIT || !isStaticItem(kind) || sprites[kind] == null) {
                continue;
            }
            Sprite s = sprites[kind];
            int w = s.getWidth();
            int h = s.getHeight();
            int right = itemX[i] + w;
            int bottom = itemY[i] + h;
            // Culls with slack: up to 16+208 pixels right of cameraX and 56+208 pixels below cameraY
            // still count as visible.
            if (right >= cameraX && itemX[i] <= cameraX + 16 + 208 && bottom >= cameraY && itemY[i] <= cameraY + 56 + 208) {
                addToArray(drawList, s);
                addToIntArray(drawKeys, 1000 + i);
                addToIntArray(drawX, itemX[i]);
                addToIntArray(drawY, itemY[i]);
                if (kind == 42) {
                    h += 40;
                }
                if (kind == 16) {
                    h -= 200;
                }
                addToIntArray(drawBottom, itemY[i] + h);
                addToIntArray(drawFlip, 1);
                int columns = getColumns(kind);
                int frame = frameStep[i] * columns + frameBase[i];
                addToIntArray(drawFrame, frame);
            }
        }

        for (int i = xPositions.length; --i >= 0; ) {
            int kind = typeIds[i];
            // Enemies are skipped here because the next loop draws them with hitSparkSprite.
            if (kind == NO_HIT || kind == TYPE_MARKER || sprites[kind] == null || i == heldIndex || behavior[i] == BEH_REMOVED) {
                continue;
            }
            int w = sprites[kind].getWidth();
            int h = sprites[kind].getHeight();
            int right = xPositions[i] + w;
            int bottom = yPositions[i] + h;
            if (right >= cameraX && xPositions[i] <= cameraX + 16 + 208 && bottom >= cameraY && yPositions[i] <= cameraY + 56 + 208) {
                sprites[kind].getWidth();
                boolean visible = true;
                // blinking objects are shown on every third frame
                if (behavior[i] == 5) {
                    if (hitsLeft[i] == 0) {
                        visible = true;
                        hitsLeft[i] = 2;
                    } else {
                        visible = false;
                        hitsLeft[i]--;
                    }
                }
                if (!visible) {
                    continue;
                }
                addToArray(drawList, sprites[kind]);
                addToIntArray(drawKeys, i);
                addToIntArray(drawX, xPositions[i]);
                addToIntArray(drawY, yPositions[i] - energies[i]);
                addToIntArray(drawBottom, yPositions[i] + sprites[kind].getHeight());
                addToIntArray(drawFlip, 1);
                addToIntArray(drawFrame, animFrame[i]);
                if (kind == 21) {
                    continue;
                }
                // strip of tiles painted along the bottom edge of the object
                int step = stripSprite.getWidth() - 3;
                int stripHeight = stripSprite.getHeight();
                int total = (sprites[kind].getWidth() + step - 1) / step;
                int rest = sprites[kind].getWidth() - total * step;
                int startX = xPositions[i] - cameraX + rest;
                int endX = startX + total * step;
                int xx = startX;
                while (xx < endX) {
                    if (xx + step >= endX) {
                        if (kind == 19) {
                            stripSprite.setPosition(16 + xx + 4 - stripSprite.getWidth(),
                                    yPositions[i] - cameraY + sprites[kind].getHeight() - 3 - stripHeight);
                            stripSprite.paint(g);
                            stripSprite.setPosition(16 + xx + 4, yPositions[i] - cameraY + sprites[kind].getHeight() - 3 - stripHeight);
                            stripSprite.paint(g);
                        }
                        if (kind == 24) {
                            stripSprite.setPosition(16 + xx + 4, yPositions[i] - cameraY + sprites[kind].getHeight() - 3 - stripHeight);
                            stripSprite.paint(g);
                        }
                    }
                    stripSprite.setPosition(16 + xx, yPositions[i] - cameraY + sprites[kind].getHeight() - 3);
                    stripSprite.paint(g);
                    xx += step;
                }
            }
        }

        drawCount = 0;
        for (int i = xPositions.length; --i >= 0; ) {
            // Only enemies with subtype 100 are drawn or woken.
            if (typeIds[i] != TYPE_MARKER || subtypes[i] != 100 || behavior[i] == BEH_REMOVED) {
                continue;
            }
            int margin = 8;
            if (animations[i] == 13) {
                margin = 211;
            }
            if (xPositions[i] >= viewport.x - margin && xPositions[i] <= viewport.getRight() + margin) {
                if (behavior[i] == 0) {
                    behavior[i] = 1;
                }
                if (behavior[i] == 10) {
                    behavior[i] = 11;
                }
                if (xPositions[i] >= cameraX - margin && xPositions[i] <= cameraX + 208 + margin) {
                    if (behavior[i] == 7) {
                        messages = null;
                        System.gc();
                        readTextResource("bt.d");
                        linesPerPage = 104 / (fontBaseline + 1);
                        messages = wrapText(textBuffer.toString(), 188);
                        pageCount = messages.size() / linesPerPage + (messages.size() % linesPerPage > 0 ? 1 : 0);
                        pageIndex = 0;
                        bossDialogOpen = true;
                        bossIndex = i;
                        playBossMusic();
                        behavior[i] = 1;
                    }
                    boolean visible = true;
                    if (behavior[i] == 5 || i == playerIndex && flashTimer > 0) {
                        if (hitsLeft[i] <= 0) {
                            visible = true;
                            if (i == playerIndex && flashTimer > 0) {
                                hitsLeft[i] = 1;
                            }
                            if (i != playerIndex) {
                                hitsLeft[i] = 2;
                            }
                        } else {
                            visible = false;
                            hitsLeft[i]--;
                        }
                    }
                    if (!visible) {
                        continue;
                    }
                    addToArray(drawList, hitSparkSprite);
                    // The key is negated for enemies. Enemy 0 gets key 0, so the draw loop tells
                    // enemies apart by the hitSparkSprite reference, not by the key's sign.
                    addToIntArray(drawKeys, -i);
                    addToIntArray(drawX, xPositions[i]);
                    addToIntArray(drawY, yPositions[i]);
                    addToIntArray(drawBottom, yPositions[i]);
                    addToIntArray(drawFlip, directions[i]);
                    addToIntArray(drawFrame, animations[i]);
                    continue;
                }
                if (animations[i] == 13) {
                    continue;
                }
                // arrow at the screen edge pointing to an enemy outside the view
                addToArray(drawList, sprites[56]);
                addToIntArray(drawKeys, i);
                addToIntArray(drawY, yPositions[i]);
                addToIntArray(drawBottom, 1000);
                addToIntArray(drawFlip, 0);
                if (xPositions[i] < cameraX - margin) {
                    addToIntArray(drawX, cameraX + 5);
                    addToIntArray(drawFrame, 0);
                    continue;
                }
                addToIntArray(drawX, cameraX + 208 - 5);
                addToIntArray(drawFrame, 1);
            }
        }

        sortDrawList(drawList, drawKeys, drawX, drawY, drawBottom, drawFlip, drawFrame, 0, countNonNull(drawList) - 1);

        int len = countNonNull(drawList);
        for (int i = 0; i < len; i++) {
            Sprite spr = (Sprite) getNonNullAt(drawList, i);
            int key = getNthInt(drawKeys, i);
            if (spr != hitSparkSprite) {
                if (key >= 1000) {
                    key -= 1000;
                    int type = itemKind[key];
                    if (type == 52) {
                        g.setColor(6192);
                        int lx = getNthInt(drawX, i) - cameraX + 3;
                        g.drawLine(16 + lx, getNthInt(drawY, i) - cameraY, 16 + lx, viewTop);
                    }
                }
                int trans;
                if (getNthInt(drawFlip, i) < 0) {
                    trans = Sprite.TRANS_MIRROR;
                } else {
                    trans = Sprite.TRANS_NONE;
                }
                spr.setTransform(trans);
                spr.setPosition(16 + getNthInt(drawX, i) - cameraX, getNthInt(drawY, i) - cameraY - counters[key]);
                spr.setFrame(getNthInt(drawFrame, i));
                spr.paint(g);
            } else {
                int animation = getNthInt(drawFrame, i);
                int entity = -key;
                // With counters at 130 and entityY at 150, the line starts at 120. Values of 100 or
                // less are clamped so the line starts at entityY.
                if (counters[entity] > 0 && animation == 2) {
                    g.setColor(0);
                    int lineX = 16 + getNthInt(drawX, i) - cameraX;
                    int entityY = 56 + getNthInt(drawY, i) - cameraY;
                    int lineTop = entityY - counters[entity] + 100;
                    if (lineTop > entityY) {
                        lineTop = entityY;
                    }
                    g.drawLine(lineX, lineTop, lineX, viewTop);
                }
                drawEntity(g, i);
            }
        }

        if (stageOver && fadeTimer < 3000) {
            g.setColor(16777215);
            String text = lookupString(health[playerIndex] > 0 ? "22" : "23");
            int boxW = font.stringWidth(text) + 20;
            int boxX = 16 + (208 - boxW) / 2;
            int elapsed = fadeTimer - 2000;
            if (elapsed < 0) {
                elapsed = 0;
            }
            // the box slides out to the right after two seconds
            int offset = (elapsed << 8 << 8) / 768000 * (boxX + boxW << 8) >> 8 >> 8;
            g.setColor(1195353);
            g.fillRect(boxX + offset, 56 + (208 - (fontBaseline + 4)) / 2, boxW, fontBaseline + 4);
            g.setColor(5929099);
            g.drawRect(boxX + offset, 56 + (208 - (fontBaseline + 4)) / 2, boxW, fontBaseline + 4);
            g.setColor(16777215);
            boxW -= 20;
            g.drawString(text, 16 + (208 - boxW) / 2 + offset, 56 + (208 - fontBaseline) / 2, 20);
        }

        if (goSignOn && goSignTimer > 0) {
            // The sprite shows for 3 frames, then hides for 3 (the counter runs -3 up to 0). If
            // goSignBlink is 0, nothing is drawn and the counter stays at 0.
            if (goSignBlink > 0) {
                goSignBlink--;
                if (goSignBlink == 0) {
                    goSignBlink = -3;
                }
                Sprite s = sprites[61];
                s.setPosition(219 - s.getWidth(), viewTop + 20);
                s.paint(g);
            } else if (goSignBlink < 0) {
                goSignBlink++;
                if (goSignBlink == 0) {
                    goSignBlink = 3;
                }
            }
        }

        // Each unit of shakeCount gives one frame where shakeOffset is 1. shakeOffset is decremented only
        // after it has been added to cameraY.
        cameraY += shakeOffset;
        if (shakeOffset > 0) {
            shakeOffset--;
        } else if (shakeCount > 0) {
            shakeCount--;
            shakeOffset = 1;
        }

        barCapSprite.setFrame(2);
        barCapSprite.setPosition(194, viewTop);
        barCapSprite.paint(g);
        barCapSprite.setFrame(0);
        barCapSprite.setPosition(40, viewTop);
        barCapSprite.paint(g);
        g.setColor(0);
        g.fillRect(45, viewTop, 148, 11);

        // health bar, scaled from 0..100 to 148 pixels
        int barW = (health[playerIndex] << 8 << 8) / 25600 * 37888 >> 8 >> 8;
        g.setColor(16768832);
        g.fillRect(45, viewTop + 1, barW, 1);
        g.setColor(16777116);
        g.fillRect(45, viewTop + 2, barW, 1);
        g.setColor(14331141);
        g.fillRect(45, viewTop + 3, barW, 1);
        g.setColor(10123780);
        g.fillRect(45, viewTop + 4, barW, 1);
        g.setColor(3816508);
        g.fillRect(45, viewTop + 5, 148, 1);

        barW = (power << 8 << 8) / 25600 * 37888 >> 8 >> 8;
        g.setColor(freePowerTimer > 0 ? 15891329 : 8110834);
        g.fillRect(45, viewTop + 6, barW, 1);
        g.setColor(freePowerTimer > 0 ? 16309727 : 14544632);
        g.fillRect(45, viewTop + 7, barW, 1);
        g.setColor(freePowerTimer > 0 ? 13642805 : 2920400);
        g.fillRect(45, viewTop + 8, barW, 1);
        g.setColor(freePowerTimer > 0 ? 9313828 : 1991054);
        g.fillRect(45, viewTop + 9, barW, 1);

        iconBoxSprite.setPosition(16, viewTop);
        iconBoxSprite.paint(g);
        sprites[62].setFrame(1);
        sprites[62].setTransform(0);
        sprites[62].setPosition(19, viewTop + 2);
        sprites[62].paint(g);

        if (bossIndex > -1) {
            int bw = (health[bossIndex] << 8 << 8) / 256000 * 38912 >> 8 >> 8;
            g.setColor(0);
            g.fillRect(44, viewTop + 15, 186, 6);
            g.setColor(16768832);
            g.fillRect(197 - bw, viewTop + 16, bw, 1);
            g.setColor(16777116);
            g.fillRect(197 - bw, viewTop + 17, bw, 1);
            g.setColor(14331141);
            g.fillRect(197 - bw, viewTop + 18, bw, 1);
            g.setColor(10123796);
            g.fillRect(197 - bw, viewTop + 19, bw, 1);
            bossBar.setPosition(200, viewTop + 14);
            bossBar.paint(g);
        }

        if (longWeaponUses > 0 || heavyWeaponUses > 0 || weaponUses > 0) {
            iconBoxSprite.setPosition(16, viewTop + 12);
            iconBoxSprite.paint(g);
            textBuffer.setLength(0);
            g.setClip(19, viewTop + 12, 11, 10);
            if (longWeaponUses > 0) {
                sprites[8].setTransform(0);
                sprites[8].setFrame(0);
                sprites[8].setPosition(20, viewTop + 12);
                sprites[8].paint(g);
            }
            if (heavyWeaponUses > 0) {
                sprites[7].setTransform(0);
                sprites[7].setPosition(12, viewTop + 14);
                sprites[7].paint(g);
            }
            if (weaponUses > 0) {
                sprites[5].setTransform(0);
                sprites[5].setPosition(11, viewTop + 14);
                sprites[5].paint(g);
            }
        }
        if (longWeaponUses > 0) {
            textBuffer.append(longWeaponUses);
            drawNumbers(textBuffer.toString(), 34, viewTop + 14, g);
        }
        if (heavyWeaponUses > 0) {
            textBuffer.append(heavyWeaponUses);
            drawNumbers(textBuffer.toString(), 34, viewTop + 14, g);
        }
        if (weaponUses > 0) {
            textBuffer.append(weaponUses);
            drawNumbers(textBuffer.toString(), 34, viewTop + 14, g);
        }

        textBuffer.setLength(0);
        textBuffer.append(lives);
        drawNumbers(textBuffer.toString(), 34, viewTop + 2, g);
        textBuffer.setLength(0);
        textBuffer.append(gameScore);
        // pad with leading zeros to four digits
        int digits = textBuffer.length();
        if (digits < 4) {
            int pad = 4 - digits;
            while (--pad >= 0) {
                textBuffer.insert(0, 0);
            }
        }
        drawNumbers(textBuffer.toString(), 200, viewTop + 2, g);
    }

    private void drawStats(Graphics g) {
        drawBackground(g);
        textBuffer.setLength(0);
        textBuffer.append(lookupString("1"));
        drawRightText(
                textBuffer.toString().toLowerCase(), 264 - fontBaseline - 1, g);
        int yOffset = getListTop();
        g.setClip(16 + lineOffset, 56, 208 - lineOffset, 208);
        drawCenteredText(lookupString("22"), yOffset, g);
        yOffset += fontBaseline + fontBaseline / 2;
        drawLeftText(lookupString("28"), yOffset, g);
        int percent = 0;
        if (attackCount > 0) {
            percent = hitCount * 100 / attackCount;
        }
        if (percent > 100) {
            percent = 100;
        }
        textBuffer.setLength(0);
        textBuffer.append(percent).append("%");
        drawRightText(textBuffer.toString(), yOffset, g);
        yOffset += fontBaseline;
        drawLeftText(lookupString("29"), yOffset, g);
        textBuffer.setLength(0);
        textBuffer.append(enemiesBeaten);
        drawRightText(textBuffer.toString(), yOffset, g);
        yOffset += fontBaseline;
        drawLeftText(lookupString("30"), yOffset, g);
        textBuffer.setLength(0);
        textBuffer.append(hitsTaken);
        drawRightText(textBuffer.toString(), yOffset, g);
        yOffset += fontBaseline;
        drawLeftText(lookupString("31"), yOffset, g);
        textBuffer.setLength(0);
        textBuffer.append(stageScore);
        drawRightText(textBuffer.toString(), yOffset, g);
    }

    private void drawResultScreen(Graphics g) {
        drawBackground(g);
        drawTextPage(g);
        g.setClip(16, 56, 208, 208);
        textBuffer.setLength(0);
        textBuffer.append(lookupString("1"));

        drawRightText(
                textBuffer.toString().toLowerCase(), 264 - fontBaseline - 1, g);
    }

    private void drawGameOverScreen(Graphics g) {
        drawBackground(g);

        int yPos = getListTop();
        g.setClip(16 + lineOffset, 56, 208 - lineOffset, 208);
        drawCenteredText(lookupString("23"), yPos, g);

        textBuffer.setLength(0);
        textBuffer.append(lookupString("1"));

        drawRightText(
                textBuffer.toString().toLowerCase(), 264 - fontBaseline - 1, g);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.setClip(16, 56, 208, 208);
        g.setColor(40, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        drawScene(g);
        drawOverlay(g);
        drawForeground(g);
    }

    /**
     * Also sets playAreaHeight, which is not part of the stored record.
     */
    private static void initDefaults() {
        soundOn = true;
        volume = 50;
        vibrationOn = true;
        playAreaHeight = 176;
    }

    private static void createSettingsRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(
                    "A", true);

            if (store.getNumRecords() == 0) {
                ByteArrayOutputStream rawData = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(rawData);

                dataStream.writeBoolean(soundOn);
                dataStream.writeByte(volume);
                dataStream.writeBoolean(vibrationOn);

                store.addRecord(rawData.toByteArray(), 0, rawData.toByteArray().length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private void loadSettings() {
        boolean success = true;
        try {
            RecordStore store = RecordStore.openRecordStore("A", false);
            RecordEnumeration enumerator = store.enumerateRecords(null, null, false);

            byte[] buffer = store.getRecord(enumerator.nextRecordId());
            DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(buffer));

            soundOn = dataIn.readBoolean();
            volume = dataIn.readByte();
            vibrationOn = dataIn.readBoolean();

            store.closeRecordStore();
        } catch (Exception ex) {
            success = false;
        }

        // no readable settings yet: fall back to defaults and store them
        if (!success) {
            initDefaults();
            createSettingsRecord();
        }
    }

    private static void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("A", false);

            ByteArrayOutputStream rawData = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(rawData);

            dataStream.writeBoolean(soundOn);
            dataStream.writeByte(volume);
            dataStream.writeBoolean(vibrationOn);

            store.setRecord(1, rawData.toByteArray(), 0, rawData.toByteArray().length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private void writeEntity(int i, DataOutputStream stream) throws IOException {
        stream.writeInt(xPositions[i]);
        stream.writeInt(yPositions[i]);
        stream.writeByte(actionStates[i]);
        stream.writeByte(animFrame[i]);
        stream.writeByte(directions[i]);
        stream.writeInt(timers[i]);
        stream.writeByte(subtypes[i]);
        stream.writeByte(hitsLeft[i]);
        stream.writeByte(animations[i]);
        stream.writeInt(health[i]);
        stream.writeByte(dropItems[i]);
        stream.writeByte(dropsLeft[i]);
        stream.writeByte(powers[i]);
        stream.writeByte(staggerPoints[i]);
        stream.writeByte(effectTimers[i]);
        stream.writeByte(effectDelays[i]);
        stream.writeByte(effectOffsetX[i]);
        stream.writeByte(effectOffsetY[i]);
        stream.writeByte(behavior[i]);
        stream.writeInt(behaviorTimers[i]);
        stream.writeByte(moveDir[i]);
        stream.writeByte(energies[i]);
        stream.writeInt(counters[i]);
        stream.writeByte(reserves[i]);
    }

    private void writeGameState(DataOutputStream stream) throws IOException {
        stream.writeInt(stage);
        stream.writeInt(cameraX);
        stream.writeInt(viewport.x);
        stream.writeInt(viewport.width);
        stream.writeBoolean(goSignOn);
        stream.writeInt(goSignTimer);
        stream.writeBoolean(stageOver);
        stream.writeInt(fadeTimer);
        stream.writeInt(attackCount);
        stream.writeInt(hitCount);
        stream.writeInt(hitsTaken);
        stream.writeInt(enemiesBeaten);
        stream.writeByte(pendingAction);
        stream.writeInt(playerIndex);
        stream.writeInt(bossIndex);
        stream.writeBoolean(bossDialogOpen);
        stream.writeInt(hitIndex);
        stream.writeInt(heldIndex);
        stream.writeInt(thrownIndex);
        stream.writeInt(longWeaponUses);
        stream.writeInt(heavyWeaponUses);
        stream.writeInt(frameIndex);
        stream.writeInt(heldSlot);
        stream.writeInt(weaponUses);
        stream.writeInt(attackPower);
        stream.writeInt(attackBoostTimer);
        stream.writeInt(power);
        stream.writeInt(freePowerTimer);
        stream.writeInt(lives);
        stream.writeInt(gameScore);
        stream.writeInt(flashTimer);
        // All parallel entity arrays are taken to be as long as xPositions.
        int length = xPositions.length;
        stream.writeInt(length);
        for (int i = 0; i < length; i++) {
            writeEntity(i, stream);
        }
    }

    // the final stage is never saved
    private void saveGame() {
        // Stage 10 is the tutorial that startTutorial sets, so the tutorial never creates a save record.
        if (stage == 10) {
            return;
        }
        deleteSaveGame();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("C", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            writeGameState(new DataOutputStream(stream));
            store.addRecord(stream.toByteArray(), 0, stream.toByteArray().length);
            store.closeRecordStore();
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e1) {}
            }
            deleteSaveGame();
            return;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {}
            }
        }
    }

    private static void deleteSaveGame() {
        try {
            RecordStore.deleteRecordStore("C");
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void readEntity(int i, DataInputStream stream) throws IOException {
        xPositions[i] = stream.readInt();
        yPositions[i] = stream.readInt();
        actionStates[i] = stream.readByte();
        animFrame[i] = stream.readByte();
        directions[i] = stream.readByte();
        timers[i] = stream.readInt();
        subtypes[i] = stream.readByte();
        hitsLeft[i] = stream.readByte();
        animations[i] = stream.readByte();
        health[i] = stream.readInt();
        dropItems[i] = stream.readByte();
        dropsLeft[i] = stream.readByte();
        powers[i] = stream.readByte();
        staggerPoints[i] = stream.readByte();
        effectTimers[i] = stream.readByte();
        effectDelays[i] = stream.readByte();
        effectOffsetX[i] = stream.readByte();
        effectOffsetY[i] = stream.readByte();
        behavior[i] = stream.readByte();
        behaviorTimers[i] = stream.readInt();
        moveDir[i] = stream.readByte();
        energies[i] = stream.readByte();
        counters[i] = stream.readInt();
        reserves[i] = stream.readByte();
    }

    private void readGameState(DataInputStream stream) throws IOException {
        stage = stream.readInt();
        enterLevel(true);
        cameraX = stream.readInt();
        viewport.x = stream.readInt();
        viewport.width = stream.readInt();
        goSignOn = stream.readBoolean();
        goSignTimer = stream.readInt();
        stageOver = stream.readBoolean();
        fadeTimer = stream.readInt();
        attackCount = stream.readInt();
        hitCount = stream.readInt();
        hitsTaken = stream.readInt();
        enemiesBeaten = stream.readInt();
        pendingAction = stream.readByte();
        playerIndex = stream.readInt();
        bossIndex = stream.readInt();
        bossDialogOpen = stream.readBoolean();
        hitIndex = stream.readInt();
        heldIndex = stream.readInt();
        thrownIndex = stream.readInt();
        longWeaponUses = stream.readInt();
        heavyWeaponUses = stream.readInt();
        frameIndex = stream.readInt();
        heldSlot = stream.readInt();
        weaponUses = stream.readInt();
        attackPower = stream.readInt();
        attackBoostTimer = stream.readInt();
        power = stream.readInt();
        freePowerTimer = stream.readInt();
        lives = stream.readInt();
        gameScore = stream.readInt();
        flashTimer = stream.readInt();
        int storedCount = stream.readInt();
        for (int i = 0; i < storedCount; i++) {
            readEntity(i, stream);
        }
    }

    private void loadGame() {
        clearLevelData();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("C", false);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            byte[] record = store.getRecord(enumeration.nextRecordId());
            readGameState(new DataInputStream(new ByteArrayInputStream(record)));
            store.closeRecordStore();
        } catch (Exception e) {
            return;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {}
            }
        }
    }

    private static boolean hasSavedGame() {
        RecordStore store = null;
        boolean exists;
        try {
            store = RecordStore.openRecordStore("C", false);
            exists = store.enumerateRecords(null, null, false).numRecords() > 0;
            System.gc();
        } catch (Exception e) {
            exists = false;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {}
        }
        System.gc();
        return exists;
    }

    private void clearScores() {
        scoreNames.removeAllElements();
        scoreValues.removeAllElements();
    }

    private void loadDefaultScores() {
        clearScores();
        addScore("inlogic", 500);
        addScore("inlogic", 1000);
        addScore("inlogic", 2000);
        addScore("inlogic", 3000);
        addScore("inlogic", 4000);
        sortScores(scoreValues, scoreNames);
    }

    private void addScore(String name, int points) {
        scoreNames.addElement(name);
        scoreValues.addElement(new Integer(points));
    }

    // true when the given score reaches the lowest entry of the table
    private boolean isHighScore(int points) {
        if (((Integer) scoreValues.elementAt(scoreNames.size() - 1)).intValue() <= points) {
            return true;
        }
        return false;
    }

    private String getScoreName(int i) {
        return (String) scoreNames.elementAt(i);
    }

    private int getScoreValue(int i) {
        return ((Integer) scoreValues.elementAt(i)).intValue();
    }

    private static void swapScores(Vector values, Vector names, int i, int j) {
        Integer value = (Integer) values.elementAt(i);
        Integer otherValue = (Integer) values.elementAt(j);
        String name = (String) names.elementAt(i);
        String otherName = (String) names.elementAt(j);
        Integer valueCopy = new Integer(value.intValue());
        String nameCopy = new String(name);
        values.setElementAt(otherValue, i);
        names.setElementAt(otherName, i);
        values.setElementAt(valueCopy, j);
        names.setElementAt(nameCopy, j);
        System.gc();
    }

    // sorts descending and keeps only the five best entries
    private void sortScores(Vector values, Vector names) {
        for (int i = 0; i < values.size() - 1; i++) {
            for (int i1 = i + 1; i1 < values.size(); i1++) {
                Integer value = (Integer) values.elementAt(i);
                Integer otherValue = (Integer) values.elementAt(i1);
                if (otherValue.intValue() > value.intValue()) {
                    swapScores(values, names, i, i1);
                }
            }
        }
        if (values.size() > 5) {
            do {
                values.removeElementAt(5);
                names.removeElementAt(5);
            } while (values.size() > 5);
        }
    }

    private void loadScores() {
        RecordStore store = null;
        ByteArrayInputStream stream = null;
        DataInputStream dataStream = null;
        try {
            if ((store = RecordStore.openRecordStore("B", false)).getNumRecords() > 0) {
                clearScores();
                try {
                    RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
                    do {
                        byte[] record = store.getRecord(enumeration.nextRecordId());
                        stream = new ByteArrayInputStream(record);
                        (dataStream = new DataInputStream(stream)).reset();
                        addScore(dataStream.readUTF(), dataStream.readInt());
                        stream = null;
                        dataStream = null;
                    } while (enumeration.hasNextElement());
                    System.gc();
                    sortScores(scoreValues, scoreNames);
                } catch (RecordStoreNotOpenException e) {}
            }
        } catch (IOException e) {
            return;
        } catch (RecordStoreException e) {
            return;
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e) {}
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {}
            }
        }
    }

    private void saveScores() {
        RecordStore store = null;
        ByteArrayOutputStream stream = null;
        DataOutputStream dataStream = null;
        try {
            if ((store = RecordStore.openRecordStore("B", true)).getNumRecords() > 0) {
                do {
                    RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
                    store.deleteRecord(enumeration.nextRecordId());
                } while (store.getNumRecords() > 0);
            }
            int size = scoreNames.size();
            for (int i = 0; i < size; i++) {
                stream = new ByteArrayOutputStream();
                (dataStream = new DataOutputStream(stream)).writeUTF(getScoreName(i));
                dataStream.writeInt(getScoreValue(i));
                byte[] bs = stream.toByteArray();
                store.addRecord(bs, 0, bs.length);
                stream = null;
                dataStream = null;
            }
            System.gc();
        } catch (IOException e) {
            return;
        } catch (RecordStoreException e) {
            return;
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e) {}
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {}
            }
        }
    }

    private void playMusic(String path, int loopCount) {
        if (!soundOn) {
            return;
        }
        stopMusic();
        try {
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
            musicPlayer.setLoopCount(loopCount);
            musicPlayer.start();
            volumeControl.setLevel(volume);
            return;
        } catch (Exception e) {
            System.out.println(e);
            return;
        }
    }

    private void setVolume(int level) {
        if (volumeControl != null) {
            volumeControl.setLevel(level);
        }
    }

    private boolean isMusicPlaying() {
        if (musicPlayer == null) {
            return false;
        }
        if ((musicPlayer.getState() & 0x190) == 400) {
            return true;
        }
        return false;
    }

    private static void vibrate(int duration) {
        if (vibrationOn) {
            try {
                Display.getDisplay(X.instance).vibrate(duration);
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    public final void stopMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer = null;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void playLevelClearMusic() {
        playMusic("/mlc.mid", 1);
    }

    private void playGameClearMusic() {
        playMusic("/mgc.mid", 1);
    }

    // picks the looping tune that belongs to the current stage
    private void playStageMusic() {
        if (!isMusicPlaying()) {
            String path;
            switch (stage) {
                case 0:
                case 1:
                    path = "/1.mid";
                    break;
                case 2:
                case 3:
                case 4:
                    path = "/2.mid";
                    break;
                case 5:
                case 6:
                    path = "/3.mid";
                    break;
                case 7:
                case 8:
                case 9:
                    path = "/4.mid";
                    break;
                default:
                    return;
            }
            playMusic(path, -1);
        }
    }

    private void playBossMusic() {
        stopMusic();
        playMusic("/mb.mid", -1);
    }

    private void playMenuMusic() {
        if (!isMusicPlaying()) {
            playMusic("/mm.mid", -1);
        }
    }

    public GameScreen() {
        super(false);
        new Hashtable();
        frameTable = new int[14][][];
        animTable = new int[14][][][];
        partFrames = new int[14][][][];
        anchorX = new int[14][][][];
        anchorY = new int[14][][][];
        logoWidth = -1;
        iconWidth = 0;
        iconX = 0;
        lineOffset = 0;
        clipInset = 0;
        marginWidth = 0;
        nameCursor = 0;
        charBuffer = new char[6];
        drawCount = 0;
        scoreNames = new Vector();
        scoreValues = new Vector();
        musicPlayer = null;
        volumeControl = null;
        layerManager = null;
        bannerLayers = null;
        mapLayer = null;
        bannerLayer = null;
        sprites = null;
        itemSprites = null;
        bossBar = null;
        iconSprite = null;
        barCapSprite = null;
        iconBoxSprite = null;
        stripSprite = null;
        shadowSprite = null;
        knockSparkSprite = null;
        hitSparkSprite = null;
        drawList = null;
        drawKeys = null;
        drawX = null;
        drawY = null;
        drawBottom = null;
        drawFlip = null;
        drawFrame = null;
        lastInputTime = 0L;
        punchVariant = 0;
        hitBox = new Hitbox();
        attackHitbox = new Hitbox();
        thrownBox = new Hitbox();
        viewport = new Hitbox();
        lastGameAction = 9999;
        inputBits = 0;
        lastInputBits = 0;
        canAct = false;
        mainMenuItems = null;
        gameMenuItems = null;

        setFullScreenMode(true);

        continueAvailable = hasSavedGame();
        cursorLine = 1;
        optionsCursor = 0;

		initDefaults();
		loadSettings();

		mainMenuItems = new Vector();
		mainMenuItems.addElement(lookupString("1"));
		mainMenuItems.addElement(lookupString("0"));
		mainMenuItems.addElement(lookupString("2"));
		mainMenuItems.addElement(lookupString("3"));
		mainMenuItems.addElement(lookupString("4"));
		mainMenuItems.addElement(lookupString("5"));

		gameMenuItems = new Vector();
		gameMenuItems.addElement(lookupString("1"));
		gameMenuItems.addElement(lookupString("6"));
		gameMenuItems.addElement(lookupString("2"));
		gameMenuItems.addElement(lookupString("7"));

        loadDefaultScores();
		loadScores();

		// The name editor starts as six 'a' characters, one for each slot of charBuffer.
		for(int i = 0; i < 6; i++)
			charBuffer[i]='a';

		initAnimationTables();
        screenState = logoImage == null ? 2 : 1;
	}
	private static Image loadImage (String path) {
		Image image=null;
		try {
			image=Image.createImage (path);
		} catch (Throwable t) {
			image=null;
		}
		return image;
	}
    private void clearImages(byte[] imgid) {
        if(imgid==null) {
            for(int i=0;i<images.length;i++) {
                images[i]=null;
            }
            System.gc();
            return;
        }
        for(int i=0;i<imgid.length;i++) {
            images[imgid[i]]=null;
        }
        System.gc();
    }
    public final void showNotify() {
	}
    public final void hideNotify() {
        // Leaving the screen during play (screenState 5) opens the in-game menu.
        if (screenState == SCREEN_PLAY) {
            openGameMenu();
        }
	}

	private static void releaseArray(Object[] array) {
		if (array == null) {
			return;
		}
		for (int i = 0, len = array.length; i < len; i++) {
			array[i] = null;
		}
	}
	private void clearLevelData() {
		mapLayer = null;
        bannerLayer = null;

		releaseArray(sprites);
		sprites = null;
		releaseArray(itemSprites);
		itemSprites = null;
		releaseArray(drawList);
		drawList = null;
		drawKeys = null;
		drawX = null;
		drawY = null;
		drawBottom = null;
		drawFlip = null;
		drawFrame = null;
		stripSprite = null;
		shadowSprite = null;
		knockSparkSprite = null;
		hitSparkSprite = null;
		clearImages(new byte[] { 1, 3, 0, 2,
		65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,91,92,93,94,95,96,97,98,99,
		19,18,17,15,14,39,36,38,35,33,34,40,41,37
		 });
		System.gc();
	}
	private void startTutorial() {
		stage = 10;
		startAtStage();
		infoVisible = true;
	}
	private void resetGame() {
		stage = 0;
		startAtStage();
	}

  private void startAtStage() {
    stopMusic();
    infoVisible = false;
    bossDialogOpen = false;
    gameScore = 0;
    stageScore = 0;
    // Every new game, tutorial or restart starts with three lives before the level is entered and
    // saved.
    lives = 3;
    enterLevel (false);
  }
  // reads a text resource into textBuffer and decodes it
  private void readTextResource (String res) {
    InputStream in;
    InputStreamReader reader;
    int ch;
    textBuffer.setLength(0);
    try {
      in = this.getClass().getResourceAsStream (res);
      reader = new InputStreamReader (in);
      while ( (ch = reader.read()) != -1)
        textBuffer.append ( (char) ch);
      System.gc();
    } catch (Exception e) {}
    final String str = decodeUtf8(textBuffer.toString().getBytes());
    textBuffer.setLength(0);
    textBuffer.append (str);
    System.gc();
  }
  private void enterLevel (boolean restoring) {
    System.gc();
    bossBar = createFrameSprite (images[57], 1, 1);
    barCapSprite = createFrameSprite (images[53], 3, 1);
    iconBoxSprite = createFrameSprite (images[54], 1, 1);
    messages = null;
    System.gc();
    readTextResource ("/"+stage+".d");

    // Lines that fit below the text area and the header line, with 1 pixel between lines. With
    // fontBaseline 15 and a text area 40 high: (264 - 40 - 18) / 16 = 12. The result must stay above
    // zero, or the pageCount division fails.
    linesPerPage = (264 - getListTop() - (fontBaseline + 3)) / (fontBaseline + 1);
    messages = wrapText (textBuffer.toString(), 208 - lineOffset);
    pageCount = (messages.size() / linesPerPage) + ( (messages.size() % linesPerPage > 0) ? 1 : 0);
    pageIndex = 0;
    screenState = 12;
    requestRepaint();
    serviceRepaints();
    System.gc();

    loadLevel (stage);
    initLevel();

    if (!restoring) {
      saveGame();
    }
    screenState = 13;
    requestRepaint();
    // The run loop is queued on the event thread only after the level is ready and screenState is
    // 13.
    Display.getDisplay(X.instance).callSerially(this);
  }
  private static int randomInt(int bound) {
        return random.nextInt() % bound;
  }
  private static int randomPositive(int bound) {
    // The remainder lies strictly between -bound and bound, so its negation never overflows; the
    // result is 0 to bound - 1.
    int n=random.nextInt() % bound;
    return (n>0?n:-n);
  }

    private static boolean isStaticItem(int type) {
        switch(type) {
            case 1:
            case 2:
            case 15:
            case 16:
            case 36:
            case 39:
            case 41:
            case 42:
            case 51:
            case 52:
            return true;
        }
        return false;
    }

    // number of frame columns in the strip of image i
    private static int getColumns(int i) {
        int columns;

        switch (i) {
            case 0:
            case 89:
                columns = 9;
                break;
            case 1:
            case 2:
            case 69:
                columns = 8;
                break;
            case 5:
            case 50:
            case 64:
            case 67:
            case 72:
            case 75:
            case 79:
            case 99:
                columns = 4;
                break;
            case 8:
            case 10:
            case 18:
            case 38:
            case 56:
            case 82:
                columns = 2;
                break;
            case 17:
            case 63:
            case 74:
            case 76:
            case 77:
            case 80:
            case 84:
            case 92:
            case 95:
            case 98:
                columns = 7;
                break;
            case 62:
            case 65:
            case 66:
            case 68:
            case 71:
            case 81:
            case 83:
            case 86:
            case 91:
            case 93:
            case 97:
                columns = 5;
                break;
            case 70:
            case 87:
                columns = 3;
                break;
            case 73:
            case 85:
            case 88:
            case 90:
            case 94:
            case 96:
                columns = 6;
                break;
            default:
                columns = 1;
                break;
        }
        return columns;
    }

    // number of frame rows in the strip of image i
    private static int frameRows(int i) {
        int rows;

        switch (i) {
            case 0:
                rows = 10;
                break;
            case 1:
            case 2:
                rows = 9;
                break;
            case 6:
                rows = 4;
                break;
            case 40:
            case 63:
            case 78:
            case 99:
                rows = 2;
                break;
            case 64:
                rows = 5;
                break;
            default:
                rows = 1;
                break;
        }
        return rows;
    }

    private static Sprite createFrameSprite(Image image, int columns, int rows) {
        return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
    }

    private static int countNonNull(Object[] array) {
        int count = 0, i;
        for (i = 0;i < array.length;i++) {
            if (array[i] != null) {
                count++;
            }
        }
        return count;
    }

    private static Object getNonNullAt(Object[] array, int i) {
        int index;
        int count = 0;
        for (index = 0;index < array.length;index++) {
            if (array[index] != null) {
                if (count == i) {
                    return array[index];
                }
                count++;
            }
        }
        return null;
    }

    private static void clearArray(Object[] array) {
        for (int i = 0;i < array.length;i++) {
            array[i] = null;
        }
    }

    private static void addToArray(Object[] array, Object element) {
        for (int i = 0;i < array.length;i++) {
            if (array[i] == null) {
                array[i] = element;
                return;
            }
        }
    }

    // -1979 marks an empty slot in the id lists
    private static void clearIntArray(int[] array) {
        for (int i = 0;i < array.length;i++) {
            array[i] = -1979;
        }
    }

    private static void addToIntArray(int[] array, int value) {
        for (int i = 0;i < array.length;i++) {
            if (array[i] == -1979) {
                array[i] = value;
                return;
            }
        }
    }

    /**
     * Like getNonNullAt, i counts only filled slots. Returns the empty mark when there are too few.
     */
    private static int getNthInt(int[] array, int i) {
        int count = 0, index;
        for (index = 0;index < array.length;index++) {
            if (array[index] != -1979) {
                if (count == i) {
                    return array[index];
                }
                count++;
            }
        }
        return -1979;
    }

    private static int countIds(int[] ids) {
        int count = 0, i;
        for (i = 0;i < ids.length;i++) {
            if (ids[i] != -1979) {
                count++;
            }
        }
        return count;
    }

    private static boolean containsId(int[] ids, int id) {
        boolean found = false;
        for (int i = 0;i < ids.length;i++) {
            if (ids[i] == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static void addIdOnce(int[] ids, int id) {
        if (!containsId(ids, id)) {
            addToIntArray(ids, id);
        }
    }

    private static void addIdsOnce(int[] ids, int[] newIds) {
        for (int i = 0;i < newIds.length;i++) {
            addIdOnce(ids, newIds[i]);
        }
    }

    private void setObstacleBox(Hitbox box, int i) {
        int type;

        if ((type = typeIds[i]) == 29) {
            box.set(xPositions[i] + 2, yPositions[i] + 9, 6, 4);
        }
        if (type == 26) {
            box.set(xPositions[i] + 2, yPositions[i] + 14, 9, 4);
        }
        if (type == 27) {
            box.set(xPositions[i] + 2, yPositions[i] + 4, 9, 14);
        }
        if (type == 22 || type == 23) {
            box.set(xPositions[i], yPositions[i] + 20, 15, 6);
        }
        if (type == 24) {
            box.set(xPositions[i] + 3, yPositions[i] + 15, 20, 8);
        }
        if (type == 25) {
            box.set(xPositions[i] + 2, yPositions[i] + 13, 18, 6);
        }
    }

    private boolean collidesWithObstacles(Hitbox box, boolean recordHit) {
        hitIndex = NO_HIT;
        Hitbox other = new Hitbox();
        for (int i = typeIds.length - 1;i >= 0;i--) {
            int type;

            if ((type = typeIds[i]) == TYPE_MARKER) {
                if (subtypes[i] != 0) {
                    continue;
                }
                other.set(xPositions[i], yPositions[i], animations[i] == 0 ? 16 : subtypes[i], animations[i] == 0 ? 16 : subtypes[i]);
                if (box.intersects(other)) {
                    return true;
                }
            }
            // status 5 and 6 mean the object is gone
            if (behavior[i] != 5 && behavior[i] != BEH_REMOVED) {
                if (type == 29 || type == 26 || type == 27 || type == 22 || type == 23 || type == 24 || type == 25) {
                    setObstacleBox(other, i);
                    if (box.intersects(other) && i != heldIndex && i != thrownIndex) {
                        // hitIndex is only recorded for box-shaped obstacles and only when recordHit
                        // is set. All other hits leave it at -1.
                        if (recordHit) {
                            hitIndex = i;
                        }
                        return true;
                    }
                }
                if (type == 19 || type == 30 || type == 20 || type == 28 || type == 21) {
                    if (type == 19) {
                        other.set(xPositions[i] + 5, yPositions[i] + 34, 67, 12);
                    }
                    if (type == 20) {
                        other.set(xPositions[i] + 4, yPositions[i] + 13, 34, 9);
                    }
                    if (type == 30) {
                        other.set(xPositions[i] + 4, yPositions[i] + 8, 25, 7);
                    }
                    if (type == 28) {
                        other.set(xPositions[i] + 2, yPositions[i] + 5, 15, 4);
                    }
                    if (type == 21) {
                        other.set(xPositions[i], yPositions[i] + 48, 6, 3);
                    }
                    if (box.intersects(other)) {
                        return true;
                    }
                }
            }
        }
        // leaving the level bounds counts as a collision
        if (!box.intersects(viewport)) {
            return true;
        }
        return false;
    }

    private boolean checkPickups(Hitbox box, boolean pickUpPressed) {
        Hitbox other = new Hitbox();

        for (int i = typeIds.length - 1;i >= 0;i--) {
            int type;

            type = typeIds[i];

            if (behavior[i] != 5 && behavior[i] != BEH_REMOVED) {
                if (sprites[type] != null) {
                    other.set(xPositions[i], yPositions[i], sprites[type].getWidth(), sprites[type].getHeight());
                }

                if (type == 9 && box.intersects(other)) {
                    health[playerIndex] += 25;

                    if (health[playerIndex] > 100) {
                        health[playerIndex] = 100;
                    }

                    behavior[i] = BEH_REMOVED;
                    return true;
                } else if (type == 11 && box.intersects(other)) {
                    health[playerIndex] = 100;
                    behavior[i] = BEH_REMOVED;
                    return true;
                } else if (type == 12 && box.intersects(other)) {
                    lives++;
                    flashTimer = 2000;
                    behavior[i] = BEH_REMOVED;
                    return true;
                } else if (type == 10 && box.intersects(other)) {
                    if (animFrame[i] == 0) {
                        attackBoostTimer = 10000;
                        attackPower = 200;
                    } else {
                        freePowerTimer = 15000;
                    }

                    behavior[i] = BEH_REMOVED;
                    return true;
                }

                if (!actionStarted && heldIndex == -1 && longWeaponUses <= 0 && heavyWeaponUses <= 0 && weaponUses <= 0) {
                    if (type == 8 && pickUpPressed) {
                        if (box.intersects(other)) {
                            longWeaponUses += 5;
                            behavior[i] = BEH_REMOVED;
                            playerRunning = false;
                            setFrameState(playerIndex, (byte) 0, (byte) 1);
                            return true;
                        }
                    } else if (type == 7 && pickUpPressed) {
                        if (box.intersects(other)) {
                            heavyWeaponUses += 5;
                            behavior[i] = BEH_REMOVED;
                            playerRunning = false;
                            setFrameState(playerIndex, (byte) 0, (byte) 2);
                            return true;
                        }
                    } else if (type == 5 || type == 6) {
                        if (pickUpPressed) {
                            if (box.intersects(other)) {
                                weaponUses += 5;
                                behavior[i] = BEH_REMOVED;
                                playerRunning = false;
                                setFrameState(playerIndex, (byte) 0, (byte) 1);
                                frameIndex = animFrame[i];
                                heldSlot = type;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private void initLevel() {
        int extraSlots = 0;
        int rightMarker = -1;
        sprites = new Sprite[IMAGE_CACHE_SIZE];
        itemSprites = new Sprite[itemX.length];
        int[] ids;
        // Four id slots per object. addToIntArray drops an id silently once the array is full.
        clearIntArray(ids = new int[xPositions.length * 4]);
        // default prebuffer
        addIdOnce(ids, 31);
        addIdOnce(ids, 13);
        addIdOnce(ids, 5);
        addIdOnce(ids, 6);
        addIdOnce(ids, 9);
        addIdOnce(ids, 11);
        addIdOnce(ids, 10);
        addIdOnce(ids, 8);
        addIdOnce(ids, 7);
        addIdOnce(ids, 60);
        addIdOnce(ids, 61);
        addIdOnce(ids, 56);
        switch(stage) {
        case 2:
            extraSlots++;
            addIdOnce(ids, 39);
        case 4:
            extraSlots++;
            addIdOnce(ids, 37);
            extraSlots++;
            addIdOnce(ids, 36);
            extraSlots++;
            addIdOnce(ids, 1);
            break;
        case 3:
            extraSlots++;
            addIdOnce(ids, 15);
            extraSlots++;
            addIdOnce(ids, 14);
            extraSlots++;
            addIdOnce(ids, 1);
            extraSlots++;
            addIdOnce(ids, 3);
            break;
        case 6:
            extraSlots++;
            addIdOnce(ids, 19);
        case 10:
        case 0:
        case 1:
        case 5:
            extraSlots++;
            addIdOnce(ids, 33);
            extraSlots++;
            addIdOnce(ids, 34);
            extraSlots++;
            addIdOnce(ids, 40);
            extraSlots++;
            addIdOnce(ids, 41);
            extraSlots++;
            addIdOnce(ids, 0);
            break;
        case 7:
        case 8:
        case 9:
            extraSlots++;
            addIdOnce(ids, 2);
            extraSlots++;
            addIdOnce(ids, 38);
            extraSlots++;
            addIdOnce(ids, 35);
            break;
        }
        for (int i = 0;i < itemKind.length; i++) {
            if (itemKind[i] != NO_HIT) {
                extraSlots++;
            }
        }
        // type 4 objects are markers: subtype 1, 2 and 4 set the level's top, right and bottom edges, 100 places a character
        for (int i = 0;i < xPositions.length; i++) {
            if (typeIds[i] == TYPE_MARKER) {
                if (subtypes[i] == 1) {
                    viewport.y = yPositions[i];
                    viewport.height = levelHeight - yPositions[i];
                    viewport.x = 0;
                    viewport.width = levelWidth;
                } else if (subtypes[i] == 2) {
                    // A right-edge marker can only narrow the bounds. rightMarker keeps the last marker that
                    // narrowed them, and that marker gets flags set to 1 after the loop.
                    if (xPositions[i] < viewport.getRight()) {
                        viewport.width = xPositions[i] - viewport.x;
                        rightMarker = i;
                    }
                } else if (subtypes[i] == 4) {
                    viewport.height = yPositions[i] - viewport.y;
                } else if (subtypes[i] == 100) {
                    // Stagger points, power and health come from the character's variant.
                    staggerPoints[i] = staggerPointsFor(animations[i]);
                    powers[i] = powerFor(animations[i]);
                    health[i] = healthFor(animations[i]);
                    if (animations[i] == 0) {
                        playerIndex = i;
                        extraSlots += 2;
                        addIdOnce(ids, 62);
                        addIdOnce(ids, 63);
                        addIdOnce(ids, 64);
                    }
                    if (animations[i] == 1) {
                        extraSlots += 2;
                        addIdOnce(ids, 65);
                        addIdOnce(ids, 66);
                        addIdOnce(ids, 67);
                        addIdOnce(ids, 68);
                    }
                    if (animations[i] == 2) {
                        extraSlots += 2;
                        addIdOnce(ids, 69);
                        addIdOnce(ids, 70);
                        addIdOnce(ids, 71);
                    }
                    if (animations[i] == 3) {
                        extraSlots += 2;
                        addIdOnce(ids, 72);
                        addIdOnce(ids, 73);
                        addIdOnce(ids, 74);
                    }
                    if (animations[i] == 4) {
                        extraSlots += 2;
                        addIdOnce(ids, 75);
                        addIdOnce(ids, 76);
                        addIdOnce(ids, 77);
                        addIdOnce(ids, 78);
                    }
                    if (animations[i] == 5) {
                        extraSlots += 2;
                        addIdOnce(ids, 79);
                        addIdOnce(ids, 80);
                        addIdOnce(ids, 81);
                    }
                    if (animations[i] == 6) {
                        extraSlots += 2;
                        addIdOnce(ids, 80);
                        addIdOnce(ids, 81);
                        addIdOnce(ids, 82);
                        addIdOnce(ids, 83);
                    }
                    if (animations[i] == 7) {
                        extraSlots += 2;
                        addIdOnce(ids, 84);
                        addIdOnce(ids, 85);
                        addIdOnce(ids, 86);
                    }
                    if (animations[i] == 8) {
                        extraSlots += 2;
                        addIdOnce(ids, 87);
                        addIdOnce(ids, 88);
                    }
                    if (animations[i] == 9) {
                        extraSlots += 2;
                        addIdOnce(ids, 89);
                        addIdOnce(ids, 90);
                    }
                    if (animations[i] == 10) {
                        extraSlots += 2;
                        addIdOnce(ids, 91);
                        addIdOnce(ids, 92);
                        addIdOnce(ids, 93);
                        addIdOnce(ids, 94);
                    }
                    if (animations[i] == 11) {
                        extraSlots += 2;
                        extraSlots += 2;
                        addIdOnce(ids, 95);
                        addIdOnce(ids, 96);
                        addIdOnce(ids, 97);
                        addIdOnce(ids, 18);
                    }
                    if (animations[i] == 12) {
                        extraSlots += 2;
                        addIdOnce(ids, 98);
                        addIdOnce(ids, 99);
                    }
                    if (animations[i] == 13) {
                        extraSlots += 2;
                        addIdOnce(ids, 17);
                    }
                }
            }
        }
        if (rightMarker != -1) {
            hitsLeft[rightMarker] = 1;
        }
        // load texture
        int idCount;
        if ((idCount = countIds(ids)) > 0) {
            // The first idCount entries of ids are exactly the filled ones because addToIntArray fills
            // from the front and nothing is removed here. The byte cast holds because the ids used stay
            // below 128.
            byte[] idBytes = new byte[idCount];
            for (int j = 0;j < idCount; j++) {
                idBytes[j] = (byte) ids[j];
            }
            loadImages(idBytes);
            for (int j = 0;j < idCount; j++) {
                int id;
                if (getColumns(id = ids[j]) != 0) {
                    int columns = getColumns(id);
                    int rows = frameRows(id);
                    sprites[id] = new Sprite(images[id], images[id].getWidth() / columns, images[id].getHeight() / rows);
                }
            }
        }
        for (int j = 0;j < xPositions.length; j++) {
            int id;

            if ((id = typeIds[j]) != NO_HIT) {
                int columns = getColumns(id);
                int rows = frameRows(id);
                if (id == TYPE_MARKER) {
                    columns = 0;
                }
                // An object type is also its image id, so images[id] must have been loaded for
                // every type present.
                if (columns > 0 && sprites[id] == null) {
                    sprites[id] = new Sprite(images[id], images[id].getWidth() / columns, images[id].getHeight() / rows);
                }
            }
        }
        // Every draw array gets one slot per object plus the extraSlots counted above.
        // Characters reserve 2 each, and each level image and used extra sprite reserves 1.
        drawList = new Sprite[xPositions.length + extraSlots];
        drawKeys = new int[xPositions.length + extraSlots];
        drawX = new int[xPositions.length + extraSlots];
        drawY = new int[xPositions.length + extraSlots];
        drawBottom = new int[xPositions.length + extraSlots];
        drawFlip = new int[xPositions.length + extraSlots];
        drawFrame = new int[xPositions.length + extraSlots];
        Image img = null;
        int tileset = -1;
        switch (stage) {
        case 0:
        case 1:
        case 5:
        case 10:
        case 6:
            tileset = 0;
            break;
        case 2:
        case 3:
        case 4:
            tileset = 1;
            break;
        case 7:
        case 8:
        case 9:
            tileset = 2;
            break;
        }
        img = images[tileset];
        int columns = getColumns(tileset);
        int rows = frameRows(tileset);
        int tileWidth = img.getWidth() / columns;
        int tileHeight = img.getHeight() / rows;
        int layerColumns = levelWidth / tileWidth;
        // Rounds playAreaHeight / tileHeight to the nearest whole row, e.g. (200 + 8) / 16 = 13 rows for
        // 16-pixel tiles.
        int layerRows = (playAreaHeight + tileHeight / 2) / tileHeight;
        if (stage == 8) {
            layerRows = levelHeight / tileHeight;
        }
        mapLayer = new TiledLayer(layerColumns, layerRows, img, tileWidth, tileHeight);
        for (int col = 0;col < cellIndex.length; col++) {
            for (int mapRow = 0;mapRow < cellIndex[col].length; mapRow++) {
                // Each map row is shifted up by the number of whole tiles between the level's
                // height and playAreaHeight, so only the bottom map rows reach the layer. With levelHeight
                // 320, playAreaHeight 208 and 16-pixel tiles the shift is 7, so map row 7 becomes layer row
                // 0. Rows that come out negative are skipped.
                int row = mapRow - (levelHeight - playAreaHeight) / tileHeight;
                if (stage == 8) {
                    row = mapRow;
                }
                int tile;
                if (col < layerColumns && row >= 0 && row <= layerRows && (tile = cellIndex[col][mapRow]) > -1) {
                    // TiledLayer tile indices start at 1 and 0 means an empty cell, hence the +1.
                    // With 9 columns, tileSheetY 2 and tileSheetX 3 give cell 2 * 9 + 3 + 1 = 22.
                    mapLayer.setCell(col, row, tileSheetY[tile] * columns + tileSheetX[tile] + 1);
                }
            }
        }
        if (stage == 3) {
            img = images[3];
            int count = 240 / img.getWidth() + 1;
            bannerLayer = new TiledLayer(count, 1, img, img.getWidth(), img.getHeight());
            bannerLayer.fillCells(0, 0, count, 1, 1);
        }
        for (int n = 0;n < itemKind.length; n++) {
            int id;
            if ((id = itemKind[n]) != NO_HIT && sprites[id] == null) {
                int itemColumns = getColumns(id);
                int itemRows = frameRows(id);
                sprites[id] = new Sprite(images[id], images[id].getWidth() / itemColumns, images[id].getHeight() / itemRows);
            }
        }
        for (int n = 0;n < itemKind.length; n++) {
            int id;
            if ((id = itemKind[n]) != NO_HIT && sprites[id] == null) {
                int itemColumns = getColumns(id);
                int itemRows = frameRows(id);
                sprites[id] = new Sprite(images[id], images[id].getWidth() / itemColumns, images[id].getHeight() / itemRows);
            }
        }
        stripSprite = createFrameSprite(images[31], 1, 1);
        shadowSprite = createFrameSprite(images[13], 1, 1);
        hitSparkSprite = createFrameSprite(images[59], 3, 1);
        knockSparkSprite = createFrameSprite(images[58], 3, 1);
        cameraX = 0;
        cameraY = levelHeight - playAreaHeight;
        // Centres the view vertically: playAreaHeight 208 gives viewTop 56, playAreaHeight 160 gives 80. cameraY is
        // then moved up by that amount.
        viewTop = 56 + (208 - playAreaHeight) / 2;
        cameraY -= viewTop;
        scrollOffset = 0;
        scrollDelay = 0;
        bossIndex = -1;
        infoVisible = false;
        shakeCount = 0;
        shakeTimer = 4000;
        shakeOffset = 0;
        hitIndex = NO_HIT;
        heldIndex = -1;
        thrownIndex = -1;
        longWeaponUses = 0;
        heavyWeaponUses = 0;
        frameIndex = -1;
        heldSlot = -1;
        weaponUses = 0;
        attackPower = 100;
        attackBoostTimer = 0;
        power = 100;
        goSignOn = false;
        goSignTimer = 6000;
        goSignBlink = 3;
        stageOver = false;
        fadeTimer = 6000;
        stageScore = 0;
        attackCount = 0;
        hitCount = 0;
        hitsTaken = 0;
        enemiesBeaten = 0;
        layerManager = null;
        bannerLayers = null;
    }

    private void openMainMenu() {
        // continueAvailable is read again each time the main menu opens.
        continueAvailable = hasSavedGame();
        playMenuMusic();
        screenState = 3;
        requestRepaint();
        serviceRepaints();
        Display.getDisplay(X.instance).callSerially(this);
    }

    private void openGameMenu() {
        cursorLine = 0;
        screenState = 17;
        requestRepaint();
        Display.getDisplay(X.instance).callSerially(this);
    }

    // advances object i's animation for the given group and action; returns true when the animation wrapped around
    private boolean setFrameState(int i, byte group, byte action) {
        boolean wrapped = false;

        if (actionStates[i] != action) {
            actionStates[i] = action;
            animFrame[i] = 0;
            timers[i] = frameTable[group][action][animFrame[i]];
        } else {
            if (timers[i] > 0) {
                timers[i] -= 240;
            } else {
                // Index of the last frame. For group 0, animation 7, punchVariant 0 to 3 caps it at
                // 1, 3, 5 or 8. Other power levels play the full animation.
                int lastFrame = animTable[group][actionStates[i]].length - 1;

                if (group == 0 && action == 7) {
                    if (punchVariant == 0)
                        lastFrame = 1;
                    if (punchVariant == 1)
                        lastFrame = 3;
                    if (punchVariant == 2)
                        lastFrame = 5;
                    if (punchVariant == 3)
                        lastFrame = 8;
                }
                if (animFrame[i] < lastFrame) {
                    animFrame[i]++;
                } else {
                    animFrame[i] = 0;
                    wrapped = true;
                }
                timers[i] = frameTable[group][action][animFrame[i]];
            }
        }
        return wrapped;
    }

    private void updateFacing(int i) {
        if (xPositions[playerIndex] < xPositions[i])
            directions[i] = -1;
        else
            directions[i] = 1;
    }

    private void updateEnemy(final int index) {
        setFrameState(index, this.animations[index], (byte)6);
        if (this.directions[index] < 0) {
            if (this.xPositions[index] <= viewport.x - 80) {
                this.directions[index] = 1;
                return;
            }
            this.xPositions[index] -= 6;
        }
        else {
            if (this.xPositions[index] >= viewport.getRight() + 80) {
                this.directions[index] = -1;
                return;
            }
            this.xPositions[index] += 6;
        }
        attackHitbox.set(this.xPositions[index] - 12, this.yPositions[index] - 3, 24, 6);
        // The hit test uses hitBox, which takes its shape from the player's current action.
        // placeStrikeBox must run before this in the same frame, or the test uses last frame's box.
        if (!attackHitbox.intersects(hitBox)) {
            return;
        }
        if (this.actionStates[playerIndex] == 9 || this.actionStates[playerIndex] == 16 || this.actionStates[playerIndex] == 17) {
            this.health[index] -= 51 * (GameScreen.attackPower << 8) >> 8 >> 8;
            this.setFrameState(index, this.animations[index], (byte)7);
            this.behavior[index] = 3;
            this.behaviorTimers[index] = 1000;
            if (this.xPositions[index] < viewport.x || this.xPositions[index] > viewport.getRight()) {
                this.setFrameState(index, animations[index], (byte)0);
                // Respawn just outside whichever screen edge is farther from the viewport bounds
                if (GameScreen.cameraX - viewport.x > viewport.getRight() - (GameScreen.cameraX + 240)) {
                    this.xPositions[index] = GameScreen.cameraX - 25;
                } else {
                    this.xPositions[index] = GameScreen.cameraX + 240 + 25;
                }
            }
            return;
        }
        if (this.actionStates[playerIndex] == 4 || this.actionStates[playerIndex] == 5 || this.actionStates[playerIndex] == 6) {
            return;
        }
        // On a hit that is not blocked, the player loses 10 health, the hit is counted in hitsTaken
        // and the phone vibrates for 250 ms. The stagger points reset from staggerPointsFor(0).
        ++GameScreen.hitsTaken;
        this.health[playerIndex] -= 10;
        vibrate(250);
        this.setFrameState(playerIndex, (byte)0, (byte)5);
        this.staggerPoints[playerIndex] = staggerPointsFor(0);
    }

    private void advanceObject(final int index) {
        if (this.xPositions[index] < this.levelWidth + 211) {
            this.xPositions[index] += 15;
        } else {
            this.xPositions[index] = -1600;
        }
    }

    private void placeStrikeBox() {
        // Place the player's attack box in front of the player, sized by the current action
        if (this.directions[GameScreen.playerIndex] < 0) {
            switch (this.actionStates[GameScreen.playerIndex]) {
                case 10: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 15, this.yPositions[GameScreen.playerIndex] - 5, 10, 10);
                    return;
                }
                case 11:
                case 9: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 20, this.yPositions[GameScreen.playerIndex] - 5, 15, 10);
                    return;
                }
                case 7: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 10, this.yPositions[GameScreen.playerIndex] - 5, 5, 10);
                    return;
                }
                case 8: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 18, this.yPositions[GameScreen.playerIndex] - 5, 13, 10);
                    return;
                }
                case 12: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 30, this.yPositions[GameScreen.playerIndex] - 8, 25, 13);
                    return;
                }
                case 16: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 120, this.yPositions[GameScreen.playerIndex] - 5, 120, 10);
                    return;
                }
                case 17: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 100, this.yPositions[GameScreen.playerIndex] - 5, 100, 10);
                    return;
                }
            }
        } else {
            switch (this.actionStates[GameScreen.playerIndex]) {
                case 10: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] + 5, this.yPositions[GameScreen.playerIndex] - 5, 10, 10);
                    return;
                }
                case 11:
                case 9: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] + 5, this.yPositions[GameScreen.playerIndex] - 5, 15, 10);
                    return;
                }
                case 7: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] + 5, this.yPositions[GameScreen.playerIndex] - 5, 5, 10);
                    return;
                }
                case 8: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] + 5, this.yPositions[GameScreen.playerIndex] - 5, 13, 10);
                    return;
                }
                case 12: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] + 5, this.yPositions[GameScreen.playerIndex] - 8, 25, 13);
                    return;
                }
                case 16: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex], this.yPositions[GameScreen.playerIndex] - 5, 120, 10);
                    return;
                }
                case 17: {
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex], this.yPositions[GameScreen.playerIndex] - 5, 100, 10);
                    return;
                }
            }
        }
        this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 10, this.yPositions[GameScreen.playerIndex] - 4, 20, 6);
    }

    private void applyDrop(final int index) {
        // dropsLeft[index] counts the drops this object has left. The counter goes down even when no
        // free slot matches, so that drop is lost.
        if (this.dropsLeft[index] > 0) {
            --this.dropsLeft[index];
            int n = 0;
            while (true) {
                if (n >= this.xPositions.length) {
                    break;
                }
                if (this.behavior[n] == BEH_REMOVED) {
                    final int type = this.typeIds[n];
                    switch (this.dropItems[index]) {
                        case 11: {
                            if (type == 7) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[7].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[7].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 10: {
                            if (type == 8) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[8].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[8].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 9: {
                            if (type == 6) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[6].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[6].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.animFrame[n] = 3;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 8: {
                            if (type == 6) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[6].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[6].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.animFrame[n] = 2;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 7: {
                            if (type == 6) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[6].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[6].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.animFrame[n] = 1;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 6: {
                            if (type == 6) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[6].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[6].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.animFrame[n] = 0;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 5: {
                            if (type == 10) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[10].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[10].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.animFrame[n] = 1;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 4: {
                            if (type == 10) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[10].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[10].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.animFrame[n] = 0;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 3: {
                            if (type == 12) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[12].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[12].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 2: {
                            if (type == 11) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[11].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[11].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                        case 1: {
                            if (type == 9) {
                                this.xPositions[n] = this.xPositions[index] - this.sprites[9].getWidth() / 2;
                                this.yPositions[n] = this.yPositions[index] - this.sprites[9].getHeight() / 2;
                                this.behavior[n] = 0;
                                this.timers[n] = randomInt(5);
                                return;
                            }
                            break;
                        }
                    }
                }
                ++n;
            }
        }
    }

    private static void addPoints(final int n) {
        GameScreen.gameScore += n;
        GameScreen.stageScore += n;
    }

    private void updateEnemies() {
        // enemies that started chasing / attacking during this update
        int chasers = 0;
        int attackers = 0;
        this.placeStrikeBox();

        for (int index = 0; index < this.xPositions.length; ++index) {
            // Only type-4 entries of subtype 100 that are not the player run this AI.
            if (this.typeIds[index] == TYPE_MARKER && this.subtypes[index] == 100 && index != playerIndex) {
                int speed = 1;
                if (this.animations[index] == 2) {
                    speed = 2;
                }

                if (this.animations[index] == 12) {
                    speed = 3;
                }

                if (this.animations[index] == 8) {
                    speed = 6;
                }

                if (this.animations[index] == 11 && this.behavior[index] == 11) {
                    this.updateEnemy(index);
                } else if (this.animations[index] == 13) {
                    this.advanceObject(index);
                } else if (this.behavior[index] != BEH_REMOVED) {
                    if (this.counters[index] > 0) {
                        this.counters[index] -= 4;
                    } else {
                        this.attackHitbox.set(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
                        if (this.behavior[index] == 2) {
                            this.updateFacing(index);
                            ++chasers;
                        }

                        if (this.actionStates[index] == 1 && this.setFrameState(index, this.animations[index], (byte) 1)) {
                            this.setFrameState(index, this.animations[index], (byte) 0);
                        }

                        if (this.actionStates[index] != 2 && this.actionStates[index] != 7) {
                            if (this.actionStates[index] == 3 && this.setFrameState(index, this.animations[index], (byte) 3)) {
                                this.setFrameState(index, this.animations[index], (byte) 0);
                            }

                            // hit by a thrown object
                            int attackerType;
                            // thrownIndex -1 means no thrown object is in play. Only types 22 to
                            // 27 and 29 count as one.
                            if (thrownIndex != -1 && ((attackerType = this.typeIds[thrownIndex]) == 29 || attackerType == 26 || attackerType == 27 || attackerType == 22 || attackerType == 23 || attackerType == 24 || attackerType == 25)) {
                                this.setObstacleBox(this.thrownBox, thrownIndex);
                                if (this.attackHitbox.intersects(this.thrownBox)) {
                                    this.effectTimers[index] = 3;
                                    this.effectDelays[index] = 1;
                                    this.effectOffsetX[index] = (byte) randomInt(5);
                                    this.effectOffsetY[index] = (byte) randomPositive(10);
                                    switch (attackerType) {
                                        case 22:
                                        case 23:
                                            this.health[index] -= 80;
                                            break;
                                        case 24:
                                            this.health[index] -= 70;
                                            break;
                                        case 25:
                                        case 29:
                                            this.health[index] -= 30;
                                            break;
                                        case 26:
                                        case 27:
                                            this.health[index] -= 50;
                                            break;
                                        default:
                                            break;
                                    }

                                    this.directions[index] = (byte) -this.directions[thrownIndex];
                                    this.directions[thrownIndex] = (byte) -this.directions[thrownIndex];
                                    this.energies[thrownIndex] -= 10;
                                    if (this.energies[thrownIndex] < 0) {
                                        this.energies[thrownIndex] = 0;
                                    }

                                    this.setFrameState(index, this.animations[index], (byte) 2);
                                    this.behavior[index] = 1;
                                    this.behaviorTimers[index] = 500;
                                    ++hitCount;
                                    continue;
                                }
                            }

                            // hit by the player
                            if (this.actionStates[index] != 1 && this.actionStates[index] != 2 && this.actionStates[index] != 7 && this.actionStates[index] != 3 && this.behavior[index] != 5 && this.attackHitbox.intersects(this.hitBox)) {
                                boolean playerStrikes = false;
                                switch (this.actionStates[playerIndex]) {
                                    case 7:
                                        playerStrikes = this.animFrame[playerIndex] == 1 || this.animFrame[playerIndex] == 3 || this.animFrame[playerIndex] == 5 || this.animFrame[playerIndex] == 8;
                                        break;
                                    case 8:
                                        playerStrikes = this.animFrame[playerIndex] == 1;
                                        break;
                                    case 9:
                                        playerStrikes = this.animFrame[playerIndex] > 0;
                                        break;
                                    case 10:
                                        playerStrikes = this.animFrame[playerIndex] == 3;
                                        break;
                                    case 11:
                                        playerStrikes = this.animFrame[playerIndex] == 1;
                                        break;
                                    case 12:
                                        playerStrikes = this.animFrame[playerIndex] >= 2;
                                        break;
                                    case 16:
                                        playerStrikes = this.animFrame[playerIndex] == 1;
                                        break;
                                    case 17:
                                        playerStrikes = this.animFrame[playerIndex] == 1;
                                        break;
                                    default:
                                        break;
                                }

                                // On the player, hitsLeft is a hit budget. Each enemy struck
                                // uses one unit, so a swing with budget 2 hits at most two
                                // enemies. A non-knockdown hit on the player empties the budget
                                // further down.
                                if (playerStrikes && this.hitsLeft[playerIndex] > 0) {
                                    ++hitCount;
                                    if (this.hitsLeft[playerIndex] > 0) {
                                        --this.hitsLeft[playerIndex];
                                    }

                                    this.effectTimers[index] = 3;
                                    this.effectDelays[index] = 1;
                                    this.effectOffsetX[index] = (byte) randomInt(5);
                                    this.effectOffsetY[index] = (byte) randomPositive(10);
                                    if (this.actionStates[playerIndex] == 9) {
                                        this.health[index] -= 128 * (attackPower << 8) >> 8 >> 8;
                                        this.directions[index] = (byte) -this.directions[playerIndex];
                                        this.setFrameState(index, this.animations[index], (byte) 2);
                                        addPoints(6);
                                    } else if (this.actionStates[playerIndex] == 16) {
                                        vibrate(80);
                                        this.health[index] -= 60;
                                        this.directions[index] = (byte) -this.directions[playerIndex];
                                        this.setFrameState(index, this.animations[index], (byte) 2);
                                        addPoints(2);
                                    } else if (this.actionStates[playerIndex] == 17) {
                                        vibrate(100);
                                        this.health[index] -= 120;
                                        this.directions[index] = (byte) -this.directions[playerIndex];
                                        this.setFrameState(index, this.animations[index], (byte) 2);
                                        addPoints(2);
                                    } else {
                                        if (this.actionStates[playerIndex] == 8) {
                                            this.health[index] -= 64 * (attackPower << 8) >> 8 >> 8;
                                            this.staggerPoints[index] -= 2;
                                            addPoints(8);
                                        }

                                        if (this.actionStates[playerIndex] == 10) {
                                            this.health[index] -= 102 * (attackPower << 8) >> 8 >> 8;
                                            this.staggerPoints[index] -= 3;
                                            addPoints(10);
                                        }

                                        if (this.actionStates[playerIndex] == 11) {
                                            this.health[index] -= 102 * (attackPower << 8) >> 8 >> 8;
                                            this.staggerPoints[index] -= 2;
                                            addPoints(15);
                                        }

                                        if (this.actionStates[playerIndex] == 12) {
                                            switch (frameIndex) {
                                                case 0:
                                                    this.health[index] -= 40;
                                                    this.staggerPoints[index] -= 4;
                                                    addPoints(7);
                                                    break;
                                                case 1:
                                                    this.health[index] -= 30;
                                                    this.staggerPoints[index] -= 3;
                                                    addPoints(8);
                                                    break;
                                                case 2:
                                                    this.health[index] -= 60;
                                                    this.staggerPoints[index] -= 6;
                                                    addPoints(6);
                                                    break;
                                                case 3:
                                                    this.health[index] -= 70;
                                                    this.staggerPoints[index] -= 7;
                                                    addPoints(5);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // This branch runs for every player state except 12.
                                            // States 8, 10 and 11 therefore take this 38/256
                                            // damage, one stagger point and 5 points on top
                                            // of their own amounts. For example, attackPower 10
                                            // adds 1 more damage.
                                            this.health[index] -= 38 * (attackPower << 8) >> 8 >> 8;
                                            this.staggerPoints[index]--;
                                            addPoints(5);
                                        }

                                        if (this.health[index] <= 0) {
                                            this.setFrameState(index, this.animations[index], (byte) 2);
                                        } else if (this.animations[index] != 8) {
                                            if (this.staggerPoints[index] <= 0) {
                                                this.setFrameState(index, this.animations[index], (byte) 2);
                                                this.staggerPoints[index] = staggerPointsFor(this.animations[index]);
                                            } else if (this.actionStates[index] < 4 || this.animFrame[index] + 1 < this.animTable[this.animations[index]][this.actionStates[index]].length / 2) {
                                                this.setFrameState(index, this.animations[index], (byte) 1);
                                            } else {
                                                continue;
                                            }
                                        }
                                    }

                                    this.behavior[index] = 1;
                                    this.behaviorTimers[index] = 500;
                                    continue;
                                }
                            }

                            if (this.actionStates[index] < 4 && (this.animations[index] != 8 || this.actionStates[index] < 3)) {
                                if (this.actionStates[index] == 0) {
                                    if (this.behavior[index] == 1) {
                                        // idle: wait, then wander or chase
                                        if (this.animations[index] == 8) {
                                            this.setFrameState(index, this.animations[index], (byte) 1);
                                        }

                                        // behaviorTimers serves as the countdown for every behaviour and
                                        // drops by 120 per update.
                                        if (this.behaviorTimers[index] > 0) {
                                            this.behaviorTimers[index] -= 120;
                                        } else {
                                            if (this.animations[index] != 12 && randomInt(100) % 2 == 0 || this.animations[index] == 12 && randomInt(100) % 5 == 0) {
                                                this.behavior[index] = 3;
                                                this.moveDir[index] = (byte) (randomInt(100) % 2 == 0 ? 1 : -1);
                                                if (this.animations[index] == 8) {
                                                    this.directions[index] = this.moveDir[index];
                                                }
                                            } else {
                                                if (chasers < 2) {
                                                    this.behavior[index] = 2;
                                                    this.energies[index] = (byte) (randomPositive(100) % 2);
                                                } else {
                                                    this.behavior[index] = 1;
                                                    this.behaviorTimers[index] = randomPositive(4) * 500;
                                                }

                                                this.updateFacing(index);
                                            }

                                            int waitTime;
                                            if ((waitTime = randomInt(5000)) < 2000) {
                                                waitTime = 2000;
                                            }

                                            this.behaviorTimers[index] = waitTime;
                                        }
                                    } else {
                                        if (this.behavior[index] == 3) {
                                            // wandering
                                            if (this.behaviorTimers[index] <= 0) {
                                                this.behavior[index] = 1;
                                                this.behaviorTimers[index] = randomInt(500);
                                                continue;
                                            }

                                            this.behaviorTimers[index] -= 120;
                                            if (Math.abs(this.xPositions[index] - this.xPositions[playerIndex]) >= 120) {
                                                this.behavior[index] = 1;
                                                this.behaviorTimers[index] = randomInt(500);
                                                continue;
                                            }

                                            this.attackHitbox.move(this.moveDir[index] * speed, 0);
                                            if (!this.collidesWithObstacles(this.attackHitbox, false)) {
                                                this.setFrameState(index, this.animations[index], (byte) 0);
                                                this.xPositions[index] += this.moveDir[index] * speed;
                                            } else {
                                                this.attackHitbox.set(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
                                            }
                                        }

                                        if (this.behavior[index] == 2) {
                                            // chasing the player
                                            if (this.behaviorTimers[index] > 0) {
                                                this.behaviorTimers[index] -= 120;
                                            } else {
                                                this.behavior[index] = 1;
                                                this.behaviorTimers[index] = randomInt(500);
                                            }

                                            if (Math.abs(this.xPositions[index] - this.xPositions[playerIndex]) > 16) {
                                                this.attackHitbox.move(this.directions[index] * speed, 0);
                                                if (!this.collidesWithObstacles(this.attackHitbox, false)) {
                                                    this.setFrameState(index, this.animations[index], (byte) 0);
                                                    this.xPositions[index] += this.directions[index] * speed;
                                                } else {
                                                    this.attackHitbox.set(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
                                                }
                                            }

                                            if ((this.energies[index] == 1 || this.animations[index] == 8) && Math.abs(this.yPositions[index] - this.yPositions[playerIndex]) > 2) {
                                                int stepY = (this.yPositions[playerIndex] > this.yPositions[index] ? 1 : -1) * speed;
                                                this.attackHitbox.move(0, stepY);
                                                if (!this.collidesWithObstacles(this.attackHitbox, false)) {
                                                    this.setFrameState(index, this.animations[index], (byte) 0);
                                                    this.yPositions[index] += stepY;
                                                } else {
                                                    this.attackHitbox.set(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
                                                }
                                            }

                                            if (Math.abs(this.xPositions[index] - this.xPositions[playerIndex]) <= 16 && this.energies[index] == 0) {
                                                this.behavior[index] = 2;
                                                this.energies[index] = 1;
                                                continue;
                                            }

                                            // horizontal attack range per enemy kind
                                            int minRange = 0;
                                            int maxRange = 16;
                                            if (this.animations[index] == 5 || this.animations[index] == 6) {
                                                minRange = 30;
                                                maxRange = 180;
                                            }

                                            if (this.animations[index] == 8) {
                                                minRange = 30;
                                                maxRange = 50;
                                            }

                                            if (this.animations[index] == 11) {
                                                minRange = 5;
                                                maxRange = 30;
                                            }

                                            if (this.animations[index] == 10 && this.longRange[index] > 0) {
                                                minRange = 30;
                                                maxRange = 180;
                                            }

                                            int distanceX = Math.abs(this.xPositions[index] - this.xPositions[playerIndex]);
                                            if (Math.abs(this.yPositions[index] - this.yPositions[playerIndex]) <= 2 && distanceX >= minRange && distanceX <= maxRange) {
                                                // Attacks started per update are capped at 1 plus
                                                // randomPositive(2). Enemies over the cap go idle for a
                                                // multiple of 500 instead.
                                                if (attackers >= 1 + randomPositive(2)) {
                                                    this.behavior[index] = 1;
                                                    this.behaviorTimers[index] = randomInt(4) * 500;
                                                } else {
                                                    this.behavior[index] = 4;
                                                    this.behaviorTimers[index] = 0;
                                                    // On an enemy, hitsLeft arms the attack. The
                                                    // player takes damage only while it is 1, and a
                                                    // landed hit clears it, so each attack hits the
                                                    // player at most once.
                                                    this.hitsLeft[index] = 1;
                                                    ++attackers;
                                                }
                                                continue;
                                            }
                                        }

                                        if (this.behavior[index] == 4) {
                                            // start an attack animation
                                            if (this.animations[index] == 8) {
                                                this.setFrameState(index, this.animations[index], (byte) 3);
                                            } else {
                                                // Attack states start at 4 in each animTable row, so
                                                // the row length minus 4 is the number of attack
                                                // variants. The pick below is 4 +
                                                // randomPositive(attackVariants).
                                                int attackVariants = this.animTable[this.animations[index]].length - 4;
                                                if (this.animations[index] == 5 || this.animations[index] == 6) {
                                                    attackVariants = 1;
                                                }

                                                if (this.animations[index] == 10) {
                                                    if (this.longRange[index] > 0) {
                                                        this.setFrameState(index, this.animations[index], (byte) 5);
                                                        continue;
                                                    }

                                                    attackVariants = 2;
                                                }

                                                if (this.animations[index] == 11) {
                                                    attackVariants = 2;
                                                    if (this.directions[index] == -1 && this.xPositions[index] - this.viewport.x < 60) {
                                                        attackVariants = 1;
                                                    }

                                                    if (this.directions[index] == 1 && this.viewport.getRight() - this.xPositions[index] < 60) {
                                                        attackVariants = 1;
                                                    }
                                                }

                                                if (this.animations[index] == 12 && this.health[index] > 500 && randomPositive(100) % 2 == 0) {
                                                    this.spawnReserve();
                                                }

                                                this.setFrameState(index, this.animations[index], (byte) (4 + randomPositive(attackVariants)));
                                            }

                                            // The new state is 4 or more, so the next update takes
                                            // the attack branch. The behaviour and wait set here
                                            // only matter once the attack ends. Animations 5 and 6
                                            // keep behaviour 4 while behaviorTimers is positive.
                                            if (this.animations[index] != 5 && this.animations[index] != 6) {
                                                this.behavior[index] = 1;
                                                this.behaviorTimers[index] = 100;
                                            } else {
                                                if (this.behaviorTimers[index] > 0) {
                                                    continue;
                                                }

                                                this.behavior[index] = 1;
                                                this.behaviorTimers[index] = randomInt(500);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // attack animation in progress
                                boolean charging = this.animations[index] == 5 || this.animations[index] == 6;
                                if (!charging) {
                                    if (this.setFrameState(index, this.animations[index], this.actionStates[index])) {
                                        this.setFrameState(index, this.animations[index], (byte) 0);
                                        if (this.animations[index] == 8) {
                                            this.behavior[index] = 3;
                                            this.behaviorTimers[index] = 3500;
                                            this.moveDir[index] = (byte) (randomInt(100) % 2 == 0 ? 1 : -1);
                                            this.directions[index] = this.moveDir[index];
                                            continue;
                                        }

                                        if (randomPositive(100) % 2 == 0) {
                                            this.behavior[index] = 1;
                                            this.behaviorTimers[index] = 50;
                                            continue;
                                        }

                                        this.behavior[index] = 4;
                                        this.behaviorTimers[index] = 50;
                                        continue;
                                    }
                                } else {
                                    if (this.behaviorTimers[index] <= 0) {
                                        this.setFrameState(index, this.animations[index], (byte) 0);
                                        this.behavior[index] = 3;
                                        this.behaviorTimers[index] = 2500;
                                        continue;
                                    }

                                    this.behaviorTimers[index] -= 120;
                                    this.setFrameState(index, this.animations[index], this.actionStates[index]);
                                }

                                if (this.directions[index] < 0) {
                                    this.attackHitbox.set(this.xPositions[index] - 5, this.yPositions[index] - 3, 15, 6);
                                } else {
                                    this.attackHitbox.set(this.xPositions[index] + 5, this.yPositions[index] - 3, 15, 6);
                                }

                                if (charging) {
                                    this.attackHitbox.move(this.directions[index] * 8, 0);
                                    if (!this.collidesWithObstacles(this.attackHitbox, false) && (this.directions[index] < 0 ? this.viewport.containsPoint(this.attackHitbox.x, this.attackHitbox.y) : this.viewport.containsPoint(this.attackHitbox.getRight(), this.attackHitbox.getBottom()))) {
                                        this.xPositions[index] += this.directions[index] * 8;
                                    }
                                }

                                if (this.animations[index] == 8) {
                                    this.attackHitbox.move(this.directions[index] * 6, 0);
                                    if (!this.collidesWithObstacles(this.attackHitbox, false) && (this.directions[index] < 0 ? this.viewport.containsPoint(this.attackHitbox.x, this.attackHitbox.y) : this.viewport.containsPoint(this.attackHitbox.getRight(), this.attackHitbox.getBottom()))) {
                                        this.xPositions[index] += this.directions[index] * 6;
                                    }
                                }

                                if (this.animations[index] == 9 && this.actionStates[index] == 4) {
                                    this.attackHitbox.move(this.directions[index] * 2, 0);
                                    if (!this.collidesWithObstacles(this.attackHitbox, false) && (this.directions[index] < 0 ? this.viewport.containsPoint(this.attackHitbox.x, this.attackHitbox.y) : this.viewport.containsPoint(this.attackHitbox.getRight(), this.attackHitbox.getBottom()))) {
                                        this.xPositions[index] += this.directions[index] * 2;
                                    }
                                }

                                if (this.animations[index] == 11 && this.actionStates[index] == 4) {
                                    this.attackHitbox.move(this.directions[index] * 3, 0);
                                    if (!this.collidesWithObstacles(this.attackHitbox, false) && (this.directions[index] < 0 ? this.viewport.containsPoint(this.attackHitbox.x, this.attackHitbox.y) : this.viewport.containsPoint(this.attackHitbox.getRight(), this.attackHitbox.getBottom()))) {
                                        this.xPositions[index] += this.directions[index] * 3;
                                    }
                                }

                                if (this.hitsLeft[index] == 1) {
                                    this.attackHitbox.set(this.xPositions[index] - 10, this.yPositions[index] - 3, 20, 6);
                                    if (this.animations[index] == 10 && this.longRange[index] > 0) {
                                        // long-range attack
                                        if (this.directions[index] < 0) {
                                            // The long-range reach is 120 wide: x-120 to x when
                                            // facing left, x to x+120 when facing right.
                                            this.attackHitbox.set(this.xPositions[index] - 120, this.yPositions[index] - 3, 120, 6);
                                        } else {
                                            this.attackHitbox.set(this.xPositions[index], this.yPositions[index] - 3, 120, 6);
                                        }
                                    }

                                    if (this.attackHitbox.intersects(this.hitBox) && this.animFrame[index] == this.animTable[this.animations[index]][this.actionStates[index]].length - 1 && this.actionStates[playerIndex] != 4 && this.actionStates[playerIndex] != 5 && this.actionStates[playerIndex] != 6) {
                                        ++hitsTaken;
                                        this.hitsLeft[index] = 0;
                                        // The damage equals the attacker's entry in powers, halved
                                        // by integer division unless the player is in state 0. For
                                        // example, 25 becomes 12.
                                        this.health[playerIndex] -= this.powers[index] / (this.actionStates[playerIndex] != 0 ? 2 : 1);
                                        if (this.actionStates[playerIndex] == 0) {
                                            --this.staggerPoints[playerIndex];
                                        }

                                        // Charging attacks, the long-range attack and animation
                                        // 11's state 4 always knock the player down. Any other hit
                                        // knocks down only once the player's staggerPoints reaches
                                        // zero.
                                        if (this.staggerPoints[playerIndex] <= 0 || this.animations[index] == 5 || this.animations[index] == 6 || this.animations[index] == 10 && this.longRange[index] > 0 || this.animations[index] == 11 && this.actionStates[index] == 4) {
                                            vibrate(250);
                                            this.setFrameState(playerIndex, (byte) 0, (byte) 5);
                                            this.staggerPoints[playerIndex] = staggerPointsFor(0);
                                            if (this.animations[index] == 10 && this.longRange[index] > 0) {
                                                this.effectTimers[playerIndex] = 3;
                                                this.effectDelays[playerIndex] = 1;
                                                this.effectOffsetX[playerIndex] = (byte) randomInt(5);
                                                this.effectOffsetY[playerIndex] = (byte) randomPositive(10);
                                            }
                                        } else {
                                            this.hitsLeft[playerIndex] = 0;
                                            if (this.health[playerIndex] <= 0) {
                                                vibrate(250);
                                                this.setFrameState(playerIndex, (byte) 0, (byte) 5);
                                            } else if (this.actionStates[playerIndex] == 0) {
                                                this.setFrameState(playerIndex, (byte) 0, (byte) 4);
                                            }
                                        }

                                        if (this.animations[index] == 10 && this.longRange[index] > 0) {
                                            this.behaviorTimers[index] = 2000;
                                        }

                                        if (this.animations[index] == 5 || this.animations[index] == 6) {
                                            this.behaviorTimers[index] = 1000;
                                        }
                                    }
                                }
                            }
                        } else {
                            // hurt or knocked back
                            int lastFrame = this.animTable[this.animations[index]][this.actionStates[index]].length - 1;
                            if (this.animFrame[index] == lastFrame && this.behavior[index] == 1) {
                                if (stage == 10) {
                                    this.health[index] = 100;
                                }

                                // A defeated enemy waits out behaviorTimers, then becomes behaviour 5 with
                                // a 1000 countdown. Behaviour 5 is also immune to melee hits.
                                if (this.health[index] <= 0) {
                                    if (this.behaviorTimers[index] <= 0) {
                                        this.behaviorTimers[index] = 1000;
                                        this.behavior[index] = 5;
                                    } else {
                                        this.behaviorTimers[index] -= 120;
                                    }
                                    continue;
                                }
                            }

                            if (this.animFrame[index] == lastFrame && this.behavior[index] == 5) {
                                if (this.behaviorTimers[index] <= 0) {
                                    // Behaviour 6 is skipped in every later update, so the drop,
                                    // the enemiesBeaten count and spawnEnemies run once per enemy.
                                    this.behavior[index] = BEH_REMOVED;
                                    this.effectTimers[index] = 0;
                                    this.applyDrop(index);
                                    ++enemiesBeaten;
                                    this.spawnEnemies();
                                } else {
                                    this.behaviorTimers[index] -= 120;
                                }
                            } else if (this.setFrameState(index, this.animations[index], this.actionStates[index])) {
                                this.setFrameState(index, this.animations[index], (byte) 3);
                                this.moveDir[index] = 0;
                            } else if (this.actionStates[index] == 2 && this.animFrame[index] < this.frameTable[this.animations[index]][2].length - 1
                                    || this.actionStates[index] == 7 && this.animFrame[index] < this.frameTable[this.animations[index]][7].length - 1) {
                                int push = 2;
                                if (this.actionStates[index] == 7) {
                                    push = 4;
                                }

                                this.attackHitbox.move(-this.directions[index] * push, 0);
                                if (this.collidesWithObstacles(this.attackHitbox, false)) {
                                    this.attackHitbox.set(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
                                } else {
                                    this.xPositions[index] -= this.directions[index] * push;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean isPickupType(int type) {
        if (type != 6 && type != 5 && type != 7 && type != 8 && type != 9 && type != 10 && type != 11 && type != 12) {
            return false;
        }
        return true;
    }

    private void updateObjects() {
        for (int i = 0; i < xPositions.length; i++) {
            int unitType = typeIds[i];
            if (unitType == TYPE_MARKER) {
                continue;
            }

            if (isPickupType(unitType)) {
                if (timers[i] > 0) {
                    timers[i]--;
                    continue;
                }

                // Walking units alternate animations between 0 and 1. counters counts up to 2
                // before the flip to 1 and back down to 0 before the flip to 0, so each phase
                // lasts about three ticks.
                timers[i] = 0;
                if (animations[i] == 0) {
                    if (counters[i] < 2) {
                        counters[i]++;
                        continue;
                    }
                    animations[i] = 1;
                } else {
                    if (counters[i] > 0) {
                        counters[i]--;
                        continue;
                    }
                    animations[i] = 0;
                }
                continue;
            }

            if (behavior[i] == 5) {
                if (timers[i] > 0) {
                    behaviorTimers[i] -= 120;
                } else {
                    behavior[i] = BEH_REMOVED;
                }
            }

            if (i == thrownIndex) {
                int dashPower = 4;
                int dashSpeed = 8;
                if (energies[i] > 0) {
                    if (energies[i] < 20) {
                        dashPower = 5;
                        dashSpeed = 6;
                    } else if (energies[i] < 10) {
                        dashPower = 6;
                        dashSpeed = 4;
                    }
                    energies[i] -= dashPower;
                } else {
                    timers[i] = 2000;
                    behavior[i] = 5;
                    thrownIndex = -1;
                }
                xPositions[i] += directions[i] * dashSpeed;
            }

            if (behavior[i] != 5) {
                continue;
            }

            if (timers[i] > 0) {
                timers[i] -= 120;
                continue;
            }

            behavior[i] = BEH_REMOVED;
        }
    }

    private void chooseMoveAnimation() {
        if (heldIndex != -1) {
            setFrameState(playerIndex, (byte) 0, (byte) 14);
            return;
        }
        int animation = 0;
        if (longWeaponUses > 0 || weaponUses > 0) {
            animation = 1;
        }
        if (heavyWeaponUses > 0) {
            animation = 2;
        }
        setFrameState(playerIndex, (byte) 0, (byte) (playerRunning ? 3 : animation));
    }

    private void updatePlayer() {
        boolean standing = true;
        if (System.currentTimeMillis() - lastInputTime > 300L) {
            charging = false;
            lastInputBits = 0;
        }
        // GameCanvas key masks: LEFT, RIGHT, UP, DOWN, FIRE
        holdingLeft = (inputBits & 4) != 0;
        holdingRight = (inputBits & 0x20) != 0;
        holdingUp = (inputBits & 2) != 0;
        holdingDown = (inputBits & 0x40) != 0;
        firePressed = (inputBits & 0x100) != 0;
        hitBox.set(xPositions[playerIndex] - 8, yPositions[playerIndex] - 4, 16, 4);
        if (checkPickups(hitBox, firePressed)) {
            lastInputBits = 0;
            inputBits = 0;
            return;
        }
        if (actionStates[playerIndex] == 4) {
            if (!setFrameState(playerIndex, (byte) 0, (byte) 4)) {
                return;
            }
            setFrameState(playerIndex, (byte) 0, (byte) 0);
        } else if (actionStates[playerIndex] == 5) {
            // Once stageOver is set the player no longer reacts.
            if (stageOver) {
                return;
            }
            if (setFrameState(playerIndex, (byte) 0, (byte) 5)) {
                // Dead with no picks left, the player holds the last hurt frame and stageOver is set.
                // updateTimers then ends the level with screenState 15.
                if (health[playerIndex] <= 0 && lives <= 0) {
                    animFrame[playerIndex] = (byte) (frameTable[0][5].length - 1);
                    stageOver = true;
                    return;
                }
                if (health[playerIndex] <= 0) {
                    if (stage != 10) {
                        lives--;
                        power = 100;
                    }
                    health[playerIndex] = 100;
                    flashTimer = 5000;
                }
                setFrameState(playerIndex, (byte) 0, (byte) 6);
                return;
            }
            // knocked back while the hit animation plays
            if (animFrame[playerIndex] < frameTable[0][5].length - 1) {
                hitBox.move(-directions[playerIndex], 0);
                if (!collidesWithObstacles(hitBox, false)) {
                    xPositions[playerIndex] -= directions[playerIndex];
                }
            }
            return;
        } else if (actionStates[playerIndex] == 6) {
            if (!setFrameState(playerIndex, (byte) 0, (byte) 6)) {
                return;
            }
            setFrameState(playerIndex, (byte) 0, (byte) 0);
        } else if (actionStates[playerIndex] == 13) {
            if (!setFrameState(playerIndex, (byte) 0, (byte) 13)) {
                return;
            }
            setFrameState(playerIndex, (byte) 0, (byte) 14);
        } else if (actionStates[playerIndex] == 15) {
            if (!setFrameState(playerIndex, (byte) 0, (byte) 15)) {
                // release the held unit on the last frame of the throw
                if (animFrame[playerIndex] == animTable[0][15].length - 1 && heldIndex != -1) {
                    attackCount++;
                    thrownIndex = heldIndex;
                    heldIndex = -1;
                    xPositions[thrownIndex] = xPositions[playerIndex];
                    yPositions[thrownIndex] = yPositions[playerIndex] - sprites[typeIds[thrownIndex]].getHeight();
                    timers[thrownIndex] = 5;
                    directions[thrownIndex] = directions[playerIndex];
                    // 30 is the dash budget that updateObjects spends while this unit is
                    // thrownIndex.
                    energies[thrownIndex] = 30;
                }
                return;
            }
            setFrameState(playerIndex, (byte) 0, (byte) 0);
        }
        if (health[playerIndex] <= 0) {
            return;
        }
        if (!actionStarted) {
            int speed = 2;
            if (holdingRight && canAct) {
                standing = false;
                // Once running, the run continues while energy stays at 10 or more. Starting a run
                // needs the buffered tap in the same direction and 20. Any freePowerTimer left waives both
                // limits and the 2-per-tick cost.
                if (playerRunning) {
                    playerRunning = power >= 10 || freePowerTimer > 0;
                } else if (lastInputBits != 0) {
                    playerRunning = (lastInputBits & 0x20) != 0 && (power >= 20 || freePowerTimer > 0);
                } else {
                    playerRunning = playerRunning && (power >= 20 || freePowerTimer > 0);
                }
                // Holding a unit or having longWeaponUses, heavyWeaponUses or weaponUses left always cancels the run.
                playerRunning = playerRunning && heldIndex == -1 && longWeaponUses <= 0 && heavyWeaponUses <= 0 && weaponUses <= 0;
                if (playerRunning) {
                    speed = 4;
                    if (freePowerTimer <= 0) {
                        power -= 2;
                    }
                }
                hitBox.move(speed, 0);
                if (!collidesWithObstacles(hitBox, true)) {
                    chooseMoveAnimation();
                    xPositions[playerIndex] += speed;
                    directions[playerIndex] = 1;
                }
            }
            if (holdingLeft && canAct) {
                standing = false;
                if (playerRunning) {
                    playerRunning = power >= 10 || freePowerTimer > 0;
                } else if (lastInputBits != 0) {
                    playerRunning = (lastInputBits & 4) != 0 && (power >= 20 || freePowerTimer > 0);
                } else {
                    playerRunning = playerRunning && (power >= 20 || freePowerTimer > 0);
                }
                playerRunning = playerRunning && heldIndex == -1 && longWeaponUses <= 0 && heavyWeaponUses <= 0 && weaponUses <= 0;
                if (playerRunning) {
                    speed = 3;
                    if (freePowerTimer <= 0) {
                        power -= 2;
                    }
                }
                hitBox.move(-speed, 0);
                if (!collidesWithObstacles(hitBox, true)) {
                    chooseMoveAnimation();
                    xPositions[playerIndex] -= speed;
                    directions[playerIndex] = -1;
                }
            }
            if (holdingUp) {
                standing = false;
                hitBox.move(0, -speed);
                if (!collidesWithObstacles(hitBox, true)) {
                    chooseMoveAnimation();
                    yPositions[playerIndex] -= speed;
                }
            }
            if (holdingDown) {
                standing = false;
                hitBox.move(0, speed);
                if (!collidesWithObstacles(hitBox, true)) {
                    chooseMoveAnimation();
                    yPositions[playerIndex] += speed;
                }
            }
            if (firePressed) {
                standing = false;
                boolean tapLeft = false;
                boolean tapRight = false;
                boolean tapUp = false;
                boolean tapDown = false;
                if (lastInputBits != 0) {
                    tapLeft = (lastInputBits & 4) != 0;
                    tapRight = (lastInputBits & 0x20) != 0;
                    tapUp = (lastInputBits & 2) != 0;
                    tapDown = (lastInputBits & 0x40) != 0;
                    if (tapUp || tapDown) {
                        tapRight = false;
                        tapLeft = false;
                    }
                }
                hitBox.set(xPositions[playerIndex] - 12, yPositions[playerIndex] - 4, 24, 6);
                // The return value is dropped here; hitIndex is read on the next line.
                collidesWithObstacles(hitBox, true);
                attack: {
                    // Checked in priority order: grab, throw, long weapon, heavy weapon, weapon, double-tap
                    // special, down, up, plain punch, side attack. Any freePowerTimer left waives every
                    // energy cost.
                    if (hitIndex != NO_HIT && heldIndex == -1 && hitIndex != thrownIndex && weaponUses <= 0 && longWeaponUses <= 0 && heavyWeaponUses <= 0) {
                        heldIndex = hitIndex;
                        setFrameState(playerIndex, (byte) 0, (byte) 13);
                        canAct = false;
                    } else if (heldIndex != -1 && canAct) {
                        setFrameState(playerIndex, (byte) 0, (byte) 15);
                    } else if (longWeaponUses > 0) {
                        if (power >= 5 || freePowerTimer > 0) {
                            longWeaponUses--;
                            pendingAction = 16;
                            if (freePowerTimer <= 0) {
                                power -= 5;
                            }
                            hitsLeft[playerIndex] = 2;
                            actionStarted = true;
                        }
                    } else if (heavyWeaponUses > 0) {
                        if (power >= 10 || freePowerTimer > 0) {
                            heavyWeaponUses--;
                            pendingAction = 17;
                            if (freePowerTimer <= 0) {
                                power -= 10;
                            }
                            hitsLeft[playerIndex] = 5;
                            actionStarted = true;
                        }
                    } else if (weaponUses > 0) {
                        if (power >= 10 || freePowerTimer > 0) {
                            weaponUses--;
                            pendingAction = 12;
                            if (freePowerTimer <= 0) {
                                power -= 10;
                            }
                            hitsLeft[playerIndex] = 2;
                            actionStarted = true;
                        }
                    } else if (charging) {
                        if (power >= 35 || freePowerTimer > 0) {
                            pendingAction = 9;
                            if (freePowerTimer <= 0) {
                                power -= 35;
                            }
                            actionStarted = true;
                            hitsLeft[playerIndex] = 4;
                        }
                    } else if (!tapLeft && !tapRight || heldIndex != -1) {
                        if (tapDown && heldIndex == -1) {
                            if (power >= 10 || freePowerTimer > 0) {
                                pendingAction = 10;
                                if (freePowerTimer <= 0) {
                                    power -= 10;
                                }
                                actionStarted = true;
                                hitsLeft[playerIndex] = 2;
                            }
                        } else {
                            if (tapUp && heldIndex == -1) {
                                if (power < 10 && freePowerTimer <= 0) {
                                    break attack;
                                }
                                pendingAction = 11;
                                if (freePowerTimer <= 0) {
                                    power -= 10;
                                }
                                actionStarted = true;
                            } else {
                                if (power < 2 && freePowerTimer <= 0) {
                                    break attack;
                                }
                                actionStarted = true;
                                pendingAction = 7;
                                if (freePowerTimer <= 0) {
                                    power -= 5;
                                }
                                actionStates[playerIndex] = 7;
                                // pick one of four punch variants
                                punchVariant = randomPositive(4);
                                if (punchVariant == 0) {
                                    animFrame[playerIndex] = 0;
                                }
                                if (punchVariant == 1) {
                                    animFrame[playerIndex] = 2;
                                }
                                if (punchVariant == 2) {
                                    animFrame[playerIndex] = 4;
                                }
                                if (punchVariant == 3) {
                                    animFrame[playerIndex] = 6;
                                }
                            }
                            hitsLeft[playerIndex] = 1;
                        }
                    } else if (power >= 10 || freePowerTimer > 0) {
                        pendingAction = 8;
                        if (freePowerTimer <= 0) {
                            power -= 10;
                        }
                        actionStarted = true;
                        hitsLeft[playerIndex] = 2;
                    }
                }
                if (actionStarted) {
                    attackCount++;
                }
            }
            // energy recovers faster while standing still
            if (!playerRunning && power < 100) {
                power += standing ? 2 : 1;
                if (power > 100) {
                    power = 100;
                }
            }
            return;
        }

        lastInputBits = 0;
        if (setFrameState(playerIndex, (byte) 0, pendingAction)) {
            actionStarted = false;
            // After the attack the player returns to idle 16 while longWeaponUses or weaponUses remain,
            // 17 with heavyWeaponUses only, and 0 otherwise.
            if (longWeaponUses <= 0 && weaponUses <= 0) {
                if (heavyWeaponUses > 0) {
                    setFrameState(playerIndex, (byte) 0, (byte) 17);
                } else {
                    setFrameState(playerIndex, (byte) 0, (byte) 0);
                }
            } else {
                setFrameState(playerIndex, (byte) 0, (byte) 16);
            }
            if (weaponUses == 0) {
                frameIndex = -1;
                heldSlot = -1;
                return;
            }
        } else {
            hitBox.set(xPositions[playerIndex] - 8, yPositions[playerIndex] - 4, 16, 4);
            if (pendingAction == 9) {
                hitBox.move(directions[playerIndex] * 4, 0);
                if (!collidesWithObstacles(hitBox, true)) {
                    xPositions[playerIndex] += directions[playerIndex] * 4;
                }
            }
            if (pendingAction == 10) {
                hitBox.move(directions[playerIndex] * 3, 0);
                if (!collidesWithObstacles(hitBox, true)) {
                    if (animFrame[playerIndex] < 2) {
                        xPositions[playerIndex] += directions[playerIndex] * 3;
                    } else {
                        xPositions[playerIndex] += directions[playerIndex];
                    }
                }
            }
        }
    }

    private int computePanSpeed() {
        cameraDistance = (xPositions[playerIndex] + 5 - cameraX) - 120;
        int speed = 1;

        if (Math.abs(cameraDistance) > 80) {
            speed = 3;
        } else if (Math.abs(cameraDistance) > 120) {
            speed = 2;
        }

        return speed;
    }

    private void updateCamera() {
        int panSpeed = computePanSpeed();
        if (cameraDistance > 0) {
            cameraDistance -= panSpeed;
            if (cameraX < viewport.getRight() - 240) {
                cameraX += panSpeed;
            }
        }

        if (cameraDistance < 0) {
            cameraDistance += panSpeed;
            if (cameraX > viewport.x) {
                cameraX -= panSpeed;
            }
        }

        // The levelWidth clamp runs last, so on a map narrower than 240 cameraX ends below 0.
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX + 240 > levelWidth) {
            cameraX = levelWidth - 240;
        }
    }

    private int countActiveEnemies() {
        int enemies = 0;
        for (int i = 0; i < xPositions.length; i++) {
            // This counts type-4 units of subtype 100 that still have health or reserves left,
            // excluding the listed states.
            if (typeIds[i] != TYPE_MARKER) {
                continue;
            }
            if (subtypes[i] != 100) {
                continue;
            }
            if (animations[i] != 0 && animations[i] != 13 && behavior[i] != 0 && behavior[i] != 7
                    && behavior[i] != 10 && (behavior[i] != 5 || reserves[i] > 0)
                    && (health[i] > 0 || reserves[i] > 0)) {
                enemies++;
            }
        }
        return enemies;
    }

    private static byte powerFor(int unitType) {
        switch (unitType) {
            case 0: return 10;
            case 1: return 5;
            case 2: return 10;
            case 3: return 15;
            case 4: return 10;
            case 5: return 20;
            case 6: return 20;
            case 7: return 10;
            case 8: return 15;
            case 9: return 10;
            case 10: return 15;
            case 11: return 20;
            case 12: return 30;
            default: return 5;
        }
    }

    private static byte staggerPointsFor(int type) {
        switch (type) {
            case 0: return 5;
            case 1: return 4;
            case 2: return 6;
            case 3: return 2;
            case 4: return 7;
            case 5: return 2;
            case 6: return 2;
            case 7: return 4;
            case 8: return 1;
            case 9: return 2;
            case 10: return 5;
            case 11: return 5;
            case 12: return 15;
            default:
                return 3;
        }
    }

    private static int healthFor(int unitType) {
        switch (unitType) {
            case 1: return 60;
            case 2: return 120;
            case 3: return 40;
            case 4: return 80;
            case 5: return 50;
            case 8: return 5;
            case 9: return 40;
            case 12: return 1000;
            default: return 100;
        }
    }

    private int spawnEnemies() {
        int spawned = 0;
        for (int i = 0; i < xPositions.length; i++) {
            if (typeIds[i] != TYPE_MARKER) {
                continue;
            }
            if (subtypes[i] != 100) {
                continue;
            }
            if (i == playerIndex) {
                continue;
            }
            // This step revives only dead type-4 units with reserves left. Their new health comes
            // from healthFor of their subtype.
            if (animations[i] == 13 || behavior[i] == 0 || behavior[i] == 7
                    || behavior[i] == 10 || behavior[i] == 5 || health[i] > 0 || reserves[i] <= 0) {
                continue;
            }

            behavior[i] = 1;
            health[i] = healthFor(animations[i]);
            setFrameState(i, animations[i], (byte) 0);
            reserves[i]--;
            spawned++;
            if (stage == 8) {
                counters[i] = 300;
                animFrame[i] = 1;
            } else {
                behaviorTimers[i] = 3000;
                // enter from the side of the screen with more room in the viewport
                xPositions[i] = cameraX - viewport.x > viewport.getRight() - (cameraX + 208) ? cameraX - 25 : cameraX + 208 + 25;
                int spawnRows = (viewport.height - 40) / 10;
                yPositions[i] = viewport.y + 20 + randomPositive(spawnRows) * 10;

                Hitbox unitBox = attackHitbox;
                unitBox.set(xPositions[i] - 12, yPositions[i] - 6, 24, 10);
                if (collidesWithObstacles(unitBox, false)) {
                    int attempts = spawnRows;
                    boolean touchingObject;
                    do {
                        yPositions[i] = viewport.y + 20 + randomPositive(spawnRows) * 10;

                        unitBox.set(xPositions[i] - 12, yPositions[i] - 6, 24, 10);
                        touchingObject = collidesWithObstacles(unitBox, false);
                        attempts--;
                    } while (touchingObject && attempts > 0);
                }
            }
        }

        return spawned;
    }

    private void spawnReserve() {
        int activeCount = countActiveEnemies();
        int maxEnemies = 4;
        if (activeCount >= maxEnemies) {
            return;
        }

        int neededSpawns = activeCount - 1;
        int maxSpawns = 3;
        for (int i = 0; i < xPositions.length; i++) {
            if (neededSpawns >= maxSpawns) {
                break;
            }

            if (typeIds[i] != TYPE_MARKER) {
                continue;
            }
            if (subtypes[i] != 100) {
                continue;
            }
            if (i == playerIndex) {
                continue;
            }
            if (animations[i] != 2 || behavior[i] == 0 || behavior[i] == 7
                    || behavior[i] == 10 || behavior[i] == 5 || health[i] > 0 || reserves[i] != 0) {
                continue;
            }

            reserves[i] = 1;
            spawnEnemies();
            neededSpawns++;
        }
    }

    private void updateScrolling() {
        int activeCount = countActiveEnemies();
        int leftBound = viewport.getRight();
        int rightBound = levelWidth;
        int nextMarker = -1;

        if (stage == 10) {
            return;
        }

        if (stage == 8) {
            if (activeCount == 0) {
                stageOver = true;
                goSignTimer = 6000;
            }
            return;
        }

        if (activeCount == 0 && cameraX <= viewport.getRight() - 240 && !stageOver) {
            goSignOn = true;
            // 6000 at 120 per tick keeps the go sign on for about 50 ticks.
            goSignTimer = 6000;
        }
        // Once the area is clear and the camera has reached the viewport's right end, the viewport
        // is extended to the nearest untriggered type-4 unit with subtype 2 beyond it. That
        // unit is then marked as triggered.
        if (activeCount == 0 && cameraX >= viewport.getRight() - 240) {
            viewport.x = leftBound - 240;
            for (int i = 0; i < xPositions.length; i++) {
                if (typeIds[i] != TYPE_MARKER) {
                    continue;
                }
                if (subtypes[i] != 2) {
                    continue;
                }
                if (hitsLeft[i] == 1) {
                    continue;
                }
                if (xPositions[i] <= leftBound || xPositions[i] >= rightBound) {
                    continue;
                }

                rightBound = xPositions[i];
                nextMarker = i;
            }

            if (nextMarker > -1) {
                hitsLeft[nextMarker] = 1;
            } else if (viewport.getRight() == levelWidth) {
                goSignOn = false;
                stageOver = true;
            }
            viewport.width = rightBound - viewport.x;
        }
    }

    private void updateTimers() {
        if (attackBoostTimer > 0) {
            attackBoostTimer -= 120;
            if (attackBoostTimer <= 0) {
                attackBoostTimer = 0;
                attackPower = 100;
            }
        }
        if (freePowerTimer > 0) {
            freePowerTimer -= 120;
            if (freePowerTimer <= 0) {
                freePowerTimer = 0;
            }
        }
        if (flashTimer > 0) {
            flashTimer -= 120;
            if (flashTimer <= 0) {
                flashTimer = 0;
            }
        }
        if (stage == 3) {
            if (shakeTimer > 0) {
                shakeTimer -= 120;
            } else {
                // 4000 at 120 per tick raises shakeCount about every 34 ticks.
                shakeTimer = 4000;
                shakeCount = 1;
                shakeOffset = 1;
            }
            scrollOffset = scrollOffset < 30 ? scrollOffset + 10 : 0;
        }
        if (stage == 8) {
            if (scrollOffset < levelHeight) {
                if (scrollDelay > 0) {
                    scrollDelay--;
                } else {
                    // scrollOffset advances one step every three ticks until it reaches levelHeight, then resets.
                    scrollOffset++;
                    scrollDelay = 2;
                }
            } else {
                scrollOffset = 0;
            }
        }
        if (goSignOn) {
            if (goSignTimer > 0) {
                goSignTimer -= 120;
            } else {
                goSignOn = false;
                goSignTimer = 6000;
            }
            // While the go sign is on, stageOver is not processed, so the level cannot end while it shows.
            return;
        }
        if (stageOver) {
            if (fadeTimer > 0) {
                fadeTimer -= 120;
                return;
            }
            if (lives <= 0 && health[playerIndex] <= 0) {
                clearLevelData();
                stopMusic();
                screenState = 15;
            } else {
                clearLevelData();
                screenState = 6;
                playLevelClearMusic();
                stage++;
            }
            requestRepaint();
            Display.getDisplay(X.instance).callSerially(this);
        }
    }

    private void updateGame() {
        updateCamera();
        // While infoVisible or bossDialogOpen is set, units and the player are frozen, but the camera, scrolling
        // and timers still advance.
        if (!infoVisible && !bossDialogOpen) {
            updateObjects();
            updateEnemies();
            updatePlayer();
        }
        updateScrolling();
        updateTimers();
    }
}
