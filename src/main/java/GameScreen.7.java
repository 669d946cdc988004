import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that draws the play field, HUD, stats, intro and help pages, and keeps the sound and
 * music settings in record store "A". Most state is kept in parallel arrays indexed by object,
 * item or enemy number.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    private static final int TYPE_ENEMY = 4;

    private static final int BEH_DRAW_ONLY = 6;

    public static Image primaryImage;
    public static Image secondaryImage;
    public static final StringBuffer textBuffer;
    public int[] objectData;
    public byte[] animFrame;
    public byte[] cellIndex2;
    public byte[] active;
    public byte[] byteBufferA;
    public byte[] animations;
    public int[] health;
    public byte[] colTypes;
    public byte[] colors;
    public byte[] effectOffsetX;
    public byte[] effectOffsetY;
    public byte[] objectTimers;
    public byte[] objectStates;
    public byte[] objectFlags;
    public byte[] behavior;
    public byte[] energies;
    public int[] counters;
    public byte[] objectLayers;
    public int[] typeIds;
    public int[] xPositions;
    public int[] yPositions;
    public int[] frameBase;
    public int[] frameStep;
    public int[] itemKind;
    public int[] animFrames;
    public int[] tileY;
    public int healthLimit;
    public static Font font;
    public static int fontBaseline;
    public static boolean backPressed;
    public int[][][] frameTable;
    public int[][][][] animTable;
    public int lineOffset;
    public int drawCount;
    public static boolean soundOn;
    public static byte currentMusic;
    public static boolean loaded;
    public static int score;
    public LayerManager layerManager;
    public LayerManager bannerLayers;
    public TiledLayer mapLayer;
    public TiledLayer bannerLayer;
    public Sprite[] sprites;
    public Sprite[] enemySprites;
    public Sprite bossBar;
    public Sprite bulletSprite;
    public Sprite hudFrame;
    public Sprite coinSprite;
    public Sprite hudSprite;
    public Sprite[] drawList;
    public int[] drawKeys;
    public int[] drawX;
    public int[] drawY;
    public int[] drawBottom;
    public int[] drawFlip;
    public int[] drawFrame;
    public int frameCounter;
    public Hitbox viewport;
    public static boolean bossActive;
    public static int stage;
    public static int subStage;
    public static int cameraX;
    public static int bonus;
    public static int cameraX2;
    public static int blinkTimer;
    public static int bannerY;
    public static byte alarm;
    public static byte alarmFlag;
    public static boolean cutsceneActive;
    public static int cooldown;
    public static int blinkTimer2;
    public static boolean levelEnded;
    public static int fadeTimer;
    public static int bulletCount;
    public static int bombCount;
    public static int coins;
    public static int ammo;
    public static int playerIndex;
    public static int bossIndex;
    public static int hiddenIndex;
    public static int grenades;
    public static int bombs;
    public static int bonusTimer;
    public static int ammo2;
    public static int bombCount2;
    public static int bestScore;
    public static int points;
    public static int comboCount;
    public static int flashTimer;
    public Vector messages;
    public int linesPerPage;
    public int pageIndex;
    public int pageCount;

    /**
     * Draws one frame of play. It has side effects: it changes bonus, alarm, alarmFlag,
     * blinkTimer2, byteBufferA and enemy behavior states, so it must run exactly once per frame.
     */
    private void drawGame(Graphics g) {
        // The layer manager is built only once. Items added to the item arrays later get no layer
        // sprite until layerManager is reset to null.
        if (layerManager == null) {
            layerManager = new LayerManager();
            for (int i = itemKind.length; --i >= 0; ) {
                int kind = itemKind[i];
                if (kind == -1 || isStaticItem(kind) || sprites[kind] == null || enemySprites[i] != null) {
                    continue;
                }
                enemySprites[i] = new Sprite(sprites[kind]);
                enemySprites[i].setPosition(animFrames[i], tileY[i] - (healthLimit - score));
                int columns = getColumns(kind);
                int frame = frameStep[i] * columns + frameBase[i];
                // Sprite.setFrame throws on an out-of-range index, so a bad frame leaves the
                // sprite on frame 0. Frames are row-major: with 4 columns, step 2 and base 1, the
                // frame is 9.
                if (frame <= sprites[kind].getRawFrameCount() - 1) {
                    enemySprites[i].setFrame(frame);
                }
                layerManager.append(enemySprites[i]);
            }
            // Appended last, the map has the highest layer index, so it is painted behind every
            // item sprite.
            layerManager.append(mapLayer);
        }

        if (stage == 3) {
            if (bannerLayers == null) {
                bannerLayers = new LayerManager();
                bannerLayers.append(bannerLayer);
                // With score at its default of 176, bannerY = 264 - 16 - 128 = 120.
                bannerY = 264 - (208 - score) / 2 - 128;
            }
            g.setClip(16, bannerY, 208, 48);
            // The two copies are 208 pixels apart, the clip width, so as blinkTimer grows the
            // second copy fills the gap the first one leaves.
            bannerLayers.paint(g, 224 - blinkTimer, bannerY);
            bannerLayers.paint(g, 16 - blinkTimer, bannerY);
            // Lowers bonus for the rest of this frame's drawing. The same amount is added back
            // near the end of the method, before alarmFlag counts down.
            bonus -= alarmFlag;
        }

        g.setClip(16, cameraX2, 208, score);
        if (stage == 8) {
            // Painted twice, healthLimit apart vertically, so the map repeats without a gap.
            layerManager.paint(g, 16 - cameraX, 56 + healthLimit - blinkTimer);
            layerManager.paint(g, 16 - cameraX, 56 - blinkTimer);
        } else {
            layerManager.setViewWindow(cameraX, 0, 208, 208);
            layerManager.paint(g, 16, cameraX2 + alarmFlag);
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
            if (kind == -1 || !isStaticItem(kind) || sprites[kind] == null) {
                continue;
            }
            Sprite s = sprites[kind];
            int w = s.getWidth();
            int h = s.getHeight();
            int right = animFrames[i] + w;
            int bottom = tileY[i] + h;
            // Culls with slack: up to 16+208 pixels right of cameraX and 56+208 pixels below bonus
            // still count as visible.
            if (right >= cameraX && animFrames[i] <= cameraX + 16 + 208 && bottom >= bonus && tileY[i] <= bonus + 56 + 208) {
                addToArray(drawList, s);
                // Object keys are plain indices, so objects must stay below 1000 or their keys
                // would collide with item keys.
                addToIntArray(drawKeys, 1000 + i);
                addToIntArray(drawX, animFrames[i]);
                addToIntArray(drawY, tileY[i]);
                // These adjustments change only the drawBottom value, not the drawn position or
                // size.
                if (kind == 42) {
                    h += 40;
                }
                if (kind == 16) {
                    h -= 200;
                }
                addToIntArray(drawBottom, tileY[i] + h);
                addToIntArray(drawFlip, 1);
                int columns = getColumns(kind);
                int frame = frameStep[i] * columns + frameBase[i];
                addToIntArray(drawFrame, frame);
            }
        }

        for (int i = xPositions.length; --i >= 0; ) {
            int kind = typeIds[i];
            // Enemies are skipped here because the next loop draws them with hudSprite.
            if (kind == -1 || kind == TYPE_ENEMY || sprites[kind] == null || i == hiddenIndex || behavior[i] == BEH_DRAW_ONLY) {
                continue;
            }
            int w = sprites[kind].getWidth();
            int h = sprites[kind].getHeight();
            int right = xPositions[i] + w;
            int bottom = yPositions[i] + h;
            if (right >= cameraX && xPositions[i] <= cameraX + 16 + 208 && bottom >= bonus && yPositions[i] <= bonus + 56 + 208) {
                sprites[kind].getWidth();
                boolean flag = true;
                // blinking objects are shown on every third frame
                if (behavior[i] == 5) {
                    if (byteBufferA[i] == 0) {
                        flag = true;
                        byteBufferA[i] = 2;
                    } else {
                        flag = false;
                        byteBufferA[i]--;
                    }
                }
                if (!flag) {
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
                int step = coinSprite.getWidth() - 3;
                int stripHeight = coinSprite.getHeight();
                int total = (sprites[kind].getWidth() + step - 1) / step;
                int rest = sprites[kind].getWidth() - total * step;
                int startX = xPositions[i] - cameraX + rest;
                int endX = startX + total * step;
                int xx = startX;
                while (xx < endX) {
                    // True only on the last tile of the strip.
                    if (xx + step >= endX) {
                        if (kind == 19) {
                            coinSprite.setPosition(16 + xx + 4 - coinSprite.getWidth(),
                                    yPositions[i] - bonus + sprites[kind].getHeight() - 3 - stripHeight);
                            coinSprite.paint(g);
                            coinSprite.setPosition(16 + xx + 4, yPositions[i] - bonus + sprites[kind].getHeight() - 3 - stripHeight);
                            coinSprite.paint(g);
                        }
                        if (kind == 24) {
                            coinSprite.setPosition(16 + xx + 4, yPositions[i] - bonus + sprites[kind].getHeight() - 3 - stripHeight);
                            coinSprite.paint(g);
                        }
                    }
                    coinSprite.setPosition(16 + xx, yPositions[i] - bonus + sprites[kind].getHeight() - 3);
                    coinSprite.paint(g);
                    xx += step;
                }
            }
        }

        drawCount = 0;
        for (int i = xPositions.length; --i >= 0; ) {
            int t = typeIds[i];
            // Only enemies with active set to 100 are drawn or woken.
            if (t != TYPE_ENEMY || active[i] != 100 || behavior[i] == BEH_DRAW_ONLY) {
                continue;
            }
            int margin = 8;
            if (animations[i] == 13) {
                margin = 211;
            }
            // Entering the viewport plus margin wakes an enemy: state 0 becomes 1 and 10 becomes
            // 11.
            if (xPositions[i] >= viewport.left - margin && xPositions[i] <= viewport.right() + margin) {
                if (behavior[i] == 0) {
                    behavior[i] = 1;
                }
                if (behavior[i] == 10) {
                    behavior[i] = 11;
                }
                if (xPositions[i] >= cameraX - margin && xPositions[i] <= cameraX + 208 + margin) {
                    if (behavior[i] == 7) {
                        // The old message list is released before the text is loaded, so it can be
                        // collected first. Behavior is set back to 1 afterwards so the dialog
                        // starts only once.
                        messages = null;
                        System.gc();
                        loadText("bt.d");
                        linesPerPage = 104 / (fontBaseline + 1);
                        messages = wrapText(textBuffer.toString(), 188);
                        // Ceiling division. With fontBaseline 12, linesPerPage is 104 / 13 = 8,
                        // and 17 lines give 3 pages.
                        pageCount = messages.size() / linesPerPage + (messages.size() % linesPerPage > 0 ? 1 : 0);
                        pageIndex = 0;
                        bossActive = true;
                        bossIndex = i;
                        onDialogStart();
                        behavior[i] = 1;
                    }
                    boolean flag = true;
                    // The flashing player is reset to 1 and shows every other frame; other
                    // blinking enemies are reset to 2 and show every third frame. A player with
                    // behavior 5 and no flash is never reset, so it shows every frame.
                    if (behavior[i] == 5 || i == playerIndex && flashTimer > 0) {
                        if (byteBufferA[i] <= 0) {
                            flag = true;
                            if (i == playerIndex && flashTimer > 0) {
                                byteBufferA[i] = 1;
                            }
                            if (i != playerIndex) {
                                byteBufferA[i] = 2;
                            }
                        } else {
                            flag = false;
                            byteBufferA[i]--;
                        }
                    }
                    if (!flag) {
                        continue;
                    }
                    addToArray(drawList, hudSprite);
                    // The key is negated for enemies. Enemy 0 gets key 0, so the draw loop tells
                    // enemies apart by the hudSprite reference, not by the key's sign.
                    addToIntArray(drawKeys, -i);
                    addToIntArray(drawX, xPositions[i]);
                    addToIntArray(drawY, yPositions[i]);
                    addToIntArray(drawBottom, yPositions[i]);
                    addToIntArray(drawFlip, cellIndex2[i]);
                    addToIntArray(drawFrame, animations[i]);
                    continue;
                }
                // Enemies with animation 13 never get an edge arrow.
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

        // The draw arrays are filled in step, so the count of non-null sprites gives the range for
        // all seven. An empty list passes 0..-1.
        sortDrawList(drawList, drawKeys, drawX, drawY, drawBottom, drawFlip, drawFrame, 0, countNonNull(drawList) - 1);

        int len = countNonNull(drawList);
        for (int i = 0; i < len; i++) {
            Sprite spr = (Sprite) getNonNullAt(drawList, i);
            int key = getNthInt(drawKeys, i);
            if (spr != hudSprite) {
                if (key >= 1000) {
                    key -= 1000;
                    int type = itemKind[key];
                    if (type == 52) {
                        g.setColor(6192);
                        int lx = getNthInt(drawX, i) - cameraX + 3;
                        g.drawLine(16 + lx, getNthInt(drawY, i) - bonus, 16 + lx, cameraX2);
                    }
                }
                int trans;
                if (getNthInt(drawFlip, i) < 0) {
                    trans = Sprite.TRANS_MIRROR;
                } else {
                    trans = Sprite.TRANS_NONE;
                }
                spr.setTransform(trans);
                // Arrows and objects use their own index to read counters. Item keys are reduced
                // by 1000 before this line, so items read counters at their item index.
                spr.setPosition(16 + getNthInt(drawX, i) - cameraX, getNthInt(drawY, i) - bonus - counters[key]);
                spr.setFrame(getNthInt(drawFrame, i));
                spr.paint(g);
            } else {
                int frm = getNthInt(drawFrame, i);
                int mIdx = -key;
                // With counters at 130 and mt0 at 150, the line starts at 120. Values of 100 or
                // less are clamped so the line starts at mt0.
                if (counters[mIdx] > 0 && frm == 2) {
                    g.setColor(0);
                    int dx = 16 + getNthInt(drawX, i) - cameraX;
                    int mt0 = 56 + getNthInt(drawY, i) - bonus;
                    int mt1 = mt0 - counters[mIdx] + 100;
                    if (mt1 > mt0) {
                        mt1 = mt0;
                    }
                    g.drawLine(dx, mt1, dx, cameraX2);
                }
                drawMarker(g, i);
            }
        }

        // The text is picked by whether the player still has health.
        if (levelEnded && fadeTimer < 3000) {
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
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. The text is centred on its own width,
            // without the 20-pixel padding.
            g.drawString(text, 16 + (208 - boxW) / 2 + offset, 56 + (208 - fontBaseline) / 2, 20);
        }

        if (cutsceneActive && cooldown > 0) {
            // The sprite shows for 3 frames, then hides for 3 (the counter runs -3 up to 0). If
            // blinkTimer2 is 0, nothing is drawn and the counter stays at 0.
            if (blinkTimer2 > 0) {
                blinkTimer2--;
                if (blinkTimer2 == 0) {
                    blinkTimer2 = -3;
                }
                Sprite s = sprites[61];
                s.setPosition(219 - s.getWidth(), cameraX2 + 20);
                s.paint(g);
            } else if (blinkTimer2 < 0) {
                blinkTimer2++;
                if (blinkTimer2 == 0) {
                    blinkTimer2 = 3;
                }
            }
        }

        // Each unit of alarm gives one frame where alarmFlag is 1. alarmFlag is decremented only
        // after it has been added to bonus.
        bonus += alarmFlag;
        if (alarmFlag > 0) {
            alarmFlag--;
        } else if (alarm > 0) {
            alarm--;
            alarmFlag = 1;
        }

        bulletSprite.setFrame(2);
        bulletSprite.setPosition(194, cameraX2);
        bulletSprite.paint(g);
        bulletSprite.setFrame(0);
        bulletSprite.setPosition(40, cameraX2);
        bulletSprite.paint(g);
        g.setColor(0);
        g.fillRect(45, cameraX2, 148, 11);

        // health bar, scaled from 0..100 to 148 pixels
        int barW = (health[playerIndex] << 8 << 8) / 25600 * 37888 >> 8 >> 8;
        g.setColor(16768832);
        g.fillRect(45, cameraX2 + 1, barW, 1);
        g.setColor(16777116);
        g.fillRect(45, cameraX2 + 2, barW, 1);
        g.setColor(14331141);
        g.fillRect(45, cameraX2 + 3, barW, 1);
        g.setColor(10123780);
        g.fillRect(45, cameraX2 + 4, barW, 1);
        g.setColor(3816508);
        g.fillRect(45, cameraX2 + 5, 148, 1);

        // Ammo uses the same 0..100 to 148-pixel scale as health.
        barW = (ammo2 << 8 << 8) / 25600 * 37888 >> 8 >> 8;
        g.setColor(bombCount2 > 0 ? 15891329 : 8110834);
        g.fillRect(45, cameraX2 + 6, barW, 1);
        g.setColor(bombCount2 > 0 ? 16309727 : 14544632);
        g.fillRect(45, cameraX2 + 7, barW, 1);
        g.setColor(bombCount2 > 0 ? 13642805 : 2920400);
        g.fillRect(45, cameraX2 + 8, barW, 1);
        g.setColor(bombCount2 > 0 ? 9313828 : 1991054);
        g.fillRect(45, cameraX2 + 9, barW, 1);

        hudFrame.setPosition(16, cameraX2);
        hudFrame.paint(g);
        sprites[62].setFrame(1);
        sprites[62].setTransform(0);
        sprites[62].setPosition(19, cameraX2 + 2);
        sprites[62].paint(g);

        if (bossIndex > -1) {
            // Boss health from 0 to 1000 maps to 0 to 152 pixels (256000 is 1000<<8, 38912 is
            // 152<<8), right-aligned at x 197. Health 500 gives 76.
            int bw = (health[bossIndex] << 8 << 8) / 256000 * 38912 >> 8 >> 8;
            g.setColor(0);
            g.fillRect(44, cameraX2 + 15, 186, 6);
            g.setColor(16768832);
            g.fillRect(197 - bw, cameraX2 + 16, bw, 1);
            g.setColor(16777116);
            g.fillRect(197 - bw, cameraX2 + 17, bw, 1);
            g.setColor(14331141);
            g.fillRect(197 - bw, cameraX2 + 18, bw, 1);
            g.setColor(10123796);
            g.fillRect(197 - bw, cameraX2 + 19, bw, 1);
            bossBar.setPosition(200, cameraX2 + 14);
            bossBar.paint(g);
        }

        if (grenades > 0 || bombs > 0 || bonusTimer > 0) {
            hudFrame.setPosition(16, cameraX2 + 12);
            hudFrame.paint(g);
            textBuffer.setLength(0);
            g.setClip(19, cameraX2 + 12, 11, 10);
            if (grenades > 0) {
                sprites[8].setTransform(0);
                sprites[8].setFrame(0);
                sprites[8].setPosition(20, cameraX2 + 12);
                sprites[8].paint(g);
            }
            if (bombs > 0) {
                sprites[7].setTransform(0);
                sprites[7].setPosition(12, cameraX2 + 14);
                sprites[7].paint(g);
            }
            if (bonusTimer > 0) {
                sprites[5].setTransform(0);
                sprites[5].setPosition(11, cameraX2 + 14);
                sprites[5].paint(g);
            }
        }
        if (grenades > 0) {
            textBuffer.append(grenades);
            drawNumber(textBuffer.toString(), 34, cameraX2 + 14, g);
        }
        if (bombs > 0) {
            textBuffer.append(bombs);
            drawNumber(textBuffer.toString(), 34, cameraX2 + 14, g);
        }
        if (bonusTimer > 0) {
            textBuffer.append(bonusTimer);
            drawNumber(textBuffer.toString(), 34, cameraX2 + 14, g);
        }

        textBuffer.setLength(0);
        textBuffer.append(bestScore);
        drawNumber(textBuffer.toString(), 34, cameraX2 + 2, g);
        textBuffer.setLength(0);
        textBuffer.append(points);
        // pad with leading zeros to four digits
        int digits = textBuffer.length();
        if (digits < 4) {
            int pad = 4 - digits;
            while (--pad >= 0) {
                // Inserts the digit 0. For example, 42 becomes "0042"; numbers of four or more
                // digits are left as they are.
                textBuffer.insert(0, 0);
            }
        }
        drawNumber(textBuffer.toString(), 200, cameraX2 + 2, g);
    }

    private void drawStats(Graphics g) {
        drawBackground(g);
        textBuffer.setLength(0);
        textBuffer.append(lookupString("1"));
        drawRightText(
                textBuffer.toString().toLowerCase(), 264 - fontBaseline - 1, g);
        int yOffset = getContentTop();
        g.setClip(16 + lineOffset, 56, 208 - lineOffset, 208);
        drawCenteredText(lookupString("22"), yOffset, g);
        yOffset += fontBaseline + fontBaseline / 2;
        drawLeftText(lookupString("28"), yOffset, g);
        int percent = 0;
        // Guards against division by zero. 30 of 40 gives 75%; the result is capped at 100.
        if (bulletCount > 0) {
            percent = bombCount * 100 / bulletCount;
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
        textBuffer.append(ammo);
        drawRightText(textBuffer.toString(), yOffset, g);
        yOffset += fontBaseline;
        drawLeftText(lookupString("30"), yOffset, g);
        textBuffer.setLength(0);
        textBuffer.append(coins);
        drawRightText(textBuffer.toString(), yOffset, g);
        yOffset += fontBaseline;
        drawLeftText(lookupString("31"), yOffset, g);
        textBuffer.setLength(0);
        textBuffer.append(comboCount);
        drawRightText(textBuffer.toString(), yOffset, g);
    }

    private void drawIntro(Graphics canvas) {
        drawBackground(canvas);
        drawTextPage(canvas);
        canvas.setClip(16, 56, 208, 208);
        textBuffer.setLength(0);
        textBuffer.append(lookupString("1"));

        drawRightText(
                textBuffer.toString().toLowerCase(), 264 - fontBaseline - 1, canvas);
    }

    private void drawHelp(Graphics canvas) {
        drawBackground(canvas);

        int yPos = getContentTop();
        canvas.setClip(16 + lineOffset, 56, 208 - lineOffset, 208);
        drawCenteredText(lookupString("23"), yPos, canvas);

        textBuffer.setLength(0);
        textBuffer.append(lookupString("1"));

        drawRightText(
                textBuffer.toString().toLowerCase(), 264 - fontBaseline - 1, canvas);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        // Under this clip, the full-screen fill paints only the 208x208 play area.
        g.setClip(16, 56, 208, 208);
        g.setColor(40, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        drawScreen(g);
        drawOverlay(g);
        drawForeground(g);
    }

    /**
     * Also sets score, which is not part of the stored record.
     */
    private static void initDefaults() {
        soundOn = true;
        currentMusic = 50;
        loaded = true;
        score = 176;
    }

    private static void createSaveRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(
                    "A", true);

            // Writes the defaults only into an empty store, so an existing record is never
            // overwritten here.
            if (store.getNumRecords() == 0) {
                ByteArrayOutputStream rawData = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(rawData);

                // Record layout: a boolean, a byte and a boolean. loadSettings and saveSettings
                // must use this same order.
                dataStream.writeBoolean(soundOn);
                dataStream.writeByte(currentMusic);
                dataStream.writeBoolean(loaded);

                store.addRecord(rawData.toByteArray(), 0, rawData.toByteArray().length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private void loadSettings() {
        boolean success = true;
        try {
            // Throws if the store does not exist. An empty store fails at nextRecordId. Either
            // case leads to the defaults below.
            RecordStore store = RecordStore.openRecordStore("A", false);
            RecordEnumeration enumerator = store.enumerateRecords(null, null, false);

            byte[] buffer = store.getRecord(enumerator.nextRecordId());
            DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(buffer));

            soundOn = dataIn.readBoolean();
            currentMusic = dataIn.readByte();
            loaded = dataIn.readBoolean();

            store.closeRecordStore();
        } catch (Exception ex) {
            success = false;
        }

        // no readable settings yet: fall back to defaults and store them
        if (!success) {
            initDefaults();
            createSaveRecord();
        }
    }

    private static void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("A", false);

            ByteArrayOutputStream rawData = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(rawData);

            dataStream.writeBoolean(soundOn);
            dataStream.writeByte(currentMusic);
            dataStream.writeBoolean(loaded);

            // Assumes the settings record has ID 1, the first ID a new record store gives. Errors
            // are ignored, so a failed save goes unnoticed.
            store.setRecord(1, rawData.toByteArray(), 0, rawData.toByteArray().length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

}
