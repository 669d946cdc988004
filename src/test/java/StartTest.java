/*
 * Starts the MIDlet and follows the user's path. Fire on the logo (1) leads to the sound question
 * (19), and right soft turns sound on and writes 1 as the first byte of store A's record 1. The
 * title (16) follows, and fire on it leads to the main menu (3) with music playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
	@Test
	public void logoSoundQuestionTitleThenMainMenuWithMusic() throws Exception {
		GameScreen screen = Phone.start();
		assertSame(screen, Display.getDisplay(X.instance).getCurrent());
		assertEquals("logo", 1, screen.screenState);
		Phone.press(Phone.FIRE);
		assertEquals("sound question", 19, screen.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(GameScreen.soundOn);
		RecordStore settings = RecordStore.openRecordStore("A", false);
		assertEquals("the answer is saved", 1, settings.getRecord(1)[0]);
		settings.closeRecordStore();
		assertEquals("title", 16, screen.screenState);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> screen.screenState == 3);
		assertTrue("menu music", Phone.musicPlaying());
	}
}
