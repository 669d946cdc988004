/*
 * Draws every screen of the game canvas: the main menu, options, high score list, name entry,
 * paged text, the gameplay screen with its dialogs, and each game unit built from sprite parts.
 * paintState handles the menu-style states and paintScreen handles the gameplay and text states;
 * both switch on state. Most text screens call paintBackground first. On its first call it works
 * out the layout fields focusY, rightMargin, panelLeft and overlayX from the background image
 * width, and the other painters then use those fields for their clips and highlight bars. The
 * static prompt buffer is shared, so each use clears it first. paintUnit reads the parallel
 * per-unit arrays and the four part tables. renderBackground fills backBuffer around the camera,
 * and isOffscreen reports when the camera has moved far enough from that spot that the buffer no
 * longer covers the view.
 */
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

class MainCanvas extends GameCanvas implements Runnable {

  ////////////////////////////////////////////////////////////////////////////
  // Instance Variables
  ////////////////////////////////////////////////////////////////////////////

  static Image backgroundImage;
  /**
   * paintBackground reads this image's width whenever backgroundImage is non-null, so it must be
   * loaded together with the background.
   */
  static Image overlayImage;

  // shared buffer for composed text
  static final StringBuffer prompt = new StringBuffer();

  /**
   * Parallel per-unit arrays, all indexed by the unit number n that paintUnit gets by negating a
   * value from unitSlots. unitActions and unitFrames pick the row of the part tables for that
   * unit.
   */
  byte[] unitActions;
  byte[] unitFrames;
  byte[] unitDirections;
  byte[] unitItems;
  /**
   * Counts down the hit effect; paintUnit shows frame 3 - timer, so timer values 3, 2 and 1 give
   * frames 0, 1 and 2.
   */
  byte[] unitEffectTimers;
  /**
   * Pause before the next effect frame; paintUnit resets it to 1, so each effect frame stays up
   * for about two paints.
   */
  byte[] unitEffectDelays;
  /**
   * Effect offsets, used only when paintUnit draws effectSprite rather than impactSprite.
   */
  byte[] unitEffectOffsetsX;
  byte[] unitEffectOffsetsY;
  /**
   * Incremented on every paint of a flying projectile; each step moves it 8 px. As a byte it wraps
   * to -128 after 127.
   */
  byte[] unitProjectileSteps;
  /**
   * Lifts body parts off the ground point, and is compared with shadowLimit to decide whether a
   * shadow is drawn.
   */
  int[] unitHeights;
  /**
   * Maps weaponIndex to an index into sprites for the player's weapon.
   */
  int[] weaponSprites;
  int[] unitX;
  int[] unitY;
  int[] unitValues;
  int[] unitTimers;
  /**
   * Units at this height or above get no shadow.
   */
  int shadowLimit;

  static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Base line step for text; most screens add 1 more pixel between rows.
   */
  static int fontHeight = smallFont.getBaselinePosition() + 2;

  /**
   * Selects the screen in paintState and paintScreen. Value 18 makes the options and list painters
   * draw into the panel only, without the full background.
   */
  int state;
  static boolean canvasFlag;

  // sprite indices, frames and offsets per unit type, action and frame
  int[][][][] layers = new int[14][][][];
  /**
   * Frame index for each body part, looked up with the same type, action, frame and part indices
   * as layers. Entries of layers below 100 are indexes into sprites; 100 and above are
   * placeholders that paintUnit resolves.
   */
  int[][][][] partFrames = new int[14][][][];
  /**
   * Horizontal part offsets; paintUnit mirrors them for units facing left.
   */
  int[][][][] xOffsets = new int[14][][][];
  /**
   * Vertical part offsets, added after the unit's height or the part's half height is subtracted.
   */
  int[][][][] yOffsets = new int[14][][][];

  /**
   * -1 marks the layout as not yet computed; paintBackground sets it to 0 or the image width on
   * its first call.
   */
  int backgroundWidth = -1;
  int overlayWidth = 0;
  int overlayX = 0;
  /**
   * Left x edge of the text area and of the highlight bars, set by paintBackground.
   */
  int focusY = 0;
  /**
   * Left edge of the region that paintPanel clears; it stays 0 until paintBackground has run with
   * an image.
   */
  int panelLeft = 0;
  /**
   * Highlight bars are 132 - rightMargin wide.
   */
  int rightMargin = 0;
  /**
   * Index, 0 to 5, of the highlighted cell on the name entry screen.
   */
  private int charCursor = 0;
  /**
   * Six characters shown as upper case cells by paintNameEntry.
   */
  private char[] codes = new char[6];
  /**
   * Incremented for every sprite that paintUnit paints; nothing here resets it.
   */
  int drawCount = 0;
  static boolean secondOptionOn;
  /**
   * Shown on the options screen as a signed decimal followed by a percent sign.
   */
  static byte volume;
  static boolean firstOptionOn;

  // high score entries
  public Vector entries = new Vector();

  /**
   * Drawing target of renderBackground.
   */
  Image backBuffer = null;
  /**
   * World x that lines up with the left edge of backBuffer, recorded by renderBackground as
   * cameraX - 50.
   */
  int bgOffsetX = 0;
  LayerManager backgroundLayers = null;
  Sprite[] sprites = null;
  Sprite pageIndicator = null;
  Sprite cursorSprite = null;
  Sprite shadowSprite = null;
  Sprite impactSprite = null;
  Sprite effectSprite = null;
  /**
   * Read through getIntSlot with the draw position i; paintUnit negates the slot value to get the
   * unit number.
   */
  int[] unitSlots = null;
  int[] unitTypes = null;

  /**
   * When false, the main menu hides item 0.
   */
  static boolean canResume;
  static boolean messageDialogOpen;
  static boolean introDialogOpen;
  /**
   * In the gameplay states, 9 shows the intro dialog and 10 shows either the message dialog or the
   * top banner.
   */
  static int scene;
  static int cameraX;
  static int cameraY;
  /**
   * Vertical offset of the page indicator sprite, added to the dialog's top at 14.
   */
  static int indicatorY;
  static boolean refreshFlag;
  /**
   * Unit number whose placeholder parts are drawn from the weapon or the player-specific mappings.
   */
  static int playerIndex;
  /**
   * -1 means no weapon; paintUnit then maps the player's placeholder ids to fixed sprites.
   */
  static int weaponIndex;
  /**
   * Frame for sprites 5 and 6 on the player; when not -1 it also turns placeholder 101 into sprite
   * 5.
   */
  static int weaponFrame;
  static int frameCounter;

  // message box line parsing
  Vector lines;
  /**
   * A page starts at line pageIndex * linesPerPage; the last page may hold fewer lines.
   */
  int linesPerPage;
  int pageIndex;
  int pageCount;

  /**
   * Highlighted row, shared by the main menu and the submenu.
   */
  static int selectedIndex;
  /**
   * Selected options row, 0 to 3; the fourth row is the closing entry.
   */
  static int optionIndex;

  private Vector menuItems = null;
  private Vector optionItems = null;

  ////////////////////////////////////////////////////////////////////////////
  // Paint Functions
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Paint the current screen.
   * @param g the <code>Graphics</code> context for drawing
   */
  void paintState(Graphics g) {

    // States 8 and 18 paint options, 9 the score list, 10 name entry, 11 a single line and 17 the
    // submenu; other states paint nothing here.
    switch (state) {

      case 3: {
        // Draw the background image
        paintBackground(g);
        // Draw the menu options
        int y = getFrameDelay();
        // y grows only for drawn items, so a hidden first item leaves no gap at the top.
        for (int i = 0; i < menuItems.size(); i++) {
          // Without canResume the loop skips index 0.
          if (i < (canResume ? 0 : 1)) {
            // the first item is only shown when the game can be resumed
            continue;
          }
          // The bar starts 1 px above the text. The colour goes back to black afterwards so the
          // following items draw in black.
          if (i == selectedIndex) {
            g.setColor(0x1A63A2);
            g.fillRect(focusY, y - 1, 132 - rightMargin, fontHeight + 1);
            g.setColor(0xFFFFFF);
            drawCenteredText(menuItems.elementAt(i).toString(), y, g, this);
            g.setColor(0x000000);
          } else {
            drawCenteredText(menuItems.elementAt(i).toString(), y, g, this);
          }
          y += fontHeight + 1;
        }
        break;
      }

      case 8:
      case 18:
        paintOptions(g);
        break;

      case 9:
        paintList(g);
        break;

      case 10:
        paintNameEntry(g);
        break;

      case 11:
        paintBackground(g);
        // State 11 shows one fixed string at y 45 over the background.
        drawCenteredText(findString("3"), 45, g, this);
        break;

      case 17:
        paintMenuItems(g);
        break;

      default:
        break;
    }
  }

  /**
   * Paint the pointer.
   * @param g the <code>Graphics</code> context for drawing
   */
  void paintCursor(Graphics g) {

    // Erase the old cursor position
    g.setColor(0x555555);
    // Clears the 16 x 14 corner with grey before painting cursor frame 0 at (2, 164).
    g.fillRect(0, 162, 16, 14);

    // Draw the new cursor
    cursorSprite.setFrame(0);
    cursorSprite.setPosition(2, 164);
    cursorSprite.paint(g);
  }

  /**
   * Paint the HighScores list.
   * @param g the <code>Graphics</code> context for drawing
   */
  void paintList(Graphics g) {

    // Every entry gets a row and the count is not limited, so rows below y 176 fall outside the
    // clip.
    int ar = entries.size();
    int lineheight = fontHeight + 1;
    int y = getFrameDelay();

    // Outside state 18 the full background and cursor are drawn, and the clip is then narrowed to
    // the text area.
    if (state != 18) {
      paintBackground(g);
      g.setClip(0, 0, 132, 176);
      paintCursor(g);
      g.setClip(focusY, 0, 132 - focusY, 176);
    } else {
      // The clip starts at focusY - backgroundWidth / 4, which equals panelLeft once the layout is
      // computed.
      g.setClip(focusY - backgroundWidth / 4, 0, 132 - (focusY - backgroundWidth / 4), 176);
      g.drawImage(overlayImage, focusY, 20, Graphics.TOP | Graphics.LEFT);
    }

    // Header line
    g.setColor(0x000000);

    drawCenteredText(findString("4"), y, g, this);

    y += lineheight;

    // Names are drawn left-aligned and scores right-aligned on the same row.
    for (int i = 0; i < ar; i++) {
      drawLeftText(getName(i), y, g, this);
      drawRightText(String.valueOf(getScore(i)), y, g, this);
      y += lineheight;
    }
  }

  /**
   * Paint the background image for this state.
   * @param g the <code>Graphics</code> context for drawing
   */
  void paintBackground(Graphics g) {

    // Runs only on the first call. Example with a 40 px background and a 30 px overlay: focusY =
    // 45, rightMargin = 50, panelLeft = 35, overlayX = 45 + (132 - 50 - 30) / 2 = 71. Without an
    // image the layout is focusY 5, rightMargin 10, panelLeft 0.
    if (backgroundWidth < 0) {
      // Set the defaults (no image)
      focusY = 5;
      panelLeft = 0;
      backgroundWidth = 0;
      rightMargin = 10;

      // Initialize the offsets
      if (backgroundImage != null) {
        backgroundWidth = backgroundImage.getWidth();
        focusY = backgroundWidth + backgroundWidth / 8;
        rightMargin = backgroundWidth + backgroundWidth / 4;
        panelLeft = focusY - backgroundWidth / 4;

        overlayWidth = overlayImage.getWidth();
        overlayX = focusY + (132 - rightMargin - overlayWidth) / 2;
      }
    }

    // Clear the screen
    g.setColor(0xAAFFFFF9);
    // setColor ignores the top byte, so the fill colour is 0xFFFFF9.
    g.fillRect(0, 0, 132, 176);

    if (backgroundImage != null) {
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    g.setColor(0x000000);
    // The clip is left on the text area when this method returns; callers that draw outside it set
    // a new clip.
    g.setClip(focusY, 0, 132 - focusY, 176);

    // Don't forget the overlay image
    int top = 20;
    if (overlayImage != null) {
      g.drawImage(overlayImage, overlayX, top, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Clears only from panelLeft to the right, keeping the background column, and places the overlay
   * at focusY instead of overlayX.
   */
  void paintPanel(Graphics g) {

    // Clear the panel
    g.setClip(panelLeft, 0, 132 - panelLeft, 176);
    g.setColor(0xAAFFFFF9);
    g.fillRect(panelLeft, 0, 132 - panelLeft, 176);

    // Don't forget the overlay image
    int top = 20;
    if (overlayImage != null) {
      g.drawImage(overlayImage, focusY, top, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Paint the options screen.
   * @param g the <code>Graphics</code> context for drawing
   */
  void paintOptions(Graphics g) {

    // Calculate text y positions
    int y = getFrameDelay();
    int lineheight = fontHeight + 1;

    if (state != 18) {
      paintBackground(g);
      // Draw the cursor
      g.setClip(0, 0, 132, 176);
      paintCursor(g);
      g.setClip(focusY, 0, 132 - focusY, 176);
    } else {
      paintPanel(g);
    }

    // Write Options
    g.setColor(0x000000);
    // Title row; the option rows start one lineheight below it.
    drawCenteredText(findString("2"), y, g, this);

    y += lineheight;

    int ry = 20 + lineheight + lineheight + lineheight + lineheight + lineheight;

    g.setColor(0xF000);
    int x1 = (getWidth() - 100) / 2;
    int x2 = getWidth() - x1;

    // Highlight the selected option
    int currSelTop = y + optionIndex * lineheight - 1;
    // currSelTop is the selected row's y minus 1. A row is drawn in white only when its y lies
    // between currSelTop and currSelTop + lineheight, which holds for the selected row alone.
    // Example with row 0 at y 10, lineheight 13 and optionIndex 1: the range is 22 to 35, so row 1
    // at 23 matches and rows at 10 and 36 do not.
    g.setColor(0x1A63A2);
    g.fillRect(focusY, currSelTop, 132 - rightMargin, lineheight + 1);

    // First option: On / Off
    g.setColor(0x000000);
    g.setClip(focusY, 0, 132 - rightMargin, 176);
    if (y >= currSelTop && y <= currSelTop + lineheight) {
      g.setColor(0xFFFFFF);
    }
    drawLeftText(findString("8"), y, g, this);
    g.setClip(focusY, 0, 132 - rightMargin, 176);
    // The value is right-aligned on the same row as the label.
    drawRightText(firstOptionOn ? findString("14") : findString("15"), y, g, this);
    y += lineheight;

    // Second option: On / Off
    g.setColor(0x000000);
    g.setClip(focusY, 0, 132 - rightMargin, 176);
    if (y >= currSelTop && y <= currSelTop + lineheight) {
      g.setColor(0xFFFFFF);
    }
    drawLeftText(findString("9"), y, g, this);
    g.setClip(focusY, 0, 132 - rightMargin, 176);
    drawRightText(secondOptionOn ? findString("14") : findString("15"), y, g, this);
    y += lineheight;

    // Volume in percent
    g.setColor(0x000000);
    g.setClip(focusY, 0, 132 - rightMargin, 176);
    if (y >= currSelTop && y <= currSelTop + lineheight) {
      g.setColor(0xFFFFFF);
    }
    drawLeftText(findString("10"), y, g, this);
    g.setClip(focusY, 0, 132 - rightMargin, 176);
    // The byte is concatenated as a signed decimal.
    drawRightText("" + volume + "%", y, g, this);
    y += lineheight;

    // Last entry
    g.setColor(0x000000);
    g.setClip(focusY, 0, 132 - rightMargin, 176);
    if (y >= currSelTop && y <= currSelTop + lineheight) {
      g.setColor(0xFFFFFF);
    }
    // Fourth row, index 3: a centred entry with no value.
    drawCenteredText(findString("13"), y, g, this);
  }

  /**
   * Paint the submenu item list.
   * @param g the <code>Graphics</code> context for drawing
   */
  void paintMenuItems(Graphics g) {

    // Unlike the main menu in paintState, every submenu item is shown, including index 0, and no
    // cursor is drawn.
    paintPanel(g); // clears the panel
    int lineheight = fontHeight + 1;
    int y = getFrameDelay();

    // Draw the options
    g.setClip(focusY, 0, 132 - rightMargin, 176);
    g.setColor(0x000000);
    for (int i = 0; i < optionItems.size(); i++) {
      if (i == selectedIndex) {
        g.setColor(0x1A63A2);
        g.fillRect(focusY, y - 1, 132 - rightMargin, fontHeight + 1);
        g.setColor(0xFFFFFF);
        drawCenteredText(optionItems.elementAt(i).toString(), y, g, this);
        g.setColor(0x000000);
      } else {
        drawCenteredText(optionItems.elementAt(i).toString(), y, g, this);
      }
      y += lineheight;
    }
  }

  /**
   * Paint the name entry screen.
   * @param g the <code>Graphics</code> context for drawing
   */
  final void paintNameEntry(Graphics g) {

    int y;

    // Draw the background image
    paintBackground(g);
    // Draw the Cursor
    g.setClip(0, 0, 132, 176);
    paintCursor(g);

    // Draw the guide above the softkeys
    g.setColor(0x000000);
    // prompt is static and shared, so it is cleared before each new text.
    prompt.setLength(0);
    prompt.append(findString("13"));
    // The guide is right-aligned one row above the bottom edge.
    drawRightText(prompt.toString().toLowerCase(), 176 - fontHeight - 1, g, this);

    // Set the clip
    g.setClip(focusY - backgroundWidth / 4, 0, 132 - (focusY - backgroundWidth / 4), 176);
    y = getFrameDelay();
    int step = fontHeight;
    // Draw Prompt Title
    drawCenteredText(findString("16"), y, g, this);
    y += step;

    // Draw Prompt Guide
    drawCenteredText(findString("17"), y, g, this);
    y += step;

    // Draw the name characters
    Font temp = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    // The large font is used only for the cells; the small font is restored at the end because the
    // other painters use its metrics.
    g.setFont(temp);
    // Each cell is the width of "A" plus 4 px. Example: with "A" 10 px wide, aw = 14 and the six
    // cells span 84 px.
    int aw = temp.stringWidth("A") + 4;
    // Calculate total width
    int nw = 0;
    for (int i = 0; i < 6; i++) {
      nw += aw;
    }

    int x = focusY - backgroundWidth / 4;
    String caps = "";
    y += step;

    int cellHeight = temp.getHeight();
    // Centres the cells in the clip set above, which is 132 - panelLeft wide once the layout is
    // computed.
    x += (g.getClipWidth() - nw) / 2;
    for (int i = 0; i < 6; i++) {
      // The clip is widened to the whole screen so cells and highlights are not cut off by the
      // panel clip.
      g.setClip(0, 0, 132, 176);
      if (i == charCursor) {
        g.setColor(0x1A63A2);
        // The highlight starts 2 px left of the character and is aw + 1 wide.
        g.fillRect(x + i * aw - 2, y, aw + 1, cellHeight);
        g.setColor(0xFFFFFF);
      } else {
        g.setColor(0x000000);
      }

      g.drawString(String.valueOf(codes[i]).toUpperCase(), x + i * aw, y, Graphics.TOP | Graphics.LEFT);
    }
    g.setFont(smallFont);
  }

  /**
   * Paint the current page of text lines.
   * @param g the <code>Graphics</code> context for drawing
   */
  void paintPage(Graphics g) {

    int start = pageIndex * linesPerPage;
    int ar = lines.size();
    int lineheight = fontHeight;

    int rectHeight = (linesPerPage * lineheight) + 2;
    if (ar - start < linesPerPage) {
      rectHeight = ((ar - start) * lineheight) + 25;
    }

    g.setClip(0, 0, 132, 176);

    // Show the number of pages (if more than one)
    if (pageCount > 1) {
      // The counter is 1-based, for example "2/3", and is drawn on a grey box at the bottom left.
      prompt.setLength(0);
      prompt.append(pageIndex + 1);
      prompt.append("/");
      prompt.append(pageCount);

      // Put a background behind the count so it is legible
      g.setColor(0x555555);
      g.fillRect(0, 176 - fontHeight - 2, smallFont.stringWidth(prompt.toString()) + 4, fontHeight + 2);
      g.setColor(0xFFFFFF);

      g.drawString(prompt.toString(), 2, 176 - fontHeight - 1, Graphics.TOP | Graphics.LEFT);
    }

    // Lines are clipped to the text area and start at focusY.
    g.setClip(focusY, 0, 132 - focusY, 176);

    // Draw The Lines Starting At pageIndex
    g.setColor(0x000000);
    int y = getFrameDelay();
    // Stops at the end of the page or at the end of the lines, whichever comes first.
    for (int i = start; (i < ar) && (i < start + linesPerPage); i++) {
      g.drawString((String) lines.elementAt(i), focusY, y + ((i - start) * lineheight), Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Paint the gaming screen.
   * @param g the <code>Graphics</code> context for drawing
   */
  void paintScreen(Graphics g) {

    // States 5, 17 and 18 draw the world and then the dialog or banner chosen by scene.
    switch (state) {
      case 5:
      case 17:
      case 18:
        // Draw the sprites and tiles
        renderWorld(g);

        // Dialog with page indicator
        if (scene == 9) {
          // The dialog box top is at y 14 in both scenes.
          int yPos = 14;
          if (introDialogOpen) {
            int start = pageIndex * linesPerPage;
            int ar = lines.size();
            int lineheight = fontHeight + 1;

            // The box fits a full page, or shrinks on a short last page. Example with lineheight
            // 13, 5 lines per page and 7 lines: page 0 is 75 px tall and page 1 is 2 * 13 + 10 =
            // 36 px.
            int rectHeight = (linesPerPage * lineheight) + 10;
            if (ar - start < linesPerPage) {
              rectHeight = ((ar - start) * lineheight) + 10;
            }

            // Text box
            g.setClip(0, 0, 132, 176);
            g.setColor(0x123D59);
            g.fillRect(0 + 5, yPos, 132 - 10, rectHeight);
            g.setColor(0x5A788B);
            g.drawRect(0 + 5, yPos, 132 - 10, rectHeight);

            // Bar below the text box
            g.setColor(0x0E2B3E);
            // A bar fontHeight + 3 tall sits directly under the box and holds the label and the
            // page counter.
            g.fillRect(0 + 5, yPos + rectHeight, 132 - 10, fontHeight + 3);
            g.setColor(0x5A788B);
            g.drawRect(0 + 5, yPos + rectHeight, 132 - 10, fontHeight + 3);
            g.setColor(0xFFFFFF);

            // Show the number of pages (if more than one)
            if (pageCount > 1) {
              prompt.setLength(0);
              prompt.append(pageIndex + 1);
              prompt.append("/");
              prompt.append(pageCount);
              // The counter is right-aligned to x 126, inside the box's right edge at 127.
              g.drawString(prompt.toString(), 126 - smallFont.stringWidth(prompt.toString()), yPos + rectHeight + 2, Graphics.TOP | Graphics.LEFT);
            }

            g.drawString(findString("18"), 10, yPos + rectHeight + 2, Graphics.TOP | Graphics.LEFT);

            // Draw The Lines Starting At pageIndex
            for (int i = start; (i < ar) && (i < start + linesPerPage); i++) {
              g.drawString((String) lines.elementAt(i), 10, yPos + 5 + ((i - start) * lineheight), Graphics.TOP | Graphics.LEFT);
            }

            // Its x is fixed at 108 and its y follows indicatorY below the box top.
            pageIndicator.setPosition(108, indicatorY + 14);
            pageIndicator.paint(g);
          }
        }

        if (scene == 10) {

          int yPos = 14;
          // When the message dialog is open, the break below leaves the switch, so the banner is
          // not drawn.
          if (messageDialogOpen) {

            int start = pageIndex * linesPerPage;
            int ar = lines.size();
            int lineheight = fontHeight + 1;

            int rectHeight = (linesPerPage * lineheight) + 10;
            if (ar - start < linesPerPage) {
              rectHeight = ((ar - start) * lineheight) + 10;
            }

            // Text box
            g.setClip(0, 0, 132, 176);
            g.setColor(0x123D59);
            g.fillRect(0 + 5, yPos, 132 - 10, rectHeight);
            g.setColor(0x5A788B);
            g.drawRect(0 + 5, yPos, 132 - 10, rectHeight);

            // Bar below the text box
            g.setColor(0x0E2B3E);
            g.fillRect(0 + 5, yPos + rectHeight, 132 - 10, fontHeight + 3);
            g.setColor(0x5A788B);
            g.drawRect(0 + 5, yPos + rectHeight, 132 - 10, fontHeight + 3);
            g.setColor(0xFFFFFF);

            // Show the number of pages (if more than one)
            if (pageCount > 1) {
              prompt.setLength(0);
              prompt.append(pageIndex + 1);
              prompt.append("/");
              prompt.append(pageCount);
              g.drawString(prompt.toString(), 126 - smallFont.stringWidth(prompt.toString()), yPos + rectHeight + 2, Graphics.TOP | Graphics.LEFT);
            }

            g.drawString(findString("19"), 10, yPos + rectHeight + 2, Graphics.TOP | Graphics.LEFT);

            // Draw The Lines Starting At pageIndex
            for (int i = start; (i < ar) && (i < start + linesPerPage); i++) {
              g.drawString((String) lines.elementAt(i), 10, yPos + 5 + ((i - start) * lineheight), Graphics.TOP | Graphics.LEFT);
            }

            break;
          }

          // The banner across the top
          g.setClip(0, 0, 132, 176);
          g.setColor(0x0E2B3E);
          g.fillRect(0 + 5, yPos, 132 - 10, fontHeight + 3);
          g.setColor(0x5A788B);
          g.drawRect(0 + 5, yPos, 132 - 10, fontHeight + 3);
          g.setColor(0xFFFFFF);

          g.drawString(findString("20"), 10, yPos + 2, Graphics.TOP | Graphics.LEFT);
        }
        break;

      case 6:
        // State 6 is handled entirely by paintAuxScreen.
        paintAuxScreen(g);
        break;

      case 12:
      case 13:
        paintBackground(g);
        paintPage(g);

        // Draw the continue prompt
        if (state == 12) {
          // State 12 shows a continue prompt, right-aligned without a background image and centred
          // with one; the break skips the state 13 guide.
          if (backgroundImage == null) {
            drawRightText(findString("21"), 176 - fontHeight, g, this);
          } else {
            drawCenteredText(findString("21"), 176 - fontHeight, g, this);
          }
          break;
        }

        // Resets the clip left by paintPage so the guide can reach the right edge.
        g.setClip(0, 0, 132, 176);
        prompt.setLength(0);
        prompt.append(findString("27"));
        drawRightText(prompt.toString().toLowerCase(), 176 - fontHeight - 1, g, this);
        break;

      case 14:
        drawTitle(g);
        break;

      case 15:
        drawMessage(g);
        break;

      default:
        break;
    }
  }

  /**
   * Paint a unit.
   * @param g The graphics device on which to paint
   */
  void paintUnit(Graphics g, int i) {

    Object dot = null;
    // Slot values are stored negated; n indexes every per-unit array.
    int n = -getIntSlot(unitSlots, i);
    int archetypeId = getIntSlot(unitTypes, i);
    byte dir = unitDirections[n];

    // Shadow below units that are not too high
    if (archetypeId != 13 && unitHeights[n] < shadowLimit) {
      // The shadow is centred on the ground point (unitX, unitY) whatever the unit's height, and
      // type 13 never gets one.
      int halfWidth = shadowSprite.getWidth() / 2;
      int halfHeight = shadowSprite.getHeight() / 2;
      shadowSprite.setPosition(unitX[n] - cameraX - halfWidth, unitY[n] - halfHeight - cameraY);
      shadowSprite.paint(g);
    }

    // Flying projectile
    if (archetypeId == 11 && unitActions[n] == 7) {
      // For type 11 in action 7, sprite 18 moves 8 px per paint in the facing direction. For
      // example, after 3 paints facing -1 it is 24 px left of the unit.
      int height = sprites[18].getHeight();
      int halfWidth = sprites[18].getWidth() / 2;
      unitProjectileSteps[n]++;
      sprites[18].setPosition(unitX[n] - cameraX - halfWidth + unitProjectileSteps[n] * 8 * unitDirections[n], unitY[n] - height - cameraY);
      sprites[18].paint(g);
    }

    // Parts are painted in table order, so later parts cover earlier ones.
    int partCount = layers[archetypeId][unitActions[n]][unitFrames[n]].length;
    for (int m = 0; m < partCount; m++) {
      int id = layers[archetypeId][unitActions[n]][unitFrames[n]][m];
      int offsetX = xOffsets[archetypeId][unitActions[n]][unitFrames[n]][m];
      Object marker = null;
      // Ids of 100 and above are placeholders for held items and weapons; they are drawn only on
      // the paths below.
      if (id >= 100) {
        // Held item
        if (archetypeId == 10 && unitItems[n] > 0) {
          // For type 10 holding an item, 101 becomes sprite 8 and 105 becomes sprite 60; other
          // placeholder ids index sprites as they are.
          int original = id;
          if (id == 101) {
            id = 8;
          }
          if (id == 105) {
            id = 60;
          }
          Sprite part = sprites[id];
          if (id == 8) {
            // Sprite 8 shows frame 1 only on the unit's frame 2.
            if (unitFrames[n] == 2) {
              part.setFrame(1);
            } else {
              part.setFrame(0);
            }
          }
          // Facing left mirrors the part about the unit's x. Example: a 12 px part at offset 3
          // moves to -15, spanning -15 to -3 instead of 3 to 15.
          if (dir < 0) {
            offsetX = -part.getWidth() - offsetX;
            part.setTransform(Sprite.TRANS_MIRROR);
            // Sprite 5 in action 12, frame 1 takes the opposite transform to the other parts.
            if (id == 5 && unitActions[n] == 12 && unitFrames[n] == 1) {
              part.setTransform(Sprite.TRANS_NONE);
            }
          } else {
            part.setTransform(Sprite.TRANS_NONE);
            if (id == 5 && unitActions[n] == 12 && unitFrames[n] == 1) {
              part.setTransform(Sprite.TRANS_MIRROR);
            }
          }
          // Held parts are shifted a third of their width against the facing, centred vertically
          // on the ground point and not raised by unitHeights.
          int pd = part.getWidth() / 3;
          int k = part.getHeight() / 2;
          part.setPosition(unitX[n] + offsetX - cameraX - pd * dir, unitY[n] - cameraY - k + yOffsets[archetypeId][unitActions[n]][unitFrames[n]][m]);
          part.paint(g);
          drawCount++;
        }

        // With a weapon equipped, every player placeholder, including 100, draws the weapon
        // sprite. Without one, 100 is skipped and the others are mapped.
        if (n == playerIndex) {
          if (weaponIndex != -1) {
            // Player's weapon
            Sprite part = sprites[weaponSprites[weaponIndex]];
            if (dir < 0) {
              offsetX = -part.getWidth() - offsetX;
              // Sprite 29 is pushed 4 px further outward in either direction.
              if (weaponSprites[weaponIndex] == 29) {
                offsetX -= 4;
              }
              part.setTransform(Sprite.TRANS_MIRROR);
            } else {
              if (weaponSprites[weaponIndex] == 29) {
                offsetX += 4;
              }
              part.setTransform(Sprite.TRANS_NONE);
            }
            int pd = part.getWidth() / 3;
            int k = part.getHeight() / 2;
            part.setPosition(unitX[n] + offsetX - cameraX - pd * dir, unitY[n] - cameraY - k + yOffsets[archetypeId][unitActions[n]][unitFrames[n]][m]);
            part.paint(g);
            drawCount++;
          } else if (id != 100) {
            int original = id;
            // Player mappings: 101 becomes 8, or 5 when weaponFrame is set; 102 becomes 7, 103
            // becomes 5, 104 becomes 6 and 105 becomes 60.
            if (id == 101) {
              id = 8;
              if (weaponFrame != -1) {
                id = 5;
              }
            }
            if (id == 102) {
              id = 7;
            }
            if (id == 105) {
              id = 60;
            }
            if (id == 103) {
              id = 5;
            }
            if (id == 104) {
              id = 6;
            }
            Sprite part = sprites[id];
            if (id == 8) {
              if (unitFrames[n] == 2) {
                part.setFrame(1);
              } else {
                part.setFrame(0);
              }
            }
            // Sprites 5 and 6 show the current weaponFrame.
            if (id == 5 || id == 6) {
              part.setFrame(weaponFrame);
            }
            if (dir < 0) {
              offsetX = -part.getWidth() - offsetX;
              part.setTransform(Sprite.TRANS_MIRROR);
              if (id == 5 && unitActions[n] == 12 && unitFrames[n] == 1) {
                part.setTransform(Sprite.TRANS_NONE);
              }
            } else {
              part.setTransform(Sprite.TRANS_NONE);
              if (id == 5 && unitActions[n] == 12 && unitFrames[n] == 1) {
                part.setTransform(Sprite.TRANS_MIRROR);
              }
            }
            int pd = part.getWidth() / 3;
            int k = part.getHeight() / 2;
            part.setPosition(unitX[n] + offsetX - cameraX - pd * dir, unitY[n] - cameraY - k + yOffsets[archetypeId][unitActions[n]][unitFrames[n]][m]);
            part.paint(g);
            drawCount++;
          }
        }
      } else {
        // Body part
        Sprite part = sprites[id];
        // A null entry in sprites skips the part.
        if (part != null) {
          if (dir < 0) {
            offsetX = -part.getWidth() - offsetX;
            part.setTransform(Sprite.TRANS_MIRROR);
          } else {
            part.setTransform(Sprite.TRANS_NONE);
          }
          // Body parts are raised by the unit's height and take their frame from partFrames.
          part.setPosition(unitX[n] + offsetX - cameraX, unitY[n] - cameraY - unitHeights[n] + yOffsets[archetypeId][unitActions[n]][unitFrames[n]][m]);
          part.setFrame(partFrames[archetypeId][unitActions[n]][unitFrames[n]][m]);
          part.paint(g);
          drawCount++;
        }
      }
    }

    // Hit effect
    if (unitEffectTimers[n] > 0) {
      // frame is taken before this paint's countdown, so it matches the sprite frame set below.
      int frame = 3 - unitEffectTimers[n];
      int base = 0;
      int offsetY = 0;
      int offsetX;
      Sprite effect;
      // The player in action 5, or any other unit in action 2, shows impactSprite at x offsets -2,
      // 2 and 6 for frames 0 to 2. The others use effectSprite with the stored offsets.
      if (n == playerIndex && unitActions[n] == 5 || n != playerIndex && unitActions[n] == 2) {
        offsetX = -2 + frame * 4;
        effect = impactSprite;
      } else {
        effect = effectSprite;
        offsetX = unitEffectOffsetsX[n];
        offsetY = unitEffectOffsetsY[n];
      }

      // Example starting at timer 3 with delay 0: frame 0 is set and the timer drops to 2 with
      // delay 1. The next paint only clears the delay, and the paint after that sets frame 1.
      if (unitEffectDelays[n] > 0) {
        unitEffectDelays[n]--;
      } else {
        unitEffectDelays[n] = 1;
        effect.setFrame(frame);
        unitEffectTimers[n]--;
      }
      // The transform is the reverse of the body parts: facing left draws unmirrored, and facing
      // right mirrors and negates offsetX.
      if (dir < 0) {
        effect.setTransform(Sprite.TRANS_NONE);
      } else {
        effect.setTransform(Sprite.TRANS_MIRROR);
        offsetX = -offsetX;
      }

      // Types 3 and 8 draw the effect 10 px and 17 px lower; the base height is 34 px above the
      // ground point.
      if (archetypeId == 3) {
        offsetY += 10;
      }
      if (archetypeId == 8) {
        offsetY += 17;
      }

      effect.setPosition(unitX[n] - cameraX + offsetX, unitY[n] - 34 + offsetY - cameraY);
      effect.paint(g);
      drawCount++;
    }
  }

  boolean isOffscreen() {
    // True once the camera has moved more than 50 px left of where renderBackground last ran.
    if (cameraX < bgOffsetX) {
      return true;
    }
    // This reduces to cameraX > bgOffsetX + 100. Example: after rendering at cameraX 200,
    // bgOffsetX is 150, so the method returns true below 150 or above 250.
    if (cameraX + 132 > bgOffsetX + 132 + 100) {
      return true;
    }
    return false;
  }

  /**
   * Requires backBuffer and backgroundLayers to be set.
   */
  void renderBackground() {
    Graphics g = backBuffer.getGraphics();

    // Painting at 50 - cameraX puts world x cameraX - 50 at buffer x 0, leaving 50 px of margin on
    // the left.
    backgroundLayers.paint(g, 50 - cameraX, 0);

    // Records the world x of the buffer's left edge for isOffscreen.
    bgOffsetX = cameraX - 50;
  }
}
