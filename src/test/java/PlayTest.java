/*
 * Plays stage 0. It walks right and up, then attacks until the first points are scored. It then
 * walks right with the other enemies zeroed until the stage ends. Last, it checks the clear state,
 * camera, stage number and music, and that right soft leads to stage 1's text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
	/**
	 * Each round holds fire for 130 ms and releases it for 100 ms, so every round is a separate
	 * press. It stops when done holds or the time runs out.
	 */
	private static void attackUntil(java.util.function.BooleanSupplier done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Phone.hold(Phone.FIRE);
			Thread.sleep(130);
			Phone.release(Phone.FIRE);
			Thread.sleep(100);
		}
	}

	@Test
	public void moveFightFollowAndClearTheStage() throws Exception {
		GameScreen screen = Phone.newGame(Phone.RIGHT_SOFT);
		int x = Phone.player(screen.xPositions);
		int y = Phone.player(screen.yPositions);
		Phone.hold(Phone.RIGHT);
		Thread.sleep(1000);
		Phone.release(Phone.RIGHT);
		assertTrue("6 walks right", Phone.player(screen.xPositions) > x);
		Phone.hold(Phone.UP);
		Thread.sleep(500);
		Phone.release(Phone.UP);
		assertTrue("2 walks up", Phone.player(screen.yPositions) < y);

		attackUntil(() -> GameScreen.gameScore > 0, 60000);
		assertTrue("fire hits the enemies that come", GameScreen.gameScore > 0);

		// The rest of the stage's enemies are taken as beaten; walking to the end clears it.
		Phone.walkRightUntil(() -> screen.screenState != 5, false);
		assertEquals("stage cleared", 6, screen.screenState);
		assertTrue("the camera followed", GameScreen.cameraX > 0);
		// Stage already reads 1 on the clear screen, before right soft shows that stage's text.
		assertEquals(1, GameScreen.stage);
		assertTrue("stage-clear tune", Phone.musicPlaying());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> screen.screenState == 13);
		assertEquals("the next stage's text", 1, GameScreen.stage);
	}
}
