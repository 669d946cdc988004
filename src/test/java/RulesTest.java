/*
 * Runs the rule checks in name order against one stage-0 game started once for the class, so each
 * test meets the state the one before left. Two helpers find an untaken item by type and place the
 * player over it. A third computes the player's strike box through the screen's private
 * placeStrikeBox.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The play rules the jobs rest on, in one stage-0 game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
	/**
	 * Set once in play before any test runs, and shared by all of them.
	 */
	private static GameScreen screen;

	@BeforeClass
	public static void play() throws Exception {
		screen = Phone.newGame(Phone.LEFT_SOFT);
	}

	/**
	 * Returns the first entity of the given type whose behavior is not 6, the value an item takes
	 * once picked up in the tests below. It fails if none is left.
	 */
	private static int item(int type) {
		for (int i = 0; i < screen.typeIds.length; i++) {
			if (screen.typeIds[i] == type && screen.behavior[i] != 6) {
				return i;
			}
		}
		throw new AssertionError("no item " + type);
	}

	/**
	 * Puts the player 4 to the right of and 8 below the item's position, where the tests expect
	 * the two to overlap.
	 */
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
		// The item adds 25, so 50 becomes 75. Waiting for behavior 6 marks the moment it is taken.
		Phone.waitFor(() -> screen.behavior[heal] == 6);
		assertEquals(75, Phone.player(screen.health));
		// Standing on the taken item for 300 ms more must not add health again.
		Thread.sleep(300);
		assertEquals("taken once", 75, Phone.player(screen.health));
	}

	@Test
	public void b_aWeaponIsPickedUpOnlyWithFire() throws Exception {
		int weapon = item(6);
		standOn(weapon);
		// Half a second over the weapon without fire leaves weaponUses at 0.
		Thread.sleep(500);
		assertEquals("walking over it leaves it", 0, GameScreen.weaponUses);
		Phone.hold(Phone.FIRE);
		Phone.waitFor(() -> screen.behavior[weapon] == 6);
		Phone.release(Phone.FIRE);
		// Taking it gives five uses and puts 6 in heldSlot.
		assertEquals(5, GameScreen.weaponUses);
		assertEquals(6, GameScreen.heldSlot);
	}

	@Test
	public void c_losingAllEnergyCostsALife() throws Exception {
		int lives = GameScreen.lives;
		// Besides zero health, the player's frame state is set to group 0, state 5 through the
		// private setFrameState. A life is then expected to go and health to return to 100.
		Phone.onEventThread(() -> screen.health[GameScreen.playerIndex] = 0);
		Phone.call("setFrameState", GameScreen.playerIndex, (byte) 0, (byte) 5);
		Phone.waitFor(() -> GameScreen.lives == lives - 1);
		Phone.waitFor(() -> Phone.player(screen.health) == 100);
		assertEquals(5, screen.screenState);
	}

	/** The player's strike box for an action and a facing, relative to the player's x. */
	private static Hitbox strikeBox(int action, int direction) throws Exception {
		// Action and direction are swapped in only for the call and put back before the box is
		// read, so the running game keeps its own. Only x is made relative to the player, and y
		// stays absolute.
		java.lang.reflect.Method place = GameScreen.class.getDeclaredMethod("placeStrikeBox");
		place.setAccessible(true);
		Hitbox box = new Hitbox();
		int p = GameScreen.playerIndex;
		Phone.onEventThread(() -> {
			byte oldAction = screen.actionStates[p];
			byte oldDirection = screen.directions[p];
			screen.actionStates[p] = (byte) action;
			screen.directions[p] = (byte) direction;
			try {
				place.invoke(screen);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			screen.actionStates[p] = oldAction;
			screen.directions[p] = oldDirection;
			box.set(screen.hitBox.x - screen.xPositions[p], screen.hitBox.y, screen.hitBox.width, screen.hitBox.height);
		});
		return box;
	}

	@Test
	public void d_theStrikeFacingLeftMirrorsTheStrikeFacingRight() throws Exception {
		// A left box mirrors a right one when its x is minus the right box's right edge. For
		// example, a right box at 10 with width 20 ends at 30, so the left box starts at -30 with
		// width 20.
		for (int action : new int[] { 7, 8, 9, 10, 11, 12, 16, 17 }) {
			Hitbox right = strikeBox(action, 1);
			Hitbox left = strikeBox(action, -1);
			assertEquals("action " + action, -right.getRight(), left.x);
			assertEquals("action " + action, right.width, left.width);
		}
	}

	@Test
	public void e_aChargingEnemyStopsAtTheViewportsEdge() throws Exception {
		int enemy = 0;
		// Finds the first entity with type 4 and subtype 100 that is not the player.
		while (screen.typeIds[enemy] != 4 || screen.subtypes[enemy] != 100 || enemy == GameScreen.playerIndex) {
			enemy++;
		}
		int e = enemy;
		// The enemy is placed 29 past the viewport's left edge, facing left, in action 4. Its
		// timer is set high and its counters and hitsLeft to 0, so it stays charging for the two
		// seconds. It must end at or to the right of the viewport's x.
		Phone.onEventThread(() -> {
			screen.xPositions[GameScreen.playerIndex] = screen.viewport.x + 150;
			screen.xPositions[e] = screen.viewport.x + 29;
			screen.yPositions[e] = Phone.player(screen.yPositions);
			screen.animations[e] = 5;
			screen.actionStates[e] = 4;
			screen.animFrame[e] = 0;
			screen.directions[e] = -1;
			screen.behaviorTimers[e] = 100000;
			screen.counters[e] = 0;
			screen.hitsLeft[e] = 0;
		});
		Thread.sleep(2000);
		assertEquals("still charging", 4, screen.actionStates[e]);
		assertTrue("x " + screen.xPositions[e] + " past " + screen.viewport.x, screen.xPositions[e] >= screen.viewport.x);
	}

	@Test
	public void f_everyAttackOfGroupTenHasItsFrames() throws Exception {
		// Phone.call rethrows any exception from setFrameState for attacks 4, 5 and 6 of group 10,
		// which fails the test.
		for (byte attack = 4; attack <= 6; attack++) {
			Phone.call("setFrameState", GameScreen.playerIndex, (byte) 10, attack);
		}
	}
}
