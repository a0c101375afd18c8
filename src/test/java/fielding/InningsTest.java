/*
 * Plays innings in all three modes on one MIDlet that is started once for the class. Each test
 * must begin on the main menu, which the @Before check enforces, so each one has to return there,
 * through the pause menu or the game-over screen. The setup saves a score table first, so the mode
 * menu lists Survival and Save The Test as well.
 */
package fielding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class InningsTest {
	static GameScreen game;

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.toMainMenu();
		game = Phone.game;
		// As after a game was saved, with no best kept yet
		game.scoreStore.save();
	}

	@Before
	public void inTheMainMenu() {
		assertEquals(4, game.screenState);
	}

	@Test
	public void survivalKeepsTheBestOvers() throws Exception {
		Phone.startInnings(2);
		assertEquals(1, game.matchType);
		// With 12 balls already bowled, the scoring shot makes 13, and the best kept is 2 overs.
		game.ballsBowled = 12;
		Phone.scoringShot();
		// A full meter ends the innings.
		game.injuryMeter = 100;
		Phone.waitFor(() -> game.highScoreChecked);
		assertEquals(2, Phone.best(2));
		Phone.press(Phone.FIRE);
		assertEquals(4, game.screenState);
	}

	@Test
	public void saveTheTestEndsWhenTheTargetIsReached() throws Exception {
		Phone.startInnings(3);
		assertTrue(game.matchType == 2 || game.matchType == 3);
		assertTrue(game.runsNeeded >= 500 && game.runsNeeded <= 799);
		assertTrue(game.oversLeft >= 80 && game.oversLeft <= 89);
		// Any scoring shot brings 1 to 3 runs, so the target is met and runsNeeded falls to 1
		// minus those runs, zero or below.
		game.runsNeeded = 1;
		Phone.scoringShot();
		assertEquals(1 - game.pendingRuns, game.runsNeeded);
		Phone.waitFor(() -> game.screenState == 2);
		assertEquals(4, game.outType);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void saveTheTestEndsAfterTheLastBallOfTheLastOver() throws Exception {
		Phone.startInnings(3);
		// The last over with five balls gone, so the scored ball is its sixth and ends the innings
		// with outType 3.
		game.oversLeft = 1;
		game.ballsBowled = 5;
		Phone.scoringShot();
		Phone.waitFor(() -> game.screenState == 2);
		assertEquals(3, game.outType);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void timeoutTakesTenOffOnceABallThreeAnInnings() throws Exception {
		Phone.startInnings(1);
		Phone.scoringShot();
		// Below ten the timeout does nothing, and with three already used it does nothing either.
		game.injuryMeter = 5;
		Phone.press('0');
		assertEquals(5, game.injuryMeter);
		game.injuryMeter = 50;
		game.timeoutsUsed = 3;
		Phone.press('0');
		assertEquals(50, game.injuryMeter);

		// From 30 a timeout leaves 20 and counts one use; a second press on the same ball changes
		// neither.
		game.injuryMeter = 30;
		game.timeoutsUsed = 0;
		Phone.press('0');
		assertEquals(20, game.injuryMeter);
		assertEquals(1, game.timeoutsUsed);
		Phone.press('0');
		assertEquals(20, game.injuryMeter);
		Phone.backToMainMenu();
	}

	@Test
	public void keyFiveAddsTheRunsAndBowlsTheNextBall() throws Exception {
		Phone.startInnings(1);
		Phone.scoringShot();
		int runs = game.pendingRuns;
		// Key 5 is pressed only once the message has started showing.
		Phone.waitFor(() -> game.frameCount >= game.messageStartTick);
		Phone.press('5');
		assertEquals(runs, game.totalRuns);
		assertEquals(0, game.messageStartTick);
		// A new ball is early in its flight when its depth is below 4000.
		Phone.waitFor(() -> game.ballInFlight && game.ballZ < 4000);
		Phone.backToMainMenu();
	}

	@Test
	public void backPausesAndResumeReturnsToTheSameInnings() throws Exception {
		Phone.startInnings(1);
		// A marker value that must survive the pause and the resume.
		game.totalRuns = 17;
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, game.screenState);
		assertEquals(wwMain.menuState, game.panelState);
		Phone.press(Phone.FIRE);
		assertEquals(wwMain.playScreen, game.screenState);
		assertEquals(wwMain.runningState, game.panelState);
		assertEquals(17, game.totalRuns);
		Phone.waitFor(() -> game.ballInFlight);
		Phone.backToMainMenu();
	}

	@Test
	public void hidingTheCanvasReturnsToTheStartMenu() throws Exception {
		Phone.startInnings(1);
		Display display = Display.getDisplay(GameCanvas.current.midlet);
		// Showing another screen hides the canvas, and the innings drops to the pause menu.
		display.setCurrent(new Form(""));
		Phone.waitFor(() -> game.screenState == 1);
		assertEquals(wwMain.menuState, game.panelState);
		display.setCurrent(GameCanvas.current);
		// Keys go to the displayable on show, so the test waits for the canvas before UP and FIRE
		// choose the pause menu's last item.
		Phone.waitFor(() -> GameCanvas.current.isShown());
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(4, game.screenState);
	}
}
