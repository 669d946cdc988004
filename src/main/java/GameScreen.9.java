import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameScreen extends GameCanvas implements Runnable{

    public static Image offscreenImage;
    public static Image backgroundImage;
    public static final StringBuffer textBuffer;

    /**
     * Indexed by image id from 0 to 100. objectSprites uses the same ids, which are also object
     * types.
     */
    public Image[] images = new Image[101];
    public int[] objectData;
    public byte[] animation;
    public byte[] frame;
    public byte[] facing;
    public int[] frameTimer;
    public byte[] subtype;
    public byte[] flags;
    public byte[] variant;
    public int[] health;
    public byte[] moveState;
    public byte[] hitState;
    public byte[] power;
    public byte[] range;
    public byte[] status;
    public int[] timers;
    public int[] objectType;
    public int[] posX;
    public int[] posY;
    public int[] extraSpriteIds;
    public int[] decorIds;
    public int[] tileColumn;
    public int[] tileRow;
    public int[][] tileMap;
    public int levelWidth;
    public int levelHeight;
    public int gameState;
    public static boolean soundEnabled;
    public int[][][] frameDurations;
    public int[][][][] animationFrames;
    private char[] fontChars;
    public int frameCount;
    public static byte menuIndex;
    public static int score;
    public Vector objectList;
    public LayerManager layerManager;
    public LayerManager overlayManager;
    public TiledLayer tileLayer;
    public TiledLayer stripLayer;
    public Sprite[] objectSprites;
    public Sprite[] decorSprites;
    public Sprite markerSprite;
    public Sprite pointerSprite;
    public Sprite coinAni;
    public Sprite bonusAni;
    public Sprite[] drawSprites;
    public int[] drawX;
    public int[] drawY;
    public int[] drawFrame;
    public int[] drawTransform;
    public int[] drawDepth;
    public int[] drawType;
    public int powerLevel;
    public Hitbox levelBounds;
    public static boolean canContinue;
    public static boolean levelFinished;
    public static int level;
    public static int cameraX;
    public static int cameraY;
    public static int viewTop;
    public static int scrollSpeedX;
    public static int scrollSpeedY;
    public static byte exitStep;
    public static int timeLeft;
    public static byte messageIndex;
    public static boolean playerDown;
    public static boolean moving;
    public static boolean respawning;
    public static int respawnTimer;
    public static int lives;
    public static boolean invincible;
    public static int invincibleTimer;
    public static int enemyKills;
    public static int hitsTaken;
    public static int shotsFired;
    public static int itemsTaken;
    public static int playerIndex;
    public static int targetIndex;
    public static int hitObstacle;
    public static int carriedObject;
    public static int releasedObject;
    public static int pickupTimer;
    public static int liftTimer;
    public static int weaponVariant;
    public static int weaponType;
    public static int weaponPickupTimer;
    public static int boostValue;
    public static int boostTimer;
    public static int energy;
    public static int shieldTimer;
    public static int bonusCount;
    public static int comboCount;
    public static int bonusTimer;
    public static int menuCounter;

    // number of frame columns in the strip of image i
    private static int frameColumns(int i) {
        int f;

        switch (i) {
            case 0:
            case 89:
                f = 9;
                break;
            case 1:
            case 2:
            case 69:
                f = 8;
                break;
            case 5:
            case 50:
            case 64:
            case 67:
            case 72:
            case 75:
            case 79:
            case 99:
                f = 4;
                break;
            case 8:
            case 10:
            case 18:
            case 38:
            case 56:
            case 82:
                f = 2;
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
                f = 7;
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
                f = 5;
                break;
            case 70:
            case 87:
                f = 3;
                break;
            case 73:
            case 85:
            case 88:
            case 90:
            case 94:
            case 96:
                f = 6;
                break;
            default:
                f = 1;
                break;
        }
        return f;
    }

    // number of frame rows in the strip of image i
    private static int frameRows(int i) {
        int f;

        switch (i) {
            case 0:
                f = 10;
                break;
            case 1:
            case 2:
                f = 9;
                break;
            case 6:
                f = 4;
                break;
            case 40:
            case 63:
            case 78:
            case 99:
                f = 2;
                break;
            case 64:
                f = 5;
                break;
            default:
                f = 1;
                break;
        }
        return f;
    }

    private static Sprite createSprite(Image i, int i1, int i2) {
        // Frame size is the image size divided by the grid. Sprite rejects an image whose size is
        // not a whole multiple of the frame size.
        Sprite s = new Sprite(i, i.getWidth() / i1, i.getHeight() / i2);
        return s;
    }

    private static int countObjects(Object[] o1) {
        int l1 = 0, i1;
        for (i1 = 0;i1 < o1.length;i1++) {
            if (o1[i1] != null) {
                l1++;
            }
        }
        return l1;
    }

    /**
     * i counts only non-null entries, not array positions. Returns null when there are fewer than
     * i + 1 entries.
     */
    private static Object getObject(Object[] o1, int i) {
        int i1;
        int l1 = 0;
        for (i1 = 0;i1 < o1.length;i1++) {
            if (o1[i1] != null) {
                if (l1 == i) {
                    return o1[i1];
                }
                l1++;
            }
        }
        return null;
    }

    private static void clearObjects(Object[] o1) {
        for (int i = 0;i < o1.length;i++) {
            o1[i] = null;
        }
    }

    /**
     * Does nothing when the array has no null slot.
     */
    private static void addObject(Object[] o1, Object o) {
        for (int i = 0;i < o1.length;i++) {
            if (o1[i] == null) {
                o1[i] = o;
                return;
            }
        }
    }

    // -1979 marks an empty slot in the id lists
    private static void fillEmpty(int[] i1) {
        for (int i = 0;i < i1.length;i++) {
            i1[i] = -1979;
        }
    }

    private static void insertId(int[] i1, int i) {
        for (int l = 0;l < i1.length;l++) {
            if (i1[l] == -1979) {
                i1[l] = i;
                return;
            }
        }
    }

    /**
     * Like getObject, i counts only filled slots. Returns the empty mark when there are too few.
     */
    private static int getId(int[] i1, int i) {
        int l = 0, i3;
        for (i3 = 0;i3 < i1.length;i3++) {
            if (i1[i3] != -1979) {
                if (l == i) {
                    return i1[i3];
                }
                l++;
            }
        }
        return -1979;
    }

    private static int countIds(int[] i1) {
        int l = 0, i2;
        for (i2 = 0;i2 < i1.length;i2++) {
            if (i1[i2] != -1979) {
                l++;
            }
        }
        return l;
    }

    private static boolean containsId(int[] i1, int i) {
        boolean flag = false;
        for (int i2 = 0;i2 < i1.length;i2++) {
            if (i1[i2] == i) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private static void addIdOnce(int[] i1, int j) {
        if (!containsId(i1, j)) {
            insertId(i1, j);
        }
    }

    private static void addIdsOnce(int[] i1, int[] j) {
        for (int i = 0;i < j.length;i++) {
            addIdOnce(i1, j[i]);
        }
    }

    /**
     * Leaves box unchanged for any type not listed here.
     */
    private void setObstacleBox(Hitbox box, int i) {
        int o1;

        if ((o1 = objectType[i]) == 29) {
            box.set(posX[i] + 2, posY[i] + 9, 6, 4);
        }
        if (o1 == 26) {
            box.set(posX[i] + 2, posY[i] + 14, 9, 4);
        }
        if (o1 == 27) {
            box.set(posX[i] + 2, posY[i] + 4, 9, 14);
        }
        if (o1 == 22 || o1 == 23) {
            box.set(posX[i], posY[i] + 20, 15, 6);
        }
        if (o1 == 24) {
            box.set(posX[i] + 3, posY[i] + 15, 20, 8);
        }
        if (o1 == 25) {
            box.set(posX[i] + 2, posY[i] + 13, 18, 6);
        }
    }

    private boolean collidesWithObstacle(Hitbox box, boolean flag) {
        hitObstacle = -1;
        Hitbox other = new Hitbox();
        // Scans from the last object down and stops at the first hit.
        for (int i = objectType.length - 1;i >= 0;i--) {
            int j;

            if ((j = objectType[i]) == 4) {
                // Only markers with subtype 0 block movement.
                if (subtype[i] != 0) {
                    continue;
                }
                other.set(posX[i], posY[i], variant[i] == 0 ? 16 : (int) subtype[i], variant[i] == 0 ? 16 : (int) subtype[i]);
                if (box.intersects(other)) {
                    return true;
                }
            }
            // status 5 and 6 mean the object is gone
            if (status[i] != 5 && status[i] != 6) {
                if (j == 29 || j == 26 || j == 27 || j == 22 || j == 23 || j == 24 || j == 25) {
                    setObstacleBox(other, i);
                    // The object being carried and the one just released are ignored, so the
                    // player is not blocked by them.
                    if (box.intersects(other) && i != carriedObject && i != releasedObject) {
                        // hitObstacle is only recorded for box-shaped obstacles and only when flag
                        // is set. All other hits leave it at -1.
                        if (flag) {
                            hitObstacle = i;
                        }
                        return true;
                    }
                }
                if (j == 19 || j == 30 || j == 20 || j == 28 || j == 21) {
                    if (j == 19) {
                        other.set(posX[i] + 5, posY[i] + 34, 67, 12);
                    }
                    if (j == 20) {
                        other.set(posX[i] + 4, posY[i] + 13, 34, 9);
                    }
                    if (j == 30) {
                        other.set(posX[i] + 4, posY[i] + 8, 25, 7);
                    }
                    if (j == 28) {
                        other.set(posX[i] + 2, posY[i] + 5, 15, 4);
                    }
                    if (j == 21) {
                        other.set(posX[i], posY[i] + 48, 6, 3);
                    }
                    if (box.intersects(other)) {
                        return true;
                    }
                }
            }
        }
        // leaving the level bounds counts as a collision
        if (!box.intersects(levelBounds)) {
            return true;
        }
        return false;
    }

    private boolean collectItem(Hitbox box, boolean flag) {
        Hitbox other = new Hitbox();

        for (int i = objectType.length - 1;i >= 0;i--) {
            int j;

            j = objectType[i];

            if (status[i] != 5 && status[i] != 6) {
                if (objectSprites[j] != null) {
                    other.set(posX[i], posY[i], objectSprites[j].getWidth(), objectSprites[j].getHeight());
                }

                if (j == 9 && box.intersects(other)) {
                    // A small heal adds 25 and is capped at 100, so 90 becomes 100.
                    health[playerIndex] += 25;

                    if (health[playerIndex] > 100) {
                        health[playerIndex] = 100;
                    }

                    // Status 6 removes the item so it is not collected again on the next check.
                    status[i] = 6;
                    return true;
                } else if (j == 11 && box.intersects(other)) {
                    health[playerIndex] = 100;
                    status[i] = 6;
                    return true;
                } else if (j == 12 && box.intersects(other)) {
                    bonusCount++;
                    bonusTimer = 2000;
                    status[i] = 6;
                    return true;
                } else if (j == 10 && box.intersects(other)) {
                    // Frame 0 of this item gives a speed boost; any other frame gives a shield.
                    if (frame[i] == 0) {
                        boostTimer = 10000;
                        boostValue = 200;
                    } else {
                        shieldTimer = 15000;
                    }

                    status[i] = 6;
                    return true;
                }

                // Health, bonus and boost items above are collected in any state. Carry and weapon
                // pickups need the player standing, with empty hands and no pickup already
                // running.
                if (!playerDown && carriedObject == -1 && pickupTimer <= 0 && liftTimer <= 0 && weaponPickupTimer <= 0) {
                    if (j == 8 && flag) {
                        if (box.intersects(other)) {
                            pickupTimer += 5;
                            status[i] = 6;
                            moving = false;
                            animate(playerIndex, (byte) 0, (byte) 1);
                            return true;
                        }
                    } else if (j == 7 && flag) {
                        if (box.intersects(other)) {
                            liftTimer += 5;
                            status[i] = 6;
                            moving = false;
                            animate(playerIndex, (byte) 0, (byte) 2);
                            return true;
                        }
                    } else if (j == 5 || j == 6) {
                        if (flag) {
                            if (box.intersects(other)) {
                                weaponPickupTimer += 5;
                                status[i] = 6;
                                moving = false;
                                animate(playerIndex, (byte) 0, (byte) 1);
                                // The weapon keeps the frame of the item it was picked up from.
                                weaponVariant = frame[i];
                                weaponType = j;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private void loadLevel() {
        int k = 0;
        int m = -1;
        objectSprites = new Sprite[101];
        decorSprites = new Sprite[decorIds.length];
        int[] ids;
        // Four id slots per object. insertId drops an id silently once the array is full.
        fillEmpty(ids = new int[posX.length * 4]);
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
        // Level 2 falls through into level 4's images, and level 6 falls through into the set
        // shared by levels 0, 1, 5 and 10.
        switch(level) {
        case 2:
            k++;
            addIdOnce(ids, 39);
        case 4:
            k++;
            addIdOnce(ids, 37);
            k++;
            addIdOnce(ids, 36);
            k++;
            addIdOnce(ids, 1);
            break;
        case 3:
            k++;
            addIdOnce(ids, 15);
            k++;
            addIdOnce(ids, 14);
            k++;
            addIdOnce(ids, 1);
            k++;
            addIdOnce(ids, 3);
            break;
        case 6:
            k++;
            addIdOnce(ids, 19);
        case 10:
        case 0:
        case 1:
        case 5:
            k++;
            addIdOnce(ids, 33);
            k++;
            addIdOnce(ids, 34);
            k++;
            addIdOnce(ids, 40);
            k++;
            addIdOnce(ids, 41);
            k++;
            addIdOnce(ids, 0);
            break;
        case 7:
        case 8:
        case 9:
            k++;
            addIdOnce(ids, 2);
            k++;
            addIdOnce(ids, 38);
            k++;
            addIdOnce(ids, 35);
            break;
        }
        // Each used extra sprite id reserves one draw slot.
        for (int i = 0;i < extraSpriteIds.length; i++) {
            int j;
            if ((j = extraSpriteIds[i]) != -1) {
                k++;
            }
        }
        // type 4 objects are markers: subtype 1, 2 and 4 set the level's top, right and bottom edges, 100 places a character
        for (int i = 0;i < posX.length; i++) {
            int j;

            if ((j = objectType[i]) == 4) {
                // Markers are read in array order. Subtype 1 resets the bounds to the full width
                // from its y down, so a subtype 2 or 4 marker that comes before it in the array is
                // overwritten.
                if (subtype[i] == 1) {
                    levelBounds.y = posY[i];
                    levelBounds.height = levelHeight - posY[i];
                    levelBounds.x = 0;
                    levelBounds.width = levelWidth;
                } else if (subtype[i] == 2) {
                    // A right-edge marker can only narrow the bounds. m keeps the last marker that
                    // narrowed them, and that marker gets flags set to 1 after the loop.
                    if (posX[i] < levelBounds.right()) {
                        levelBounds.width = posX[i] - levelBounds.x;
                        m = i;
                    }
                } else if (subtype[i] == 4) {
                    // The bottom edge is measured from whatever top edge is current at this point.
                    levelBounds.height = posY[i] - levelBounds.y;
                } else if (subtype[i] == 100) {
                    // Range, power and health come from the character's variant.
                    range[i] = rangeFor(variant[i]);
                    power[i] = powerFor(variant[i]);
                    health[i] = healthFor(variant[i]);
                    if (variant[i] == 0) {
                        // Variant 0 is the player; its index is what playerIndex refers to
                        // everywhere else.
                        playerIndex = i;
                        k += 2;
                        addIdOnce(ids, 62);
                        addIdOnce(ids, 63);
                        addIdOnce(ids, 64);
                    }
                    if (variant[i] == 1) {
                        k += 2;
                        addIdOnce(ids, 65);
                        addIdOnce(ids, 66);
                        addIdOnce(ids, 67);
                        addIdOnce(ids, 68);
                    }
                    if (variant[i] == 2) {
                        k += 2;
                        addIdOnce(ids, 69);
                        addIdOnce(ids, 70);
                        addIdOnce(ids, 71);
                    }
                    if (variant[i] == 3) {
                        k += 2;
                        addIdOnce(ids, 72);
                        addIdOnce(ids, 73);
                        addIdOnce(ids, 74);
                    }
                    if (variant[i] == 4) {
                        k += 2;
                        addIdOnce(ids, 75);
                        addIdOnce(ids, 76);
                        addIdOnce(ids, 77);
                        addIdOnce(ids, 78);
                    }
                    if (variant[i] == 5) {
                        k += 2;
                        addIdOnce(ids, 79);
                        addIdOnce(ids, 80);
                        addIdOnce(ids, 81);
                    }
                    if (variant[i] == 6) {
                        k += 2;
                        addIdOnce(ids, 80);
                        addIdOnce(ids, 81);
                        addIdOnce(ids, 82);
                        addIdOnce(ids, 83);
                    }
                    if (variant[i] == 7) {
                        k += 2;
                        addIdOnce(ids, 84);
                        addIdOnce(ids, 85);
                        addIdOnce(ids, 86);
                    }
                    if (variant[i] == 8) {
                        k += 2;
                        addIdOnce(ids, 87);
                        addIdOnce(ids, 88);
                    }
                    if (variant[i] == 9) {
                        k += 2;
                        addIdOnce(ids, 89);
                        addIdOnce(ids, 90);
                    }
                    if (variant[i] == 10) {
                        k += 2;
                        addIdOnce(ids, 91);
                        addIdOnce(ids, 92);
                        addIdOnce(ids, 93);
                        addIdOnce(ids, 94);
                    }
                    if (variant[i] == 11) {
                        k += 2;
                        k += 2;
                        addIdOnce(ids, 95);
                        addIdOnce(ids, 96);
                        addIdOnce(ids, 97);
                        addIdOnce(ids, 18);
                    }
                    if (variant[i] == 12) {
                        k += 2;
                        addIdOnce(ids, 98);
                        addIdOnce(ids, 99);
                    }
                    if (variant[i] == 13) {
                        k += 2;
                        addIdOnce(ids, 17);
                    }
                }
            }
        }
        if (m != -1) {
            flags[m] = 1;
        }
        // load texture
        int i;
        if ((i = countIds(ids)) > 0) {
            // The first i entries of ids are exactly the filled ones because insertId fills from
            // the front and nothing is removed here. The byte cast holds because the ids used stay
            // below 128.
            byte[] idBytes = new byte[i];
            for (int j = 0;j < i; j++) {
                idBytes[j] = (byte) ids[j];
            }
            loadImages(idBytes);
            for (int j = 0;j < i; j++) {
                int k1;
                if (frameColumns(k1 = ids[j]) != 0) {
                    int w = frameColumns(k1);
                    int h = frameRows(k1);
                    objectSprites[k1] = new Sprite(images[k1], images[k1].getWidth() / w, images[k1].getHeight() / h);
                }
            }
        }
        for (int j = 0;j < posX.length; j++) {
            int k1;

            if ((k1 = objectType[j]) != -1) {
                int k2 = frameColumns(k1);
                int l2 = frameRows(k1);
                // Marker objects never get a sprite; zero columns skips them.
                if (k1 == 4) {
                    k2 = 0;
                }
                // An object type is also its image id, so images[k1] must have been loaded for
                // every type present.
                if (k2 > 0 && objectSprites[k1] == null) {
                    objectSprites[k1] = new Sprite(images[k1], images[k1].getWidth() / k2, images[k1].getHeight() / l2);
                }
            }
        }
        // Every draw array gets one slot per object plus the k extra slots counted above.
        // Characters reserve 2 each, and each level image and used extra sprite reserves 1.
        drawSprites = new Sprite[posX.length + k];
        drawX = new int[posX.length + k];
        drawY = new int[posX.length + k];
        drawFrame = new int[posX.length + k];
        drawTransform = new int[posX.length + k];
        drawDepth = new int[posX.length + k];
        drawType = new int[posX.length + k];
        Image img = null;
        int tileset = -1;
        switch (level) {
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
        // The tileset number doubles as the image id. The level switch above adds image 0, 1 or 2
        // to ids for the same levels, so images[tileset] is loaded. A level outside 0 to 10 leaves
        // tileset at -1 and indexing throws.
        img = images[tileset];
        int columns = frameColumns(tileset);
        int rows = frameRows(tileset);
        int tileWidth = img.getWidth() / columns;
        int tileHeight = img.getHeight() / rows;
        int layerColumns = levelWidth / tileWidth;
        // Rounds score / tileHeight to the nearest whole row, e.g. (200 + 8) / 16 = 13 rows for
        // 16-pixel tiles.
        int layerRows = (score + tileHeight / 2) / tileHeight;
        // Level 8 keeps the whole level height and skips the row shift below.
        if (level == 8) {
            layerRows = levelHeight / tileHeight;
        }
        tileLayer = new TiledLayer(layerColumns, layerRows, img, tileWidth, tileHeight);
        for (int col = 0;col < tileMap.length; col++) {
            for (int mapRow = 0;mapRow < tileMap[col].length; mapRow++) {
                // Each map row is shifted up by the number of whole tiles between the level's
                // height and score, so only the bottom map rows reach the layer. With levelHeight
                // 320, score 208 and 16-pixel tiles the shift is 7, so map row 7 becomes layer row
                // 0. Rows that come out negative are skipped.
                int row = mapRow - (levelHeight - score) / tileHeight;
                if (level == 8) {
                    row = mapRow;
                }
                int tile;
                if (col < layerColumns && row >= 0 && row <= layerRows && (tile = tileMap[col][mapRow]) > -1) {
                    // TiledLayer tile indices start at 1 and 0 means an empty cell, hence the +1.
                    // With 9 columns, tileRow 2 and tileColumn 3 give cell 2 * 9 + 3 + 1 = 22.
                    tileLayer.setCell(col, row, tileRow[tile] * columns + tileColumn[tile] + 1);
                }
            }
        }
        if (level == 3) {
            img = images[3];
            // One tile more than fit in 240 pixels, so the strip is always wider than 240. A
            // 64-pixel image gives 3 + 1 = 4 tiles, which is 256 pixels.
            int count = 240 / img.getWidth() + 1;
            stripLayer = new TiledLayer(count, 1, img, img.getWidth(), img.getHeight());
            stripLayer.fillCells(0, 0, count, 1, 1);
        }
        for (int n = 0;n < extraSpriteIds.length; n++) {
            int j1;
            if ((j1 = extraSpriteIds[n]) != -1 && objectSprites[j1] == null) {
                int r4 = frameColumns(j1);
                int v4 = frameRows(j1);
                objectSprites[j1] = new Sprite(images[j1], images[j1].getWidth() / r4, images[j1].getHeight() / v4);
            }
        }
        for (int n = 0;n < extraSpriteIds.length; n++) {
            int j1;
            if ((j1 = extraSpriteIds[n]) != -1 && objectSprites[j1] == null) {
                int r4 = frameColumns(j1);
                int v4 = frameRows(j1);
                objectSprites[j1] = new Sprite(images[j1], images[j1].getWidth() / r4, images[j1].getHeight() / v4);
            }
        }
        markerSprite = createSprite(images[31], 1, 1);
        pointerSprite = createSprite(images[13], 1, 1);
        bonusAni = createSprite(images[59], 3, 1);
        coinAni = createSprite(images[58], 3, 1);
        cameraX = 0;
        cameraY = levelHeight - score;
        // Centres the view vertically: score 208 gives viewTop 56, score 160 gives 80. cameraY is
        // then moved up by that amount.
        viewTop = 56 + (208 - score) / 2;
        cameraY -= viewTop;
        scrollSpeedX = 0;
        scrollSpeedY = 0;
        targetIndex = -1;
        levelFinished = false;
        exitStep = 0;
        // Everything below is per-level state and is reset on each load, including 3 lives.
        timeLeft = 4000;
        messageIndex = 0;
        hitObstacle = -1;
        carriedObject = -1;
        releasedObject = -1;
        pickupTimer = 0;
        liftTimer = 0;
        weaponVariant = -1;
        weaponType = -1;
        weaponPickupTimer = 0;
        boostValue = 100;
        boostTimer = 0;
        energy = 100;
        respawning = false;
        respawnTimer = 6000;
        lives = 3;
        invincible = false;
        invincibleTimer = 6000;
        comboCount = 0;
        enemyKills = 0;
        hitsTaken = 0;
        shotsFired = 0;
        itemsTaken = 0;
        layerManager = null;
        overlayManager = null;
    }

    private void startLevel() {
        // canContinue is read before resetGame runs.
        canContinue = checkContinue();
        resetGame();
        gameState = 3;
        updateState();
        // Finishes pending paints before run is queued on the event thread.
        serviceRepaints();
        Display.getDisplay(GameMidlet.instance).callSerially(this);
    }

    private void openMenu() {
        menuCounter = 0;
        gameState = 17;
        updateState();
        Display.getDisplay(GameMidlet.instance).callSerially(this);
    }

    // advances animation k of group j for object i; returns true when the animation wrapped around
    private boolean animate(int i, byte j, byte k) {
        boolean flag = false;

        int i1;
        // Switching to another animation restarts at frame 0 and never reports a wrap on that
        // call.
        if (animation[i] != k) {
            animation[i] = k;
            frame[i] = 0;
            frameTimer[i] = frameDurations[j][k][frame[i]];
        } else {
            if (frameTimer[i] > 0) {
                i1 = frameTimer[i];
                // Each call uses up 240 of the frame's duration. A 480 duration reaches 0 after
                // two calls, and the third call moves to the next frame.
                frameTimer[i] = i1 - 240;
            } else {
                // Index of the last frame. For group 0, animation 7, powerLevel 0 to 3 caps it at
                // 1, 3, 5 or 8. Other power levels play the full animation.
                int j1 = animationFrames[j][animation[i]].length - 1;

                if (j == 0 && k == 7) {
                    if (powerLevel == 0)
                        j1 = 1;
                    if (powerLevel == 1)
                        j1 = 3;
                    if (powerLevel == 2)
                        j1 = 5;
                    if (powerLevel == 3)
                        j1 = 8;
                }
                // Past the last frame the animation restarts at frame 0 and true is returned.
                if (frame[i] < j1) {
                    frame[i]++;
                } else {
                    frame[i] = 0;
                    flag = true;
                }
                frameTimer[i] = frameDurations[j][k][frame[i]];
            }
        }
        return flag;
    }

    private void facePlayer(int i) {
        // When both x positions are equal the object faces 1.
        if (posX[playerIndex] < posX[i])
            facing[i] = -1;
        else
            facing[i] = 1;
    }
}
