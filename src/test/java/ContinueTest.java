/*
 * Checks that entering a stage writes one record to store C, and that continue from the main menu
 * brings back stage, score, lives, entity arrays and camera from storage rather than from memory.
 * The player walks right for five seconds first, so the camera has moved. The values are then set
 * and copied with the in-game menu open, and the test quits to the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void enteringAStageSavesAndContinueResumesIt() throws Exception {
		GameScreen screen = Phone.newGame(Phone.LEFT_SOFT);
		RecordStore store = RecordStore.openRecordStore("C", false);
		assertEquals("entering the stage saved it", 1, store.getNumRecords());
		store.closeRecordStore();

		Phone.hold(Phone.RIGHT);
		Thread.sleep(5000);
		Phone.release(Phone.RIGHT);
		// Left soft opens the in-game menu. The score and lives set here, and the arrays copied
		// next, are what continue must restore.
		Phone.press(Phone.LEFT_SOFT);
		GameScreen.gameScore = 1234;
		GameScreen.lives = 2;
		int[] x = screen.xPositions.clone();
		int[] y = screen.yPositions.clone();
		int[] health = screen.health.clone();
		byte[] states = screen.actionStates.clone();
		byte[] groups = screen.animations.clone();
		byte[] behaviour = screen.behavior.clone();
		int camera = GameScreen.cameraX;
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(3, screen.screenState);

		// What is in memory now is not what continue brings back.
		GameScreen.gameScore = 0;
		GameScreen.lives = 3;
		GameScreen.stage = 4;
		assertTrue(GameScreen.continueAvailable);
		assertEquals(0, GameScreen.cursorLine);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> screen.screenState == 13);
		assertEquals(0, GameScreen.stage);
		assertEquals(1234, GameScreen.gameScore);
		assertEquals(2, GameScreen.lives);
		assertArrayEquals(x, screen.xPositions);
		assertArrayEquals(y, screen.yPositions);
		assertArrayEquals(health, screen.health);
		assertArrayEquals(states, screen.actionStates);
		assertArrayEquals(groups, screen.animations);
		assertArrayEquals(behaviour, screen.behavior);
		// Five seconds of walking must have moved the camera; otherwise an unrestored zero would
		// still match.
		assertTrue("the camera is where it was", camera > 0);
		assertEquals(camera, GameScreen.cameraX);
	}
}
