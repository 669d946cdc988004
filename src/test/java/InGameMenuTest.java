/*
 * Walks the in-game menu, state 17, through resume, options and back, and restart. It then opens
 * the menu through hideNotify and quits to the main menu, where continue is offered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {
	@Test
	public void resumeOptionsRestartHiddenScreenAndQuit() throws Exception {
		GameScreen screen = Phone.newGame(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("in-game menu", 17, screen.screenState);
		assertEquals(0, GameScreen.cursorLine);
		Phone.press(Phone.FIRE);
		assertEquals("resume", 5, screen.screenState);

		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("options in game", 18, screen.screenState);
		// Up wraps from the first options line to the last, and fire there goes back.
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals("back to the in-game menu", 17, screen.screenState);

		Phone.press(Phone.DOWN);
		// Lives are lowered before the restart, so the 3 checked below shows that restart resets
		// them.
		GameScreen.lives = 1;
		assertEquals("restart", 1, GameScreen.cursorLine);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> screen.screenState == 13);
		assertEquals("restart: the stage from its text", 0, GameScreen.stage);
		assertEquals(3, GameScreen.lives);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(5, screen.screenState);

		// hideNotify is called directly, as the platform would call it when the screen is covered.
		// During play it opens the in-game menu.
		Phone.onEventThread(screen::hideNotify);
		assertEquals("hiding the screen opens the menu", 17, screen.screenState);
		Phone.press(Phone.UP);
		assertEquals("up wraps to quit", 3, GameScreen.cursorLine);
		Phone.press(Phone.FIRE);
		assertEquals("main menu", 3, screen.screenState);
		assertTrue(GameScreen.continueAvailable);
		assertEquals(0, GameScreen.cursorLine);
	}
}
