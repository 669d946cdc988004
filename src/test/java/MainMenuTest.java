import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void menuWrapsAndShowsContinueOnlyWithASave() throws Exception {
		GameScreen screen = Phone.toMainMenu(Phone.LEFT_SOFT);
		assertEquals("no save: the first entry is new game", 1, GameScreen.cursorLine);
		Phone.press(Phone.UP);
		assertEquals("up wraps to exit", 5, GameScreen.cursorLine);
		Phone.press(Phone.DOWN);
		assertEquals("down wraps past the hidden continue", 1, GameScreen.cursorLine);

		// Any record in C counts as a save. After the round trip through the high-score table
		// re-enters the menu, continueAvailable is true.
		RecordStore save = RecordStore.openRecordStore("C", true);
		save.addRecord(new byte[] { 0 }, 0, 1);
		save.closeRecordStore();
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals("high scores", 9, screen.screenState);
		Phone.press(Phone.FIRE);
		assertEquals(3, screen.screenState);
		assertEquals(true, GameScreen.continueAvailable);
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals("with a save down wraps to continue", 0, GameScreen.cursorLine);
		Phone.press(Phone.UP);
		assertEquals(5, GameScreen.cursorLine);

		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("fire opens options", 8, screen.screenState);
	}
}
