import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable {

    public static Image backgroundImage;
    public static Image secondImage;
    public static final StringBuffer textBuffer;

    private Vector enemiesList;

    public int currentIndex = 0;
    public int imageIndex = 0;

    public int[] cellIndex2;
    public int[] timers;
    public byte[] byteBufferA;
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
    public byte[] moveDir;
    public byte[] energies;
    public byte[] frameOffsets;

    public static int fontBaseline;
    public int screenState;

    public int[][][] frameTable;
    public int[][][][] animTable;
    public int[][][][] frameDurations;
    public int[][][][] anchorX;
    public int[][][][] anchorY;

    public int lineOffset;
    public int clipInset;
    public int offsetY;

    public int drawCount;
    public static boolean continueAvailable;
    public static int listSelection;

    /**
     * For each second index a, frameTable[10][a] holds one value per row of animTable[10][a]. The
     * rows of frameDurations, anchorX and anchorY match the animTable rows entry for entry, so all
     * five tables are read with the same indices. Row lengths vary from 4 to 7 even within one
     * entry, so readers must use each row's own length.
     */
    private void loadGroup10() {
        frameTable[10] = new int[7][];
        animTable[10] = new int[7][][];
        frameDurations[10] = new int[7][][];
        anchorX[10] = new int[7][][];
        anchorY[10] = new int[7][][];
        frameTable[10][0] = new int[]{220, 220};
        animTable[10][0] =
                new int[][]{{93, 91, 92, 101, 93}, {93, 91, 92, 101, 93}};
        frameDurations[10][0] =
                new int[][]{{2, 1, 2, 0, 3}, {2, 1, 4, 0, 3}};
        anchorX[10][0] =
                new int[][]{{-8, -14, -14, -4, -13}, {-7, -13, -14, -1, -11}};
        anchorY[10][0] =
                new int[][]{{-28, -36, -17, -20, -27}, {-28, -36, -17, -19, -27}};
        frameTable[10][1] = new int[]{200, 250};
        animTable[10][1] =
                new int[][]{{93, 91, 92, 101, 93}, {93, 92, 91, 101, 93}};
        frameDurations[10][1] =
                new int[][]{{2, 1, 2, 0, 3}, {2, 2, 0, 0, 0}};
        anchorX[10][1] =
                new int[][]{{-8, -14, -14, -4, -13}, {-10, -14, -16, -11, -19}};
        anchorY[10][1] =
                new int[][]{{-28, -36, -17, -20, -27}, {-28, -17, -36, -15, -24}};
        frameTable[10][2] = new int[]{100, 100, 100, 100, 220};
        animTable[10][2] =
                new int[][]{{93, 91, 92, 93}, {93, 92, 91, 94, 93}, {92, 94, 92, 93,
                        94}, {92, 94, 92, 93, 94}, {92, 94, 92, 93, 94}};
        frameDurations[10][2] =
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
        frameDurations[10][3] =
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
        frameDurations[10][4] =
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
        frameDurations[10][5] =
                new int[][]{{2, 1, 2, 3}, {4, 4, 2, 2, 0}};
        anchorX[10][5] =
                new int[][]{{-9, -13, -13, -12}, {-2, 10, -13, -11, -16}};
        anchorY[10][5] =
                new int[][]{{-28, -36, -17, -27}, {-32, -28, -17, -36, -25}};
        frameTable[10][5] = new int[]{100, 150, 200};
        animTable[10][5] =
                new int[][]{{93, 91, 92, 101, 93}, {93, 92, 91, 101, 105, 93, 94},
                        {93, 92, 91, 101, 93}};
        frameDurations[10][5] =
                new int[][]{{2, 1, 2, 0, 3}, {0, 0, 3, 0, 0, 4, 4}, {0, 0, 3, 0, 1}};
        anchorX[10][5] =
                new int[][]{{-9, -13, -13, -2, -12}, {-12, -13, -9, 11, 14, -2, 10},
                        {-12, -13, -9, 5, 0}};
        anchorY[10][5] =
                new int[][]{{-28, -36, -17, -19, -27}, {-26, -17, -36, -26, -26, -32,
                        -28}, {-26, -17, -36, -31, -33}};
    }

    /**
     * Group 11 uses the same parallel layout with eight entries. Rows hold three to five values,
     * for example three in the first row of entry 7 and five in the later rows of entries 2, 4 and
     * 7.
     */
    private void loadGroup11() {
        frameTable[11] = new int[8][];
        animTable[11] = new int[8][][];
        frameDurations[11] = new int[8][][];
        anchorX[11] = new int[8][][];
        anchorY[11] = new int[8][][];
        frameTable[11][0] = new int[]{200, 200};
        animTable[11][0] =
                new int[][]{{96, 97, 95, 96}, {96, 95, 95, 96}};
        frameDurations[11][0] =
                new int[][]{{2, 0, 3, 3}, {2, 5, 3, 3}};
        anchorX[11][0] =
                new int[][]{{-9, -12, -10, -12}, {-11, -10, -11, -13}};
        anchorY[11][0] =
                new int[][]{{-27, -18, -34, -26}, {-27, -19, -34, -26}};
        frameTable[11][1] = new int[]{200, 250};
        animTable[11][1] =
                new int[][]{{96, 97, 95, 96}, {96, 97, 95, 96}};
        frameDurations[11][1] =
                new int[][]{{2, 0, 3, 3}, {3, 0, 1, 0}};
        anchorX[11][1] =
                new int[][]{{-9, -12, -10, -12}, {-10, -12, -12, -16}};
        anchorY[11][1] =
                new int[][]{{-27, -18, -34, -26}, {-28, -18, -34, -25}};
        frameTable[11][2] = new int[]{100, 100, 100, 100, 100};
        animTable[11][2] =
                new int[][]{{96, 97, 95, 96}, {96, 97, 97, 96}, {96, 95, 97, 96},
                        {96, 95, 97, 96}, {96, 95, 97, 96}};
        frameDurations[11][2] =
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
        frameDurations[11][3] =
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
        frameDurations[11][4] =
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
        frameDurations[11][5] =
                new int[][]{{2, 0, 3, 3}, {1, 0, 0, 3}};
        anchorX[11][5] =
                new int[][]{{-9, -12, -10, -12}, {1, -12, -10, -11}};
        anchorY[11][5] =
                new int[][]{{-27, -18, -34, -26}, {-32, -18, -34, -26}};
        frameTable[11][6] = new int[]{100, 100};
        animTable[11][6] =
                new int[][]{{18, 97, 95, 96}, {18, 97, 95, 96}};
        frameDurations[11][6] =
                new int[][]{{0, 2, 3, 1}, {1, 2, 3, 1}};
        anchorX[11][6] =
                new int[][]{{-17, -14, -16, -13}, {-18, -15, -17, -14}};
        anchorY[11][6] =
                new int[][]{{-23, -21, -34, -31}, {-23, -21, -34, -31}};
        frameTable[11][7] = new int[]{120, 120, 120, 120, 500};
        animTable[11][7] =
                new int[][]{{97, 95, 96}, {96, 97, 97, 96}, {96, 95, 97, 96}, {96, 95,
                        97, 96}, {96, 95, 97, 96}};
        frameDurations[11][7] =
                new int[][]{{2, 3, 1}, {1, 3, 1, 0}, {2, 2, 4, 1}, {2, 2, 4, 1}, {2,
                        2, 4, 1}};
        anchorX[11][7] =
                new int[][]{{-14, -16, -13}, {-10, -20, -7, -20}, {-15, -1, -20,
                        -10}, {-15, -1, -20, -10}, {-15, -1, -20, -10}};
        anchorY[11][7] =
                new int[][]{{-21, -34, -31}, {-34, -36, -23, -26}, {-17, -19, -18,
                        -14}, {-20, -22, -21, -17}, {-17, -19, -18, -14}};
    }

    /**
     * Group 12 has the longest rows, seven or eight values. Lengths differ within one entry too:
     * entry 1 has rows of 7 and 8 values.
     */
    private void loadGroup12() {
        frameTable[12] = new int[5][];
        animTable[12] = new int[5][][];
        frameDurations[12] = new int[5][][];
        anchorX[12] = new int[5][][];
        anchorY[12] = new int[5][][];
        frameTable[12][0] = new int[]{250, 250};
        animTable[12][0] =
                new int[][]{{99, 99, 99, 99, 98, 98, 98, 99}, {99, 99, 99, 99, 98,
                        98, 98, 99}};
        frameDurations[12][0] =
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
        frameDurations[12][1] =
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
        frameDurations[12][2] =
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
        frameDurations[12][3] =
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
        frameDurations[12][4] =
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

    /**
     * Group 13 has a single entry with one row of 34 values. Every anchorY value is -50, and most
     * neighbouring anchorX values differ by 13.
     */
    private void loadGroup13() {
        frameTable[13] = new int[1][];
        animTable[13] = new int[1][][];
        frameDurations[13] = new int[1][][];
        anchorX[13] = new int[1][][];
        anchorY[13] = new int[1][][];
        frameTable[13][0] = new int[]{100};
        animTable[13][0] =
                new int[][]{{17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
                        17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
                        17, 17, 17, 17}};
        frameDurations[13][0] =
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
     * frameDurations, anchorX and anchorY must therefore already have at least 14 outer slots. A
     * null or shorter table throws on the first assignment in these methods.
     */
    private void loadAllGroups() {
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
    private static void quickSortSprites(Sprite[] sprites, int[] types, int[] ids,
                                         int[] flags, int[] sortKeys, int[] extraA, int[] extraB, int first, int last) {
        int lo = first;
        int hi = last;
        // A range of fewer than two entries is returned unchanged, which also ends the recursion.
        if (last > first) {
            // The middle element of the range supplies the pivot key.
            int pivot = sortKeys[(first + last) / 2];
            // Both scans stop on a key equal to the pivot, so an entry with the pivot value halts
            // each scan. The lo < last and hi > first tests also keep the scans inside the range.
            while (lo <= hi) {
                for (; lo < last && sortKeys[lo] < pivot; lo++) ;
                for (; hi > first && sortKeys[hi] > pivot; hi--) ;
                if (lo <= hi) {
                    // Entries are exchanged only when their types differ. When the types match,
                    // nothing moves, but lo and hi still step past both entries.
                    if (types[lo] != types[hi]) {
                        Sprite tmpSprite = sprites[lo];
                        sprites[lo] = sprites[hi];
                        sprites[hi] = tmpSprite;
                        int tmpType = types[lo];
                        types[lo] = types[hi];
                        types[hi] = tmpType;
                        int tmpId = ids[lo];
                        ids[lo] = ids[hi];
                        ids[hi] = tmpId;
                        int tmpFlag = flags[lo];
                        flags[lo] = flags[hi];
                        flags[hi] = tmpFlag;
                        int tmpSortKey = sortKeys[lo];
                        sortKeys[lo] = sortKeys[hi];
                        sortKeys[hi] = tmpSortKey;
                        int tmpExtraA = extraA[lo];
                        extraA[lo] = extraA[hi];
                        extraA[hi] = tmpExtraA;
                        int tmpExtraB = extraB[lo];
                        extraB[lo] = extraB[hi];
                        extraB[hi] = tmpExtraB;
                    }
                    // Both indices move on every pass that reaches here, so each pass makes
                    // progress and the while loop ends once they cross.
                    lo++;
                    hi--;
                }
            }
            // The two recursive calls cover [first, hi] and [lo, last]. Recursion depth grows with
            // how uneven the split is.
            if (first < hi)
                quickSortSprites(sprites, types, ids, flags, sortKeys, extraA,
                        extraB, first, hi);
            if (lo < last)
                quickSortSprites(sprites, types, ids, flags, sortKeys, extraA,
                        extraB, lo, last);
        }
    }

    /**
     * This is the fixed y of the first list row drawn in state 3.
     */
    private static int getListTop() {
        return 126;
    }

    private void requestRepaint() {
        repaint();
    }

    /**
     * Sizes and positions here are fixed numbers for a 240x320 area, with the text band running
     * from y 56 to y 264.
     */
    private void drawOverlay(Graphics g) {
        switch (screenState) {
            case 16:
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);
                if (backgroundImage != null) {
                    // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the image is centred on
                    // 120,160, the middle of the 240x320 area filled above.
                    g.drawImage(backgroundImage, 120, 160, 3);
                }
                // With currentIndex 0 or less, only the white fill and the background image are
                // drawn.
                if (currentIndex > 0) {
                    // The bar is shown only while imageIndex is below currentIndex - 1. At or past
                    // that step, the strip is filled black and the "18" text is drawn in white
                    // instead.
                    if (imageIndex < currentIndex - 1) {
                        g.setColor(16777215);
                        // This clears the full 208-pixel strip, which ends at y 264 and is
                        // fontBaseline + 2 tall, before the partial bar is drawn over it. The
                        // width below is imageIndex / (currentIndex - 1) in 8.8 fixed point, cut
                        // to 1/256 steps and scaled to the strip. With imageIndex 1 and
                        // currentIndex 5: (1 << 16) / (4 << 8) = 64, and 64 * 53248 >> 16 = 52
                        // pixels. When imageIndex is not negative, currentIndex - 1 is at least 1
                        // in this branch, so the divisor is never zero. An imageIndex above 32767
                        // overflows the 16-bit shift.
                        g.fillRect(16, 264 - fontBaseline - 2, 208, fontBaseline + 2);
                        // 53248 is 208 in 8.8 fixed point: the bar's full width
                        int barWidth =
                                (imageIndex << 8 << 8) / (currentIndex - 1 << 8) * 53248 >> 8 >> 8;
                        g.setColor(1729442);
                        g.fillRect(16, 264 - fontBaseline - 2, barWidth, fontBaseline + 2);
                        g.setColor(0);
                        drawCenteredTextOnCanvas(lookupString("21"), 264 - fontBaseline - 1,
                                g, this);
                        // The label is drawn twice: in black across the whole strip, then in white
                        // clipped to the filled width. This keeps the text readable on both the
                        // white part and the colored part.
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
                // 56 + (208 - fontBaseline) / 2 centres one text line in the band from y 56 to y
                // 264. For example, fontBaseline 16 gives y 152.
                drawCenteredText(lookupString("24"), 56 + (208 - fontBaseline) / 2, g);
                // textBuffer is a shared static buffer. setLength(0) clears what the previous use
                // left before it is filled again.
                textBuffer.setLength(0);
                textBuffer.append(lookupString("26"));
                // The left and right texts share one baseline just above y 264, the same line the
                // progress strip uses in state 16.
                drawLeftText(textBuffer.toString(), 264 - fontBaseline - 1, g);
                textBuffer.setLength(0);
                textBuffer.append(lookupString("25"));
                drawRightText(textBuffer.toString(), 264 - fontBaseline - 1, g);
                break;
            case 1:
            case 2:
                // Only state 1 paints here. State 2 reaches this switch but draws nothing.
                switch (screenState) {
                    case 1:
                        g.setColor(16777215);
                        g.fillRect(0, 0, 240, 320);
                        if (backgroundImage != null) {
                            g.drawImage(backgroundImage, 120, 160, 3);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * States without a case here draw nothing in this method.
     */
    private void drawCurrentScreen(Graphics g) {
        switch (screenState) {
            case 3: {
                drawBackground(g);
                // Rows start at the fixed y that getListTop returns.
                int y = getListTop();
                for (int index = 0; index < enemiesList.size(); index++) {
                    // Row 0 is drawn only when continueAvailable is set. y advances only for rows
                    // that are drawn, so hiding row 0 leaves no gap. listSelection is compared
                    // with the raw vector index, not the visible position.
                    if (index >= (continueAvailable ? 0 : 1)) {
                        if (index == listSelection) {
                            g.setColor(1729442);
                            // The highlight starts one pixel above the text and is fontBaseline +
                            // 1 tall, which matches the step y takes per row, so adjacent
                            // highlights would not overlap.
                            g.fillRect(lineOffset + 16, y - 1, 240 - offsetY, fontBaseline + 1);
                            g.setColor(16777215);
                            // White text on the highlight. The color is reset to black afterwards
                            // so the following rows draw in black.
                            drawCenteredText(enemiesList.elementAt(index).toString(), y, g);
                            g.setColor(0);
                        } else {
                            drawCenteredText(enemiesList.elementAt(index).toString(), y, g);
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
                drawItemList(g);
                break;
            case 10:
                drawNameEntry(g);
                break;
            case 11:
                drawBackground(g);
                drawCenteredText(lookupString("3"), 45, g);
                break;
            case 17:
                drawSelectableList(g);
                break;
        }
    }
}
