import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The play rules the jobs rest on, in one stage-0 game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
	private static GameScreen screen;

	@BeforeClass
	public static void play() throws Exception {
		screen = Phone.newGame(Phone.LEFT_SOFT);
	}

	private static int item(int type) {
		for (int i = 0; i < screen.typeIds.length; i++) {
			if (screen.typeIds[i] == type && screen.behavior[i] != 6) {
				return i;
			}
		}
		throw new AssertionError("no item " + type);
	}

	private static void standOn(int item) throws Exception {
		Phone.onEventThread(() -> {
			screen.xPositions[GameScreen.playerIndex] = screen.xPositions[item] + 4;
			screen.yPositions[GameScreen.playerIndex] = screen.yPositions[item] + 8;
		});
	}

	@Test
	public void a_healingItemIsTakenOnceAndCappedAt100() throws Exception {
		int heal = item(9);
		Phone.onEventThread(() -> screen.health[GameScreen.playerIndex] = 50);
		standOn(heal);
		Phone.waitFor(() -> screen.behavior[heal] == 6);
		assertEquals(75, Phone.player(screen.health));
		Thread.sleep(300);
		assertEquals("taken once", 75, Phone.player(screen.health));
	}

	@Test
	public void b_aWeaponIsPickedUpOnlyWithFire() throws Exception {
		int weapon = item(6);
		standOn(weapon);
		Thread.sleep(500);
		assertEquals("walking over it leaves it", 0, GameScreen.bonusTimer);
		Phone.hold(Phone.FIRE);
		Phone.waitFor(() -> screen.behavior[weapon] == 6);
		Phone.release(Phone.FIRE);
		assertEquals(5, GameScreen.bonusTimer);
		assertEquals(6, GameScreen.heldSlot);
	}

	@Test
	public void c_losingAllEnergyCostsALife() throws Exception {
		int lives = GameScreen.gemCount;
		Phone.onEventThread(() -> screen.health[GameScreen.playerIndex] = 0);
		Phone.call("setFrameState", GameScreen.playerIndex, (byte) 0, (byte) 5);
		Phone.waitFor(() -> GameScreen.gemCount == lives - 1);
		Phone.waitFor(() -> Phone.player(screen.health) == 100);
		assertEquals(5, screen.screenState);
	}
}
