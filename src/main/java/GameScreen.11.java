import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Entity data lives in parallel arrays indexed by entity, and xPositions.length is the entity
 * count.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    public static Image backgroundImage;
    public static Image spriteSheet;
    public int[] entryY;
    /**
     * For enemies, angles is a countdown that this AI lowers by 120 per update.
     */
    public int[] angles;
    public byte[] animations;
    public byte[] byteBufferA;
    public byte[] byteBufferB;
    public byte[] byteBufferC;

    public byte[] attackTimers;
    public byte[] directions;
    public int[] health;
    public byte[] actionStates;
    public byte[] animFrame;
    public byte[] active;
    public byte[] colTypes;

    public byte[] behavior;
    public byte[] moveDir;
    public byte[] energies;
    public int[] counters;
    public int[] typeIds;
    public int[] xPositions;
    public int[] yPositions;
    public static boolean paused;
    public int[][][] frameTable;
    public int[][][][] animTable;
    public Hitbox hitBox;
    public Hitbox attackHitbox;
    public Hitbox menuPause;
    public Hitbox viewport;
    public static int stage;
    public static int bombCount;
    public static int coins;
    public static int ammo;
    public static int playerIndex;
    /**
     * attackerIndex is -1 when no thrown object is active.
     */
    public static int attackerIndex;
    public static int grenades;
    public static int bombs;
    public static int frameIndex;
    public static int attackPower;
    public static int alertTimer;

    public byte[] dropIds;
    public byte[] delays;
    public byte[] effectOffsetX;
    public byte[] effectOffsetY;
    public int healthLimit;

    /**
     * Runs one AI step per enemy. Hit checks come before behaviour, and continue ends that enemy's
     * update early.
     */
    private void updateEnemies() {
        // enemies that started chasing / attacking during this update
        int chasers = 0;
        int attackers = 0;
        this.drawHitBox();

        for (int index = 0; index < this.xPositions.length; ++index) {
            // Only type-4 entries that are active (100) and are not the player run this AI.
            if (this.typeIds[index] == 4 && this.active[index] == 100 && index != playerIndex) {
                // The default step is 1 pixel. The later checks set 2, 3 or 6 for animations 2, 12
                // and 8.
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

                // These two cases bypass the shared AI and all hit checks.
                if (this.animations[index] == 11 && this.behavior[index] == 11) {
                    this.updateEnemy(index);
                } else if (this.animations[index] == 13) {
                    this.clampX(index);
                } else if (this.behavior[index] != 6) {
                    if (this.counters[index] > 0) {
                        // While the counter is positive, the enemy skips all AI and hit checks,
                        // losing 4 per update. For example, a counter of 10 stays idle for three
                        // updates (10, 6, 2) and acts on the fourth.
                        this.counters[index] -= 4;
                    } else {
                        // This is a scratch box at the enemy's feet, 16 wide and 6 tall, centred
                        // on x and spanning y-4 to y+2. Each trial move shifts it, and a blocked
                        // move re-centres it with these same numbers. After every step it matches
                        // the stored position again.
                        this.attackHitbox.setBounds(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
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
                            // attackerIndex -1 means no thrown object is in play. Only types 22 to
                            // 27 and 29 count as one.
                            if (attackerIndex != -1 && ((attackerType = this.typeIds[attackerIndex]) == 29 || attackerType == 26 || attackerType == 27 || attackerType == 22 || attackerType == 23 || attackerType == 24 || attackerType == 25)) {
                                this.setHitboxForType(this.menuPause, attackerIndex);
                                if (this.attackHitbox.intersects(this.menuPause)) {
                                    this.delays[index] = 3;
                                    this.dropIds[index] = 1;
                                    this.effectOffsetX[index] = (byte) randomInt(5);
                                    this.effectOffsetY[index] = (byte) randomIndex(10);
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

                                    // The order matters here. The victim takes the negation of the
                                    // thrower's direction before the next line flips it, so both
                                    // end up facing opposite to the thrower's original direction.
                                    this.directions[index] = (byte) -this.directions[attackerIndex];
                                    this.directions[attackerIndex] = (byte) -this.directions[attackerIndex];
                                    // Each hit costs the thrower 10 energy, floored at 0.
                                    this.energies[attackerIndex] -= 10;
                                    if (this.energies[attackerIndex] < 0) {
                                        this.energies[attackerIndex] = 0;
                                    }

                                    this.setFrameState(index, this.animations[index], (byte) 2);
                                    this.behavior[index] = 1;
                                    this.angles[index] = 500;
                                    ++bombCount;
                                    // This skips the melee check, so in one update an enemy takes
                                    // either a thrown-object hit or a melee hit, never both.
                                    continue;
                                }
                            }

                            // hit by the player
                            if (this.actionStates[index] != 1 && this.actionStates[index] != 2 && this.actionStates[index] != 7 && this.actionStates[index] != 3 && this.behavior[index] != 5 && this.attackHitbox.intersects(this.hitBox)) {
                                // Each player action state damages only on the listed animFrame
                                // values. States not listed never strike.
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

                                // On the player, byteBufferA is a hit budget. Each enemy struck
                                // uses one unit, so a swing with budget 2 hits at most two
                                // enemies. A non-knockdown hit on the player empties the budget
                                // further down.
                                if (playerStrikes && this.byteBufferA[playerIndex] > 0) {
                                    ++bombCount;
                                    if (this.byteBufferA[playerIndex] > 0) {
                                        --this.byteBufferA[playerIndex];
                                    }

                                    this.delays[index] = 3;
                                    this.dropIds[index] = 1;
                                    this.effectOffsetX[index] = (byte) randomInt(5);
                                    this.effectOffsetY[index] = (byte) randomIndex(10);
                                    if (this.actionStates[playerIndex] == 9) {
                                        // Multiplication binds tighter than the shifts, so this is
                                        // (128 * attackPower * 256) >> 16, which is attackPower *
                                        // 128 / 256 rounded down. For example, attackPower 10
                                        // gives 327680 >> 16 = 5. The product overflows int once
                                        // attackPower exceeds 65535.
                                        this.health[index] -= 128 * (attackPower << 8) >> 8 >> 8;
                                        this.directions[index] = (byte) -this.directions[playerIndex];
                                        this.setFrameState(index, this.animations[index], (byte) 2);
                                        addDistance(6);
                                    } else if (this.actionStates[playerIndex] == 16) {
                                        addScore(80);
                                        this.health[index] -= 60;
                                        this.directions[index] = (byte) -this.directions[playerIndex];
                                        this.setFrameState(index, this.animations[index], (byte) 2);
                                        addDistance(2);
                                    } else if (this.actionStates[playerIndex] == 17) {
                                        addScore(100);
                                        this.health[index] -= 120;
                                        this.directions[index] = (byte) -this.directions[playerIndex];
                                        this.setFrameState(index, this.animations[index], (byte) 2);
                                        addDistance(2);
                                    } else {
                                        if (this.actionStates[playerIndex] == 8) {
                                            // This uses the same fixed-point scaling at 64/256.
                                            // For example, attackPower 10 gives 163840 >> 16 = 2.
                                            this.health[index] -= 64 * (attackPower << 8) >> 8 >> 8;
                                            this.attackTimers[index] -= 2;
                                            addDistance(8);
                                        }

                                        if (this.actionStates[playerIndex] == 10) {
                                            // The damage is 102/256 of attackPower, rounded down.
                                            // For example, attackPower 10 gives 261120 >> 16 = 3.
                                            this.health[index] -= 102 * (attackPower << 8) >> 8 >> 8;
                                            this.attackTimers[index] -= 3;
                                            addDistance(10);
                                        }

                                        if (this.actionStates[playerIndex] == 11) {
                                            this.health[index] -= 102 * (attackPower << 8) >> 8 >> 8;
                                            this.attackTimers[index] -= 2;
                                            addDistance(15);
                                        }

                                        if (this.actionStates[playerIndex] == 12) {
                                            int distance;
                                            // frameIndex selects the combo step. Values outside 0
                                            // to 3 deal no damage and leave the stagger meter
                                            // alone.
                                            switch (frameIndex) {
                                                case 0:
                                                    this.health[index] -= 40;
                                                    this.attackTimers[index] -= 4;
                                                    distance = 7;
                                                    addDistance(distance);
                                                    break;
                                                case 1:
                                                    this.health[index] -= 30;
                                                    this.attackTimers[index] -= 3;
                                                    distance = 8;
                                                    addDistance(distance);
                                                    break;
                                                case 2:
                                                    this.health[index] -= 60;
                                                    this.attackTimers[index] -= 6;
                                                    distance = 6;
                                                    addDistance(distance);
                                                    break;
                                                case 3:
                                                    this.health[index] -= 70;
                                                    this.attackTimers[index] -= 7;
                                                    distance = 5;
                                                    addDistance(distance);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // This branch runs for every player state except 12.
                                            // States 8, 10 and 11 therefore take this 38/256
                                            // damage, one stagger point and a distance of 5 on top
                                            // of their own amounts. For example, attackPower 10
                                            // adds 1 more damage.
                                            this.health[index] -= 38 * (attackPower << 8) >> 8 >> 8;
                                            this.attackTimers[index]--;
                                            addDistance(5);
                                        }

                                        if (this.health[index] <= 0) {
                                            this.setFrameState(index, this.animations[index], (byte) 2);
                                        } else if (this.animations[index] != 8) {
                                            if (this.attackTimers[index] <= 0) {
                                                this.setFrameState(index, this.animations[index], (byte) 2);
                                                this.attackTimers[index] = getUnitRange(this.animations[index]);
                                            } else if (this.actionStates[index] < 4 || this.animFrame[index] + 1 < this.animTable[this.animations[index]][this.actionStates[index]].length / 2) {
                                                this.setFrameState(index, this.animations[index], (byte) 1);
                                            } else {
                                                continue;
                                            }
                                        }
                                    }

                                    // Every hit not absorbed late in an attack resets the enemy to
                                    // idle with a wait of 500.
                                    this.behavior[index] = 1;
                                    this.angles[index] = 500;
                                    continue;
                                }
                            }

                            // For animation 8, state 3 is its attack, so only states below 3 run
                            // the normal behaviours.
                            if (this.actionStates[index] < 4 && (this.animations[index] != 8 || this.actionStates[index] < 3)) {
                                if (this.actionStates[index] == 0) {
                                    if (this.behavior[index] == 1) {
                                        // idle: wait, then wander or chase
                                        if (this.animations[index] == 8) {
                                            this.setFrameState(index, this.animations[index], (byte) 1);
                                        }

                                        // angles serves as the countdown for every behaviour and
                                        // drops by 120 per update.
                                        if (this.angles[index] > 0) {
                                            this.angles[index] -= 120;
                                        } else {
                                            // && binds tighter than ||. Animation 12 wanders only
                                            // when randomInt(100) % 5 is 0, while the others
                                            // wander on an even roll.
                                            if (this.animations[index] != 12 && randomInt(100) % 2 == 0 || this.animations[index] == 12 && randomInt(100) % 5 == 0) {
                                                this.behavior[index] = 3;
                                                this.moveDir[index] = (byte) (randomInt(100) % 2 == 0 ? 1 : -1);
                                                if (this.animations[index] == 8) {
                                                    this.directions[index] = this.moveDir[index];
                                                }
                                            } else {
                                                // chasers counts only enemies earlier in this pass
                                                // that were already chasing at their own turn.
                                                // Enemies switched to chasing here are not counted
                                                // toward the cap of 2.
                                                if (chasers < 2) {
                                                    this.behavior[index] = 2;
                                                    // An energies value of 1 lets this chaser also close
                                                    // in vertically. A value of 0 keeps it moving only
                                                    // horizontally until it gets within 16 pixels.
                                                    this.energies[index] = (byte) (randomIndex(100) % 2);
                                                } else {
                                                    this.behavior[index] = 1;
                                                    this.angles[index] = randomIndex(4) * 500;
                                                }

                                                this.updateFacing(index);
                                            }

                                            int waitTime;
                                            // The wait is at least 2000. At 120 per update, that
                                            // is 17 updates before the next decision.
                                            if ((waitTime = randomInt(5000)) < 2000) {
                                                waitTime = 2000;
                                            }

                                            this.angles[index] = waitTime;
                                        }
                                    } else {
                                        if (this.behavior[index] == 3) {
                                            // wandering
                                            if (this.angles[index] <= 0) {
                                                this.behavior[index] = 1;
                                                this.angles[index] = randomInt(500);
                                                continue;
                                            }

                                            this.angles[index] -= 120;
                                            // Wandering stops once the enemy is 120 or more pixels
                                            // from the player horizontally.
                                            if (Math.abs(this.xPositions[index] - this.xPositions[playerIndex]) >= 120) {
                                                this.behavior[index] = 1;
                                                this.angles[index] = randomInt(500);
                                                continue;
                                            }

                                            this.attackHitbox.move(this.moveDir[index] * speed, 0);
                                            if (!this.collidesWithItems(this.attackHitbox, false)) {
                                                this.setFrameState(index, this.animations[index], (byte) 0);
                                                this.xPositions[index] += this.moveDir[index] * speed;
                                            } else {
                                                this.attackHitbox.setBounds(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
                                            }
                                        }

                                        if (this.behavior[index] == 2) {
                                            // chasing the player
                                            if (this.angles[index] > 0) {
                                                this.angles[index] -= 120;
                                            } else {
                                                this.behavior[index] = 1;
                                                this.angles[index] = randomInt(500);
                                            }

                                            // Horizontal chasing stops within 16 pixels of the
                                            // player.
                                            if (Math.abs(this.xPositions[index] - this.xPositions[playerIndex]) > 16) {
                                                this.attackHitbox.move(this.directions[index] * speed, 0);
                                                if (!this.collidesWithItems(this.attackHitbox, false)) {
                                                    this.setFrameState(index, this.animations[index], (byte) 0);
                                                    this.xPositions[index] += this.directions[index] * speed;
                                                } else {
                                                    this.attackHitbox.setBounds(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
                                                }
                                            }

                                            // The vertical tolerance of 2 matches the attack check
                                            // below, so a tracking chaser lines up exactly enough
                                            // to attack.
                                            if ((this.energies[index] == 1 || this.animations[index] == 8) && Math.abs(this.yPositions[index] - this.yPositions[playerIndex]) > 2) {
                                                int stepY = (this.yPositions[playerIndex] > this.yPositions[index] ? 1 : -1) * speed;
                                                this.attackHitbox.move(0, stepY);
                                                if (!this.collidesWithItems(this.attackHitbox, false)) {
                                                    this.setFrameState(index, this.animations[index], (byte) 0);
                                                    this.yPositions[index] += stepY;
                                                } else {
                                                    this.attackHitbox.setBounds(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
                                                }
                                            }

                                            // Once within 16 pixels, a horizontal-only chaser
                                            // gains vertical tracking and ends its update.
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

                                            if (this.animations[index] == 10 && this.byteBufferC[index] > 0) {
                                                minRange = 30;
                                                maxRange = 180;
                                            }

                                            int distanceX = Math.abs(this.xPositions[index] - this.xPositions[playerIndex]);
                                            if (Math.abs(this.yPositions[index] - this.yPositions[playerIndex]) <= 2 && distanceX >= minRange && distanceX <= maxRange) {
                                                // Attacks started per update are capped at 1 plus
                                                // randomIndex(2). Enemies over the cap go idle for a
                                                // multiple of 500 instead.
                                                if (attackers >= 1 + randomIndex(2)) {
                                                    this.behavior[index] = 1;
                                                    this.angles[index] = randomInt(4) * 500;
                                                } else {
                                                    this.behavior[index] = 4;
                                                    this.angles[index] = 0;
                                                    // On an enemy, byteBufferA arms the attack. The
                                                    // player takes damage only while it is 1, and a
                                                    // landed hit clears it, so each attack hits the
                                                    // player at most once.
                                                    this.byteBufferA[index] = 1;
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
                                                // randomIndex(attackVariants).
                                                int attackVariants = this.animTable[this.animations[index]].length - 4;
                                                if (this.animations[index] == 5 || this.animations[index] == 6) {
                                                    attackVariants = 1;
                                                }

                                                if (this.animations[index] == 10) {
                                                    if (this.byteBufferC[index] > 0) {
                                                        this.setFrameState(index, this.animations[index], (byte) 5);
                                                        continue;
                                                    }

                                                    attackVariants = 2;
                                                }

                                                if (this.animations[index] == 11) {
                                                    attackVariants = 2;
                                                    // Within 60 pixels of the viewport edge it faces,
                                                    // animation 11 is narrowed to a single variant.
                                                    if (this.directions[index] == -1 && this.xPositions[index] - this.viewport.x < 60) {
                                                        attackVariants = 1;
                                                    }

                                                    if (this.directions[index] == 1 && this.viewport.getRight() - this.xPositions[index] < 60) {
                                                        attackVariants = 1;
                                                    }
                                                }

                                                if (this.animations[index] == 12 && this.health[index] > 500 && randomIndex(100) % 2 == 0) {
                                                    this.spawnReserve();
                                                }

                                                this.setFrameState(index, this.animations[index], (byte) (4 + randomIndex(attackVariants)));
                                            }

                                            // The new state is 4 or more, so the next update takes
                                            // the attack branch. The behaviour and wait set here
                                            // only matter once the attack ends. Animations 5 and 6
                                            // keep behaviour 4 while angles is positive.
                                            if (this.animations[index] != 5 && this.animations[index] != 6) {
                                                this.behavior[index] = 1;
                                                this.angles[index] = 100;
                                            } else {
                                                if (this.angles[index] > 0) {
                                                    continue;
                                                }

                                                this.behavior[index] = 1;
                                                this.angles[index] = randomInt(500);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // attack animation in progress
                                boolean charging = this.animations[index] == 5 || this.animations[index] == 6;
                                if (!charging) {
                                    // A true result ends the attack. Animation 8 then wanders for
                                    // 3500 in a random direction, and the others go idle or attack
                                    // again with equal odds.
                                    if (this.setFrameState(index, this.animations[index], this.actionStates[index])) {
                                        this.setFrameState(index, this.animations[index], (byte) 0);
                                        if (this.animations[index] == 8) {
                                            this.behavior[index] = 3;
                                            this.angles[index] = 3500;
                                            this.moveDir[index] = (byte) (randomInt(100) % 2 == 0 ? 1 : -1);
                                            this.directions[index] = this.moveDir[index];
                                            continue;
                                        }

                                        if (randomIndex(100) % 2 == 0) {
                                            this.behavior[index] = 1;
                                            this.angles[index] = 50;
                                            continue;
                                        }

                                        this.behavior[index] = 4;
                                        this.angles[index] = 50;
                                        continue;
                                    }
                                } else {
                                    if (this.angles[index] <= 0) {
                                        this.setFrameState(index, this.animations[index], (byte) 0);
                                        this.behavior[index] = 3;
                                        this.angles[index] = 2500;
                                        continue;
                                    }

                                    this.angles[index] -= 120;
                                    this.setFrameState(index, this.animations[index], this.actionStates[index]);
                                }

                                if (this.directions[index] < 0) {
                                    this.attackHitbox.setBounds(this.xPositions[index] - 5, this.yPositions[index] - 3, 15, 6);
                                } else {
                                    this.attackHitbox.setBounds(this.xPositions[index] + 5, this.yPositions[index] - 3, 15, 6);
                                }

                                if (charging) {
                                    this.attackHitbox.move(0, this.directions[index] * 8);
                                    // The move counts only if the box stays clear and its leading
                                    // corner stays inside the viewport. The leading corner is the
                                    // top-left when facing left and the bottom-right when facing
                                    // right.
                                    if (!this.collidesWithItems(this.attackHitbox, false) && (this.directions[index] < 0 ? this.viewport.containsPoint(this.attackHitbox.x, this.attackHitbox.y) : this.viewport.containsPoint(this.attackHitbox.getRight(), this.attackHitbox.getBottom()))) {
                                        this.xPositions[index] += this.directions[index] * 8;
                                    }
                                }

                                if (this.animations[index] == 8) {
                                    this.attackHitbox.move(0, this.directions[index] * 6);
                                    if (!this.collidesWithItems(this.attackHitbox, false) && (this.directions[index] < 0 ? this.viewport.containsPoint(this.attackHitbox.x, this.attackHitbox.y) : this.viewport.containsPoint(this.attackHitbox.getRight(), this.attackHitbox.getBottom()))) {
                                        this.xPositions[index] += this.directions[index] * 6;
                                    }
                                }

                                if (this.animations[index] == 9 && this.actionStates[index] == 4) {
                                    this.attackHitbox.move(0, this.directions[index] * 2);
                                    if (!this.collidesWithItems(this.attackHitbox, false) && (this.directions[index] < 0 ? this.viewport.containsPoint(this.attackHitbox.x, this.attackHitbox.y) : this.viewport.containsPoint(this.attackHitbox.getRight(), this.attackHitbox.getBottom()))) {
                                        this.xPositions[index] += this.directions[index] * 2;
                                    }
                                }

                                if (this.animations[index] == 11 && this.actionStates[index] == 4) {
                                    this.attackHitbox.move(0, this.directions[index] * 3);
                                    if (!this.collidesWithItems(this.attackHitbox, false) && (this.directions[index] < 0 ? this.viewport.containsPoint(this.attackHitbox.x, this.attackHitbox.y) : this.viewport.containsPoint(this.attackHitbox.getRight(), this.attackHitbox.getBottom()))) {
                                        this.xPositions[index] += this.directions[index] * 3;
                                    }
                                }

                                if (this.byteBufferA[index] == 1) {
                                    this.attackHitbox.setBounds(this.xPositions[index] - 10, this.yPositions[index] - 3, 20, 6);
                                    if (this.animations[index] == 10 && this.byteBufferC[index] > 0) {
                                        // long-range attack
                                        if (this.directions[index] < 0) {
                                            // The long-range reach is 120 wide: x-140 to x-20 when
                                            // facing left, x to x+120 when facing right.
                                            this.attackHitbox.setBounds(this.xPositions[index] - 140, this.yPositions[index] - 3, 120, 6);
                                        } else {
                                            this.attackHitbox.setBounds(this.xPositions[index], this.yPositions[index] - 3, 120, 6);
                                        }
                                    }

                                    // Player states 4, 5 and 6 take no damage, and the hit lands
                                    // only on the last animFrame of the attack.
                                    if (this.attackHitbox.intersects(this.hitBox) && this.animFrame[index] == this.animTable[this.animations[index]][this.actionStates[index]].length - 1 && this.actionStates[playerIndex] != 4 && this.actionStates[playerIndex] != 5 && this.actionStates[playerIndex] != 6) {
                                        ++coins;
                                        this.byteBufferA[index] = 0;
                                        // The damage equals the attacker's colTypes value, halved
                                        // by integer division unless the player is in state 0. For
                                        // example, 25 becomes 12.
                                        this.health[playerIndex] -= this.colTypes[index] / (this.actionStates[playerIndex] != 0 ? 2 : 1);
                                        if (this.actionStates[playerIndex] == 0) {
                                            // Only a player in state 0 loses stagger points.
                                            --this.attackTimers[playerIndex];
                                        }

                                        // Charging attacks, the long-range attack and animation
                                        // 11's state 4 always knock the player down. Any other hit
                                        // knocks down only once the player's attackTimers reaches
                                        // zero.
                                        if (this.attackTimers[playerIndex] <= 0 || this.animations[index] == 5 || this.animations[index] == 6 || this.animations[index] == 10 && this.byteBufferC[index] > 0 || this.animations[index] == 11 && this.actionStates[index] == 4) {
                                            addScore(250);
                                            this.setFrameState(playerIndex, (byte) 0, (byte) 5);
                                            this.attackTimers[playerIndex] = getUnitRange(0);
                                            if (this.animations[index] == 10 && this.byteBufferC[index] > 0) {
                                                this.delays[playerIndex] = 3;
                                                this.dropIds[playerIndex] = 1;
                                                this.effectOffsetX[playerIndex] = (byte) randomInt(5);
                                                this.effectOffsetY[playerIndex] = (byte) randomIndex(10);
                                            }
                                        } else {
                                            this.byteBufferA[playerIndex] = 0;
                                            if (this.health[playerIndex] <= 0) {
                                                addScore(250);
                                                this.setFrameState(playerIndex, (byte) 0, (byte) 5);
                                            } else if (this.actionStates[playerIndex] == 0) {
                                                this.setFrameState(playerIndex, (byte) 0, (byte) 4);
                                            }
                                        }

                                        // These set the cooldown after a landed hit: 2000 for the
                                        // long-range attack and 1000 for the charging ones.
                                        if (this.animations[index] == 10 && this.byteBufferC[index] > 0) {
                                            this.angles[index] = 2000;
                                        }

                                        if (this.animations[index] == 5 || this.animations[index] == 6) {
                                            this.angles[index] = 1000;
                                        }
                                    }
                                }
                            }
                        } else {
                            // hurt or knocked back
                            int lastFrame = this.animTable[this.animations[index]][this.actionStates[index]].length - 1;
                            if (this.animFrame[index] == lastFrame && this.behavior[index] == 1) {
                                // On stage 10, health is reset to 100 here, so this check never
                                // starts a death on that stage.
                                if (stage == 10) {
                                    this.health[index] = 100;
                                }

                                // A defeated enemy waits out angles, then becomes behaviour 5 with
                                // a 1000 countdown. Behaviour 5 is also immune to melee hits.
                                if (this.health[index] <= 0) {
                                    if (this.angles[index] <= 0) {
                                        this.angles[index] = 1000;
                                        this.behavior[index] = 5;
                                    } else {
                                        this.angles[index] -= 120;
                                    }
                                    continue;
                                }
                            }

                            if (this.animFrame[index] == lastFrame && this.behavior[index] == 5) {
                                if (this.angles[index] <= 0) {
                                    // Behaviour 6 is skipped in every later update, so the drop,
                                    // the ammo count and spawnEnemies run once per enemy.
                                    this.behavior[index] = 6;
                                    this.delays[index] = 0;
                                    this.applyDrop(index);
                                    ++ammo;
                                    this.spawnEnemies();
                                } else {
                                    this.angles[index] -= 120;
                                }
                            } else if (this.setFrameState(index, this.animations[index], this.actionStates[index])) {
                                this.setFrameState(index, this.animations[index], (byte) 3);
                                this.moveDir[index] = 0;
                            } else if (this.actionStates[index] == 2 && this.animFrame[index] < this.frameTable[this.animations[index]][2].length - 1
                                    || this.actionStates[index] == 7 && this.animFrame[index] < this.frameTable[this.animations[index]][7].length - 1) {
                                // The knock-back pushes 2 pixels per update in state 2 and 4 in
                                // state 7, against the facing direction. It stops before the last
                                // frame of the frameTable row. A blocked push keeps the position
                                // and re-centres the box.
                                int push = 2;
                                if (this.actionStates[index] == 7) {
                                    push = 4;
                                }

                                this.attackHitbox.move(-this.directions[index] * push, 0);
                                if (this.collidesWithItems(this.attackHitbox, false)) {
                                    this.attackHitbox.setBounds(this.xPositions[index] - 8, this.yPositions[index] - 4, 16, 6);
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
}
