/*
 * Stand-in for KaladorFP, the distribution platform's lifecycle hook, which can't be had here.
 * Written from X's calls: the first start answers 0 (set up and show), every later start 2
 * (show again); destruction and notifyDestroyed are never taken over (false).
 */
import javax.microedition.midlet.MIDlet;

public final class KaladorFP {
	private static boolean started;

	public static int fp_startApp(MIDlet midlet) {
		if (started) {
			return 2;
		}
		started = true;
		return 0;
	}

	public static boolean fp_destroyApp(boolean unconditional) {
		return false;
	}

	public static boolean fp_notifyDestroyed() {
		return false;
	}
}
