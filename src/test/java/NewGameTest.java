/*
 * Starts a new game and checks that stage 0's text is longer than one page. Down, up and fire turn
 * its pages, and right soft begins play with music, three lives and 100 health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void stageTextIsPagedThenPlayBegins() throws Exception {
		GameScreen screen = Phone.toMainMenu(Phone.RIGHT_SOFT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> screen.screenState == 13);
		assertEquals(0, GameScreen.stage);
		assertTrue("the intro has pages", screen.pageCount >= 2);
		assertTrue(screen.messages.size() > screen.linesPerPage);
		Phone.press(Phone.DOWN);
		assertEquals(1, screen.pageIndex);
		Phone.press(Phone.UP);
		assertEquals(0, screen.pageIndex);
		// Fire also turns to the next page, as down does.
		Phone.press(Phone.FIRE);
		assertEquals(1, screen.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("play", 5, screen.screenState);
		assertTrue("stage music", Phone.musicPlaying());
		assertEquals(3, GameScreen.lives);
		assertEquals(100, Phone.player(screen.health));
	}
}
