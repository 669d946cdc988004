import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable {
    public static Image backgroundImage;
    public static Image spriteSheet;
    public static final StringBuffer textBuffer;
    public int[] entityIds;
    public int[] entityScores;
    public byte[] entityActions;
    public byte[] entityFrames;
    public byte[] entityDirections;
    public int[] entityValues;
    public byte[] entityFlags;
    public byte[] entityTimers;
    public byte[] entityCharges;
    public byte[] entityStates;
    public byte[] entityCooldowns;
    public byte[] entityModes;
    public byte[] entityMarks;
    public byte[] effectTimers;
    public byte[] effectDelays;
    public byte[] effectOffsetsX;
    public byte[] effectOffsetsY;
    public byte[] projectileSteps;
    public int[] entityHeights;
    public int[] itemTypes;
    public int[] entityX;
    public int[] entityY;
    public int shadowHeightLimit;
    public static Font font;
    public static int fontBaseline;
    public int screenState;
    public int[][][][] partSprites;
    public int[][][][] partFrames;
    public int[][][][] partOffsetsX;
    public int[][][][] partOffsetsY;
    public int iconWidth;
    public int frameWidth;
    public int iconX;
    public int lineOffset;
    public int clipInset;
    public int offsetY;
    private int cursorPos;
    private char[] charBuffer;
    public int paintedSprites;
    public static boolean soundOn;
    public static byte currentMusic;
    public static boolean loaded;
    public Vector itemsList;
    public Sprite[] sprites;
    public Sprite boss;
    public Sprite iconSprite;
    public Sprite shadowSprite;
    public Sprite attackEffectSprite;
    public Sprite hitEffectSprite;
    public int[] drawOrder;
    public int[] drawTypes;
    public static boolean showInfo;
    public static boolean bossLoaded;
    public static int currentStage;
    public static int cameraX;
    public static int cameraY;
    public static int drawY;
    public static int playerIndex;
    public static int heldItem;
    public static int weaponFrame;
    public Vector messages;
    public int linesPerPage;
    public int pageIndex;
    public int pageCount;
    public static int listSelection;
    public static int cursorLine;
    private Vector menuEntries;

    /**
     * Draws a 16 by 14 box at the lower left of the 208-pixel area, with icon frame 0 inset 2
     * pixels.
     */
    private void drawCornerIcon(Graphics g) {
        g.setColor(5592405);
        g.fillRect(16, 250, 16, 14);
        this.iconSprite.setFrame(0);
        this.iconSprite.setPosition(18, 252);
        this.iconSprite.paint(g);
    }

    private void drawItemList(Graphics g) {
        int itemCount = this.itemsList.size();
        int lineHeight = 1 + fontBaseline;
        int yPos = this.getListStartY();
        // State 18 draws over the running game, so the full background is skipped.
        if (this.screenState != 18) {
            this.drawBackground(g);
            g.setClip(16, 56, 208, 208);
            this.drawCornerIcon(g);
            g.setClip(16 + this.lineOffset, 16, 208 - this.lineOffset, 320);
        } else {
            g.setClip(16 + this.lineOffset - this.iconWidth / 4, 0, 208 - (this.lineOffset - this.iconWidth / 4), 208);
            g.drawImage(spriteSheet, 16 + this.lineOffset, 20, 20);
        }

        g.setColor(0);
        this.drawCenteredText(this.getText("4"), yPos, g);
        yPos += lineHeight;

        for (int i = 0; i < itemCount; ++i) {
            this.drawLeftText(this.getEntryName(i), yPos, g);
            this.drawRightText(String.valueOf(this.getEntryValue(i)), yPos, g);
            yPos += lineHeight;
        }

    }

    private void drawBackground(Graphics g) {
        // layout metrics are computed once, on the first draw
        if (this.iconWidth < 0) {
            this.lineOffset = 5;
            this.clipInset = 0;
            this.iconWidth = 0;
            this.offsetY = 10;
            // spriteSheet must be loaded whenever backgroundImage is. Without the image the
            // defaults above are kept and iconX is never set. With a 32-wide image and a 64-wide
            // sheet: lineOffset 36, offsetY 40, clipInset 28, iconX 36 + (208 - 40 - 64) / 2 = 88.
            if (backgroundImage != null) {
                this.iconWidth = backgroundImage.getWidth();
                this.lineOffset = this.iconWidth + this.iconWidth / 8;
                this.offsetY = this.iconWidth + this.iconWidth / 4;
                this.clipInset = this.lineOffset - this.iconWidth / 4;
                this.frameWidth = spriteSheet.getWidth();
                this.iconX = this.lineOffset + (208 - this.offsetY - this.frameWidth) / 2;
            }
        }

        // setColor uses only the low 24 bits, so the high byte of this value has no effect.
        g.setColor(-1426063367);
        g.fillRect(0, 0, 240, 320);
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 16, 56, 20);
        }

        g.setColor(0);
        // The clip is left set to the text area for the caller.
        g.setClip(16 + this.lineOffset, 56, 208 - this.lineOffset, 264);
        if (spriteSheet != null) {
            g.drawImage(spriteSheet, 16 + this.iconX, 76, 20);
        }

    }

    /**
     * Repaints only the text area over the game view. It relies on metrics set by drawBackground,
     * which must have run at least once before.
     */
    private void drawPanel(Graphics g) {
        int y = 56;
        g.setClip(16 + this.clipInset, y, 208 - this.clipInset, 208);
        g.setColor(-1426063367);
        g.fillRect(16 + this.clipInset, y, 208 - this.clipInset, 208);
        if (spriteSheet != null) {
            g.drawImage(spriteSheet, 16 + this.lineOffset, 76, 20);
        }

    }

    private void drawOptionsMenu(Graphics g) {
        int y = this.getListStartY();
        int lineHeight = 1 + fontBaseline;
        if (this.screenState != 18) {
            this.drawBackground(g);
            g.setClip(16, 56, 208, 208);
            this.drawCornerIcon(g);
            g.setClip(16 + this.lineOffset, 56, 208 - this.lineOffset, 208);
        } else {
            this.drawPanel(g);
        }

        g.setColor(0);
        this.drawCenteredText(this.getText("2"), y, g);
        y += lineHeight;
        g.setColor(61440);
        this.getWidth();
        this.getWidth();
        // highlightY sits 1 pixel above the cursorLine row. A row turns white only when its top
        // lies within the bar, so just one row matches. With lineHeight 12 and cursorLine 1, the
        // bar starts at y+11 and only the row at y+12 qualifies.
        int highlightY = y + cursorLine * lineHeight - 1;
        g.setColor(1729442);
        g.fillRect(16 + this.lineOffset, highlightY, 208 + 16 - this.offsetY, lineHeight + 1);
        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.offsetY, 208);
        if (y >= highlightY && y <= highlightY + lineHeight) {
            g.setColor(16777215);
        }

        this.drawLeftText(this.getText("8"), y, g);
        g.setClip(16 + this.lineOffset, 56, 208 - this.offsetY, 208);
        // Text 14 or 15 is picked by the flag. The third row shows currentMusic as a percentage.
        this.drawRightText(this.getText(loaded ? "14" : "15"), y, g);
        y += lineHeight;
        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.offsetY, 208);
        if (y >= highlightY && y <= highlightY + lineHeight) {
            g.setColor(16777215);
        }

        this.drawLeftText(this.getText("9"), y, g);
        g.setClip(16 + this.lineOffset, 56, 208 - this.offsetY, 208);
        this.drawRightText(this.getText(soundOn ? "14" : "15"), y, g);
        y += lineHeight;
        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.offsetY, 208);
        if (y >= highlightY && y <= highlightY + lineHeight) {
            g.setColor(16777215);
        }

        this.drawLeftText(this.getText("10"), y, g);
        g.setClip(16 + this.lineOffset, 56, 208 - this.offsetY, 208);
        this.drawRightText(currentMusic + "%", y, g);
        y += lineHeight;
        g.setColor(0);
        g.setClip(16 + this.lineOffset, 56, 208 - this.offsetY, 208);
        if (y >= highlightY && y <= highlightY + lineHeight) {
            g.setColor(16777215);
        }

        this.drawCenteredText(this.getText("13"), y, g);
    }

    private void drawSelectableList(Graphics g) {
        this.drawPanel(g);
        int lineHeight = 1 + fontBaseline;
        int y = this.getListStartY();
        g.setClip(16 + this.lineOffset, 56, 208 - this.offsetY, 320);
        g.setColor(0);

        for (int i = 0; i < this.menuEntries.size(); ++i) {
            // The selected row gets the bar and white text, then the color goes back to black for
            // the rest.
            if (i == listSelection) {
                g.setColor(1729442);
                g.fillRect(16 + this.lineOffset, y - 1, 208 - this.offsetY, 1 + fontBaseline);
                g.setColor(16777215);
                this.drawCenteredText(this.menuEntries.elementAt(i).toString(), y, g);
                g.setColor(0);
            } else {
                this.drawCenteredText(this.menuEntries.elementAt(i).toString(), y, g);
            }

            y += lineHeight;
        }

    }

    private void drawNameEntry(Graphics g) {
        this.drawBackground(g);
        g.setClip(16, 56, 208, 208);
        this.drawCornerIcon(g);
        g.setColor(0);
        textBuffer.setLength(0);
        textBuffer.append(this.getText("13"));
        this.drawRightText(textBuffer.toString().toLowerCase(), 56 + 208 - fontBaseline - 1, g);
        g.setClip(16 + this.lineOffset - this.iconWidth / 4, 56, 208 - (this.lineOffset - this.iconWidth / 4), 208);
        int y = this.getListStartY();
        int lineHeight = fontBaseline;
        this.drawCenteredText(this.getText("16"), y, g);
        y += lineHeight;
        this.drawCenteredText(this.getText("17"), y, g);
        y += lineHeight;
        // Font.getFont(0, 0, 16) is the system face, plain style, large size. The shared font is
        // restored at the end.
        Font largeFont = Font.getFont(0, 0, 16);
        g.setFont(largeFont);
        int letterWidth = 4 + font.stringWidth("A");
        int totalWidth = 0;

        int startX;
        // The loop leaves totalWidth at six letter widths and uses startX only as a counter.
        for (startX = 0; startX < 6; ++startX) {
            totalWidth += letterWidth;
        }

        startX = 16 + this.lineOffset - this.iconWidth / 4;
        y += lineHeight;
        int charHeight = largeFont.getHeight();
        // Centering reads the clip width set above, so it must run before the loop resets the clip
        // to the whole screen.
        startX += (g.getClipWidth() - totalWidth) / 2;

        for (int col = 0; col < 6; ++col) {
            // The full-screen clip keeps the highlight box, which starts 2 pixels left of the
            // letter, from being cut. charBuffer needs at least six entries, and cursorPos picks
            // the highlighted cell.
            g.setClip(0, 0, 240, 320);
            if (col == this.cursorPos) {
                g.setColor(1729442);
                g.fillRect(startX + col * letterWidth - 2, y, letterWidth + 1, charHeight);
                g.setColor(16777215);
            } else {
                g.setColor(0);
            }

            g.drawString(String.valueOf(this.charBuffer[col]).toUpperCase(), startX + col * letterWidth, y, 20);
        }

        g.setFont(font);
    }

    private void drawTextPage(Graphics g) {
        // pageIndex counts from 0: with linesPerPage 5, page 2 shows messages 10 to 14, or fewer
        // on the last page.
        int startIdx = this.pageIndex * this.linesPerPage;
        int total = this.messages.size();
        int lineHeight = fontBaseline;
        g.setClip(0, 0, 240, 320);
        // The n/m page counter appears only when there is more than one page, and shows pageIndex
        // counted from 1.
        if (this.pageCount > 1) {
            textBuffer.setLength(0);
            textBuffer.append(this.pageIndex + 1);
            textBuffer.append("/");
            textBuffer.append(this.pageCount);
            g.setColor(5592405);
            g.fillRect(16, 56 + 208 - fontBaseline - 1 - 1, font.stringWidth(textBuffer.toString()) + 4, fontBaseline + 2);
            g.setColor(16777215);
            g.drawString(textBuffer.toString(), 16 + 2, 56 + 208 - fontBaseline - 1, 20);
        }

        g.setClip(16 + this.lineOffset, 56, 208 - this.lineOffset, 320);
        g.setColor(0);
        int yPos = this.getListStartY();

        for (int i = startIdx; i < total && i < startIdx + this.linesPerPage; ++i) {
            g.drawString((String) this.messages.elementAt(i), 16 + this.lineOffset, yPos + (i - startIdx) * lineHeight, 20);
        }

    }

    private void drawScene(Graphics g) {
        switch (this.screenState) {
            case 5:
            case 17:
            case 18:
                this.drawGame(g);
                if (currentStage == 9) {
                    if (bossLoaded) {
                        int startIdx = this.pageIndex * this.linesPerPage;
                        int total = this.messages.size();
                        int lineHeight = fontBaseline + 1;
                        // On the last page the box shrinks to the lines left: with linesPerPage 4,
                        // lineHeight 12 and 2 lines left, the height is 34 instead of 58.
                        int boxHeight = this.linesPerPage * lineHeight + 10;
                        int remaining = total - startIdx;
                        if (remaining < this.linesPerPage) {
                            boxHeight = remaining * lineHeight + 10;
                        }

                        g.setClip(16, 56, 208, 208);
                        g.setColor(1195353);
                        g.fillRect(21, 60 + 10, 176 + 22, boxHeight);
                        g.setColor(5929099);
                        g.drawRect(21, 60 + 10, 176 + 22, boxHeight);
                        g.setColor(928574);
                        g.fillRect(21, 60 + 10 + boxHeight, 176 + 22, fontBaseline + 3);
                        g.setColor(5929099);
                        g.drawRect(21, 60 + 10 + boxHeight, 176 + 22, fontBaseline + 3);
                        g.setColor(16777215);
                        if (this.pageCount > 1) {
                            textBuffer.setLength(0);
                            textBuffer.append(this.pageIndex + 1);
                            textBuffer.append("/");
                            textBuffer.append(this.pageCount);
                            g.drawString(textBuffer.toString(), 202 - font.stringWidth(textBuffer.toString()), 60 + 10 + 2 + boxHeight, 20);
                        }

                        g.drawString(this.getText("18"), 21 + 5, 60 + 10 + 2 + boxHeight, 20);

                        for (int i = startIdx; i < total && i < startIdx + this.linesPerPage; ++i) {
                            g.drawString((String) this.messages.elementAt(i), 21 + 5, 60 + 10 + 5 + (i - startIdx) * lineHeight, 20);
                        }

                        boss.setPosition(200, drawY + 14);
                        boss.paint(g);
                    }
                }

                // Only stage 10 gets the overlays below; every other stage, including 9, ends
                // here.
                if (currentStage != 10) {
                    return;
                }

                // This is the same paged box as stage 9 but 20 pixels lower. Without showInfo,
                // only the one-line bar is drawn.
                if (showInfo) {
                    int startIdx = this.pageIndex * this.linesPerPage;
                    int total = this.messages.size();
                    int lineHeight = fontBaseline + 1;
                    int boxHeight = this.linesPerPage * lineHeight + 10;
                    int remaining = total - startIdx;
                    if (remaining < this.linesPerPage) {
                        boxHeight = remaining * lineHeight + 10;
                    }

                    g.setClip(16, 56, 208, 208);
                    g.setColor(1195353);
                    g.fillRect(21, 60 + 30, 176 + 22, boxHeight);
                    g.setColor(5929099);
                    g.drawRect(21, 60 + 30, 176 + 22, boxHeight);
                    g.setColor(928574);
                    g.fillRect(21, 60 + 30 + boxHeight, 176 + 22, fontBaseline + 3);
                    g.setColor(5929099);
                    g.drawRect(21, 60 + 30 + boxHeight, 176 + 22, fontBaseline + 3);
                    g.setColor(16777215);
                    if (this.pageCount > 1) {
                        textBuffer.setLength(0);
                        textBuffer.append(this.pageIndex + 1);
                        textBuffer.append("/");
                        textBuffer.append(this.pageCount);
                        g.drawString(textBuffer.toString(), 218 - font.stringWidth(textBuffer.toString()), 60 + 30 + 2 + boxHeight, 20);
                    }

                    g.drawString(this.getText("19"), 21 + 5, 60 + 30 + 2 + boxHeight, 20);

                    for (int i = startIdx; i < total && i < startIdx + this.linesPerPage; ++i) {
                        g.drawString((String) this.messages.elementAt(i), 21 + 5, 60 + 30 + 5 + (i - startIdx) * lineHeight, 20);
                    }
                    return;
                }

                g.setClip(16, 56, 208, 208);
                g.setColor(928574);
                g.fillRect(21, 60 + 30, 176 + 22, fontBaseline + 3);
                g.setColor(5929099);
                g.drawRect(21, 60 + 30, 176 + 22, fontBaseline + 3);
                g.setColor(16777215);
                g.drawString(this.getText("20"), 21 + 5, 60 + 30 + 2, 20);
                return;
            case 6:
                this.drawStats(g);
                return;
            case 12:
            case 13:
                // drawBackground must come first: it sets the layout metrics that drawTextPage
                // uses.
                this.drawBackground(g);
                this.drawTextPage(g);
                if (this.screenState == 12) {
                    if (backgroundImage != null) {
                        this.drawCenteredText(this.getText("21"), 56 + 208 - fontBaseline, g);
                        return;
                    }

                    this.drawRightText(this.getText("21"), 56 + 208 - fontBaseline, g);
                    return;
                }

                g.setClip(16, 56, 208, 208);
                textBuffer.setLength(0);
                textBuffer.append(this.getText("27"));
                this.drawRightText(textBuffer.toString().toLowerCase(), 56 + 208 - fontBaseline - 1, g);
                return;
            case 14:
                this.drawResultScreen(g);
                break;
            case 15:
                this.drawHelpScreen(g);
                return;
            default:
                break;
        }

    }

    private void drawEntity(Graphics g, int index) {
        // Entity indices are read back negated from drawOrder. The result indexes every per-entity
        // array, so it must come out non-negative and in range.
        int entity = -entryAt(this.drawOrder, index);
        int type = entryAt(this.drawTypes, index);
        byte direction = this.entityDirections[entity];
        // The shadow is painted before any body part so the body covers it. It sits at entityY
        // without entityHeights, so it stays on the ground while a raised entity is drawn higher.
        // Type 13 never gets one.
        if (type != 13 && this.entityHeights[entity] < this.shadowHeightLimit) {
            int halfWidth = this.shadowSprite.getWidth() / 2;
            int halfHeight = this.shadowSprite.getHeight() / 2;
            this.shadowSprite.setPosition(16 + this.entityX[entity] - cameraX - halfWidth, this.entityY[entity] - halfHeight - cameraY);
            this.shadowSprite.paint(g);
        }

        if (type == 11 && this.entityActions[entity] == 7) {
            int height = this.sprites[18].getHeight();
            int halfWidth = this.sprites[18].getWidth() / 2;
            // The step count grows on every paint of this entity, not on a game tick. Each step
            // moves the effect 8 pixels in the facing direction: after 3 paints facing -1 it sits
            // 24 pixels left of its start.
            this.projectileSteps[entity]++;
            this.sprites[18].setPosition(16 + this.entityX[entity] - cameraX - halfWidth + this.projectileSteps[entity] * 8 * this.entityDirections[entity],
                    this.entityY[entity] - height - cameraY);
            this.sprites[18].paint(g);
        }

        // partSprites, partFrames, partOffsetsX and partOffsetsY share the shape
        // [type][action][frame][part]. The part count comes from partSprites, so the other three
        // need at least as many entries per frame.
        int partCount = this.partSprites[type][this.entityActions[entity]][this.entityFrames[entity]].length;
        for (int part = 0; part < partCount; part++) {
            int spriteIndex = this.partSprites[type][this.entityActions[entity]][this.entityFrames[entity]][part];
            int partX = this.partOffsetsX[type][this.entityActions[entity]][this.entityFrames[entity]][part];
            int partY = this.partOffsetsY[type][this.entityActions[entity]][this.entityFrames[entity]][part];
            Sprite sprite;
            // indices from 100 up are slots for carried items and weapons
            if (spriteIndex >= 100) {
                // Only type 10 with charges left draws the mapped weapon here, whatever the
                // entity. Every other entity then stops at the playerIndex check, so slot parts
                // otherwise show only on the player.
                if (type == 10 && this.entityCharges[entity] > 0) {
                    if (spriteIndex == 101) {
                        // spriteIndex is reassigned in place. For a charged type 10 player, the
                        // mapping further down therefore sees 8 or 60, and the switch to 5 on
                        // weaponFrame is not applied.
                        spriteIndex = 8;
                    }
                    if (spriteIndex == 105) {
                        spriteIndex = 60;
                    }
                    Sprite weapon = this.sprites[spriteIndex];
                    if (spriteIndex == 8) {
                        weapon.setFrame(this.entityFrames[entity] == 2 ? 1 : 0);
                    }
                    if (direction < 0) {
                        // Mirroring measures the offset from the other side of the anchor: a width
                        // of 12 and a partX of 3 give -15. Transform 2 is Sprite.TRANS_MIRROR.
                        partX = -weapon.getWidth() - partX;
                        weapon.setTransform(2);
                        // Sprite 5 in action 12, frame 1 takes the transform opposite to the
                        // facing one.
                        if (spriteIndex == 5 && this.entityActions[entity] == 12 && this.entityFrames[entity] == 1) {
                            weapon.setTransform(0);
                        }
                    } else {
                        weapon.setTransform(0);
                        if (spriteIndex == 5 && this.entityActions[entity] == 12 && this.entityFrames[entity] == 1) {
                            weapon.setTransform(2);
                        }
                    }
                    // Slot sprites are centered vertically and shifted a third of their width
                    // against the direction. Unlike body parts, they ignore entityHeights.
                    int thirdWidth = weapon.getWidth() / 3;
                    int halfHeight = weapon.getHeight() / 2;
                    weapon.setPosition(16 + this.entityX[entity] + partX - cameraX - thirdWidth * direction,
                            this.entityY[entity] - cameraY - halfHeight + partY);
                    weapon.paint(g);
                    this.paintedSprites++;
                }
                if (entity != playerIndex) {
                    continue;
                }
                // heldItem indexes itemTypes, and -1 means nothing is held. A held item replaces
                // every slot part, so it is positioned once per slot part at that part's offset.
                // Item type 29 sits 4 pixels further out in the facing direction.
                if (heldItem != -1) {
                    sprite = this.sprites[this.itemTypes[heldItem]];
                    if (direction < 0) {
                        partX = -sprite.getWidth() - partX;
                        if (this.itemTypes[heldItem] == 29) {
                            partX -= 4;
                        }
                        sprite.setTransform(2);
                    } else {
                        if (this.itemTypes[heldItem] == 29) {
                            partX += 4;
                        }
                        sprite.setTransform(0);
                    }
                    int thirdWidth = sprite.getWidth() / 3;
                    int halfHeight = sprite.getHeight() / 2;
                    sprite.setPosition(16 + this.entityX[entity] + partX - cameraX - thirdWidth * direction,
                            this.entityY[entity] - cameraY - halfHeight + partY);
                } else {
                    // With nothing held, slot 100 draws nothing and 101 to 105 map to fixed sprite
                    // slots. 101 becomes 5 instead of 8 once weaponFrame is set.
                    if (spriteIndex == 100) {
                        continue;
                    }
                    if (spriteIndex == 101) {
                        spriteIndex = 8;
                        if (weaponFrame != -1) {
                            spriteIndex = 5;
                        }
                    }
                    if (spriteIndex == 102) {
                        spriteIndex = 7;
                    }
                    if (spriteIndex == 105) {
                        spriteIndex = 60;
                    }
                    if (spriteIndex == 103) {
                        spriteIndex = 5;
                    }
                    if (spriteIndex == 104) {
                        spriteIndex = 6;
                    }
                    sprite = this.sprites[spriteIndex];
                    if (spriteIndex == 8) {
                        sprite.setFrame(this.entityFrames[entity] == 2 ? 1 : 0);
                    }
                    // Sprites 5 and 6 take weaponFrame as their frame, so whenever slot 103 or 104
                    // occurs it must already be a valid frame, not -1.
                    if (spriteIndex == 5 || spriteIndex == 6) {
                        sprite.setFrame(weaponFrame);
                    }
                    if (direction < 0) {
                        partX = -sprite.getWidth() - partX;
                        sprite.setTransform(2);
                        if (spriteIndex == 5 && this.entityActions[entity] == 12 && this.entityFrames[entity] == 1) {
                            sprite.setTransform(0);
                        }
                    } else {
                        sprite.setTransform(0);
                        if (spriteIndex == 5 && this.entityActions[entity] == 12 && this.entityFrames[entity] == 1) {
                            sprite.setTransform(2);
                        }
                    }
                    int thirdWidth = sprite.getWidth() / 3;
                    int halfHeight = sprite.getHeight() / 2;
                    sprite.setPosition(16 + this.entityX[entity] + partX - cameraX - thirdWidth * direction,
                            this.entityY[entity] - cameraY - halfHeight + partY);
                }
            } else {
                if ((sprite = this.sprites[spriteIndex]) == null) {
                    continue;
                }
                if (direction < 0) {
                    partX = -sprite.getWidth() - partX;
                    sprite.setTransform(2);
                } else {
                    sprite.setTransform(0);
                }
                // Body parts rise by entityHeights. x adds 16, the left edge of the 208-pixel play
                // area; y has no such offset.
                sprite.setPosition(16 + this.entityX[entity] + partX - cameraX,
                        this.entityY[entity] - cameraY - this.entityHeights[entity] + partY);
                sprite.setFrame(this.partFrames[type][this.entityActions[entity]][this.entityFrames[entity]][part]);
            }
            sprite.paint(g);
            this.paintedSprites++;
        }

        if (this.effectTimers[entity] > 0) {
            // step is taken before the counters change, so a timer of 3, 2 or 1 gives frames 0, 1
            // or 2. A timer above 3 would give a negative frame, so effects must start at 3 or
            // less.
            int step = 3 - this.effectTimers[entity];
            int dy = 0;
            int dx;
            Sprite effect;
            if (entity == playerIndex && this.entityActions[entity] == 5 || entity != playerIndex && this.entityActions[entity] == 2) {
                // The attack effect slides 4 pixels per frame: dx is -2, 2 and 6 for frames 0 to
                // 2.
                dx = -2 + step * 4;
                effect = this.attackEffectSprite;
            } else {
                effect = this.hitEffectSprite;
                dx = this.effectOffsetsX[entity];
                dy = this.effectOffsetsY[entity];
            }
            // the delay counter runs down first; when it is empty the effect advances one frame
            byte[] counters;
            if (this.effectDelays[entity] > 0) {
                counters = this.effectDelays;
            } else {
                // Resetting the delay to 1 holds a frame for two paints. A timer of 3 runs five
                // paints: frames 0 and 1 for two each, frame 2 for one. The delay is left at 1
                // when it ends.
                this.effectDelays[entity] = 1;
                effect.setFrame(step);
                counters = this.effectTimers;
            }
            counters[entity]--;
            // Effects mirror on the opposite facing from body parts. dx flips with them, so the
            // offset keeps its side relative to the facing.
            if (direction < 0) {
                effect.setTransform(0);
            } else {
                effect.setTransform(2);
                dx = -dx;
            }
            // Types 3 and 8 get their effect 10 and 17 pixels lower than the anchor, which is 34
            // pixels above entityY.
            if (type == 3) {
                dy += 10;
            }
            if (type == 8) {
                dy += 17;
            }
            effect.setPosition(16 + this.entityX[entity] - cameraX + dx, this.entityY[entity] - 34 + dy - cameraY);
            effect.paint(g);
            this.paintedSprites++;
        }
    }
}
