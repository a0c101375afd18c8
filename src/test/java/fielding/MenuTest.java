/*
 * Walks the main menu's Help, About, Records and Options items on one MIDlet that is started once
 * for the class. Each test begins on the main menu (screen 4) and must end there. choose presses
 * DOWN until the cursor reaches the item, then presses the left soft key.
 */
package fielding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	static GameScreen game;

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.toMainMenu();
		game = Phone.game;
	}

	@Before
	public void inTheMainMenu() {
		assertEquals(4, game.screenState);
	}

	// Moves the main menu's cursor to an item and chooses it
	private static void choose(int item) throws Exception {
		while (game.menuCursor != item) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SOFT_LEFT);
	}

	@Test
	public void helpPagesDownAndUpAndBackReturns() throws Exception {
		choose(4);
		assertEquals(8, game.screenState);
		Phone.waitFor(() -> game.helpLoaded);
		// More than two pages of lines, so one DOWN can move a full page of helpVisibleLines plus
		// one.
		assertTrue(game.helpLines.length > 2 * (game.helpVisibleLines + 1));
		Phone.press(Phone.DOWN);
		assertEquals(game.helpVisibleLines + 1, game.helpScroll);
		Phone.press(Phone.UP);
		assertEquals(0, game.helpScroll);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(4, game.screenState);
	}

	@Test
	public void aboutAndRecordsReturnOnAnyKey() throws Exception {
		choose(5);
		assertEquals(18, game.screenState);
		Phone.press('7');
		assertEquals(4, game.screenState);
		choose(2);
		assertEquals(9, game.screenState);
		Phone.press(Phone.DOWN);
		assertEquals(4, game.screenState);
	}

	@Test
	public void soundOffStopsTheSounds() throws Exception {
		Phone.press(Phone.DOWN);
		// Moving the cursor plays sound 0.
		assertEquals(Player.STARTED, SoundPlayer.players[0].getState());
		choose(3);
		assertEquals(15, game.screenState);
		Phone.press(Phone.FIRE);
		assertEquals(0, GameScreen.soundEnabled);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(4, game.screenState);
		Phone.press(Phone.DOWN);
		// With sound off, moving the cursor no longer starts sound 0.
		assertNotEquals(Player.STARTED, SoundPlayer.players[0].getState());
		// The flag is static and shared by every test in this JVM, so it is put back.
		GameScreen.soundEnabled = 1;
	}

	@Test
	public void resetScoresYesZeroesBothRecordsAndNoKeepsThem() throws Exception {
		// Bests of 40 runs and 3 overs, which No must keep and Yes must clear.
		Phone.writeBests(40, 3);
		choose(3);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(10, game.screenState);
		// DOWN picks No, the second item.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(15, game.screenState);
		assertEquals(40, Phone.best(1));
		assertEquals(3, Phone.best(2));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(10, game.screenState);
		// FIRE on the first item, Yes, zeroes both bests.
		Phone.press(Phone.FIRE);
		assertEquals(15, game.screenState);
		assertEquals(0, Phone.best(1));
		assertEquals(0, Phone.best(2));
		Phone.press(Phone.SOFT_RIGHT);
	}
}
