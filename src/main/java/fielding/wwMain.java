package fielding;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class wwMain extends MIDlet {
	// GameScreen.panelState while a menu screen is painted, and while the innings runs
	static int menuState = 1;
	static int runningState = 2;
	// The screenState of the innings, used by no menu screen
	static int playScreen = 3;
	GameCanvas canvas;

	protected void startApp() {
		// Reused when startApp runs again after a pause, so the frame thread is started only once.
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Ends the frame loop before the MIDlet reports itself destroyed.
		canvas.running = false;
		notifyDestroyed();
	}
}
