import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
	@Test
	public void startingXShowsTheGameScreen() throws Exception {
		GameScreen screen = Phone.start();
		assertSame(screen, Display.getDisplay(X.instance).getCurrent());
	}
}
