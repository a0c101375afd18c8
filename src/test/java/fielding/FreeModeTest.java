package fielding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FreeModeTest {
	@Test
	public void freeModeInningsEndsOnAFullMeterAndKeepsTheBest() throws Exception {
		Phone.toMainMenu();
		GameScreen game = Phone.game;
		// No game played yet: the mode menu offers Free Mode alone
		Phone.press(Phone.FIRE);
		assertEquals(16, game.screenState);
		assertEquals(0, game.hasSavedGame);
		// FIRE on the only item starts Free Mode, which is matchType 0.
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.ballInFlight);
		assertEquals(0, game.matchType);
		assertEquals(wwMain.playScreen, game.screenState);

		// A shot before depth 6600 is judged by this ball, not by the last one's height
		game.lastBallY = 600;
		Phone.scoringShot();
		int runs = game.pendingRuns;
		assertTrue(runs >= 1 && runs <= 3);
		// A modest score after level 3 was unlocked keeps level 3
		GameScreen.score = 60;
		game.unlockedLevel = 3;
		// A full meter ends the innings, and outType 2 marks that ending.
		game.injuryMeter = 100;
		Phone.waitFor(() -> game.screenState == 2);
		assertEquals(wwMain.menuState, game.panelState);
		assertEquals(2, game.outType);
		assertEquals(runs, game.totalRuns);
		Phone.waitFor(() -> game.highScoreChecked);
		// The free-mode best in batterScores is the innings' runs, not score.
		assertEquals(runs, Phone.best(1));
		Phone.waitFor(() -> game.screenState == 4);
		// topScore1 takes score (60), which is kept apart from the runs best.
		assertEquals(60, game.topScore1);
		assertEquals(3, game.unlockedLevel);

		// A finished game is saved, so the next New Game offers all three modes
		Phone.press(Phone.FIRE);
		assertEquals(1, game.hasSavedGame);
	}
}
