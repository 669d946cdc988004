/*
 * Drives the options screen from the main menu: the vibration and sound toggles, and volume in
 * steps of 5 held within 0 to 100. The back entry writes the settings to record 1 of store A. Left
 * soft leaves without writing and puts the stored values back in memory.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {
	/**
	 * Reads record 1 of store A, which holds the settings.
	 */
	private static byte[] storedSettings() throws Exception {
		RecordStore store = RecordStore.openRecordStore("A", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	@Test
	public void togglesAndVolumeAreSavedByBackAndDiscardedByLeftSoft() throws Exception {
		GameScreen screen = Phone.toMainMenu(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(8, screen.screenState);
		assertTrue(GameScreen.vibrationOn);

		Phone.press(Phone.RIGHT);
		assertFalse("vibration off", GameScreen.vibrationOn);
		Phone.press(Phone.DOWN);
		assertTrue(Phone.musicPlaying());
		Phone.press(Phone.RIGHT);
		assertFalse(GameScreen.soundOn);
		assertFalse("the music stops", Phone.musicPlaying());
		Phone.press(Phone.FIRE);
		assertTrue(GameScreen.soundOn);
		assertTrue("the music starts again", Phone.musicPlaying());
		Phone.press(Phone.DOWN);
		// Twelve steps of 5 add up to 60, so they reach the cap of 100 only from a start of 40 or
		// more.
		for (int i = 0; i < 12; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals("volume stops at 100", 100, GameScreen.volume);
		Phone.press(Phone.LEFT);
		assertEquals("steps of 5", 95, GameScreen.volume);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals("back to the menu", 3, screen.screenState);
		// The bytes are sound, volume and vibration: 1 for sound on, 95, and 0 for vibration off.
		assertArrayEquals(new byte[] { 1, 95, 0 }, storedSettings());

		// Fire reopens options with the cursor left on back, so up reaches the volume line.
		Phone.press(Phone.FIRE, Phone.UP);
		// Twenty-one steps of 5 would take 95 down to -10, so the volume stops at 0.
		for (int i = 0; i < 21; i++) {
			Phone.press(Phone.LEFT);
		}
		assertEquals("volume stops at 0", 0, GameScreen.volume);
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		assertTrue(GameScreen.vibrationOn);
		// Leaving with left soft drops the changes: volume goes back to 95, vibration to off, and
		// the record is unchanged.
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(3, screen.screenState);
		assertEquals("left soft restores the stored volume", 95, GameScreen.volume);
		assertFalse(GameScreen.vibrationOn);
		assertArrayEquals(new byte[] { 1, 95, 0 }, storedSettings());
	}
}
