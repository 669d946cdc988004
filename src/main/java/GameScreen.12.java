import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable {
    public static Image primaryImage;
    public static Image secondaryImage;
    public byte[] actions;
    public byte[] animFrames;
    public byte[] directions;
    public int[] patrolTimers;
    public byte[] activeState;
    public byte[] outState;
    public byte[] vYCordinates;
    public int[] health;
    public byte[] itemStates;
    public byte[] animations;
    public int[] patrolAngles;
    public byte[] paletteIndex;
    public int[] moveDelays;
    public byte[] reserveCounts;
    public int[] animType;
    public int[] xCordinates;
    public int[] yCordinates;
    public int mapWidth;
    public int num;
    public int screenState;
    private static long savedTime;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public int[][][] frameData;
    public int[][][][] frameSequences;
    public int tick;
    public Vector items;
    public Sprite[] sprites;
    public long lastKeyTime;
    public int comboRoll;
    public Hitbox collisionBox;
    public Hitbox attackHitbox;
    public Hitbox viewport;
    public static boolean flash2;
    public static boolean eye;
    public static int level;
    public static int panning;
    public static int cameraX;
    public static int offsetY;
    public static int show;
    public static int cnt;
    public static byte waveFlag;
    public static int time4;
    public static byte doc;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean firePressed;
    public static boolean attacking;
    public static boolean doubleTap;
    public static boolean bossActive;
    public static boolean scroll;
    public static int recover;
    public static boolean stop;
    public static int active;
    public static int hitCount;
    public static int score;
    public static byte xIndex;
    public static int playerIndex;
    public static int targetIndex;
    public static int hitIndex;
    public static int useIndex;
    public static int grenades;
    public static int bombs;
    public static int dropIndex;
    public static int dropTarget;
    public static int bonusTimer;
    public static int zombie;
    public static int frame;
    public static int energy;
    public static int time2;
    public static int pickCollected;
    public static int time;
    private int keyStates;
    private int inputState;
    private boolean canMove;

    /**
     * True only for states 5 through 12.
     */
    private static boolean isWalkingState(int state) {
        if (state != 6 && state != 5 && state != 7 && state != 8 && state != 9 && state != 10 && state != 11 && state != 12) {
            return false;
        }
        return true;
    }

    private void applyIdlePhysics() {
        for (int i = 0; i < xCordinates.length; i++) {
            int unitType = animType[i];
            // Type 4 units are skipped by this routine.
            if (unitType == 4) {
                continue;
            }

            if (isWalkingState(unitType)) {
                if (patrolTimers[i] > 0) {
                    patrolTimers[i]--;
                    continue;
                }

                // Walking units alternate vYCordinates between 0 and 1. moveDelays counts up to 2
                // before the flip to 1 and back down to 0 before the flip to 0, so each phase
                // lasts about three ticks.
                patrolTimers[i] = 0;
                if (vYCordinates[i] == 0) {
                    if (moveDelays[i] < 2) {
                        moveDelays[i]++;
                        continue;
                    }
                    vYCordinates[i] = 1;
                } else {
                    if (moveDelays[i] > 0) {
                        moveDelays[i]--;
                        continue;
                    }
                    vYCordinates[i] = 0;
                }
                continue;
            }

            if (animations[i] == 5) {
                if (patrolTimers[i] > 0) {
                    patrolAngles[i] -= 120;
                } else {
                    animations[i] = 6;
                }
            }

            if (i == useIndex) {
                int dashPower = 4;
                int dashSpeed = 8;
                // Dash budget drains by 4 per tick at 8 px while it is 20 or more, then by 5 per
                // tick at 6 px.
                if (paletteIndex[i] > 0) {
                    if (paletteIndex[i] < 20) {
                        dashPower = 5;
                        dashSpeed = 6;
                    } else if (paletteIndex[i] < 10) {
                        dashPower = 6;
                        dashSpeed = 4;
                    }
                    paletteIndex[i] -= dashPower;
                } else {
                    // After the dash the unit stays in animation 5 for 2000, minus 120 per tick.
                    // That is 17 ticks, counting the one on this line's own pass, before it
                    // switches to 6.
                    patrolTimers[i] = 2000;
                    animations[i] = 5;
                    useIndex = -1;
                }
                // The tick that ends the dash still moves the unit, by the default 8 px. From the
                // 30 set on release that is 3×8, then 4×6, then a final 8, or 56 px in all.
                xCordinates[i] += directions[i] * dashSpeed;
            }

            if (animations[i] != 5) {
                continue;
            }

            if (patrolTimers[i] > 0) {
                patrolTimers[i] -= 120;
                continue;
            }

            animations[i] = 6;
        }
    }

    private void chooseIdleAnimation() {
        if (hitIndex != -1) {
            setFrameState(playerIndex, (byte) 0, (byte) 14);
            return;
        }
        int animation = 0;
        if (grenades > 0 || bonusTimer > 0) {
            animation = 1;
        }
        if (bombs > 0) {
            animation = 2;
        }
        setFrameState(playerIndex, (byte) 0, (byte) (bossActive ? 3 : animation));
    }

    private void updatePlayer() {
        boolean standing = true;
        // A buffered tap or double tap only counts if the next input comes within 300 ms of the
        // last key.
        if (System.currentTimeMillis() - lastKeyTime > 300L) {
            doubleTap = false;
            inputState = 0;
        }
        // GameCanvas key masks: LEFT, RIGHT, UP, DOWN, FIRE
        leftPressed = (keyStates & 4) != 0;
        rightPressed = (keyStates & 0x20) != 0;
        upPressed = (keyStates & 2) != 0;
        downPressed = (keyStates & 0x40) != 0;
        firePressed = (keyStates & 0x100) != 0;
        collisionBox.setBounds(xCordinates[playerIndex] - 8, yCordinates[playerIndex] - 4, 16, 4);
        // A pickup uses up the tick and clears the keys, so the same press cannot also start an
        // attack.
        if (checkPickups(collisionBox, firePressed)) {
            inputState = 0;
            keyStates = 0;
            return;
        }
        if (actions[playerIndex] == 4) {
            // A true result from setFrameState moves the player on to the next state. False keeps
            // the current state for this tick.
            if (!setFrameState(playerIndex, (byte) 0, (byte) 4)) {
                return;
            }
            setFrameState(playerIndex, (byte) 0, (byte) 0);
        } else if (actions[playerIndex] == 5) {
            // Once stop is set the player no longer reacts.
            if (stop) {
                return;
            }
            if (setFrameState(playerIndex, (byte) 0, (byte) 5)) {
                // Dead with no picks left, the player holds the last hurt frame and stop is set.
                // updateTimers then ends the level with screenState 15.
                if (health[playerIndex] <= 0 && pickCollected <= 0) {
                    animFrames[playerIndex] = (byte) (frameData[0][5].length - 1);
                    stop = true;
                    return;
                }
                if (health[playerIndex] <= 0) {
                    // On level 10 a revive costs no pick and leaves energy as it is.
                    if (level != 10) {
                        pickCollected--;
                        energy = 100;
                    }
                    health[playerIndex] = 100;
                    // 5000 drains by 120 per tick in updateTimers, about 42 ticks.
                    time = 5000;
                }
                setFrameState(playerIndex, (byte) 0, (byte) 6);
                return;
            }
            // knocked back while the hit animation plays
            if (animFrames[playerIndex] < frameData[0][5].length - 1) {
                collisionBox.move(-directions[playerIndex], 0);
                if (!collidesWithItems(collisionBox, false)) {
                    xCordinates[playerIndex] -= directions[playerIndex];
                }
            }
            return;
        } else if (actions[playerIndex] == 6) {
            if (!setFrameState(playerIndex, (byte) 0, (byte) 6)) {
                return;
            }
            setFrameState(playerIndex, (byte) 0, (byte) 0);
        } else if (actions[playerIndex] == 13) {
            if (!setFrameState(playerIndex, (byte) 0, (byte) 13)) {
                return;
            }
            setFrameState(playerIndex, (byte) 0, (byte) 14);
        } else if (actions[playerIndex] == 15) {
            if (!setFrameState(playerIndex, (byte) 0, (byte) 15)) {
                // release the held unit on the last frame of the throw
                if (animFrames[playerIndex] == frameSequences[0][15].length - 1 && hitIndex != -1) {
                    hitCount++;
                    useIndex = hitIndex;
                    hitIndex = -1;
                    xCordinates[useIndex] = xCordinates[playerIndex];
                    // The thrown unit starts one sprite height above the player's feet and faces
                    // the player's way.
                    yCordinates[useIndex] = yCordinates[playerIndex] - sprites[animType[useIndex]].getHeight();
                    patrolTimers[useIndex] = 5;
                    directions[useIndex] = directions[playerIndex];
                    // 30 is the dash budget that applyIdlePhysics spends while this unit is
                    // useIndex.
                    paletteIndex[useIndex] = 30;
                }
                return;
            }
            setFrameState(playerIndex, (byte) 0, (byte) 0);
        }
        if (health[playerIndex] <= 0) {
            return;
        }
        if (!attacking) {
            int speed = 2;
            if (rightPressed && canMove) {
                standing = false;
                // Once running, the run continues while energy stays at 10 or more. Starting a run
                // needs the buffered tap in the same direction and 20. Any time2 left waives both
                // limits and the 2-per-tick cost.
                if (bossActive) {
                    bossActive = energy >= 10 || time2 > 0;
                } else if (inputState != 0) {
                    bossActive = (inputState & 0x20) != 0 && (energy >= 20 || time2 > 0);
                } else {
                    bossActive = bossActive && (energy >= 20 || time2 > 0);
                }
                // Holding a unit or carrying grenades, bombs or bonusTimer always cancels the run.
                bossActive = bossActive && hitIndex == -1 && grenades <= 0 && bombs <= 0 && bonusTimer <= 0;
                if (bossActive) {
                    speed = 4;
                    if (time2 <= 0) {
                        energy -= 2;
                    }
                }
                collisionBox.move(speed, 0);
                if (!collidesWithItems(collisionBox, true)) {
                    chooseIdleAnimation();
                    xCordinates[playerIndex] += speed;
                    directions[playerIndex] = 1;
                }
            }
            if (leftPressed && canMove) {
                standing = false;
                if (bossActive) {
                    bossActive = energy >= 10 || time2 > 0;
                } else if (inputState != 0) {
                    bossActive = (inputState & 4) != 0 && (energy >= 20 || time2 > 0);
                } else {
                    bossActive = bossActive && (energy >= 20 || time2 > 0);
                }
                bossActive = bossActive && hitIndex == -1 && grenades <= 0 && bombs <= 0 && bonusTimer <= 0;
                if (bossActive) {
                    // Running left moves 3 px but running right moves 4. speed keeps this value
                    // for the up and down moves later in the same tick.
                    speed = 3;
                    if (time2 <= 0) {
                        energy -= 2;
                    }
                }
                collisionBox.move(-speed, 0);
                if (!collidesWithItems(collisionBox, true)) {
                    chooseIdleAnimation();
                    xCordinates[playerIndex] -= speed;
                    directions[playerIndex] = -1;
                }
            }
            // Vertical steps use whatever speed the horizontal keys left this tick: 2 normally, 3
            // or 4 while running.
            if (upPressed) {
                standing = false;
                collisionBox.move(0, -speed);
                if (!collidesWithItems(collisionBox, true)) {
                    chooseIdleAnimation();
                    yCordinates[playerIndex] -= speed;
                }
            }
            if (downPressed) {
                standing = false;
                collisionBox.move(0, speed);
                if (!collidesWithItems(collisionBox, true)) {
                    chooseIdleAnimation();
                    yCordinates[playerIndex] += speed;
                }
            }
            if (firePressed) {
                standing = false;
                boolean tapLeft = false;
                boolean tapRight = false;
                boolean tapUp = false;
                boolean tapDown = false;
                // A buffered up or down tap wins over left or right.
                if (inputState != 0) {
                    tapLeft = (inputState & 4) != 0;
                    tapRight = (inputState & 0x20) != 0;
                    tapUp = (inputState & 2) != 0;
                    tapDown = (inputState & 0x40) != 0;
                    if (tapUp || tapDown) {
                        tapRight = false;
                        tapLeft = false;
                    }
                }
                collisionBox.setBounds(xCordinates[playerIndex] - 12, yCordinates[playerIndex] - 4, 24, 6);
                // The return value is dropped here; targetIndex is read on the next line.
                collidesWithItems(collisionBox, true);
                attack: {
                    // Checked in priority order: grab, throw, grenade, bomb, bonus, double-tap
                    // special, down, up, plain punch, side attack. Any time2 left waives every
                    // energy cost.
                    if (targetIndex != -1 && hitIndex == -1 && targetIndex != useIndex && bonusTimer <= 0 && grenades <= 0 && bombs <= 0) {
                        hitIndex = targetIndex;
                        setFrameState(playerIndex, (byte) 0, (byte) 13);
                        canMove = false;
                    } else if (hitIndex != -1 && canMove) {
                        setFrameState(playerIndex, (byte) 0, (byte) 15);
                    } else if (grenades > 0) {
                        if (energy >= 5 || time2 > 0) {
                            grenades--;
                            xIndex = 16;
                            if (time2 <= 0) {
                                energy -= 5;
                            }
                            outState[playerIndex] = 2;
                            attacking = true;
                        }
                    } else if (bombs > 0) {
                        if (energy >= 10 || time2 > 0) {
                            bombs--;
                            xIndex = 17;
                            if (time2 <= 0) {
                                energy -= 10;
                            }
                            outState[playerIndex] = 5;
                            attacking = true;
                        }
                    } else if (bonusTimer > 0) {
                        if (energy >= 10 || time2 > 0) {
                            bonusTimer--;
                            xIndex = 12;
                            if (time2 <= 0) {
                                energy -= 10;
                            }
                            outState[playerIndex] = 2;
                            attacking = true;
                        }
                    } else if (doubleTap) {
                        if (energy >= 35 || time2 > 0) {
                            xIndex = 9;
                            if (time2 <= 0) {
                                energy -= 35;
                            }
                            attacking = true;
                            outState[playerIndex] = 4;
                        }
                    } else if (!tapLeft && !tapRight || hitIndex != -1) {
                        if (tapDown && hitIndex == -1) {
                            if (energy >= 10 || time2 > 0) {
                                xIndex = 10;
                                if (time2 <= 0) {
                                    energy -= 10;
                                }
                                attacking = true;
                                outState[playerIndex] = 2;
                            }
                        } else {
                            if (tapUp && hitIndex == -1) {
                                if (energy < 10 && time2 <= 0) {
                                    break attack;
                                }
                                xIndex = 11;
                                if (time2 <= 0) {
                                    energy -= 10;
                                }
                                attacking = true;
                            } else {
                                // The plain punch needs only 2 energy but takes 5.
                                if (energy < 2 && time2 <= 0) {
                                    break attack;
                                }
                                attacking = true;
                                xIndex = 7;
                                if (time2 <= 0) {
                                    energy -= 5;
                                }
                                actions[playerIndex] = 7;
                                // pick one of four punch variants
                                comboRoll = randomBelow(4);
                                if (comboRoll == 0) {
                                    animFrames[playerIndex] = 0;
                                }
                                if (comboRoll == 1) {
                                    animFrames[playerIndex] = 2;
                                }
                                if (comboRoll == 2) {
                                    animFrames[playerIndex] = 4;
                                }
                                if (comboRoll == 3) {
                                    animFrames[playerIndex] = 6;
                                }
                            }
                            outState[playerIndex] = 1;
                        }
                    } else if (energy >= 10 || time2 > 0) {
                        xIndex = 8;
                        if (time2 <= 0) {
                            energy -= 10;
                        }
                        attacking = true;
                        outState[playerIndex] = 2;
                    }
                }
                if (attacking) {
                    hitCount++;
                }
            }
            // energy recovers faster while standing still
            if (!bossActive && energy < 100) {
                energy += standing ? 2 : 1;
                if (energy > 100) {
                    energy = 100;
                }
            }
            return;
        }

        // Attack in progress: buffered taps are dropped so they do not queue the next move.
        inputState = 0;
        if (setFrameState(playerIndex, (byte) 0, xIndex)) {
            attacking = false;
            // After the attack the player returns to idle 16 while grenades or bonusTimer remain,
            // 17 with bombs only, and 0 otherwise.
            if (grenades <= 0 && bonusTimer <= 0) {
                if (bombs > 0) {
                    setFrameState(playerIndex, (byte) 0, (byte) 17);
                } else {
                    setFrameState(playerIndex, (byte) 0, (byte) 0);
                }
            } else {
                setFrameState(playerIndex, (byte) 0, (byte) 16);
            }
            if (bonusTimer == 0) {
                dropIndex = -1;
                dropTarget = -1;
                return;
            }
        } else {
            collisionBox.setBounds(xCordinates[playerIndex] - 8, yCordinates[playerIndex] - 4, 16, 4);
            if (xIndex == 9) {
                collisionBox.move(directions[playerIndex] * 4, 0);
                if (!collidesWithItems(collisionBox, true)) {
                    xCordinates[playerIndex] += directions[playerIndex] * 4;
                }
            }
            if (xIndex == 10) {
                collisionBox.move(directions[playerIndex] * 3, 0);
                if (!collidesWithItems(collisionBox, true)) {
                    // Attack 10 lunges 3 px per tick for its first two frames, then 1 px.
                    if (animFrames[playerIndex] < 2) {
                        xCordinates[playerIndex] += directions[playerIndex] * 3;
                    } else {
                        xCordinates[playerIndex] += directions[playerIndex];
                    }
                }
            }
        }
    }

    private int computePanSpeed() {
        // This is the offset of the player's x + 5 from the middle of a 240-wide view. For
        // example, player 300 and camera 100 gives 85, so the pan speed is 3.
        panning = (xCordinates[playerIndex] + 5 - cameraX) - 120;
        int speed = 1;

        if (Math.abs(panning) > 80) {
            speed = 3;
        } else if (Math.abs(panning) > 120) {
            speed = 2;
        }

        return speed;
    }

    private void updateCamera() {
        int panSpeed = computePanSpeed();
        if (panning > 0) {
            panning -= panSpeed;
            // The camera stays inside the current viewport; the map clamps follow.
            if (cameraX < viewport.getRight() - 240) {
                cameraX += panSpeed;
            }
        }

        if (panning < 0) {
            panning += panSpeed;
            if (cameraX > viewport.x) {
                cameraX -= panSpeed;
            }
        }

        // The mapWidth clamp runs last, so on a map narrower than 240 cameraX ends below 0.
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX + 240 > mapWidth) {
            cameraX = mapWidth - 240;
        }
    }

    private int countActiveEnemies() {
        int enemies = 0;
        for (int i = 0; i < xCordinates.length; i++) {
            // This counts type-4 units active at 100 that still have health or reserves left,
            // excluding the listed states.
            if (animType[i] != 4) {
                continue;
            }
            if (activeState[i] != 100) {
                continue;
            }
            if (vYCordinates[i] != 0 && vYCordinates[i] != 13 && animations[i] != 0 && animations[i] != 7
                    && animations[i] != 10 && (animations[i] != 5 || reserveCounts[i] > 0)
                    && (health[i] > 0 || reserveCounts[i] > 0)) {
                enemies++;
            }
        }
        return enemies;
    }

    /**
     * The spawn animation value for each unit type; unknown types get 5.
     */
    private static byte getSpawnAnimation(int unitType) {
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

    private static byte getUnitRange(int type) {
        switch (type) {
            case 0: return (byte) 5;
            case 1: return (byte) 4;
            case 2: return (byte) 6;
            case 3: return (byte) 2;
            case 4: return (byte) 7;
            case 5: return (byte) 2;
            case 6: return (byte) 2;
            case 7: return (byte) 4;
            case 8: return (byte) 1;
            case 9: return (byte) 2;
            case 10: return (byte) 5;
            case 11: return 5;
            case 12: return (byte) 15;
            default:
                return 3;
        }
    }

    /**
     * Per-subtype values that spawnEnemies uses as the starting health; unknown subtypes get 100.
     */
    private static int getSpawnDelay(int unitType) {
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
        for (int i = 0; i < xCordinates.length; i++) {
            int unitType = animType[i];
            if (unitType != 4) {
                continue;
            }
            if (activeState[i] != 100) {
                continue;
            }
            if (i == playerIndex) {
                continue;
            }
            // This step revives only dead type-4 units with reserves left. Their new health comes
            // from getSpawnDelay of their subtype.
            if (vYCordinates[i] == 13 || animations[i] == 0 || animations[i] == 7
                    || animations[i] == 10 || animations[i] == 5 || health[i] > 0 || reserveCounts[i] <= 0) {
                continue;
            }

            animations[i] = 1;
            health[i] = getSpawnDelay(vYCordinates[i]);
            setFrameState(i, vYCordinates[i], (byte) 0);
            reserveCounts[i]--;
            spawned++;
            // On level 8 units revive in place; elsewhere they enter from off screen.
            if (level == 8) {
                moveDelays[i] = 300;
                animFrames[i] = 1;
            } else {
                patrolAngles[i] = 3000;
                // enter from the side of the screen with more room in the viewport
                xCordinates[i] = cameraX - viewport.x > viewport.getRight() - (cameraX + 208) ? cameraX - 25 : cameraX + 208 + 25;
                // Spawn rows are 10 px apart, starting 20 below the viewport top. For example, a
                // height of 100 gives 6 rows, y from top+20 to top+70.
                int spawnRows = (viewport.height - 40) / 10;
                yCordinates[i] = viewport.y + 20 + randomBelow(spawnRows) * 10;

                Hitbox unitBox = attackHitbox;
                unitBox.setBounds(xCordinates[i] - 12, yCordinates[i] - 6, 24, 10);
                if (collidesWithItems(unitBox, false)) {
                    // This makes at most spawnRows retries, so the unit can still overlap an item
                    // if all of them fail.
                    int attempts = spawnRows;
                    boolean touchingObject;
                    do {
                        yCordinates[i] = viewport.y + 20 + randomBelow(spawnRows) * 10;

                        unitBox.setBounds(xCordinates[i] - 12, yCordinates[i] - 6, 24, 10);
                        touchingObject = collidesWithItems(unitBox, false);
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

        // The counter starts at activeCount - 1 and stops at 3. For example, 2 active allows at
        // most 2 refills.
        int neededSpawns = activeCount - 1;
        int maxSpawns = 3;
        for (int i = 0; i < xCordinates.length; i++) {
            if (neededSpawns >= maxSpawns) {
                break;
            }

            int unitType = animType[i];
            if (unitType != 4) {
                continue;
            }
            if (activeState[i] != 100) {
                continue;
            }
            if (i == playerIndex) {
                continue;
            }
            if (vYCordinates[i] != 2 || animations[i] == 0 || animations[i] == 7
                    || animations[i] == 10 || animations[i] == 5 || health[i] > 0 || reserveCounts[i] != 0) {
                continue;
            }

            // Each refill calls spawnEnemies, which revives every eligible unit, not only this
            // one.
            reserveCounts[i] = 1;
            spawnEnemies();
            neededSpawns++;
        }
    }

    private void updateScrolling() {
        int activeCount = countActiveEnemies();
        int leftBound = viewport.getRight();
        int rightBound = mapWidth;
        int selectedEnemy = -1;

        // Level 10 never scrolls or ends here; level 8 ends as soon as no enemies remain.
        if (level == 10) {
            return;
        }

        if (level == 8) {
            if (activeCount == 0) {
                stop = true;
                recover = 6000;
            }
            return;
        }

        if (activeCount == 0 && cameraX <= viewport.getRight() - 240 && !stop) {
            scroll = true;
            // 6000 at 120 per tick keeps scroll on for about 50 ticks.
            recover = 6000;
        }
        // Once the area is clear and the camera has reached the viewport's right end, the viewport
        // is extended to the nearest untriggered type-4 unit with activeState 2 beyond it. That
        // unit is then marked as triggered.
        if (activeCount == 0 && cameraX >= viewport.getRight() - 240) {
            viewport.x = leftBound - 240;
            for (int i = 0; i < xCordinates.length; i++) {
                int unitType = animType[i];
                if (unitType != 4) {
                    continue;
                }
                if (activeState[i] != 2) {
                    continue;
                }
                if (outState[i] == 1) {
                    continue;
                }
                if (xCordinates[i] <= leftBound || xCordinates[i] >= rightBound) {
                    continue;
                }

                rightBound = xCordinates[i];
                selectedEnemy = i;
            }

            if (selectedEnemy > -1) {
                outState[selectedEnemy] = 1;
            } else if (viewport.getRight() == mapWidth) {
                scroll = false;
                stop = true;
            }
            viewport.width = rightBound - viewport.x;
        }
    }

    private void updateTimers() {
        if (frame > 0) {
            frame -= 120;
            if (frame <= 0) {
                frame = 0;
                zombie = 100;
            }
        }
        if (time2 > 0) {
            time2 -= 120;
            if (time2 <= 0) {
                time2 = 0;
            }
        }
        if (time > 0) {
            time -= 120;
            if (time <= 0) {
                time = 0;
            }
        }
        if (level == 3) {
            if (time4 > 0) {
                time4 -= 120;
            } else {
                // 4000 at 120 per tick raises waveFlag about every 34 ticks.
                time4 = 4000;
                waveFlag = 1;
                doc = 1;
            }
            // show cycles 0, 10, 20, 30 and wraps to 0.
            show = show < 30 ? show + 10 : 0;
        }
        if (level == 8) {
            if (show < num) {
                if (cnt > 0) {
                    cnt--;
                } else {
                    // show advances one step every three ticks until it reaches num, then resets.
                    show++;
                    cnt = 2;
                }
            } else {
                show = 0;
            }
        }
        if (scroll) {
            if (recover > 0) {
                recover -= 120;
            } else {
                scroll = false;
                recover = 6000;
            }
            // While scroll is on, stop is not processed, so the level cannot end mid-scroll.
            return;
        }
        if (stop) {
            // The level ends only after active has drained.
            if (active > 0) {
                active -= 120;
                return;
            }
            if (pickCollected <= 0 && health[playerIndex] <= 0) {
                clearLevel();
                hideHackText();
                screenState = 15;
            } else {
                clearLevel();
                screenState = 6;
                resumeSavedGame();
                level++;
            }
            endSession();
            // Queues this Runnable on the display thread to carry out the screen change.
            Display.getDisplay(GameMidlet.instance).callSerially(this);
        }
    }

    private void updateFrame() {
        updateCamera();
        // While flash2 or eye is set, units and the player are frozen, but the camera, scrolling
        // and timers still advance.
        if (!flash2 && !eye) {
            applyIdlePhysics();
            updateEnemies();
            updatePlayer();
        }
        updateScrolling();
        updateTimers();
    }
}
