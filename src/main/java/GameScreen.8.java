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
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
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

public final class GameScreen extends GameCanvas implements Runnable {
    public static Image backgroundImage;
    public static Image spriteSheet;
    public static final Random random = new Random();
    public static final StringBuffer textBuffer = new StringBuffer();
    public Image[] images = new Image[101];
    public int nState = 0;
    public int subState = 0;
    /**
     * Parallel arrays indexed by entity number; one index across all of them describes one entity.
     */
    public int[] entityStartX;
    public int[] entityStartY;
    public byte[] entityState;
    public byte[] entityFrame;
    public byte[] entityDirection;
    public int[] entityCounter;
    public byte[] entityAnim;
    public byte[] entityShield;
    public byte[] entityJump;
    public int[] entityHp;
    public byte[] entityOffsetX;
    public byte[] entityJumpPower;
    public byte[] entityOffsetY;
    public byte[] entityFrames;
    public byte[] entityActionFrame;
    public byte[] entityActionTime;
    public byte[] entityFreeze;
    public byte[] entityItemX;
    public byte[] entityItemY;
    public int[] entityAngle;
    public byte[] entityId;
    public byte[] entityAction;
    public int[] entityShotCounter;
    public byte[] entityDamageTaken;
    public int[] entityX;
    public int[] entityY;
    public int[][] entityData;
    public static Font font;
    public static int fontHeight;
    public int screen_state;
    public static boolean fontIsLarge;
    public int[][][] posTile;
    public int[][][][] bboxes;
    public int[][][][] adjBox;
    public int[][][][] hitBoxes;
    public int[][][][] attackBoxes;
    public int currentAnim;
    public int currentFrame;
    public int offsetX;
    public int textMargin;
    public int offsetY;
    public int tickCount;
    private int nameCursor;
    private char[] nameChars;
    public int namePosition;
    public static boolean soundEnabled;
    public static byte volume;
    public static boolean vibrationEnabled;
    public static int optionIndex;
    public Vector scoreNames;
    public Vector scoreValues;
    private Player player;
    private VolumeControl volumeControl;
    public LayerManager layerManager;
    public LayerManager hudLayerManager;
    public TiledLayer tilemap;
    public TiledLayer bgmap;
    public Sprite[] enemies;
    public Sprite[] chars;
    public Sprite enemy;
    public Sprite playerSprite;
    public Sprite icons;
    public Sprite cursor;
    public Sprite coin;
    public Sprite door;
    public Sprite arrow;
    public Sprite hud;
    public Sprite[] effects;
    public int[] spawnX;
    public int[] spawnY;
    public int[] spawnType;
    public int[] triggerX;
    public int[] triggerY;
    public int[] triggerType;
    public long lastTick;
    public int frameCount;
    public Stat scoreStat;
    public Stat timeStat;
    public Stat bonusStat;
    public Stat playerStat;
    public static boolean continueALLOW;
    public static boolean endGameMode;
    public static boolean stageFlag;
    public static int stage;
    public static int score;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int mapWidth;
    public static int mapHeight;
    public static boolean hasKey;
    public static int keyCount;
    public static int itemTotal;
    public static boolean hasWeapon;
    public static int weaponLevel;
    public static int ammo;
    public static int bombs;
    public static int grenades;
    public static int energy;
    public static byte weaponType;
    public static int checkpointX;
    public static int checkpointY;
    public static int gems;
    public static int coins;
    public static int kills;
    public static int shots;
    public static int hits;
    public static int secrets;
    public static int bonusTime;
    public static int levelTime;
    public static int totalTime;
    public static int maxCombo;
    public static int rescued;
    public static int treasures;
    public static int lives;
    public static int bonusPoints;
    public static int comboCount;
    public static int continues;
    private int minTime;
    private int lastKey;
    private int keyRepeat;
    private boolean paused;
    public Vector messages;
    public int linesPerPage;
    public int pageIndex;
    public int pageCount;
    public static int menuIndex;
    public static int menuOption;
    private Vector enemiesList;
    private Vector itensList;

    /**
     * The field order and widths form the save format and must mirror readEntity exactly. Each
     * entity takes 47 bytes: six ints and twenty-three bytes.
     */
    private void writeEntity(int i, DataOutputStream stream) throws IOException {
        stream.writeInt(entityX[i]);
        stream.writeInt(entityY[i]);
        stream.writeByte(entityState[i]);
        stream.writeByte(entityFrame[i]);
        stream.writeByte(entityDirection[i]);
        stream.writeInt(entityCounter[i]);
        stream.writeByte(entityAnim[i]);
        stream.writeByte(entityShield[i]);
        stream.writeByte(entityJump[i]);
        stream.writeInt(entityHp[i]);
        stream.writeByte(entityOffsetX[i]);
        stream.writeByte(entityJumpPower[i]);
        stream.writeByte(entityOffsetY[i]);
        stream.writeByte(entityFrames[i]);
        stream.writeByte(entityActionFrame[i]);
        stream.writeByte(entityActionTime[i]);
        stream.writeByte(entityFreeze[i]);
        stream.writeByte(entityItemX[i]);
        stream.writeByte(entityItemY[i]);
        stream.writeInt(entityAngle[i]);
        stream.writeByte(entityId[i]);
        stream.writeByte(entityAction[i]);
        stream.writeInt(entityShotCounter[i]);
        stream.writeByte(entityDamageTaken[i]);
    }

    /**
     * The stage goes first because readGameState has to know it before it can rebuild the level.
     * After it come the counters and the entity count, then one writeEntity block per entity.
     */
    private void writeGameState(DataOutputStream stream) throws IOException {
        stream.writeInt(stage);
        stream.writeInt(score);
        stream.writeInt(playerStat.value);
        stream.writeInt(playerStat.max);
        stream.writeBoolean(hasKey);
        stream.writeInt(keyCount);
        stream.writeBoolean(hasWeapon);
        stream.writeInt(weaponLevel);
        stream.writeInt(ammo);
        stream.writeInt(bombs);
        stream.writeInt(grenades);
        stream.writeInt(energy);
        stream.writeByte(weaponType);
        stream.writeInt(checkpointX);
        stream.writeInt(checkpointY);
        stream.writeBoolean(stageFlag);
        stream.writeInt(gems);
        stream.writeInt(coins);
        stream.writeInt(kills);
        stream.writeInt(shots);
        stream.writeInt(hits);
        stream.writeInt(secrets);
        stream.writeInt(bonusTime);
        stream.writeInt(levelTime);
        stream.writeInt(totalTime);
        stream.writeInt(maxCombo);
        stream.writeInt(rescued);
        stream.writeInt(treasures);
        stream.writeInt(lives);
        stream.writeInt(bonusPoints);
        stream.writeInt(continues);
        // All parallel entity arrays are taken to be as long as entityX.
        int length = entityX.length;
        stream.writeInt(length);
        for (int i = 0; i < length; i++) {
            writeEntity(i, stream);
        }
    }

    // the final stage is never saved
    private void saveGame() {
        // Stage 10 is the one startEndGame sets, so the end-game run never creates a save record.
        if (stage == 10) {
            return;
        }
        // The whole store is dropped first, so "C" holds at most one record; loadGame and
        // hasSavedGame depend on that.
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
            // A failed write deletes the store again, so no partly written record can be loaded
            // later.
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
        entityX[i] = stream.readInt();
        entityY[i] = stream.readInt();
        entityState[i] = stream.readByte();
        entityFrame[i] = stream.readByte();
        entityDirection[i] = stream.readByte();
        entityCounter[i] = stream.readInt();
        entityAnim[i] = stream.readByte();
        entityShield[i] = stream.readByte();
        entityJump[i] = stream.readByte();
        entityHp[i] = stream.readInt();
        entityOffsetX[i] = stream.readByte();
        entityJumpPower[i] = stream.readByte();
        entityOffsetY[i] = stream.readByte();
        entityFrames[i] = stream.readByte();
        entityActionFrame[i] = stream.readByte();
        entityActionTime[i] = stream.readByte();
        entityFreeze[i] = stream.readByte();
        entityItemX[i] = stream.readByte();
        entityItemY[i] = stream.readByte();
        entityAngle[i] = stream.readInt();
        entityId[i] = stream.readByte();
        entityAction[i] = stream.readByte();
        entityShotCounter[i] = stream.readInt();
        entityDamageTaken[i] = stream.readByte();
    }

    /**
     * The read order must match writeGameState field for field, with the same widths (readInt
     * against writeInt, readByte against writeByte); any change must be made in both methods.
     */
    private void readGameState(DataInputStream stream) throws IOException {
        stage = stream.readInt();
        // The level is rebuilt before the other fields are read, so the restored values replace
        // whatever the level setup assigned. Passing true skips saveGame, which would otherwise
        // delete the record being read.
        enterLevel(true);
        score = stream.readInt();
        playerStat.value = stream.readInt();
        playerStat.max = stream.readInt();
        hasKey = stream.readBoolean();
        keyCount = stream.readInt();
        hasWeapon = stream.readBoolean();
        weaponLevel = stream.readInt();
        ammo = stream.readInt();
        bombs = stream.readInt();
        grenades = stream.readInt();
        energy = stream.readInt();
        weaponType = stream.readByte();
        checkpointX = stream.readInt();
        checkpointY = stream.readInt();
        stageFlag = stream.readBoolean();
        gems = stream.readInt();
        coins = stream.readInt();
        kills = stream.readInt();
        shots = stream.readInt();
        hits = stream.readInt();
        secrets = stream.readInt();
        bonusTime = stream.readInt();
        levelTime = stream.readInt();
        totalTime = stream.readInt();
        maxCombo = stream.readInt();
        rescued = stream.readInt();
        treasures = stream.readInt();
        lives = stream.readInt();
        bonusPoints = stream.readInt();
        continues = stream.readInt();
        // The stored entity count is trusted as is, so the arrays built by enterLevel must hold at
        // least that many entries.
        int readInt = stream.readInt();
        for (int i = 0; i < readInt; i++) {
            readEntity(i, stream);
        }
    }

    private void loadGame() {
        // Level data is released before readGameState calls enterLevel to load the saved stage.
        clearLevelData();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("C", false);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            int nextRecordId = enumeration.nextRecordId();
            // Only the first record is read; saveGame keeps the store at one record.
            byte[] record = store.getRecord(nextRecordId);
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
            // Passing false makes opening a missing store throw, which reads as no save.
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

    private void addScore(String s, int i) {
        scoreNames.addElement(s);
        scoreValues.addElement(new Integer(i));
    }

    // true when the given score reaches the lowest entry of the table
    private boolean isHighScore(int i) {
        // Relies on the table being sorted and non-empty. The constructor's default entries ensure
        // it is never empty.
        Integer integer = (Integer) scoreValues.elementAt(scoreNames.size() - 1);
        if (integer.intValue() <= i) {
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

    private static void swapScores(Vector values, Vector names, int i, int i1) {
        Integer integer = (Integer) values.elementAt(i);
        Integer integer1 = (Integer) values.elementAt(i1);
        String s = (String) names.elementAt(i);
        String s1 = (String) names.elementAt(i1);
        // Values and names are swapped together, so each name stays paired with its score.
        Integer integer2 = new Integer(integer.intValue());
        String s2 = new String(s);
        values.setElementAt(integer1, i);
        names.setElementAt(s1, i);
        values.setElementAt(integer2, i1);
        names.setElementAt(s2, i1);
        System.gc();
    }

    // sorts descending and keeps only the five best entries
    private void sortScores(Vector values, Vector names) {
        for (int i = 0; i < values.size() - 1; i++) {
            for (int i1 = i + 1; i1 < values.size(); i1++) {
                Integer integer = (Integer) values.elementAt(i);
                Integer integer1 = (Integer) values.elementAt(i1);
                if (integer1.intValue() > integer.intValue()) {
                    swapScores(values, names, i, i1);
                }
            }
        }
        // The entry at index 5 is removed repeatedly until only the five best remain.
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
        DataInputStream stream1 = null;
        try {
            // The table is cleared only when the store has records, so a missing or empty store
            // keeps the default entries.
            if ((store = RecordStore.openRecordStore("B", false)).getNumRecords() > 0) {
                clearScores();
                try {
                    RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
                    do {
                        byte[] record = store.getRecord(enumeration.nextRecordId());
                        stream = new ByteArrayInputStream(record);
                        (stream1 = new DataInputStream(stream)).reset();
                        // Each record is one writeUTF name followed by one int, matching
                        // saveScores.
                        addScore(stream1.readUTF(), stream1.readInt());
                        stream = null;
                        stream1 = null;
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
            if (stream1 != null) {
                try {
                    stream1.close();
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
        DataOutputStream stream1 = null;
        try {
            if ((store = RecordStore.openRecordStore("B", true)).getNumRecords() > 0) {
                do {
                    // The enumeration is rebuilt on every pass, so it never refers to an id that
                    // has already been deleted.
                    RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
                    store.deleteRecord(enumeration.nextRecordId());
                } while (store.getNumRecords() > 0);
            }
            int size = scoreNames.size();
            for (int i = 0; i < size; i++) {
                stream = new ByteArrayOutputStream();
                (stream1 = new DataOutputStream(stream)).writeUTF(getScoreName(i));
                stream1.writeInt(getScoreValue(i));
                byte[] bs = stream.toByteArray();
                store.addRecord(bs, 0, bs.length);
                stream = null;
                stream1 = null;
            }
            System.gc();
        } catch (IOException e) {
            return;
        } catch (RecordStoreException e) {
            return;
        } finally {
            if (stream1 != null) {
                try {
                    stream1.close();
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

    private void playMusic(String s, int i) {
        // With sound off no player is created, so isMusicPlaying stays false.
        if (!soundEnabled) {
            return;
        }
        stopMusic();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(s), "audio/midi");
            player.realize();
            player.prefetch();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // Callers pass -1 to loop without end or 1 to play once.
            player.setLoopCount(i);
            player.start();
            // The level can only be set once the player is realized, so it is applied after start.
            volumeControl.setLevel(volume);
            return;
        } catch (Exception e) {
            System.out.println(e);
            return;
        }
    }

    private void setVolume(int i) {
        if (volumeControl != null) {
            volumeControl.setLevel(i);
        }
    }

    private boolean isMusicPlaying() {
        if (player == null) {
            return false;
        }
        // 0x190 is 400, the value of Player.STARTED. Masking gives 400 only in that state;
        // PREFETCHED (300) gives 256 and REALIZED (200) gives 128, so only a started player counts
        // as playing.
        if ((player.getState() & 0x190) == 400) {
            return true;
        }
        return false;
    }

    private static void vibrate(int i) {
        if (vibrationEnabled) {
            try {
                // The argument is a duration in milliseconds. Failures are ignored, so a device
                // without vibration still runs.
                Display.getDisplay(GameMidlet.instance).vibrate(i);
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    public final void stopMusic() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                // Clearing the reference makes isMusicPlaying report false and lets the next
                // playMusic start fresh.
                player = null;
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
        // A tune that is already playing is left alone. A stage change therefore keeps the old
        // tune unless stopMusic ran first. Stages outside 0 to 9 start nothing.
        if (!isMusicPlaying()) {
            String s;
            switch (stage) {
                case 0:
                case 1:
                    s = "/1.mid";
                    break;
                case 2:
                case 3:
                case 4:
                    s = "/2.mid";
                    break;
                case 5:
                case 6:
                    s = "/3.mid";
                    break;
                case 7:
                case 8:
                case 9:
                    s = "/4.mid";
                    break;
                default:
                    return;
            }
            playMusic(s, -1);
        }
    }

    private void playBossMusic() {
        // The current tune is stopped first, so the boss tune always replaces it, unlike
        // playStageMusic.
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
        posTile = new int[14][][];
        bboxes = new int[14][][][];
        adjBox = new int[14][][][];
        hitBoxes = new int[14][][][];
        attackBoxes = new int[14][][][];
        currentAnim = -1;
        currentFrame = 0;
        offsetX = 0;
        textMargin = 0;
        offsetY = 0;
        tickCount = 0;
        nameCursor = 0;
        nameChars = new char[6];
        namePosition = 0;
        scoreNames = new Vector();
        scoreValues = new Vector();
        player = null;
        volumeControl = null;
        layerManager = null;
        hudLayerManager = null;
        tilemap = null;
        bgmap = null;
        enemies = null;
        chars = null;
        enemy = null;
        playerSprite = null;
        icons = null;
        cursor = null;
        coin = null;
        door = null;
        arrow = null;
        hud = null;
        effects = null;
        spawnX = null;
        spawnY = null;
        spawnType = null;
        triggerX = null;
        triggerY = null;
        triggerType = null;
        lastTick = 0L;
        frameCount = 0;
        scoreStat = new Stat();
        timeStat = new Stat();
        bonusStat = new Stat();
        playerStat = new Stat();
        minTime = 9999;
        lastKey = 0;
        keyRepeat = 0;
        paused = false;
        enemiesList = null;
        itensList = null;

        setFullScreenMode(true);

        // The menu only offers continuing when a save record exists.
        continueALLOW = hasSavedGame();
        menuIndex = 1;
        menuOption = 0;

		initDefaults();
		loadSettings();

		enemiesList = new Vector();
		enemiesList.addElement(lookupString("1"));
		enemiesList.addElement(lookupString("0"));
		enemiesList.addElement(lookupString("2"));
		enemiesList.addElement(lookupString("3"));
		enemiesList.addElement(lookupString("4"));
		enemiesList.addElement(lookupString("5"));

		itensList = new Vector();
		itensList.addElement(lookupString("1"));
		itensList.addElement(lookupString("6"));
		itensList.addElement(lookupString("2"));
		itensList.addElement(lookupString("7"));

        // The defaults go in first so the table is already full when loadScores finds no stored
        // scores.
        loadDefaultScores();
		loadScores();

		// The name editor starts as six 'a' characters, one for each slot of nameChars.
		for(int i = 0; i < 6; i++)
			nameChars[i]='a';

		loadResources();
        screen_state = backgroundImage == null ? 2 : 1;
	}
	private static Image loadImage (String path) {
		Image i=null;
		try {
			// Any failure, including a missing resource or low memory, yields null; callers must
			// accept a null image.
			i=Image.createImage (path);
		} catch (Throwable t) {
			i=null;
		}
		return i;
	}
    private void clearImages(byte[] imgid) {
        // A null list clears every slot. Otherwise each id must be below 101, the length of
        // images.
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
        // Leaving the screen while screen_state is 5 moves straight on to the next level.
        if (screen_state == 5) {
            startNextLevel();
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
		tilemap = null;
        bgmap = null;

		// Entries are cleared before the array reference is dropped, so the sprites can be
		// collected even if another reference to the array remains.
		releaseArray(enemies);
		enemies = null;
		releaseArray(chars);
		chars = null;
		releaseArray(effects);
		effects = null;
		spawnX = null;
		spawnY = null;
		spawnType = null;
		triggerX = null;
		triggerY = null;
		triggerType = null;
		coin = null;
		door = null;
		arrow = null;
		hud = null;
		// Only level-specific slots are freed. Slots 53, 54 and 57, which enterLevel uses for its
		// sprites, are not in the list and stay loaded across levels.
		clearImages(new byte[] { 1, 3, 0, 2,
		65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,91,92,93,94,95,96,97,98,99,
		19,18,17,15,14,39,36,38,35,33,34,40,41,37
		 });
		System.gc();
	}
	private void startEndGame() {
		stage = 10;
		resetFlags();
		endGameMode = true;
	}
	private void resetGame() {
		stage = 0;
		resetFlags();
	}

  private void resetFlags() {
    stopMusic();
    endGameMode = false;
    stageFlag = false;
    bonusPoints = 0;
    comboCount = 0;
    // Every new game or end-game run starts with three lives before the level is entered and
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
    // The characters read are turned back into bytes and passed through decodeUtf8. A missing
    // resource makes getResourceAsStream return null; the exception that follows is swallowed,
    // leaving an empty buffer to decode.
    final String str = decodeUtf8(textBuffer.toString().getBytes());
    textBuffer.setLength(0);
    textBuffer.append (str);
    System.gc();
  }
  private void enterLevel (boolean overwrite) {
    System.gc();
    enemy = createFrameSprite (images[57], 1, 1);
    icons = createFrameSprite (images[53], 3, 1);
    cursor = createFrameSprite (images[54], 1, 1);
    messages = null;
    System.gc();
    readTextResource ("/"+stage+".d");

    // Lines that fit below the text area and the header line, with 1 pixel between lines. With
    // fontHeight 15 and a text area 40 high: (264 - 40 - 18) / 16 = 12. The result must stay above
    // zero, or the pageCount division fails.
    linesPerPage = (264 - getTextAreaHeight() - (fontHeight + 3)) / (fontHeight + 1);
    messages = wrapText (textBuffer.toString(), 208 - textMargin);
    // Rounded-up division: 25 lines at 12 per page gives 2 + 1 = 3 pages.
    pageCount = (messages.size() / linesPerPage) + ( (messages.size() % linesPerPage > 0) ? 1 : 0);
    pageIndex = 0;
    // The stage text is painted and flushed before the slow loadLevel, so it stays on screen while
    // the level loads.
    screen_state = 12;
    refreshScreen();
    serviceRepaints();
    System.gc();

    loadLevel (stage);
    initLevel();

    // A fresh level entry saves progress. Restoring a save passes true, so the record being read
    // is not rewritten.
    if (!overwrite) {
      saveGame();
    }
    screen_state = 13;
    refreshScreen();
    // The run loop is queued on the event thread only after the level is ready and screen_state is
    // 13.
    Display.getDisplay(GameMidlet.instance).callSerially(this);
  }
  private static int randomInt(int quant) {
        // Java's % keeps the sign of the dividend, so randomInt(5) returns values from -4 to 4. A
        // zero argument throws ArithmeticException.
        return random.nextInt() % quant;
  }
  private static int randomPositive(int vvps) {
    // The remainder lies strictly between -vvps and vvps, so its negation never overflows; the
    // result is 0 to vvps - 1.
    int n=random.nextInt() % vvps;
    return (n>0?n:-n);
  }

    private static boolean isFlaggedId(int type) {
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
}
