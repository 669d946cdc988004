/*
 * Checks that fire on the last main-menu entry, reached by up wrapping from new game, ends the
 * MIDlet. It expects screenState 0, a null X.instance and a null musicPlayer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
	@Test
	public void lastMenuEntryEndsTheMidlet() throws Exception {
		GameScreen screen = Phone.toMainMenu(Phone.RIGHT_SOFT);
		assertTrue(Phone.musicPlaying());
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(0, screen.screenState);
		assertNull("X.exit ran", X.instance);
		assertTrue("destroyApp stopped the music", Phone.field("musicPlayer") == null);
	}
}
