import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Holds animation tables in three groups. Each init method below builds one group, and all groups
 * share the indexing described on the table fields.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    public static Image spriteSheet;
    public byte[] colors;
    public byte[] byteBufferC;
    public byte[] hasItem;
    // Animation tables indexed by [group][animation][frame]; the inner arrays of the
    // four-dimensional tables hold one entry per sprite part of that frame.
    public int[][][] frameTable;
    /**
     * Entry k of a frame in animTable, frameDurations, anchorX and anchorY belongs to the same
     * sprite part, so these four tables must keep equal lengths per frame. An edit to one row
     * needs the matching edit in the other three.
     */
    public int[][][][] animTable;
    public int[][][][] frameDurations;
    public int[][][][] anchorX;
    public int[][][][] anchorY;

    /**
     * Fills group 0 with 18 animations. frameTable and the four per-part tables must already hold
     * an outer array with room for index 0, or these writes throw. Each call replaces the group
     * array, so anything stored there before is dropped.
     */
    private void initFirstGroup() {
        // All five tables get the same count, 18, so an animation index valid in one is valid in
        // all. Adding an animation means raising all five sizes together.
        this.frameTable[0] = new int[18][];
        this.animTable[0] = new int[18][][];
        this.frameDurations[0] = new int[18][][];
        this.anchorX[0] = new int[18][][];
        this.anchorY[0] = new int[18][][];
        // frameTable keeps one value per frame, so its length matches the number of rows in each
        // table below. Here two values pair with two frames.
        this.frameTable[0][0] = new int[]{220, 220};
        this.animTable[0][0] = new int[][]{{63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}};
        this.frameDurations[0][0] = new int[][]{{12, 0, 2, 1, 5}, {12, 2, 2, 1, 5}};
        this.anchorX[0][0] = new int[][]{{-4, -8, -9, -6, -9}, {-5, -10, -9, -5, -8}};
        this.anchorY[0][0] = new int[][]{{-25, -15, -29, -33, -26}, {-25, -15, -29, -33, -26}};
        this.frameTable[0][1] = new int[]{220, 220};
        // A sixth part, 101, sits before the final 63. The extra fifth-position column in
        // frameDurations, anchorX and anchorY keeps the rows aligned with it.
        this.animTable[0][1] = new int[][]{{63, 64, 63, 62, 101, 63}, {63, 64, 63, 62, 101, 63}};
        this.frameDurations[0][1] = new int[][]{{12, 0, 2, 1, 0, 5}, {12, 2, 2, 1, 0, 5}};
        this.anchorX[0][1] = new int[][]{{-4, -8, -9, -6, 0, -9}, {-5, -10, -9, -5, 1, -8}};
        this.anchorY[0][1] = new int[][]{{-26, -15, -29, -33, -19, -26}, {-25, -15, -29, -33, -19, -26}};
        this.frameTable[0][2] = new int[]{220, 220};
        this.animTable[0][2] = new int[][]{{63, 64, 63, 62, 102, 63}, {63, 64, 63, 62, 102, 63}};
        this.frameDurations[0][2] = new int[][]{{5, 0, 2, 1, 0, 5}, {5, 2, 2, 1, 0, 5}};
        this.anchorX[0][2] = new int[][]{{-4, -8, -9, -6, -2, -9}, {-4, -10, -9, -5, -1, -8}};
        this.anchorY[0][2] = new int[][]{{-27, -15, -29, -33, -17, -26}, {-27, -15, -29, -33, -17, -26}};
        this.frameTable[0][3] = new int[]{100, 100, 100, 100, 100, 100};
        this.animTable[0][3] = new int[][]{{63, 62, 64, 63, 63}, {63, 62, 64, 63, 63}, {63, 62, 64, 63, 63}, {63, 62, 64, 63, 63}, {63, 64, 62, 63, 63}, {63, 64, 62, 63, 63}};
        this.frameDurations[0][3] = new int[][]{{12, 1, 17, 2, 5}, {12, 1, 16, 2, 5}, {12, 1, 14, 2, 5}, {12, 1, 18, 2, 5}, {12, 19, 1, 2, 5}, {12, 4, 1, 2, 5}};
        this.anchorX[0][3] = new int[][]{{-4, -4, -10, -8, -8}, {-4, -4, -8, -8, -7}, {-5, -4, -10, -8, -7}, {-4, -4, -11, -8, -7}, {-4, -8, -4, -8, -7}, {-3, -10, -4, -8, -7}};
        this.anchorY[0][3] = new int[][]{{-25, -33, -15, -29, -26}, {-25, -33, -15, -29, -26}, {-24, -32, -15, -28, -25}, {-25, -33, -15, -29, -26}, {-25, -15, -33, -29, -26}, {-24, -15, -32, -28, -25}};
        this.frameTable[0][4] = new int[]{200, 250};
        this.animTable[0][4] = new int[][]{{63, 64, 63, 62, 63}, {63, 64, 62, 63, 63}};
        this.frameDurations[0][4] = new int[][]{{12, 0, 2, 1, 5}, {5, 0, 0, 2, 3}};
        this.anchorX[0][4] = new int[][]{{-5, -8, -9, -5, -8}, {-6, -8, -10, -10, -14}};
        this.anchorY[0][4] = new int[][]{{-26, -15, -29, -33, -26}, {-28, -15, -35, -29, -26}};
        this.frameTable[0][5] = new int[]{100, 100, 100, 100, 200};
        // Frames 2 to 4 drop to four parts, so part count varies within one animation. Code
        // reading these rows has to take each row's own length, not the first row's.
        this.animTable[0][5] = new int[][]{{63, 64, 63, 62, 63}, {63, 64, 62, 63, 63}, {64, 63, 62, 63}, {64, 63, 62, 63}, {64, 63, 62, 63}};
        this.frameDurations[0][5] = new int[][]{{12, 0, 2, 1, 5}, {12, 5, 2, 0, 3}, {15, 9, 3, 11}, {15, 9, 3, 11}, {15, 9, 3, 11}};
        this.anchorX[0][5] = new int[][]{{-3, -8, -9, -6, -8}, {-10, -7, -19, -14, -20}, {0, -15, -20, -7}, {0, -15, -20, -7}, {0, -15, -20, -7}};
        // Frames 2 and 4 are equal, and frame 3 is the same row moved by -2: -15, -14, -13, -14
        // become -17, -16, -15, -16.
        this.anchorY[0][5] = new int[][]{{-27, -15, -29, -33, -26}, {-27, -15, -31, -24, -21}, {-15, -14, -13, -14}, {-17, -16, -15, -16}, {-15, -14, -13, -14}};
        this.frameTable[0][6] = new int[]{100, 150, 150};
        this.animTable[0][6] = new int[][]{{64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}};
        this.frameDurations[0][6] = new int[][]{{15, 9, 3, 11}, {12, 6, 1, 1, 3}, {12, 0, 2, 1, 5}};
        this.anchorX[0][6] = new int[][]{{0, -15, -20, -7}, {-3, -7, -10, -9, -15}, {-3, -8, -9, -6, -8}};
        this.anchorY[0][6] = new int[][]{{-15, -14, -13, -14}, {-26, -15, -24, -30, -22}, {-27, -15, -29, -33, -26}};
        this.frameTable[0][7] = new int[]{150, 150, 150, 150, 150, 150, 100, 150, 150};
        this.animTable[0][7] = new int[][]{{63, 63, 64, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}};
        this.frameDurations[0][7] = new int[][]{{12, 2, 0, 1, 5}, {3, 1, 7, 1, 11}, {12, 0, 2, 1, 5}, {4, 0, 8, 1, 3}, {12, 0, 2, 1, 5}, {3, 1, 7, 1, 6}, {5, 0, 2, 1, 12}, {3, 0, 2, 1, 10}, {3, 1, 7, 1, 11}};
        this.anchorX[0][7] = new int[][]{{-3, -9, -8, -6, -8}, {-11, -10, -9, -4, 2}, {-4, -8, -9, -6, -8}, {3, -8, -9, -5, -13}, {-4, -8, -9, -6, -8}, {-9, -8, -7, -2, 2}, {-6, -8, -9, -5, -6}, {-10, -8, -9, -6, -11}, {-9, -8, -7, -2, 4}};
        this.anchorY[0][7] = new int[][]{{-28, -29, -15, -33, -27}, {-27, -15, -29, -33, -33}, {-28, -15, -29, -33, -26}, {-29, -15, -29, -33, -26}, {-27, -15, -29, -33, -26}, {-26, -15, -29, -33, -31}, {-27, -15, -29, -33, -26}, {-26, -15, -29, -33, -35}, {-27, -15, -29, -33, -33}};
        // The first frame has value 0 in frameTable, as in animations 9 and 10. The other frames
        // here use 60 and 250.
        this.frameTable[0][8] = new int[]{0, 60, 250};
        this.animTable[0][8] = new int[][]{{63, 63, 64, 62, 63}, {63, 64, 64, 62, 63, 63}, {63, 63, 64, 64, 62, 63}};
        this.frameDurations[0][8] = new int[][]{{12, 2, 0, 1, 5}, {12, 8, 12, 1, 1, 5}, {12, 1, 7, 3, 1, 5}};
        this.anchorX[0][8] = new int[][]{{-4, -10, -9, -7, -10}, {-9, -8, -9, -12, -14, -15}, {-7, -12, -8, -1, -11, -13}};
        this.anchorY[0][8] = new int[][]{{-28, -29, -15, -33, -26}, {-28, -30, -15, -32, -26, -25}, {-28, -26, -15, -30, -32, -25}};
        this.frameTable[0][9] = new int[]{0, 100, 200, 100};
        this.animTable[0][9] = new int[][]{{63, 63, 62, 64, 63}, {63, 64, 64, 63, 62, 63}, {63, 63, 62, 64, 64, 63}, {63, 62, 63, 64, 64, 63}};
        this.frameDurations[0][9] = new int[][]{{12, 2, 1, 16, 5}, {12, 10, 11, 1, 1, 5}, {12, 1, 1, 11, 10, 5}, {12, 1, 1, 11, 10, 5}};
        this.anchorX[0][9] = new int[][]{{-4, -9, -6, -10, -8}, {-3, -16, 2, -10, -9, -11}, {-4, -10, -9, 2, -16, -11}, {-4, -8, -10, 2, -16, -11}};
        this.anchorY[0][9] = new int[][]{{-27, -29, -33, -15, -26}, {-28, -21, -21, -27, -33, -26}, {-36, -34, -40, -27, -28, -33}, {-28, -33, -27, -21, -21, -26}};
        this.frameTable[0][10] = new int[]{0, 50, 50, 50};
        this.animTable[0][10] = new int[][]{{63, 64, 63, 62, 63}, {64, 64, 63, 62, 63}, {64, 64, 63, 62, 63}, {64, 64, 63, 62, 63}};
        this.frameDurations[0][10] = new int[][]{{12, 16, 2, 1, 5}, {13, 9, 1, 1, 5}, {13, 9, 1, 1, 5}, {13, 9, 1, 1, 5}};
        this.anchorX[0][10] = new int[][]{{-2, -7, -6, -3, -5}, {-7, -7, -12, -11, -13}, {-7, -7, -12, -11, -13}, {-7, -7, -12, -11, -13}};
        this.anchorY[0][10] = new int[][]{{-25, -15, -29, -33, -26}, {-17, -32, -28, -34, -27}, {-23, -38, -34, -40, -33}, {-18, -33, -29, -35, -28}};
        this.frameTable[0][11] = new int[]{150, 200};
        this.animTable[0][11] = new int[][]{{63, 64, 63, 62, 63}, {63, 64, 63, 62, 63}};
        this.frameDurations[0][11] = new int[][]{{12, 0, 2, 1, 5}, {12, 1, 13, 4, 5}};
        this.anchorX[0][11] = new int[][]{{-4, -8, -9, -6, -9}, {0, -8, -4, 6, -2}};
        this.anchorY[0][11] = new int[][]{{-25, -15, -29, -33, -26}, {-24, -15, -29, -32, -25}};
        this.frameTable[0][12] = new int[]{100, 100, 100, 100};
        this.animTable[0][12] = new int[][]{{63, 64, 63, 62, 103, 63}, {63, 64, 63, 62, 103, 63}, {63, 64, 63, 62, 103, 63}, {63, 64, 63, 62, 103, 63}};
        this.frameDurations[0][12] = new int[][]{{12, 0, 2, 1, 0, 5}, {11, 0, 2, 1, 0, 10}, {5, 1, 7, 1, 0, 11}, {5, 1, 2, 1, 0, 3}};
        this.anchorX[0][12] = new int[][]{{-4, -8, -9, -6, 0, -9}, {-5, -8, -10, -7, -14, -11}, {-7, -9, -8, -3, 15, 3}, {-3, -9, -8, -4, -1, -10}};
        this.anchorY[0][12] = new int[][]{{-26, -15, -29, -33, -20, -26}, {-31, -15, -29, -33, -34, -35}, {-28, -15, -29, -33, -26, -32}, {-27, -15, -29, -33, -15, -25}};
        this.frameTable[0][13] = new int[]{150, 150, 150};
        this.animTable[0][13] = new int[][]{{63, 63, 64, 62, 100, 63}, {63, 63, 64, 62, 100, 63}, {63, 64, 63, 62, 100, 63}};
        this.frameDurations[0][13] = new int[][]{{3, 13, 2, 1, 0, 3}, {4, 2, 0, 1, 0, 11}, {10, 0, 2, 1, 0, 10}};
        this.anchorX[0][13] = new int[][]{{-1, -6, -10, 0, 0, -7}, {0, -9, -8, -6, 5, -4}, {-6, -8, -9, -6, -6, -11}};
        this.anchorY[0][13] = new int[][]{{-23, -28, -15, -31, -16, -23}, {-30, -29, -15, -33, -30, -33}, {-37, -15, -29, -33, -40, -36}};
        this.frameTable[0][14] = new int[]{200, 200};
        this.animTable[0][14] = new int[][]{{63, 63, 64, 62, 100, 63}, {63, 63, 64, 62, 100, 63}};
        this.frameDurations[0][14] = new int[][]{{10, 2, 0, 1, 0, 10}, {10, 2, 2, 1, 0, 10}};
        this.anchorX[0][14] = new int[][]{{-6, -9, -8, -5, -6, -11}, {-4, -7, -8, -3, -4, -9}};
        this.anchorY[0][14] = new int[][]{{-37, -29, -15, -33, -40, -36}, {-37, -29, -15, -33, -40, -36}};
        this.frameTable[0][15] = new int[]{150, 150};
        this.animTable[0][15] = new int[][]{{63, 64, 63, 62, 100, 63}, {63, 64, 63, 62, 100, 63}};
        this.frameDurations[0][15] = new int[][]{{10, 0, 2, 1, 0, 10}, {4, 1, 2, 1, 0, 11}};
        this.anchorX[0][15] = new int[][]{{-6, -8, -9, -6, -6, -11}, {0, -9, -8, -4, 7, -3}};
        this.anchorY[0][15] = new int[][]{{-37, -15, -29, -33, -40, -36}, {-30, -15, -29, -33, -30, -33}};
        this.frameTable[0][16] = new int[]{100, 180, 250};
        // Frame 1 has seven parts, the most in this group. Its extra 105 comes before the final 63
        // and is matched by a seventh column in the three tables below.
        this.animTable[0][16] = new int[][]{{63, 64, 63, 62, 101, 63}, {63, 64, 63, 62, 101, 105, 63}, {63, 64, 63, 62, 101, 63}};
        this.frameDurations[0][16] = new int[][]{{12, 0, 2, 1, 0, 5}, {3, 1, 7, 1, 0, 0, 11}, {3, 1, 7, 1, 0, 6}};
        this.anchorX[0][16] = new int[][]{{-4, -8, -9, -6, 0, -9}, {-10, -9, -8, -3, 15, 17, 3}, {-10, -9, -8, -3, 8, 1}};
        this.anchorY[0][16] = new int[][]{{-26, -15, -29, -33, -19, -26}, {-27, -15, -29, -33, -25, -25, -32}, {-27, -15, -29, -33, -30, -31}};
        this.frameTable[0][17] = new int[]{100, 125, 250};
        // Here 105 is placed before 102 rather than after it, so the column order differs from
        // animation 16. The matching columns below follow this order: 13 in anchorX and -19 in
        // anchorY belong to 105.
        this.animTable[0][17] = new int[][]{{63, 64, 63, 62, 102, 63}, {63, 64, 63, 62, 105, 102, 63}, {63, 64, 63, 62, 102, 63}};
        this.frameDurations[0][17] = new int[][]{{5, 0, 2, 1, 0, 5}, {5, 0, 2, 1, 0, 0, 5}, {5, 0, 2, 1, 0, 5}};
        this.anchorX[0][17] = new int[][]{{-4, -8, -9, -6, -1, -8}, {-3, -8, -9, -6, 13, -1, -8}, {-4, -8, -9, -6, -2, -9}};
        this.anchorY[0][17] = new int[][]{{-27, -15, -29, -33, -17, -26}, {-27, -15, -29, -33, -19, -17, -26}, {-27, -15, -29, -33, -17, -26}};
    }

    /**
     * Fills group 1 with 6 animations, under the same precondition as initFirstGroup but on index
     * 1. Its part ids stay within 65 to 68.
     */
    private void initSecondGroup() {
        this.frameTable[1] = new int[6][];
        this.animTable[1] = new int[6][][];
        this.frameDurations[1] = new int[6][][];
        this.anchorX[1] = new int[6][][];
        this.anchorY[1] = new int[6][][];
        this.frameTable[1][0] = new int[]{200, 200};
        this.animTable[1][0] = new int[][]{{67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}};
        this.frameDurations[1][0] = new int[][]{{1, 2, 2, 4, 2}, {1, 0, 2, 4, 2}};
        this.anchorX[1][0] = new int[][]{{-5, -9, -11, -6, -10}, {-3, -8, -10, -5, -10}};
        this.anchorY[1][0] = new int[][]{{-28, -18, -29, -35, -27}, {-29, -18, -29, -35, -27}};
        this.frameTable[1][1] = new int[]{200, 200};
        this.animTable[1][1] = new int[][]{{67, 68, 65, 66, 67}, {67, 68, 65, 66, 67}};
        this.frameDurations[1][1] = new int[][]{{1, 2, 2, 4, 2}, {2, 3, 0, 2, 3}};
        this.anchorX[1][1] = new int[][]{{-6, -11, -9, -6, -11}, {-6, -10, -8, -10, -16}};
        this.anchorY[1][1] = new int[][]{{-28, -29, -18, -35, -27}, {-29, -29, -18, -36, -27}};
        this.frameTable[1][2] = new int[]{200, 200, 200, 200, 200};
        // Frames 2 to 4 have four parts while frames 0 and 1 have five. The matching rows below
        // follow the same lengths.
        this.animTable[1][2] = new int[][]{{67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}, {68, 65, 66, 67}, {68, 65, 66, 67}, {68, 65, 66, 67}};
        this.frameDurations[1][2] = new int[][]{{1, 0, 2, 4, 2}, {1, 1, 1, 1, 3}, {4, 3, 3, 0}, {4, 3, 3, 0}, {4, 3, 3, 0}};
        this.anchorX[1][2] = new int[][]{{-4, -8, -10, -5, -10}, {-7, -2, -12, -16, -17}, {-14, -4, -20, -8}, {-14, -4, -20, -8}, {-14, -4, -20, -8}};
        // Frames 2 and 4 are equal, and frame 3 shifts each anchorY by -3; for example, -16
        // becomes -19.
        this.anchorY[1][2] = new int[][]{{-30, -18, -29, -35, -27}, {-28, -18, -26, -29, -21}, {-16, -19, -11, -14}, {-19, -22, -14, -17}, {-16, -19, -11, -14}};
        this.frameTable[1][3] = new int[]{100, 100, 100};
        this.animTable[1][3] = new int[][]{{68, 65, 66, 67}, {67, 68, 65, 67, 66}, {67, 65, 68, 66, 67}};
        this.frameDurations[1][3] = new int[][]{{4, 3, 3, 0}, {0, 1, 4, 3, 1}, {1, 0, 2, 4, 2}};
        this.anchorX[1][3] = new int[][]{{-14, -4, -20, -8}, {-1, -12, -7, -19, -13}, {-4, -8, -10, -5, -10}};
        this.anchorY[1][3] = new int[][]{{-16, -19, -11, -14}, {-25, -22, -18, -16, -27}, {-30, -18, -29, -35, -27}};
        this.frameTable[1][4] = new int[]{150, 150};
        this.animTable[1][4] = new int[][]{{67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}};
        this.frameDurations[1][4] = new int[][]{{1, 2, 2, 4, 2}, {0, 0, 2, 4, 3}};
        this.anchorX[1][4] = new int[][]{{-4, -9, -11, -6, -11}, {4, -8, -10, -5, -14}};
        this.anchorY[1][4] = new int[][]{{-30, -18, -29, -35, -27}, {-30, -18, -29, -35, -27}};
        this.frameTable[1][5] = new int[]{150, 100, 250};
        this.animTable[1][5] = new int[][]{{67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}, {67, 65, 68, 66, 67}};
        this.frameDurations[1][5] = new int[][]{{1, 0, 2, 4, 2}, {0, 2, 2, 4, 0}, {1, 2, 0, 0, 2}};
        this.anchorX[1][5] = new int[][]{{-5, -8, -10, -5, -10}, {1, -9, -11, -6, -2}, {-3, -9, -9, 2, -5}};
        this.anchorY[1][5] = new int[][]{{-28, -18, -29, -35, -27}, {-33, -18, -29, -35, -30}, {-28, -18, -30, -34, -28}};
    }

    /**
     * Fills group 2 with 5 animations, under the same precondition on index 2. Part ids stay
     * within 69 to 71, and a frame can hold as few as three parts.
     */
    private void initThirdGroup() {
        this.frameTable[2] = new int[5][];
        this.animTable[2] = new int[5][][];
        this.frameDurations[2] = new int[5][][];
        this.anchorX[2] = new int[5][][];
        this.anchorY[2] = new int[5][][];
        this.frameTable[2][0] = new int[]{200, 200};
        // The two frames differ in part count, five and four. The second lists 69 twice, so one
        // part id can appear more than once in a frame, each time with its own anchor.
        this.animTable[2][0] = new int[][]{{70, 69, 71, 71, 70}, {70, 69, 69, 70}};
        this.frameDurations[2][0] = new int[][]{{0, 0, 1, 2, 1}, {0, 0, 4, 1}};
        this.anchorX[2][0] = new int[][]{{-1, -9, -12, 1, -8}, {-2, -10, -9, -9}};
        this.anchorY[2][0] = new int[][]{{-26, -35, -21, -21, -25}, {-26, -36, -18, -25}};
        this.frameTable[2][1] = new int[]{200, 200};
        this.animTable[2][1] = new int[][]{{70, 69, 71, 71, 70}, {70, 71, 71, 69, 70}};
        this.frameDurations[2][1] = new int[][]{{0, 0, 1, 2, 1}, {1, 1, 2, 6, 1}};
        this.anchorX[2][1] = new int[][]{{-1, -9, -12, 1, -8}, {-2, -12, 2, -11, -9}};
        this.anchorY[2][1] = new int[][]{{-26, -35, -21, -21, -25}, {-26, -21, -21, -35, -24}};
        this.frameTable[2][2] = new int[]{100, 100, 100, 100, 100};
        this.animTable[2][2] = new int[][]{{70, 69, 71, 71, 70}, {70, 71, 70, 69, 70}, {69, 69, 70}, {69, 69, 70}, {69, 69, 70}};
        this.frameDurations[2][2] = new int[][]{{0, 0, 1, 2, 1}, {0, 0, 2, 3, 1}, {2, 5, 0}, {2, 5, 0}, {2, 5, 0}};
        this.anchorX[2][2] = new int[][]{{-1, -9, -12, 1, -8}, {-7, -1, 7, -18, -12}, {-20, -2, -11}, {-20, -2, -11}, {-20, -2, -11}};
        // As in the other groups, frames 2 and 4 match, and frame 3 lowers each anchorY by 2; for
        // example, -19 becomes -21.
        this.anchorY[2][2] = new int[][]{{-26, -35, -21, -21, -25}, {-26, -21, -23, -27, -15}, {-19, -19, -11}, {-21, -21, -13}, {-19, -19, -11}};
        this.frameTable[2][3] = new int[]{100, 100, 150};
        // This animation starts from the three-part row that ends animation 2 and ends on the
        // five-part row that opens animation 0. The last row of anchorX and anchorY repeats that
        // opening row exactly.
        this.animTable[2][3] = new int[][]{{69, 69, 70}, {70, 69, 69, 70}, {70, 69, 71, 71, 70}};
        this.frameDurations[2][3] = new int[][]{{2, 5, 0}, {0, 7, 1, 1}, {0, 0, 1, 2, 1}};
        this.anchorX[2][3] = new int[][]{{-20, -2, -11}, {-6, -7, -13, -12}, {-1, -9, -12, 1, -8}};
        this.anchorY[2][3] = new int[][]{{-19, -19, -11}, {-25, -18, -31, -21}, {-26, -35, -21, -21, -25}};
        this.frameTable[2][4] = new int[]{150, 150, 150};
        this.animTable[2][4] = new int[][]{{70, 69, 71, 71, 70}, {70, 69, 69, 70}, {70, 71, 71, 69, 70}};
        this.frameDurations[2][4] = new int[][]{{0, 0, 1, 2, 1}, {0, 0, 4, 1}, {0, 3, 4, 1, 1}};
        this.anchorX[2][4] = new int[][]{{-1, -9, -12, 1, -8}, {-2, -10, -9, -9}, {-1, -5, 6, -8, -6}};
        this.anchorY[2][4] = new int[][]{{-26, -35, -21, -21, -25}, {-26, -36, -18, -25}, {-30, -21, -33, -34, -25}};
    }

}
