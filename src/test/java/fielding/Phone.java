package fielding;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real MIDlet headless in MicroEmulator and plays it with the phone's keys
final class Phone {
	/**
	 * Key codes as the emulator sends them. The soft keys match GameCanvas's -6 and -7.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static GameScreen game;

	static void start() throws Exception {
		// The system class loader lets the tests see the same static fields as the running MIDlet.
		Headless.main(new String[] {"--appclassloader", "system", "fielding.wwMain"});
		waitFor(() -> GameScreen.instance != null);
		game = GameScreen.instance;
	}

	static void toMainMenu() throws Exception {
		start();
		press(FIRE);
		// The first FIRE leaves the legal screen. The title is screen 19, and a second FIRE
		// reaches the main menu, screen 4.
		waitFor(() -> game.screenState == 19);
		press(FIRE);
		waitFor(() -> game.screenState == 4);
	}

	// A key press held past the menu's 300 ms step
	static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(100);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		// The 350 ms wait after release lets the menu's 300 ms step pass before the next key.
		Thread.sleep(350);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Twenty-second limit. A failure reports the screen that the game stuck in.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out in screen " + game.screenState, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// New Game, then the mode menu's item (1 Free Mode, 2 Survival Mode, 3 Save The Test)
	static void startInnings(int mode) throws Exception {
		press(FIRE);
		for (int i = 1; i < mode; i++) {
			press(DOWN);
		}
		press(FIRE);
		// Waits until the innings runs and the first ball is in the air.
		waitFor(() -> game.panelState == wwMain.runningState && game.ballInFlight);
	}

	// Plays shot 2 at a ball no higher than 450, which always scores 1 to 3 runs
	static void scoringShot() throws Exception {
		int balls = game.ballsBowled;
		waitFor(() -> game.ballInFlight && game.ballZ >= 5800 && game.ballZ <= 6000);
		// Height and climb are forced to 0, so shot 2 always meets a low ball.
		game.ballY = 0;
		game.ballVelY = 0;
		press('2');
		// One more ball bowled means the shot has been judged.
		waitFor(() -> game.ballsBowled == balls + 1);
	}

	// The pause menu's last item
	static void backToMainMenu() throws Exception {
		press(SOFT_RIGHT);
		press(UP);
		press(FIRE);
		waitFor(() -> game.screenState == 4);
	}

	// The records the game keeps in batterScores: 1 free-mode runs, 2 survival overs
	static int best(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("batterScores", false);
		byte bytes[] = store.getRecord(id);
		store.closeRecordStore();
		// Low byte first, so {40, 0, 0} reads as 40. Values run from 0 to 65535.
		return ((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff);
	}

	static void writeBests(int runs, int overs) throws Exception {
		RecordStore store = RecordStore.openRecordStore("batterScores", true);
		// Ids follow the store's next id, so these become records 1 and 2 only in a store that has
		// none yet.
		store.addRecord(new byte[] {(byte) runs, 0, 0}, 0, 3);
		store.addRecord(new byte[] {(byte) overs, 0, 0}, 0, 3);
		store.closeRecordStore();
	}
}
