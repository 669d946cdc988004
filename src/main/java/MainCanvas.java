/*
 * Routes phone key input through a numeric screen-state machine for menus, options, text paging,
 * name entry and play. keyPressed maps the key to a game action, sets direction and fire bits in
 * inputMask, and lets handleKeyAction page in-play dialogs. keyReleased copies inputMask into
 * inputBits, clears the released key's bits, then calls onStateTick, processInput and updateState
 * in that order, so one release can pass through all three. The per-key static flags are shared
 * across these steps, and repaintScreen clears them, so once one handler repaints, the checks that
 * follow in the same release see no key.
 */
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;

class MainCanvas extends GameCanvas
    implements Runnable {

    static Image backgroundImage;
    static Image logoImage;
    /**
     * Shared buffer that is read back as a String after each loadText call and rebuilt from codes
     * when a name is entered.
     */
    static final StringBuffer textBuffer = new StringBuffer();
    byte[] saveBytes;
    byte[] toneBytes;
    int[] tonePitches;
    int entryCount;
    int phase;
    int cursorY;

    static final String KEY_2 = "2";

    static final String KEY_19 = "19";

    static final String KEY_27 = "27";

    /**
     * Row height for wrapped text: the font baseline plus 2 pixels of spacing, used below to work
     * out how many lines fit on a page.
     */
    static int lineHeight = MainCanvas.font.getBaselinePosition() + 2;
    int screenState;

    // Per-key flags, refreshed by setKeyFlags
    static boolean leftSoftPressed;
    static boolean rightSoftPressed;
    static boolean firePressed;
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean upPressed;
    static boolean downPressed;
    static boolean key1Pressed;
    static boolean key3Pressed;
    static boolean key7Pressed;
    static boolean key9Pressed;
    /**
     * Fourteen slots whose inner arrays are not filled by any code here.
     */
    int[][][] actionFrames = new int[14][][];
    int iconX = 0;
    int clipX = 0;
    private int charCursor = 0;
    /**
     * The six characters being edited on the name-entry screen (state 10); each cycles through
     * space, a to z and 0 to 9.
     */
    private char[] codes = new char[6];
    static boolean soundOn;
    static byte volume;
    static boolean vibrationOn;
    static int delayCount;
    /**
     * Read together with itemList by sortScores after a new score is added.
     */
    public Vector entries = new Vector();
    public Vector itemList = new Vector();
    static String currentText = "";
    LayerManager layerManager = null;
    int[] workArray = null;
    long lastKeyTime = 0L;
    Engine engine = new Engine();
    static boolean hasSavedGame;
    static boolean debugToggle;
    static boolean dialogOpen;
    static int level;
    static boolean actionTriggered;
    static boolean actionPending;
    static int canvasHeight;
    static boolean isLocked;
    static int frameCount;
    static int playerIndex;
    static int dialogColor;
    static int eventFlags;
    static int animFrame;
    static int delayTicks;
    static int score;

    // 9999 means "no game action"
    private int gameAction = 9999;
    /**
     * Held-direction bits: 2 for up, 0x40 for down, 4 for left, 0x20 for right and 0x100 for fire.
     * Diagonal keys set two bits at once.
     */
    private int inputMask = 0;
    /**
     * Copy of inputMask taken at the start of each key release, before the released key's bits are
     * cleared, and reset to 0 when an in-play action fires.
     */
    private int inputBits = 0;
    private boolean keyHeld = false;
    private int lastKey = 0;
    /**
     * Wrapped text lines on the current paged screen. Page pageIndex runs from 0 to pageCount - 1,
     * with linesPerPage lines per page.
     */
    Vector lines;
    int linesPerPage;
    int pageIndex;
    int pageCount;
    /**
     * Selected row, shared by the state 3 menu, the state 17 list and the rules that set it when
     * another screen returns to the title.
     */
    static int menuIndex;
    static int prevSelection;
    /**
     * Row in the option list (states 8 and 18): 0 vibration, 1 sound, 2 volume, 3 back.
     */
    static int listCursor;
    private Vector menuItems = null;
    private Vector optionItems = null;

    /**
     * Sets each flag from a key code or from the last game action. For example, KEY_NUM2 and the
     * UP action both set upPressed. Soft keys are matched by their raw codes, -1 for left and -4
     * for right. Passing 9999 clears every flag, because no key code or game action equals it.
     */
    final void setKeyFlags(int keyCode) {
        leftSoftPressed = keyCode == -1;
        rightSoftPressed = keyCode == -4;
        firePressed = keyCode == KEY_NUM5 || gameAction == FIRE;
        leftPressed = keyCode == KEY_NUM4 || gameAction == LEFT;
        rightPressed = keyCode == KEY_NUM6 || gameAction == RIGHT;
        upPressed = keyCode == KEY_NUM2 || gameAction == UP;
        downPressed = keyCode == KEY_NUM8 || gameAction == DOWN;
        key1Pressed = keyCode == KEY_NUM1;
        key3Pressed = keyCode == KEY_NUM3;
        key7Pressed = keyCode == KEY_NUM7;
        key9Pressed = keyCode == KEY_NUM9;
    }

    /**
     * Clears gameAction first, so that the setKeyFlags call that follows cannot match any action.
     * All flags end up false.
     */
    final void clearInput() {
        gameAction = 9999;
        setKeyFlags(9999);
    }

    /**
     * Clears the flags before repainting, so any handler checked later in the same key release
     * does nothing. callSerially then queues this Runnable on the display thread after the pending
     * repaint.
     */
    void repaintScreen() {
        clearInput();
        requestRepaint();
        Display.getDisplay(MainMidlet.instance).callSerially(this);
    }

    /**
     * Runs on each key press, but only in play (state 5). At level 9, while dialogOpen is set,
     * down or fire moves to the next page, and fire on the last page closes the dialog. At level
     * 10, up and down page freely, and key 0 flips debugToggle.
     */
    void handleKeyAction(int keyCode) {
        setKeyFlags(keyCode);
        if (screenState != 5) {
            return;
        }
        if (level == 9 && dialogOpen) {
            if (downPressed || firePressed) {
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                } else if (firePressed) {
                    dialogOpen = false;
                }
            }
            if (upPressed && pageIndex > 0) {
                pageIndex--;
            }
        }
        if (level == 10) {
            if (downPressed && pageIndex < pageCount - 1) {
                pageIndex++;
            }
            if (upPressed && pageIndex > 0) {
                pageIndex--;
            }
            if (keyCode == KEY_NUM0) {
                debugToggle = !debugToggle;
            }
        }
    }

    /**
     * Last step of keyReleased. It sets the flags again from keyCode, but gameAction may already
     * be 9999 if an earlier step repainted, so only keypad codes still match then. States 14 and
     * 15 go on after the switch to the right-soft-key check.
     */
    void updateState(int keyCode) {
        setKeyFlags(keyCode);
        switch (screenState) {
        case 5:
            // Each key release in play records the time and moves a pending action into
            // actionTriggered. Any trigger advances the player animation and drops the snapshot of
            // held bits, and the left soft key is then ignored for that release.
            lastKeyTime = System.currentTimeMillis();
            actionTriggered = actionPending;
            actionPending = false;
            if (actionTriggered) {
                advanceAnim(playerIndex, (byte) 0, (byte) 0);
                inputBits = 0;
                return;
            }
            if (leftSoftPressed) {
                resetToTitle();
                return;
            }
            return;
        case 6:
            if (!rightSoftPressed && !firePressed) {
                return;
            }
            // From level 10 on, the soft or fire key opens a paged text screen (state 14) instead
            // of loading a level. For example, with lineHeight 14, (126 - 17) / 15 gives 7 lines
            // per page, and 20 wrapped lines make 2 full pages plus 1 partial, so pageCount is 3.
            if (level >= 10) {
                lines = null;
                System.gc();
                loadText("cng.d");
                linesPerPage = (126 - (lineHeight + 3)) / (lineHeight + 1);
                lines = wrapText(textBuffer.toString(), 132 - clipX);
                pageCount = lines.size() / linesPerPage + (lines.size() % linesPerPage > 0 ? 1 : 0);
                pageIndex = 0;
                dialogOpen = true;
                screenState = 14;
                prepareTextPage();
                startTextPage();
            } else {
                loadLevel();
            }
            requestRepaint();
            Display.getDisplay(MainMidlet.instance).callSerially(this);
            return;
        case 14:
            // Down or fire moves forward one page unless this is the last page. On the last page,
            // or for any other key, up may step back and control falls through to the
            // right-soft-key check below.
            if (!downPressed && !firePressed || pageIndex >= pageCount - 1) {
                if (upPressed && pageIndex > 0) {
                    pageIndex--;
                    requestRepaint();
                    Display.getDisplay(MainMidlet.instance).callSerially(this);
                }
                break;
            }
            pageIndex++;
            requestRepaint();
            Display.getDisplay(MainMidlet.instance).callSerially(this);
            return;
        case 15:
            break;
        default:
            return;
        }
        // Text page (after paging) and state 15 continue here
        if (rightSoftPressed) {
            // The right soft key leaves the text screen. A qualifying score opens name entry
            // (state 10). Otherwise the title screen is shown with the first row selected, which
            // is row 0 if a saved game exists and row 1 if not.
            if (isHighScore(score)) {
                screenState = 10;
                requestRepaint();
                Display.getDisplay(MainMidlet.instance).callSerially(this);
            } else {
                changeScreen();
                menuIndex = hasSavedGame ? 0 : 1;
            }
            return;
        }
    }

    /**
     * Records the key and its game action. Soft keys skip getGameAction, so gameAction stays 9999
     * for them. Keys 1, 3, 7 and 9 set two direction bits each. For example, 9 sets 0x40 and 0x20,
     * which is down and right.
     */
    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        keyHeld = true;
        lastKey = keyCode;
        gameAction = 9999;
        if (keyCode != -1 && keyCode != -4) {
            gameAction = getGameAction(keyCode);
        }

        if (keyCode == KEY_NUM9) {
            inputMask = inputMask | 0x40 | 0x20;
            keyHeld = true;
        } else if (keyCode == KEY_NUM3) {
            inputMask = inputMask | 2 | 0x20;
            keyHeld = true;
        } else if (keyCode == KEY_NUM7) {
            inputMask = inputMask | 0x40 | 4;
            keyHeld = true;
        } else if (keyCode == KEY_NUM1) {
            inputMask = inputMask | 2 | 4;
            keyHeld = true;
        } else if (keyCode != KEY_NUM8 && gameAction != DOWN) {
            if (keyCode != KEY_NUM2 && gameAction != UP) {
                if (keyCode != KEY_NUM4 && gameAction != LEFT) {
                    if (keyCode != KEY_NUM6 && gameAction != RIGHT) {
                        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
                            keyHeld = true;
                        } else {
                            // Fire adds 256 rather than OR-ing it in. keyReleased clears bit
                            // 0x100.
                            inputMask += 256;
                            keyHeld = true;
                        }
                    } else {
                        // Right clears the left bit and left clears the right bit, so at most one
                        // horizontal direction is held after a single-direction press.
                        inputMask |= 0x20;
                        inputMask &= ~4;
                        keyHeld = true;
                    }
                } else {
                    inputMask |= 4;
                    inputMask &= ~0x20;
                    keyHeld = true;
                }
            } else {
                inputMask |= 2;
                keyHeld = true;
            }
        } else {
            inputMask |= 0x40;
            keyHeld = true;
        }
        // Handled on press so that in-play dialog paging reacts without waiting for the release.
        handleKeyAction(keyCode);
    }

    /**
     * Handles the loading and startup screens. States 1 and 2 load different backgrounds and both
     * end in state 19. Every change of state here repaints, which clears the flags seen by
     * processInput and updateState in the same release.
     */
    void onStateTick(int keyCode) {
        switch (screenState) {
        case 1:
            backgroundImage = null;
            System.gc();
            backgroundImage = loadImage("/s.png");
            logoImage = loadImage("/ml.png");
            screenState = 16;
            screenState = 19;
            repaintScreen();
            break;

        case 2:
            backgroundImage = null;
            System.gc();
            backgroundImage = loadImage("/m.png");
            logoImage = loadImage("/ml.png");
            screenState = 16;
            screenState = 19;
            repaintScreen();
            break;

        case 16:
            // In state 16, only the fire flag from the last press moves on, after the background
            // image is swapped.
            if (firePressed) {
                backgroundImage = null;
                System.gc();
                backgroundImage = loadImage("/m.png");
                changeScreen();
                repaintScreen();
            }
            break;

        case 19:
            // Sound question: left soft key = off, right soft key = on
            if (keyCode == -1) {
                soundOn = false;
                saveSettings();
                screenState = 16;
                repaintScreen();
            }
            if (keyCode == -4) {
                soundOn = true;
                saveSettings();
                screenState = 16;
                repaintScreen();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Acts on the state 3 menu row. Row 0 loads the saved game, and rows 1 to 5 start a new game,
     * open options (state 8), show the end screen, show state 9, or exit after setting state 0.
     */
    protected void handleMenuAction() {
        if (menuIndex == 0) {
            stopSound();
            loadGame();
        }

        if (menuIndex == 1) {
            stopSound();
            resetToStart();
        } else if (menuIndex == 2) {
            screenState = 8;
        } else if (menuIndex == 3) {
            stopSound();
            enterEndScreen();
        } else if (menuIndex == 4) {
            screenState = 9;
        } else if (menuIndex == 5) {
            screenState = 0;
            MainMidlet.exit();
        }
    }

    /**
     * Acts on the state 17 list row: 0 returns to play (state 5), 1 resets and starts a new game,
     * 2 opens in-game options (state 18), and 3 resets and returns to the title screen.
     */
    protected void activateMenuItem() {
        if (menuIndex == 0) {
            screenState = 5;
            requestRepaint();
            Display.getDisplay(MainMidlet.instance).callSerially(this);
        }

        if (menuIndex == 1) {
            resetGame();
            startNewGame();
            requestRepaint();
            Display.getDisplay(MainMidlet.instance).callSerially(this);
        }

        if (menuIndex == 2) {
            screenState = 18;
            requestRepaint();
            Display.getDisplay(MainMidlet.instance).callSerially(this);
        }

        if (menuIndex == 3) {
            resetTimer();
            resetGame();
            stopSound();
            changeScreen();
            // Row 0 is chosen only when a saved game exists. Otherwise the title menu starts on
            // row 1.
            menuIndex = hasSavedGame ? 0 : 1;
        }
    }

    /**
     * Reads the flags left by the last press or by onStateTick. In each state, a branch that
     * repaints clears the flags, so later branches in the same call do nothing.
     */
    void processInput(int keyCode) {
        switch (screenState) {
        case 3:
            if (upPressed) {
                prevSelection = menuIndex;
                // The lowest row is 1 without a saved game, so the continue row is never
                // selectable then. Moving up from the lowest row wraps to the last row, and moving
                // down from the last row wraps back to the lowest row.
                if (menuIndex > (hasSavedGame ? 0 : 1)) {
                    menuIndex--;
                } else {
                    menuIndex = menuItems.size() - 1;
                }
                repaintScreen();
                break;
            }
            if (downPressed) {
                prevSelection = menuIndex;
                if (menuIndex < menuItems.size() - 1) {
                    menuIndex++;
                } else {
                    menuIndex = hasSavedGame ? 0 : 1;
                }
                repaintScreen();
                break;
            }
            if (firePressed) {
                handleMenuAction();
                // After exit, state 0 is set and the screen is not repainted.
                if (screenState != 0) {
                    repaintScreen();
                }
            }
            break;

        case 8:
        case 18:
            {
                // Option list: vibration, sound, volume, back
                byte itemCount = 0;
                // Row indices are handed out in order, so vibration is 0, sound 1, volume 2, back
                // 3, and itemCount ends at 4.
                byte vibrationItem = itemCount++;
                byte soundItem = itemCount++;
                byte volumeItem = itemCount++;
                byte backItem = itemCount++;
                if (upPressed) {
                    if (listCursor > 0) {
                        listCursor--;
                    } else {
                        listCursor = itemCount - 1;
                    }
                    repaintScreen();
                }
                if (downPressed) {
                    if (listCursor < itemCount - 1) {
                        listCursor++;
                    } else {
                        listCursor = 0;
                    }
                    repaintScreen();
                }
                if (rightPressed) {
                    // Turning sound on starts game music in the in-game options (state 18) and
                    // title music in the title options (state 8).
                    if (listCursor == soundItem) {
                        soundOn = !soundOn;
                        if (!soundOn) {
                            stopSound();
                        } else if (screenState == 18) {
                            playGameMusic();
                        } else {
                            playTitleMusic();
                        }
                    }
                    if (listCursor == volumeItem) {
                        // Volume moves in steps of 5, and a step is taken only while below 100.
                        // For example, 95 becomes 100, and a further press leaves it at 100.
                        if (volume < 100) {
                            volume += 5;
                        }
                        setVolume(volume);
                    }
                    // Only right and fire give a 200 ms vibration as feedback when vibration is
                    // switched on. Left just flips the setting.
                    if (listCursor == vibrationItem) {
                        vibrationOn = !vibrationOn;
                        if (vibrationOn) {
                            vibrate(200);
                        }
                    }
                    repaintScreen();
                }
                if (leftPressed) {
                    if (listCursor == soundItem) {
                        soundOn = !soundOn;
                        if (!soundOn) {
                            stopSound();
                        } else if (screenState == 18) {
                            playGameMusic();
                        } else {
                            playTitleMusic();
                        }
                    }
                    if (listCursor == volumeItem) {
                        if (volume > 0) {
                            volume -= 5;
                        }
                        setVolume(volume);
                    }
                    if (listCursor == vibrationItem) {
                        vibrationOn = !vibrationOn;
                    }
                    repaintScreen();
                }
                if (firePressed) {
                    if (listCursor == vibrationItem) {
                        vibrationOn = !vibrationOn;
                        if (vibrationOn) {
                            vibrate(200);
                        }
                    }
                    if (listCursor == soundItem) {
                        soundOn = !soundOn;
                        if (!soundOn) {
                            stopSound();
                        } else if (screenState == 18) {
                            playGameMusic();
                        } else {
                            playTitleMusic();
                        }
                    }
                    // Back saves settings. From the title options it returns to the menu with row
                    // 2 selected, and from the in-game options it calls resetToTitle.
                    if (listCursor == backItem) {
                        saveSettings();
                        if (screenState == 8) {
                            menuIndex = 2;
                            changeScreen();
                        }
                        if (screenState == 18) {
                            resetToTitle();
                        }
                    }
                    repaintScreen();
                }
                // Leaving with the left soft key stops sound and calls applySettings, but it does
                // not call saveSettings.
                if (leftSoftPressed) {
                    stopSound();
                    applySettings();
                    if (screenState == 8) {
                        menuIndex = 2;
                        changeScreen();
                    }
                    if (screenState == 18) {
                        resetToTitle();
                    }
                    repaintScreen();
                }
                break;
            }

        // Fire or the left soft key leaves state 9 for the title menu with row 4 selected.
        case 9:
            if (!firePressed && !leftSoftPressed) {
                break;
            }
            menuIndex = 4;
            changeScreen();
            repaintScreen();
            break;

        case 10:
            // Name entry: left/right move the cursor, up/down cycle the character
            if (leftPressed) {
                if (charCursor > 0) {
                    charCursor--;
                } else {
                    charCursor = 5;
                }
                repaintScreen();
            }
            if (rightPressed) {
                if (charCursor < 5) {
                    charCursor++;
                } else {
                    charCursor = 0;
                }
                repaintScreen();
            }
            if (upPressed) {
                // Up goes backward through the cycle: a becomes space, space becomes 9, and 0
                // wraps to z.
                if (codes[charCursor] >= 'a' && codes[charCursor] <= 'z') {
                    if (codes[charCursor] > 'a') {
                        codes[charCursor]--;
                    } else {
                        codes[charCursor] = ' ';
                    }
                } else if (codes[charCursor] == ' ') {
                    codes[charCursor] = '9';
                } else if (codes[charCursor] > '0') {
                    codes[charCursor]--;
                } else {
                    codes[charCursor] = 'z';
                }
                repaintScreen();
            }
            if (downPressed) {
                // Down goes forward through space, a to z, 0 to 9, then back to space. For
                // example, z becomes 0 and 9 becomes space.
                if (codes[charCursor] >= 'a' && codes[charCursor] <= 'z') {
                    if (codes[charCursor] < 'z') {
                        codes[charCursor]++;
                    } else {
                        codes[charCursor] = '0';
                    }
                } else if (codes[charCursor] < '9' && codes[charCursor] != ' ') {
                    codes[charCursor]++;
                } else if (codes[charCursor] == ' ') {
                    codes[charCursor] = 'a';
                } else {
                    codes[charCursor] = ' ';
                }
                repaintScreen();
            }
            // Copies the six characters into textBuffer and stores the lowercased name with the
            // score. It then sorts, refreshes the lists and shows state 9. The left soft key skips
            // saving.
            if (firePressed || rightSoftPressed) {
                currentText = "";
                textBuffer.setLength(0);
                for (int i = 0; i < 6; i++) {
                    textBuffer.append(codes[i]);
                }
                currentText = textBuffer.toString();
                addScore(currentText.toLowerCase(), score);
                sortScores(itemList, entries);
                refreshLists();
                screenState = 9;
                repaintScreen();
            }
            if (leftSoftPressed) {
                screenState = 9;
                repaintScreen();
            }
            break;

        case 11:
            if (firePressed) {
                menuIndex = 3;
                changeScreen();
                repaintScreen();
            }
            break;

        // Paged text before play. Paging stops at the first and last pages instead of wrapping.
        // The right soft key starts the game music and enters play, and at level 10 it first loads
        // tutorial text into pages of 88 / (lineHeight + 1) lines, which is 5 for lineHeight 14.
        case 13:
            if (downPressed || firePressed) {
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                }
                repaintScreen();
            }
            if (upPressed) {
                if (pageIndex > 0) {
                    pageIndex--;
                }
                repaintScreen();
            }
            if (rightSoftPressed) {
                playGameMusic();
                lines = null;
                System.gc();
                if (level == 10) {
                    loadText("tut.d");
                    linesPerPage = 88 / (lineHeight + 1);
                    lines = wrapText(textBuffer.toString(), 112);
                    pageCount = lines.size() / linesPerPage + (lines.size() % linesPerPage > 0 ? 1 : 0);
                    pageIndex = 0;
                }
                screenState = 5;
                repaintScreen();
            }
            break;

        case 17:
            if (upPressed) {
                // prevSelection keeps the row held before the move. This list wraps at both ends
                // and always starts at row 0.
                prevSelection = menuIndex;
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = optionItems.size() - 1;
                }
                repaintScreen();
            }
            if (downPressed) {
                prevSelection = menuIndex;
                if (menuIndex < optionItems.size() - 1) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                repaintScreen();
            }
            if (firePressed) {
                activateMenuItem();
                repaintScreen();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Snapshots inputMask into inputBits before the bits are cleared, so the play logic can still
     * see the keys held at release. It recomputes gameAction so the release matches the same
     * branch as the press.
     */
    protected void keyReleased(int keyCode) {
        gameAction = 9999;
        inputBits = inputMask;
        if (keyCode != -1 && keyCode != -4) {
            gameAction = getGameAction(keyCode);
        }

        // Diagonal releases clear both of their bits but leave keyHeld true. Releases of other
        // keys set it to false.
        if (keyCode == KEY_NUM9) {
            inputMask = inputMask & ~0x40 & ~0x20;
            keyHeld = true;
        } else if (keyCode == KEY_NUM3) {
            inputMask = inputMask & ~2 & ~0x20;
            keyHeld = true;
        } else if (keyCode == KEY_NUM7) {
            inputMask = inputMask & ~0x40 & ~4;
            keyHeld = true;
        } else if (keyCode == KEY_NUM1) {
            inputMask = inputMask & ~2 & ~4;
            keyHeld = true;
        } else if (keyCode != KEY_NUM8 && gameAction != DOWN) {
            if (keyCode != KEY_NUM2 && gameAction != UP) {
                if (keyCode != KEY_NUM4 && gameAction != LEFT) {
                    if (keyCode != KEY_NUM6 && gameAction != RIGHT) {
                        if (keyCode != KEY_NUM5 && gameAction != FIRE) {
                            keyHeld = false;
                        } else {
                            inputMask &= ~0x100;
                            keyHeld = false;
                        }
                    } else {
                        inputMask &= ~0x20;
                        keyHeld = false;
                    }
                } else {
                    inputMask &= ~4;
                    keyHeld = false;
                }
            } else {
                inputMask &= ~2;
                keyHeld = false;
            }
        } else {
            inputMask &= ~0x40;
            keyHeld = false;
        }

        // The order matters. The startup states run first, then the menus, then the play and text
        // states. Each step acts only on its own screen states, but a repaint in an earlier step
        // clears the flags that the later steps read.
        onStateTick(keyCode);
        processInput(keyCode);
        updateState(keyCode);
    }
}
