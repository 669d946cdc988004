/*
 * Loads stages 0 to 10 through the screen's private enterLevel. For each stage it checks the stage
 * text, the player's animation and subtype, a viewport with size, map and items, and at least one
 * enemy. An enemy is an entity with subtype 100 that is not the player, and animation group 12
 * appears in stage 9 alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelsTest {
	@Test
	public void everyStageOfTheLevelFileLoadsThroughTheGamesLoader() throws Exception {
		GameScreen screen = Phone.toMainMenu(Phone.LEFT_SOFT);
		for (int stage = 0; stage <= 10; stage++) {
			int s = stage;
			Phone.onEventThread(() -> GameScreen.stage = s);
			// enterLevel is private. Phone.call finds it by name and argument count and runs it on
			// the event thread.
			Phone.call("enterLevel", true);
			assertEquals("stage " + s + " text", 13, screen.screenState);
			assertEquals(0, screen.animations[GameScreen.playerIndex]);
			assertEquals(100, screen.subtypes[GameScreen.playerIndex]);
			assertTrue("stage " + s + " has bounds", screen.viewport.width > 0 && screen.viewport.height > 0);
			int enemies = 0;
			int bosses = 0;
			for (int i = 0; i < screen.typeIds.length; i++) {
				if (screen.subtypes[i] == 100 && i != GameScreen.playerIndex) {
					enemies++;
					bosses += screen.animations[i] == 12 ? 1 : 0;
				}
			}
			assertTrue("stage " + s + " has enemies", enemies > 0);
			assertEquals("the boss is in stage 9 alone", s == 9 ? 1 : 0, bosses);
			assertTrue(screen.mapLayer != null && screen.itemKind.length > 0);
		}
	}
}
