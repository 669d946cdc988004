import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
	@Test
	public void tutorialPagesThenItsEndScreenReturnsToTheMenu() throws Exception {
		GameScreen screen = Phone.toMainMenu(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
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

		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals("the tutorial's end screen", 11, screen.screenState);
		assertFalse("the tutorial is not saved", GameScreen.continueAvailable);
		Phone.press(Phone.FIRE);
		assertEquals(3, screen.screenState);
		assertEquals(3, GameScreen.cursorLine);
	}
}
