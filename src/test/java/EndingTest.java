/*
 * Forces a stage clear with stageOver and jumps to stage 9. Walking right there opens the boss
 * dialog, and walking on clears the last stage. The test then reaches the closing text and name
 * entry. Phone.walkRightUntil zeroes the other enemies as the player walks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
	@Test
	public void bossDialogThenLastStageThenClosingText() throws Exception {
		GameScreen screen = Phone.newGame(Phone.RIGHT_SOFT);
		GameScreen.stageOver = true;
		Phone.waitFor(() -> screen.screenState == 6);
		// Stages 1 to 8 are taken as played.
		Phone.onEventThread(() -> GameScreen.stage = 9);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> screen.screenState == 13);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(5, screen.screenState);

		// The boss is spared here, so the walk ends when its dialog opens, not when it falls.
		Phone.walkRightUntil(() -> GameScreen.bossDialogOpen, true);
		assertTrue("the boss dialog opens", GameScreen.bossDialogOpen);
		assertTrue("boss tune", Phone.musicPlaying());
		assertTrue(screen.pageCount >= 2);
		// One fire per page. Fire turns each page, and on the last page it closes the dialog, so
		// pageCount presses leave it shut.
		for (int i = 0; i < screen.pageCount; i++) {
			Phone.press(Phone.FIRE);
		}
		assertFalse("fire on the last page closes it", GameScreen.bossDialogOpen);

		// 9000 is above the default table's top score of 4000, so name entry, state 10, follows
		// the closing text.
		GameScreen.gameScore = 9000;
		Phone.walkRightUntil(() -> screen.screenState != 5, false);
		assertEquals("last stage cleared", 6, screen.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("closing text", 14, screen.screenState);
		assertTrue(screen.pageCount >= 2);
		assertTrue("game-clear tune", Phone.musicPlaying());
		// Down turns the closing text to its second page before right soft leaves it.
		Phone.press(Phone.DOWN);
		assertEquals(1, screen.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("name entry for a table score", 10, screen.screenState);
	}
}
