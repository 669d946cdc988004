/*
 * Opens the tutorial, stage 10, from the main menu while a game is saved, then checks its pages
 * and the 48 key toggle. It leaves through the in-game menu to the tutorial's end screen. Last, it
 * continues the saved stage-0 game and checks that the player still walks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
	@Test
	public void tutorialPagesThenItsEndScreenReturnsToTheMenu() throws Exception {
		GameScreen screen = Phone.newGame(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		assertEquals("a game is saved", 0, GameScreen.cursorLine);
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.waitFor(() -> screen.screenState == 13);
		assertEquals("stage 10 is the tutorial", 10, GameScreen.stage);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(5, screen.screenState);
		assertTrue("tutorial pages", screen.pageCount >= 2);
		assertTrue(GameScreen.infoVisible);
		Phone.press(Phone.DOWN);
		assertEquals(1, screen.pageIndex);
		Phone.press(Phone.UP);
		assertEquals(0, screen.pageIndex);
		Phone.press(48);
		assertFalse("0 hides the pages", GameScreen.infoVisible);
		Phone.press(48);
		assertTrue(GameScreen.infoVisible);

		Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		assertEquals("the tutorial's end screen", 11, screen.screenState);
		Phone.press(Phone.FIRE);
		assertEquals(3, screen.screenState);
		assertEquals(3, GameScreen.cursorLine);

		// The saved game goes on as it was: the tutorial's box does not follow it.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitFor(() -> screen.screenState == 13);
		assertEquals(0, GameScreen.stage);
		Phone.press(Phone.RIGHT_SOFT);
		int x = Phone.player(screen.xPositions);
		Phone.hold(Phone.RIGHT);
		Thread.sleep(1000);
		Phone.release(Phone.RIGHT);
		assertTrue("the player moves", Phone.player(screen.xPositions) > x);
	}
}
