/*
 * Opens the high-score table from the main menu and checks the five default entries, 4000 first
 * and 500 last. Left soft then returns to the menu with the cursor on the table's line.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class HighScoresTest {
	@Test
	public void menuShowsTheDefaultTableOfFive() throws Exception {
		GameScreen screen = Phone.toMainMenu(Phone.LEFT_SOFT);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertEquals(9, screen.screenState);
		Vector scores = screen.scoreValues;
		assertEquals(5, scores.size());
		assertEquals(4000, ((Integer) scores.elementAt(0)).intValue());
		assertEquals(500, ((Integer) scores.elementAt(4)).intValue());
		assertEquals(5, screen.scoreNames.size());
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("back to the menu", 3, screen.screenState);
		assertEquals(4, GameScreen.cursorLine);
	}
}
