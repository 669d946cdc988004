import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Each loadGroupN method allocates slot N of all five tables itself and touches no other slot, so
 * the methods can run in any order. Calling one again replaces that group's data rather than
 * merging into it.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Static, so one image is shared by every GameScreen instance.
     */
    public static Image spriteSheet;

    /**
     * Values kept in these byte arrays are limited to -128..127.
     */
    public byte[] colTypes;
    public byte[] attackTimers;
    public byte[] delays;
    public byte[] dropIds;
    public byte[] effectOffsetX;
    public byte[] effectOffsetY;
    public byte[] behavior;
    /**
     * Shape rule for the five tables below. For group g and entry e, frameTable[g][e] has one
     * value per row, and animTable, frameDurations, anchorX and anchorY at [g][e] each hold that
     * many rows. Within any one row, those four row arrays have equal length. For example,
     * frameTable[8][3] has three values, and each other table at [8][3] has three rows of two. The
     * outer arrays need at least 10 slots, since loadGroup9 writes index 9.
     */
    public int[][][] frameTable;
    public int[][][][] animTable;
    public int[][][][] frameDurations;
    public int[][][][] anchorX;
    public int[][][][] anchorY;

    private void loadGroup3() {
        // All five tables get the same entry count for a group (5 here). Any entry index used
        // later must stay below that count in every table.
        frameTable[3] = new int[5][];
        animTable[3] = new int[5][][];
        frameDurations[3] = new int[5][][];
        anchorX[3] = new int[5][][];
        anchorY[3] = new int[5][][];
        // Row 0 of entries 0, 1, 2 and 4 is the same row: ids 74, 73, 72 with anchors -8/-14,
        // -6/-24 and -4/-29. Entry 3 instead starts with what is row 2 in entry 2.
        frameTable[3][0] = new int[]{100, 100, 100};
        animTable[3][0] = new int[][]{{74, 73, 72}, {74, 73, 72}, {74, 73, 72}};
        frameDurations[3][0] = new int[][]{{2, 1, 0}, {3, 2, 0}, {4, 3, 0}};
        anchorX[3][0] = new int[][]{{-8, -6, -4}, {-8, -7, -6}, {-5, -6, -2}};
        anchorY[3][0] = new int[][]{{-14, -24, -29}, {-14, -24, -30}, {-14, -24, -29}};
        frameTable[3][1] = new int[]{150, 150};
        animTable[3][1] = new int[][]{{74, 73, 72}, {74, 73, 72}};
        frameDurations[3][1] = new int[][]{{2, 1, 0}, {2, 2, 2}};
        anchorX[3][1] = new int[][]{{-8, -6, -4}, {-8, -6, -7}};
        anchorY[3][1] = new int[][]{{-14, -24, -29}, {-14, -24, -30}};
        frameTable[3][2] = new int[]{100, 100, 100, 100, 100};
        animTable[3][2] = new int[][]{{74, 73, 72}, {74, 72, 73}, {74, 73, 72}, {74, 73, 72}, {74, 73, 72}};
        frameDurations[3][2] = new int[][]{{2, 1, 0}, {6, 1, 5}, {5, 0, 1}, {5, 0, 1}, {5, 0, 1}};
        anchorX[3][2] = new int[][]{{-8, -6, -4}, {-4, -17, -13}, {-5, -13, -20}, {-5, -13, -20}, {-5, -13, -20}};
        // Rows 2 and 4 are identical. Row 3 has the same ids, frameDurations and anchorX, but
        // every anchorY is 2 lower (-15 to -17, -13 to -15). Entry 2 of groups 4, 5, 6 and 7
        // repeats this three-row pattern with the same 2-step shift; group 9 uses a 3-step shift.
        anchorY[3][2] = new int[][]{{-14, -24, -29}, {-14, -19, -19}, {-15, -13, -13}, {-17, -15, -15}, {-15, -13, -13}};
        frameTable[3][3] = new int[]{100, 100, 100};
        animTable[3][3] = new int[][]{{74, 73, 72}, {74, 72, 73}, {73, 72, 74}};
        frameDurations[3][3] = new int[][]{{5, 0, 1}, {0, 2, 5}, {1, 0, 4}};
        anchorX[3][3] = new int[][]{{-5, -13, -20}, {-1, -12, -8}, {-6, -4, -7}};
        anchorY[3][3] = new int[][]{{-15, -13, -13}, {-14, -20, -19}, {-24, -29, -14}};
        frameTable[3][4] = new int[]{100, 100, 100};
        // Row lengths can differ within one entry. Row 2 here has four values, with 72 listed
        // twice, while rows 0 and 1 have three. The matching rows of frameDurations, anchorX and
        // anchorY also have four.
        animTable[3][4] = new int[][]{{74, 73, 72}, {74, 73, 72}, {74, 73, 72, 72}};
        frameDurations[3][4] = new int[][]{{2, 1, 0}, {2, 3, 0}, {1, 4, 3, 0}};
        anchorX[3][4] = new int[][]{{-8, -6, -4}, {-8, -8, -4}, {-7, -5, 10, -4}};
        anchorY[3][4] = new int[][]{{-14, -24, -29}, {-14, -24, -29}, {-14, -24, -21, -30}};
    }

    private void loadGroup4() {
        frameTable[4] = new int[6][];
        animTable[4] = new int[6][][];
        frameDurations[4] = new int[6][][];
        anchorX[4] = new int[6][][];
        anchorY[4] = new int[6][][];
        frameTable[4][0] = new int[]{150, 150};
        animTable[4][0] = new int[][]{{77, 76, 77, 75, 77}, {77, 76, 77, 75, 77}};
        frameDurations[4][0] = new int[][]{{5, 1, 2, 0, 6}, {5, 0, 2, 0, 6}};
        anchorX[4][0] = new int[][]{{-1, -10, -7, -4, -7}, {-2, -11, -8, -5, -8}};
        anchorY[4][0] = new int[][]{{-32, -15, -29, -38, -29}, {-31, -15, -29, -38, -29}};
        frameTable[4][1] = new int[]{250, 250};
        animTable[4][1] = new int[][]{{77, 76, 77, 75, 77}, {77, 76, 77, 77, 75}};
        frameDurations[4][1] = new int[][]{{5, 1, 2, 0, 6}, {5, 1, 2, 6, 3}};
        anchorX[4][1] = new int[][]{{-1, -10, -7, -4, -7}, {0, -10, -7, -7, -6}};
        anchorY[4][1] = new int[][]{{-32, -15, -29, -38, -29}, {-31, -15, -29, -29, -38}};
        frameTable[4][2] = new int[]{100, 100, 100, 100, 200};
        animTable[4][2] = new int[][]{{77, 76, 77, 75, 77}, {78, 76, 76, 75, 77}, {76, 77, 75, 78}, {76, 77, 75, 78}, {76, 77, 75, 78}};
        frameDurations[4][2] = new int[][]{{5, 1, 2, 0, 6}, {0, 5, 6, 1, 6}, {4, 4, 2, 0}, {4, 4, 2, 0}, {4, 4, 2, 0}};
        anchorX[4][2] = new int[][]{{-1, -10, -7, -4, -7}, {-5, -10, -5, -15, -10}, {-1, -9, -18, -7}, {-1, -9, -18, -7}, {-1, -9, -18, -7}};
        anchorY[4][2] = new int[][]{{-32, -15, -29, -38, -29}, {-26, -27, -15, -33, -25}, {-15, -15, -13, -8}, {-17, -17, -15, -10}, {-15, -15, -13, -8}};
        frameTable[4][3] = new int[]{100, 110, 150};
        // Entry 3 ends with the same row that opens entries 0, 1, 2, 4 and 5. Groups 5, 6, 7 and 9
        // likewise end entry 3 with entry 0's first row. Each copy is its own literal, so editing
        // one leaves the others unchanged.
        animTable[4][3] = new int[][]{{76, 77, 75, 78}, {78, 76, 76, 75, 77}, {77, 76, 77, 75, 77}};
        frameDurations[4][3] = new int[][]{{4, 4, 2, 0}, {1, 3, 5, 1, 6}, {5, 1, 2, 0, 6}};
        anchorX[4][3] = new int[][]{{-1, -9, -18, -7}, {1, -1, -5, -11, -6}, {-1, -10, -7, -4, -7}};
        anchorY[4][3] = new int[][]{{-15, -16, -14, -9}, {-23, -15, -24, -29, -22}, {-32, -15, -29, -38, -29}};
        frameTable[4][4] = new int[]{150, 150};
        animTable[4][4] = new int[][]{{77, 76, 77, 75, 77}, {77, 76, 75, 78}};
        frameDurations[4][4] = new int[][]{{5, 1, 2, 0, 6}, {1, 2, 0, 0}};
        anchorX[4][4] = new int[][]{{-1, -10, -7, -4, -7}, {-7, -10, -5, 2}};
        anchorY[4][4] = new int[][]{{-32, -15, -29, -38, -29}, {-29, -15, -38, -28}};
        frameTable[4][5] = new int[]{150, 150};
        animTable[4][5] = new int[][]{{77, 76, 77, 75, 77}, {78, 76, 75, 77, 77}};
        frameDurations[4][5] = new int[][]{{5, 1, 2, 0, 6}, {1, 1, 0, 0, 6}};
        anchorX[4][5] = new int[][]{{-1, -10, -7, -4, -7}, {4, -10, -4, -6, -8}};
        anchorY[4][5] = new int[][]{{-32, -15, -29, -38, -29}, {-28, -15, -38, -29, -29}};
    }

    private void loadGroup5() {
        frameTable[5] = new int[5][];
        animTable[5] = new int[5][][];
        frameDurations[5] = new int[5][][];
        anchorX[5] = new int[5][][];
        anchorY[5] = new int[5][][];
        frameTable[5][0] = new int[]{200, 200};
        animTable[5][0] = new int[][]{{81, 80, 79, 81}, {81, 79, 80, 81}};
        frameDurations[5][0] = new int[][]{{0, 0, 0, 0}, {0, 0, 6, 0}};
        anchorX[5][0] = new int[][]{{-7, -11, -9, -11}, {-7, -9, -11, -11}};
        anchorY[5][0] = new int[][]{{-29, -16, -36, -28}, {-29, -36, -16, -28}};
        frameTable[5][1] = new int[]{200, 200};
        animTable[5][1] = new int[][]{{81, 80, 79, 81}, {81, 79, 80, 81}};
        frameDurations[5][1] = new int[][]{{0, 0, 0, 0}, {0, 1, 0, 2}};
        anchorX[5][1] = new int[][]{{-7, -11, -9, -11}, {-8, -10, -11, -16}};
        anchorY[5][1] = new int[][]{{-29, -16, -36, -28}, {-29, -36, -16, -26}};
        frameTable[5][2] = new int[]{100, 100, 100, 100, 100};
        animTable[5][2] = new int[][]{{81, 80, 79, 81}, {81, 79, 80, 81, 81}, {80, 80, 81}, {80, 80, 81}, {80, 80, 81}};
        frameDurations[5][2] = new int[][]{{0, 0, 0, 0}, {1, 3, 4, 4, 2}, {3, 5, 1}, {3, 5, 1}, {3, 5, 1}};
        anchorX[5][2] = new int[][]{{-7, -11, -9, -11}, {-5, 0, -14, 4, -14}, {-20, -4, -9}, {-20, -4, -9}, {-20, -4, -9}};
        anchorY[5][2] = new int[][]{{-29, -16, -36, -28}, {-29, -22, -29, -19, -22}, {-17, -16, -20}, {-19, -18, -22}, {-17, -16, -20}};
        frameTable[5][3] = new int[]{200, 200, 200};
        animTable[5][3] = new int[][]{{80, 80, 81}, {81, 79, 81, 81}, {81, 80, 79, 81}};
        frameDurations[5][3] = new int[][]{{3, 5, 1}, {0, 0, 3, 2}, {0, 0, 0, 0}};
        anchorX[5][3] = new int[][]{{-20, -4, -9}, {-5, -6, -4, -12}, {-7, -11, -9, -11}};
        anchorY[5][3] = new int[][]{{-17, -16, -20}, {-25, -31, -14, -22}, {-29, -16, -36, -28}};
        frameTable[5][4] = new int[]{100, 100};
        animTable[5][4] = new int[][]{{81, 80, 79, 81}, {80, 79, 81}};
        frameDurations[5][4] = new int[][]{{2, 1, 2, 1}, {2, 2, 1}};
        anchorX[5][4] = new int[][]{{-20, -20, -14, -3}, {-20, -12, -1}};
        anchorY[5][4] = new int[][]{{-26, -16, -35, -31}, {-16, -36, -31}};
    }

    private void loadGroup6() {
        frameTable[6] = new int[5][];
        animTable[6] = new int[5][][];
        frameDurations[6] = new int[5][][];
        anchorX[6] = new int[5][][];
        anchorY[6] = new int[5][][];
        frameTable[6][0] = new int[]{200, 200};
        animTable[6][0] = new int[][]{{81, 80, 83, 81}, {81, 80, 83, 81}};
        frameDurations[6][0] = new int[][]{{0, 0, 0, 0}, {0, 6, 0, 0}};
        anchorX[6][0] = new int[][]{{-7, -11, -10, -11}, {-7, -11, -10, -11}};
        anchorY[6][0] = new int[][]{{-29, -16, -36, -28}, {-29, -16, -36, -28}};
        frameTable[6][1] = new int[]{200, 250};
        animTable[6][1] = new int[][]{{81, 80, 83, 81}, {81, 80, 83, 81}};
        frameDurations[6][1] = new int[][]{{0, 0, 0, 0}, {0, 0, 2, 2}};
        anchorX[6][1] = new int[][]{{-7, -11, -10, -11}, {-8, -11, -11, -15}};
        anchorY[6][1] = new int[][]{{-29, -16, -36, -28}, {-29, -16, -36, -26}};
        frameTable[6][2] = new int[]{100, 100, 100, 100, 200};
        animTable[6][2] = new int[][]{{81, 80, 83, 81}, {81, 81, 83, 82, 81}, {82, 83, 81}, {82, 83, 81}, {82, 83, 81}};
        frameDurations[6][2] = new int[][]{{0, 0, 0, 0}, {1, 4, 3, 0, 2}, {1, 4, 1}, {1, 4, 1}, {1, 4, 1}};
        anchorX[6][2] = new int[][]{{-7, -11, -10, -11}, {-5, 4, 0, -14, -13}, {-20, 0, -9}, {-20, 0, -9}, {-20, 0, -9}};
        anchorY[6][2] = new int[][]{{-29, -16, -36, -28}, {-29, -19, -22, -28, -21}, {-17, -22, -20}, {-19, -24, -22}, {-17, -22, -20}};
        frameTable[6][3] = new int[]{100, 110, 200};
        animTable[6][3] = new int[][]{{82, 83, 81}, {81, 83, 81, 81}, {81, 80, 83, 81}};
        frameDurations[6][3] = new int[][]{{1, 4, 1}, {0, 0, 3, 2}, {0, 0, 0, 0}};
        anchorX[6][3] = new int[][]{{-20, 0, -9}, {-5, -8, -4, -12}, {-7, -11, -10, -11}};
        anchorY[6][3] = new int[][]{{-17, -22, -20}, {-25, -31, -14, -22}, {-29, -16, -36, -28}};
        frameTable[6][4] = new int[]{100, 100};
        animTable[6][4] = new int[][]{{81, 80, 83, 81}, {80, 83, 81}};
        frameDurations[6][4] = new int[][]{{2, 1, 1, 1}, {2, 1, 1}};
        anchorX[6][4] = new int[][]{{-20, -20, -15, -3}, {-20, -13, -1}};
        anchorY[6][4] = new int[][]{{-26, -16, -35, -31}, {-16, -36, -31}};
    }

    private void loadGroup7() {
        frameTable[7] = new int[5][];
        animTable[7] = new int[5][][];
        frameDurations[7] = new int[5][][];
        anchorX[7] = new int[5][][];
        anchorY[7] = new int[5][][];
        frameTable[7][0] = new int[]{200, 200};
        animTable[7][0] = new int[][]{{86, 84, 84, 86}, {86, 85, 84, 86}};
        frameDurations[7][0] = new int[][]{{0, 0, 4, 1}, {0, 3, 0, 1}};
        anchorX[7][0] = new int[][]{{-4, -8, -7, -7}, {-2, -10, -7, -6}};
        anchorY[7][0] = new int[][]{{-30, -35, -20, -29}, {-29, -18, -35, -29}};
        frameTable[7][1] = new int[]{200, 200};
        animTable[7][1] = new int[][]{{86, 84, 84, 86}, {86, 84, 85, 86}};
        frameDurations[7][1] = new int[][]{{0, 0, 4, 1}, {0, 1, 3, 1}};
        anchorX[7][1] = new int[][]{{-4, -8, -7, -7}, {-5, -11, -12, -9}};
        anchorY[7][1] = new int[][]{{-30, -35, -20, -29}, {-29, -35, -18, -29}};
        frameTable[7][2] = new int[]{100, 100, 100, 100, 200};
        animTable[7][2] = new int[][]{{86, 84, 84, 86}, {86, 84, 86, 85, 86}, {86, 85, 85, 86}, {86, 85, 85, 86}, {86, 85, 85, 86}};
        frameDurations[7][2] = new int[][]{{0, 0, 4, 1}, {0, 3, 3, 2, 2}, {0, 1, 0, 1}, {0, 1, 0, 1}, {0, 1, 0, 1}};
        anchorX[7][2] = new int[][]{{-4, -8, -7, -7}, {-6, -16, -7, -1, -14}, {-11, -20, -2, -11}, {-11, -20, -2, -11}, {-11, -20, -2, -11}};
        anchorY[7][2] = new int[][]{{-30, -35, -20, -29}, {-30, -30, -27, -18, -22}, {-18, -20, -19, -14}, {-20, -22, -21, -16}, {-18, -20, -19, -14}};
        frameTable[7][3] = new int[]{100, 110, 200};
        animTable[7][3] = new int[][]{{86, 85, 85, 86}, {84, 84, 86}, {86, 84, 84, 86}};
        frameDurations[7][3] = new int[][]{{0, 1, 0, 1}, {0, 5, 1}, {0, 0, 4, 1}};
        anchorX[7][3] = new int[][]{{-11, -20, -2, -11}, {-11, -9, -9}, {-4, -8, -7, -7}};
        anchorY[7][3] = new int[][]{{-18, -20, -19, -14}, {-29, -20, -25}, {-30, -35, -20, -29}};
        frameTable[7][4] = new int[]{100, 100, 200};
        animTable[7][4] = new int[][]{{86, 84, 84, 86}, {86, 84, 84, 86, 86}, {86, 85, 85, 84, 86}};
        frameDurations[7][4] = new int[][]{{0, 0, 4, 1}, {0, 6, 2, 4, 2}, {0, 4, 5, 2, 2}};
        anchorX[7][4] = new int[][]{{-4, -8, -7, -7}, {-5, -5, -8, 2, -13}, {-3, -5, 2, -6, -11}};
        anchorY[7][4] = new int[][]{{-30, -35, -20, -29}, {-29, -20, -35, -22, -25}, {-30, -18, -25, -36, -26}};
    }

    /**
     * Group 8 has only four entries. Entry 1 is the only single-row entry in these groups, and
     * most of the group's rows hold just two values.
     */
    private void loadGroup8() {
        frameTable[8] = new int[4][];
        animTable[8] = new int[4][][];
        frameDurations[8] = new int[4][][];
        anchorX[8] = new int[4][][];
        anchorY[8] = new int[4][][];
        frameTable[8][0] = new int[]{100, 100};
        animTable[8][0] = new int[][]{{88, 88}, {88, 87}};
        frameDurations[8][0] = new int[][]{{0, 1}, {4, 0}};
        anchorX[8][0] = new int[][]{{-17, -1}, {-10, 5}};
        anchorY[8][0] = new int[][]{{-18, -20}, {-18, -18}};
        frameTable[8][1] = new int[]{100};
        animTable[8][1] = new int[][]{{88, 87, 87}};
        frameDurations[8][1] = new int[][]{{5, 2, 1}};
        anchorX[8][1] = new int[][]{{-12, 0, 1}};
        anchorY[8][1] = new int[][]{{-18, -13, -25}};
        frameTable[8][2] = new int[]{100, 100, 100, 100};
        animTable[8][2] = new int[][]{{88, 88}, {88, 88}, {88, 88}, {88, 88}};
        frameDurations[8][2] = new int[][]{{0, 1}, {2, 3}, {2, 3}, {2, 3}};
        anchorX[8][2] = new int[][]{{-17, -1}, {-16, -1}, {-16, -1}, {-16, -1}};
        anchorY[8][2] = new int[][]{{-18, -20}, {-18, -19}, {-20, -21}, {-18, -19}};
        // Entry 3 keeps its ids and anchorX fixed across rows. Its anchorY steps by -7 then -5
        // (-18, -25, -30), while frameTable falls from 800 to 600 to 400.
        frameTable[8][3] = new int[]{800, 600, 400};
        animTable[8][3] = new int[][]{{88, 88}, {88, 88}, {88, 88}};
        frameDurations[8][3] = new int[][]{{0, 1}, {0, 1}, {0, 1}};
        anchorX[8][3] = new int[][]{{-17, -1}, {-17, -1}, {-17, -1}};
        anchorY[8][3] = new int[][]{{-18, -20}, {-25, -27}, {-30, -32}};
    }

    private void loadGroup9() {
        frameTable[9] = new int[5][];
        animTable[9] = new int[5][][];
        frameDurations[9] = new int[5][][];
        anchorX[9] = new int[5][][];
        anchorY[9] = new int[5][][];
        frameTable[9][0] = new int[]{130, 130, 130, 130};
        animTable[9][0] = new int[][]{{90, 89}, {90, 89}, {90, 89}, {90, 89}};
        frameDurations[9][0] = new int[][]{{1, 3}, {3, 3}, {2, 3}, {3, 3}};
        anchorX[9][0] = new int[][]{{-10, -7}, {-9, -7}, {-9, -7}, {-9, -7}};
        anchorY[9][0] = new int[][]{{-24, -32}, {-24, -32}, {-24, -32}, {-24, -32}};
        frameTable[9][1] = new int[]{200, 200};
        animTable[9][1] = new int[][]{{90, 89}, {90, 89}};
        frameDurations[9][1] = new int[][]{{1, 3}, {1, 2}};
        anchorX[9][1] = new int[][]{{-10, -7}, {-11, -10}};
        anchorY[9][1] = new int[][]{{-24, -32}, {-24, -33}};
        frameTable[9][2] = new int[]{100, 100, 100, 100, 200};
        animTable[9][2] = new int[][]{{90, 89}, {90, 89, 89}, {89, 89, 89, 89}, {89, 89, 89, 89}, {89, 89, 89, 89}};
        frameDurations[9][2] = new int[][]{{1, 3}, {0, 1, 5}, {0, 6, 7, 8}, {0, 6, 7, 8}, {0, 6, 7, 8}};
        anchorX[9][2] = new int[][]{{-10, -7}, {-10, -15, 5}, {-18, -10, -1, 5}, {-18, -10, -1, 5}, {-18, -10, -1, 5}};
        anchorY[9][2] = new int[][]{{-24, -32}, {-26, -27, -14}, {-12, -12, -11, -13}, {-15, -15, -14, -16}, {-12, -12, -11, -13}};
        frameTable[9][3] = new int[]{100, 120, 200};
        animTable[9][3] = new int[][]{{89, 89, 89, 89}, {90, 89}, {90, 89}};
        frameDurations[9][3] = new int[][]{{0, 6, 7, 8}, {5, 3}, {1, 3}};
        anchorX[9][3] = new int[][]{{-18, -10, -1, 5}, {-9, -4}, {-10, -7}};
        anchorY[9][3] = new int[][]{{-12, -12, -11, -13}, {-24, -26}, {-24, -32}};
        frameTable[9][4] = new int[]{100, 100, 100, 100, 100};
        animTable[9][4] = new int[][]{{90, 89}, {90, 89}, {90, 89, 89}, {90, 89, 89}, {90, 89, 89}};
        frameDurations[9][4] = new int[][]{{1, 3}, {3, 3}, {4, 4, 3}, {4, 4, 3}, {4, 4, 3}};
        anchorX[9][4] = new int[][]{{-10, -7}, {-9, -7}, {-9, 4, -4}, {-11, 2, -6}, {-9, 4, -4}};
        // Row 3 matches rows 2 and 4 in ids and frameDurations. It sits 2 lower in anchorX and 9
        // lower in anchorY (-24 to -33), not the 2-step shift used in entry 2.
        anchorY[9][4] = new int[][]{{-24, -32}, {-24, -32}, {-24, -25, -31}, {-33, -34, -40}, {-24, -25, -31}};
    }

}
