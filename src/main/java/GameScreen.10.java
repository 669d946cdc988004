import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable
{
    public static Image backgroundImage;
    public static Image spriteSheet;
    /**
     * Per-object state is held in parallel arrays indexed by object slot. playerIndex picks the
     * player's slot.
     */
    public byte[] actionStates;
    public byte[] animFrame;
    public byte[] directions;
    public int[] timers;
    public byte[] animations;
    public int[] health;
    public byte[] byteBufferC;
    public byte[] hasItem;
    public byte[] colors;
    public byte[] colTypes;
    public byte[] attackTimers;
    public byte[] delays;
    public byte[] behavior;
    public int[] angles;
    public int[] typeIds;
    public int[] xPositions;
    public int[] yPositions;
    public int levelWidth;
    public static boolean paused;
    public Sprite[] sprites;
    public Hitbox hitBox;
    public Hitbox attackHitbox;
    public Hitbox viewport;
    public static int cameraX;
    public static int coins;
    public static int playerIndex;
    public static int grenades;
    public static int attackPower;
    public static int bestScore;
    public static int comboCount;

    private void updateEnemy(final int index) {
        setAnimation(index, this.animations[index], (byte)6);
        if (this.directions[index] < 0) {
            // Reaching the turn point 80 beyond the viewport only flips the direction. The enemy
            // does not move that call and skips the hit test, so it can never hurt the player
            // while it turns.
            if (this.xPositions[index] <= viewport.x - 80) {
                this.directions[index] = 1;
                return;
            }
            this.xPositions[index] -= 6;
        }
        else {
            if (this.xPositions[index] >= viewport.right() + 80) {
                this.directions[index] = -1;
                return;
            }
            this.xPositions[index] += 6;
        }
        attackHitbox.set(this.xPositions[index] - 12, this.yPositions[index] - 3, 24, 6);
        // The hit test uses hitBox, which takes its shape from the player's current action.
        // drawHitBox must run before this in the same frame, or the test uses last frame's box.
        if (!attackHitbox.intersects(hitBox)) {
            return;
        }
        // In actions 9, 16 and 17 the player is attacking, so the enemy takes the damage instead
        // of the player.
        if (this.actionStates[playerIndex] == 9 || this.actionStates[playerIndex] == 16 || this.actionStates[playerIndex] == 17) {
            // Multiplication binds tighter than shift, so this is (51 * (attackPower << 8)) >> 16,
            // roughly attackPower * 51 / 256 rounded down. With attackPower 10 that is 130560 >>
            // 16 = 1; with 100 it is 1305600 >> 16 = 19. Any attackPower below 6 deals no damage.
            this.health[index] -= 51 * (GameScreen.attackPower << 8) >> 8 >> 8;
            this.setAnimation(index, this.animations[index], (byte)7);
            this.behavior[index] = 3;
            this.angles[index] = 1000;
            if (this.xPositions[index] < viewport.x || this.xPositions[index] > viewport.right()) {
                this.setAnimation(index, animations[index], (byte)0);
                // Respawn just outside whichever screen edge is farther from the viewport bounds
                if (GameScreen.cameraX - viewport.x > viewport.right() - (GameScreen.cameraX + 240)) {
                    this.xPositions[index] = GameScreen.cameraX - 25;
                } else {
                    this.xPositions[index] = GameScreen.cameraX + 240 + 25;
                }
            }
            return;
        }
        // In actions 4, 5 and 6 a touching enemy has no effect at all.
        if (this.actionStates[playerIndex] == 4 || this.actionStates[playerIndex] == 5 || this.actionStates[playerIndex] == 6) {
            return;
        }
        // On a hit that is not blocked, the player loses 10 health and also gets a coin and 250
        // points. The attack timer resets from getUnitRange(0).
        ++GameScreen.coins;
        this.health[playerIndex] -= 10;
        addPoints(250);
        this.setAnimation(playerIndex, (byte)0, (byte)5);
        this.attackTimers[playerIndex] = getUnitRange(0);
    }

    private void advanceObject(final int index) {
        // The object moves right 15 per call until x reaches levelWidth + 211, then wraps to
        // -1600. With levelWidth 1000, it wraps once x is 1211 or more.
        if (this.xPositions[index] < this.levelWidth + 211) {
            this.xPositions[index] += 15;
        } else {
            this.xPositions[index] = -1600;
        }
    }

    private void drawHitBox() {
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
                    // The long actions 16 and 17 are not mirrored. On the left the box starts 20
                    // short of x for action 16, while on the right it starts at x itself.
                    this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 140, this.yPositions[GameScreen.playerIndex] - 5, 120, 10);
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
        // Any action not listed, in either direction, gets a 20 by 6 box centred on the player.
        this.hitBox.set(this.xPositions[GameScreen.playerIndex] - 10, this.yPositions[GameScreen.playerIndex] - 4, 20, 6);
    }

    private void applyDrop(final int index) {
        // colors[index] counts the drops this object has left. The counter goes down even when no
        // free slot matches, so that drop is lost.
        if (this.colors[index] > 0) {
            --this.colors[index];
            int n = 0;
            while (true) {
                final int[] coordX = this.xPositions;
                // The scan is bounded by xPositions.length. Every parallel array read below must
                // be at least that long.
                if (n >= coordX.length) {
                    break;
                }
                // Only slots whose behavior is 6 are reused. The first one whose typeId matches
                // the item code is taken, and the scan stops there.
                if (this.behavior[n] == 6) {
                    final int type = this.typeIds[n];
                    // Item codes map to slot types as follows: 11→7, 10→8, 9..6→6 with animFrame
                    // 3..0, 5..4→10 with animFrame 1..0, 3→12, 2→11, 1→9. Any other code drops
                    // nothing.
                    switch (this.hasItem[index]) {
                        case 11: {
                            if (type == 7) {
                                // sprites is indexed by type id. The dropped object is centred on
                                // the dropper using its own sprite's size.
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

    /**
     * Both totals grow by the same n; nothing here caps or compares them.
     */
    private static void addDistance(final int n) {
        GameScreen.bestScore += n;
        GameScreen.comboCount += n;
    }
}
