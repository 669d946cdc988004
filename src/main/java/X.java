/*
 * Starts the game once KaladorFP.fp_startApp returns a status, shows the shared GameScreen, and
 * routes shutdown through old_da and the KaladorFP hooks; the static instance lets exit() work
 * from anywhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class X extends MIDlet {
	public static X instance = null;
	public static GameScreen screen = null;

	public void old_con() {
		instance = this;
		try {
			// A failed logo load is swallowed, leaving logoImage unchanged.
			GameScreen.logoImage = Image.createImage("/l.png");
		} catch (Throwable throwable) {
		}
	}
	
	/**
	 * Expects screen already created by old_sa.
	 */
	public void old_da(boolean unconditional) throws MIDletStateChangeException {
		screen.stopMusic();
	}
	
	public void old_sa() {
		instance = this;
		// Reuses an existing screen, so a restart keeps its state.
		if (screen == null) {
			screen = new GameScreen();
		}
		Display.getDisplay(instance).setCurrent(screen);
	}

	public final void startApp() throws MIDletStateChangeException {
		int status = KaladorFP.fp_startApp(this);		

		
		// Status 0 loads the logo and shows the screen, 2 only shows it, and any other value does
		// nothing.
		switch (status) {
		case 0: {
			old_con();
			old_sa();
			break;
		}
		case 2: {
			old_sa();
			break;
		}
		}
	}

	public void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		old_da(unconditional);
		// Music is already stopped even when this veto is thrown.
		if (KaladorFP.fp_destroyApp(unconditional)) throw new MIDletStateChangeException();
	}

	public final void destroyApp2(boolean unconditional) {
		try {
			old_da(unconditional);
		} catch (MIDletStateChangeException e) {
		}
	}

	public final void notifyDestroyed2() {
		if (!KaladorFP.fp_notifyDestroyed()) {
			notifyDestroyed();
		}
	}

	/**
	 * Requires startApp to have set instance first.
	 */
	public static void exit() {
		instance.destroyApp2(false);
		instance.notifyDestroyed2();
		instance = null;
	}
}
