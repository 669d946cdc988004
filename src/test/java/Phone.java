import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts X in MicroEmulator's headless host, as the phone would, and drives its screen. */
final class Phone {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = 53;
	static final int UP = 50;
	static final int DOWN = 56;
	static final int LEFT = 52;
	static final int RIGHT = 54;

	static GameScreen start() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system", "X" });
		waitFor(() -> X.screen != null && Display.getDisplay(X.instance).getCurrent() == X.screen);
		return X.screen;
	}

	/** From the logo, as a user goes: any key, the sound question answered, fire on the title. */
	static GameScreen toMainMenu(int soundAnswer) throws Exception {
		GameScreen screen = start();
		press(FIRE);
		press(soundAnswer);
		press(FIRE);
		waitFor(() -> screen.screenState == 3);
		return screen;
	}

	static Object field(String name) throws Exception {
		java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(X.screen);
	}

	/** Calls one of the screen's own methods on the event thread, as the game itself would. */
	static void call(String name, Object... args) throws Exception {
		for (java.lang.reflect.Method m : GameScreen.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				Exception[] failure = { null };
				onEventThread(() -> {
					try {
						m.invoke(X.screen, args);
					} catch (Exception e) {
						failure[0] = e;
					}
				});
				if (failure[0] != null) {
					throw failure[0];
				}
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** From the main menu: new game, then past the stage text into play. */
	static GameScreen newGame(int soundAnswer) throws Exception {
		GameScreen screen = toMainMenu(soundAnswer);
		press(FIRE);
		waitFor(() -> screen.screenState == 13);
		press(RIGHT_SOFT);
		waitFor(() -> screen.screenState == 5);
		return screen;
	}

	/**
	 * Holds right until done, taking the stage's enemies (all but the boss, if spared) as beaten.
	 * A pickup on the way uses up the key, so right is pressed again as a player would.
	 */
	static void walkRightUntil(java.util.function.BooleanSupplier done, boolean spareTheBoss) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			onEventThread(() -> {
				GameScreen screen = X.screen;
				for (int i = 0; screen.health != null && i < screen.health.length; i++) {
					if (screen.subtypes[i] == 100 && i != GameScreen.playerIndex && !(spareTheBoss && screen.animations[i] == 12)) {
						screen.health[i] = 0;
						screen.reserves[i] = 0;
					}
				}
			});
			hold(RIGHT);
			Thread.sleep(50);
		}
		release(RIGHT);
	}

	static int player(int[] values) {
		return values[GameScreen.playerIndex];
	}

	static boolean musicPlaying() throws Exception {
		javax.microedition.media.Player player = (javax.microedition.media.Player) field("musicPlayer");
		return player != null && player.getState() == javax.microedition.media.Player.STARTED;
	}

	/** Runs r on the phone's event thread and waits until it has run. */
	static void onEventThread(Runnable r) throws Exception {
		final boolean[] done = { false };
		Display.getDisplay(X.instance).callSerially(() -> {
			try {
				r.run();
			} finally {
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 10000;
			while (!done[0] && System.currentTimeMillis() < end) {
				done.wait(100);
			}
		}
	}

	/** Presses and releases each key in turn, as a user would. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			onEventThread(() -> {
				X.screen.keyPressed(key);
				X.screen.keyReleased(key);
			});
			Thread.sleep(150);
		}
	}

	static void hold(int key) throws Exception {
		onEventThread(() -> X.screen.keyPressed(key));
	}

	static void release(int key) throws Exception {
		onEventThread(() -> X.screen.keyReleased(key));
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
