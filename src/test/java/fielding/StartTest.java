/*
 * Follows startup from screen 13 to screen 19, where the ball and batter images are loaded, and
 * then on a second FIRE to the main menu.
 */
package fielding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void legalScreenThenSplashThenTitleThenMainMenu() throws Exception {
		Phone.start();
		GameScreen game = Phone.game;
		assertEquals(13, game.screenState);
		Phone.press(Phone.FIRE);
		// Screen 12 may already be over by the time this is read, so either screen passes.
		assertTrue(game.screenState == 12 || game.screenState == 19);
		Phone.waitFor(() -> game.screenState == 19);
		assertTrue(game.ballImage != null && game.batterImage != null);
		Phone.press(Phone.FIRE);
		assertEquals(4, game.screenState);
		assertEquals(wwMain.menuState, game.panelState);
	}
}
