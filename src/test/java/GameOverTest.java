/*
 * Loses the last life with a score of 2500 and waits up to 90 seconds for game over, state 15. It
 * then edits a name and checks that the name reaches both the on-screen table and store B.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void losingTheLastLifeAsksForANameAndStoresIt() throws Exception {
		GameScreen screen = Phone.newGame(Phone.LEFT_SOFT);
		// The test does not attack. With no lives in reserve and 1 health, enemies are expected to
		// bring on game over.
		GameScreen.lives = 0;
		GameScreen.gameScore = 2500;
		screen.health[GameScreen.playerIndex] = 1;
		long end = System.currentTimeMillis() + 90000;
		while (screen.screenState != 15 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("game over", 15, screen.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("name entry", 10, screen.screenState);
		// These keys and the 26 downs below edit charBuffer; the assertion fixes their joint
		// effect as "b aaa0".
		Phone.press(Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.LEFT, Phone.LEFT);
		for (int i = 0; i < 26; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals("b aaa0", new String((char[]) Phone.field("charBuffer")));
		Phone.press(Phone.FIRE);
		assertEquals("the table", 9, screen.screenState);
		// Index 2 is where 2500 is expected to rank in the table.
		assertEquals("b aaa0", screen.scoreNames.elementAt(2));

		RecordStore store = RecordStore.openRecordStore("B", false);
		// The stored table stays at five records after the new score goes in.
		assertEquals(5, store.getNumRecords());
		boolean stored = false;
		// Record ids can have gaps. Every id up to getNextRecordID is tried, and the catch skips a
		// missing id or a record too short to read.
		for (int id = 1; id <= store.getNextRecordID(); id++) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				stored |= in.readUTF().equals("b aaa0") && in.readInt() == 2500;
			} catch (Exception gone) {
			}
		}
		store.closeRecordStore();
		assertEquals(true, stored);
	}
}
