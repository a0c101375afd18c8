/*
 * Checks that choosing the main menu's last item, reached by one UP from the first, ends the
 * MIDlet and stops the canvas's frame loop.
 */
package fielding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitInTheMainMenuDestroysTheMidlet() throws Exception {
		Phone.toMainMenu();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof wwMain);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof wwMain));
		assertFalse(GameCanvas.current.running);
	}
}
