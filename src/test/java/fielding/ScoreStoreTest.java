/*
 * Round-trips ScoreStore through the record store. With nothing saved yet, load and restore leave
 * the fields as they are; after save or persist, fields that were zeroed come back.
 */
package fielding;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreStoreTest {
	static GameScreen game;

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.toMainMenu();
		game = Phone.game;
	}

	@Test
	public void scoreTableComesBackThroughLoad() {
		// Nothing saved yet: load leaves the table as it is
		game.topScore3 = 7;
		// Either test order keeps this true: persist first leaves record 1 only as an empty pad,
		// which read turns into null.
		game.scoreStore.load();
		assertEquals(7, game.topScore3);

		game.topScore1 = 300;
		game.topScore2 = 250;
		game.topScore3 = 120;
		game.topScore4 = 60;
		game.topScore5 = 5;
		game.unlockedLevel = 4;
		game.scoreStore.save();
		// Zeroed so the assertions below can pass only through load.
		game.topScore1 = game.topScore2 = game.topScore3 = game.topScore4 = game.topScore5 = 0;
		game.unlockedLevel = 1;
		game.scoreStore.load();
		assertEquals(300, game.topScore1);
		assertEquals(250, game.topScore2);
		assertEquals(120, game.topScore3);
		assertEquals(60, game.topScore4);
		assertEquals(5, game.topScore5);
		assertEquals(4, game.unlockedLevel);
	}

	@Test
	public void savedGameComesBackThroughRestore() {
		// No saved game yet: restore does nothing
		game.wicketsLeft = 2;
		// If save ran first, record 2 does not exist, so read returns null here too.
		game.scoreStore.restore();
		assertEquals(2, game.wicketsLeft);

		game.difficulty = 3;
		game.levelMode = 1;
		GameScreen.score = 42;
		game.wicketsLeft = 3;
		game.scoreStore.persist();
		// The chained assignment runs right to left and sets all four to 0.
		game.difficulty = game.levelMode = GameScreen.score = game.wicketsLeft = 0;
		game.scoreStore.restore();
		assertEquals(3, game.difficulty);
		assertEquals(1, game.levelMode);
		assertEquals(42, GameScreen.score);
		assertEquals(3, game.wicketsLeft);
	}
}
