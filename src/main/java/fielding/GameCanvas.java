/*
 * Runs the game on a full-screen canvas. The constructor stores itself in the static current
 * field, measures the default font, builds the GameScreen and starts a thread that ticks the
 * screen and repaints it about every 50 ms. Key events set GameScreen's static key flags, and
 * presses also make the screen process input. The static text helpers draw on the Graphics saved
 * by the last paint, so they work only once paint has run.
 */
package fielding;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements Runnable {
	static GameCanvas current;
	static int fontHeight;
	private static Graphics graphics;
	wwMain midlet;
	GameScreen screen;
	boolean running;

	GameCanvas(wwMain wwmain) {
		midlet = wwmain;
		setFullScreenMode(true);
		// Set before the GameScreen is built, so anything it reaches through current already finds
		// this canvas.
		current = this;
		fontHeight = Font.getDefaultFont().getHeight();
		screen = new GameScreen(this);
		running = true;
		// Started last, after screen and running are set, because run reads both at once.
		new Thread(this).start();
	}

	static int getScreenWidth() {
		return current.getWidth();
	}

	static int getScreenHeight() {
		return current.getHeight();
	}

	// The frame loop: settle the menus, then draw (and so play) one frame
	public void run() {
		while (running) {
			screen.tick();
			repaint();
			// Waits until the queued paint is done, so each tick is painted before the next one
			// begins.
			serviceRepaints();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException exception) {
			}
		}
	}

	protected void paint(Graphics g) {
		// Kept for the static draw helpers, which take no Graphics of their own.
		graphics = g;
		screen.paint(g);
	}

	protected void keyPressed(int keyCode) {
		setKey(keyCode, true);
		screen.processInput();
	}

	protected void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	private void setKey(int keyCode, boolean down) {
		// Each matched key returns so it is not also read as a game action; number keys such as 2
		// may map to UP.
		switch (keyCode) {
		case KEY_NUM0:
			GameScreen.keyPowerUp = down;
			return;
		case KEY_NUM1:
			GameScreen.keyShot1 = down;
			return;
		case KEY_NUM2:
			GameScreen.keyShot2 = down;
			return;
		case KEY_NUM3:
			GameScreen.keyShot3 = down;
			return;
		case KEY_NUM4:
			GameScreen.keyShot4 = down;
			return;
		case KEY_NUM5:
			GameScreen.keyShot5 = down;
			return;
		case KEY_NUM6:
			GameScreen.keyShot6 = down;
			return;
		case KEY_NUM7:
			GameScreen.keyShot7 = down;
			return;
		case KEY_NUM8:
			GameScreen.keyShot8 = down;
			return;
		case -6: // left soft key
			GameScreen.keyMenuLeft = down;
			return;
		case -7: // right soft key
			GameScreen.keyBack = down;
			return;
		}
		// Reached only by keys not matched above; any other key changes no flag.
		switch (getGameAction(keyCode)) {
		case UP:
			GameScreen.keyUp = down;
			break;
		case DOWN:
			GameScreen.keyDown = down;
			break;
		case LEFT:
			GameScreen.keyLeft = down;
			break;
		case RIGHT:
			GameScreen.keyRight = down;
			break;
		case FIRE:
			GameScreen.keySelect = down;
			break;
		}
	}

	static void drawText(String text, int x, int y, int color, int shadowColor) {
		drawAnchoredText(text, x, y, color, shadowColor, Graphics.TOP | Graphics.LEFT);
	}

	static void drawCenteredText(String text, int y, int color, int shadowColor) {
		drawAnchoredText(text, getScreenWidth() / 2, y, color, shadowColor, Graphics.TOP | Graphics.HCENTER);
	}

	// The text in color over a one-pixel shadow
	static void drawAnchoredText(String text, int x, int y, int color, int shadowColor, int anchor) {
		// The shadow is drawn first, so the coloured text lands on top of it.
		graphics.setColor(shadowColor);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}
}
