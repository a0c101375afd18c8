/*
 * Runs a cricket batting game on a MIDP canvas and keeps all of its state: the menus, the innings,
 * the ball and the stored best scores. Three public entry points drive it. tick settles menu
 * debounce, processInput reacts to the static key flags, and paint draws either the menu screen
 * chosen by screenState or one frame of play. In play, the bowler's run-up releases the ball,
 * paintBall moves and records it, and resolveDelivery turns the shot key and the ball's recorded
 * height and side position into runs, an injury or an out. paintCommentary then shows the result,
 * banks the runs and may queue an out, which sends play to the game-over screen where scores are
 * written to a record store.
 */
package fielding;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

final class GameScreen {
	public Image legalImage;
	public Image titleImage;
	public Image commImage;
	public Image stadiumImage;
	public Image textBoxImage;
	public Image fastBowlerImage;
	public Image stumpsImage;
	public Image ballImage;
	public Image healthBarImage;
	public Image batterImage;
	public Image fielderImage;
	public Image umpireImage;
	public Image shadowImage;
	public Image sprayBottleImage;
	public GameCanvas canvas;
	/**
	 * Set to the most recently constructed screen.
	 */
	public static GameScreen instance;
	/**
	 * Bounds of the play area, used by clampCamera and by updateBowlerBall's bottom edge test.
	 */
	static int gameHeight = 208;
	static int gameWidth = 176;
	int cameraX;
	int cameraY;
	/**
	 * Index into balls used by updatePickups; startInnings resets it and focusIndex to 0, the only
	 * slot that exists.
	 */
	static byte ballIndex = 0;
	static byte focusIndex;
	/**
	 * Holds exactly one sprite; the loops over balls run once.
	 */
	Sprite balls[] = new Sprite[1];
	/**
	 * Twenty pickup sprites; updatePickups counts down the life of each live one every frame, so
	 * pickups expire.
	 */
	Sprite pickups[] = new Sprite[20];
	static int score;
	/**
	 * Key flags are static and written elsewhere; consumeKeys clears the alternate direction flags
	 * every frame, while the main flags are read as they stand.
	 */
	static boolean keyUp;
	static boolean keyDown;
	static boolean keyLeft;
	static boolean keyRight;
	static boolean keyShot1;
	static boolean keyShot2;
	static boolean keyShot3;
	static boolean keyShot4;
	static boolean keyShot5;
	static boolean keyShot6;
	static boolean keyShot7;
	static boolean keyShot8;
	static boolean keyPowerUp;
	static boolean keyMenuUp;
	static boolean keyMenuDown;
	static boolean keyMenuLeft;
	static boolean keySelect;
	static boolean keyBack;
	static boolean keyUpAlt;
	static boolean keyDownAlt;
	static boolean keyLeftAlt;
	static boolean keyRightAlt;
	static boolean keyExtra1;
	static boolean keyExtra2;
	static boolean keyUpAlt2;
	static boolean keyLeftAlt2;
	static boolean keyRightAlt2;
	static boolean keyDownAlt2;
	static boolean keyExtra3;
	/**
	 * Static loop counter shared by the constructor's two sprite-filling loops.
	 */
	static int loopIndex;
	static int screenWidth;
	static int screenHeight;
	static int centerX;
	static int centerY;
	int blackColor;
	int whiteColor;
	int textColor;
	int hudColor;
	int shadowColor;
	/**
	 * 1-based number of the chosen menu item; navigateMenu uses one past the last item to mean
	 * back.
	 */
	public int menuChoice;
	/**
	 * Number of the screen drawn by paintScreen and handled by processInput, for example 1 start
	 * menu, 2 game over, 4 main menu, 8 help, 12 splash, 13 legal, 16 mode menu, 17 level menu, 19
	 * title.
	 */
	public int screenState;
	/**
	 * Screen to go back to; a non-zero value also lets navigateMenu accept back and makes
	 * paintScreen show the right soft-key label.
	 */
	public int returnState;
	/**
	 * Keeps the options screen's own return target while the reset confirmation (screen 10)
	 * borrows returnState.
	 */
	public int savedReturnState;
	public static int soundEnabled = 1;
	public static int languageIndex = 1;
	/**
	 * While 0, the mode menu (16) is cut down to its first item and its cursor is pinned to 1.
	 */
	int hasSavedGame;
	/**
	 * Countdown for the legal-to-splash transition: processInput sets it to 2, paintScreen
	 * increments it each paint, and past 10 it loads the sprites.
	 */
	int transitionTicks;
	int animTicks;
	String tempText;
	String hintLine1;
	String hintLine2;
	int messageTicks;
	/**
	 * Only while this is 1 does a play frame update the ball and timers; any other value shows the
	 * hint box.
	 */
	int playPhase;
	public int panelState;
	/**
	 * Menu debounce: a cursor move sets it to 1, tick then copies the cursor into menuChoice and
	 * sets 2, and the next tick returns it to 0. Only 0 accepts a new move.
	 */
	int menuBusy;
	int menuCursor;
	int frameCount;
	/**
	 * Five best scores in descending order, shifted by recordScore.
	 */
	int topScore1;
	int topScore2;
	int topScore3;
	int topScore4;
	int topScore5;
	ScoreStore scoreStore;
	SoundPlayer soundPlayer;
	/**
	 * processInput handles menu screens only once the clock passes this time, and each pass pushes
	 * it 300 ms ahead.
	 */
	long nextTickMs;
	/**
	 * Zero until the first play frame sets it to 3.5 s ahead; after that, checkInningsTimer marks
	 * the innings over.
	 */
	long messageDeadlineMs;
	int stadiumBaseY;
	int stadiumY;
	int stadiumBaseX;
	int stadiumX;
	/**
	 * inningsActive, inningsOver and endPending gate the stadium nudging in consumeKeys and the
	 * end reached by checkInningsTimer or key 5.
	 */
	boolean inningsActive;
	boolean inningsOver;
	boolean endPending;
	boolean needsReset;
	int wicketsLeft;
	/**
	 * Selects one of seven frames (0..6) in the ball and shadow strips; higher numbers are used as
	 * the ball comes nearer.
	 */
	int ballSizeIndex = 6;
	boolean pausedForMessage;
	/**
	 * Ranges from 0 to 4. It raises the ball's rebound speed in updateBowlerBall, and at 4 it adds
	 * sideways jitter.
	 */
	int difficulty;
	int bounceLevel;
	int bounceCount;
	int nextState = 2;
	/**
	 * Highest level that may be started from the level menu (1..5); recordScore only ever raises
	 * it.
	 */
	byte unlockedLevel = 1;
	/**
	 * 0 lets difficulty climb with score, and game over records the score. 1 keeps the level
	 * chosen in the level menu and returns there.
	 */
	int levelMode;
	int moveSpeed;
	int swipeDelta;
	int ballTargetX;
	/**
	 * Injury total, capped at 100 when drawn; reaching 100 ends the innings through
	 * paintCommentary.
	 */
	int injuryMeter;
	/**
	 * Power-ups spent, 0..3; usePowerUp stops at 3 and paintSprayBottles draws the rest.
	 */
	int timeoutsUsed;
	/**
	 * Each offset array marks where frames start in a horizontal sprite strip: frame i spans
	 * offsets[i] to offsets[i+1], so an array holds one more entry than there are frames.
	 */
	int fastBowlerOffsets[];
	int fastBowlerHeight;
	int fastBowlerFrames;
	int fastBowlerFrame;
	boolean ballInFlight;
	int stumpsOffsets[];
	int stumpsHeight;
	int stumpsFrame;
	int fielderOffsets[];
	int fielderHeight;
	int fielderFrame;
	int fielderTimer;
	int umpireOffsets[];
	int umpireHeight;
	int umpireFrame;
	int umpireTimer;
	int shadowOffsets[];
	int shadowHeight;
	int batterOffsets[];
	/**
	 * Extra x shift for wide batter frames, indexed like batterOffsets; frames 10, 13 and 16 are
	 * drawn further left.
	 */
	int batterShifts[];
	int batterHeight;
	/**
	 * The batter plays frames shotFrameStart to shotFrameStart + shotFrameSpan, with
	 * shotFrameOffset counting through them.
	 */
	int shotFrameStart;
	int shotFrameSpan;
	int shotFrameOffset;
	/**
	 * 0 means no shot; 1..8 is the shot key pressed, set by processInput and cleared by
	 * paintBatter when its animation ends.
	 */
	int shotType;
	int shotTimer;
	/**
	 * Ball motion in pitch units: x across the pitch (centre 4000), y height above ground, z depth
	 * from the bowler's end toward the batter (0..pitchDepth).
	 */
	int ballVelX;
	int ballVelY;
	int ballVelZ;
	int ballX;
	int ballY;
	int ballZ;
	/**
	 * Injury code set by resolveDelivery: 0 none, 1 head, 2 chest, 3 arm, 4 groin.
	 */
	int injuryType;
	/**
	 * Runs for the current ball; they are added to totalRuns either when the commentary ends or
	 * when key 5 skips, and then cleared.
	 */
	int pendingRuns;
	/**
	 * The ballZ seen on the first call to resolveDelivery for a ball; judgeShot grades the timing
	 * from it.
	 */
	int hitTiming;
	int totalRuns;
	/**
	 * In the test modes (matchType 2 and 3), the run target still left to chase.
	 */
	int runsNeeded;
	int oversLeft;
	/**
	 * Balls resolved this innings; in survival mode it is shown as the score, and it is divided by
	 * 6 for completed overs.
	 */
	int ballsBowled;
	int pitchWidth;
	int pitchDepth;
	/**
	 * Upward boost added at each bounce, drawn from 10..39 at release.
	 */
	int bounceHeight;
	/**
	 * Set once a ball is resolved and cleared only at the next release, so each ball is scored
	 * once.
	 */
	boolean ballJudged;
	String commentary;
	int commentaryTicks;
	/**
	 * The frame window in which the result shows and key 5 may skip; resolveDelivery opens it 30
	 * to 50 frames after the ball is judged.
	 */
	int messageStartTick;
	int messageEndTick;
	/**
	 * Set by paintCommentary within the result window when there is no out; it freezes the ball,
	 * and paintGame ends the ball when the window closes.
	 */
	boolean waitingForInput;
	/**
	 * Set when the batter is out or the innings ends; it stops ball movement and leads to the
	 * game-over screen.
	 */
	boolean outPending;
	boolean highScoreChecked;
	boolean newHighScore;
	/**
	 * Set when a power-up is used and cleared at the next release, so only one power-up is allowed
	 * per ball and key 5 cannot skip on that ball.
	 */
	boolean injuryHealed;
	/**
	 * Ball height and side position recorded while the ball is at or before depth 6600;
	 * resolveDelivery judges shots from them.
	 */
	int lastBallY;
	int lastBallX;
	/**
	 * 0 free mode, 1 survival mode, 2 or 3 the test modes, picked at random for the third mode
	 * menu item.
	 */
	int matchType;
	/**
	 * How the innings ended: 0 caught, 1 bowled, 2 injury meter full, 3 overs used up, 4 target
	 * reached.
	 */
	int outType;
	/**
	 * Frame at which the game-over screen leaves by itself; 0 until its first paint.
	 */
	int endTimer;
	String[] helpLines;
	/**
	 * First help line shown; processInput keeps it from 0 up to the last full page.
	 */
	int helpScroll;
	boolean helpLoaded;
	int helpVisibleLines;
	Random random;
	private byte[] helpBytes;
	/**
	 * Set when the out countdown finishes in paintCommentary; paintGame consumes it to switch to
	 * game over.
	 */
	private boolean outQueued;
	/**
	 * True only on the call where paintCommentary's 15-frame count has just run out.
	 */
	private boolean outCountdownDone;
	/**
	 * Each of these flags lets its sound play once per ball or out; paintGame clears them when a
	 * ball ends.
	 */
	private boolean idleSoundPlayed;
	private boolean overSoundPlayed;
	private boolean hitSoundPlayed;
	private boolean outSoundPlayed;
	private boolean injurySoundPlayed;
	/**
	 * Counts ball frames drawn, so the hit sound plays on the 40th frame after runs are scored.
	 */
	private int flashTicks;

	/**
	 * Sets the defaults and colours, registers this screen as instance, and creates the score
	 * store and sound player. It then reads the screen size, fills the sprite slots, loads stored
	 * scores and the first three images, and starts the input clock.
	 */
	GameScreen(GameCanvas gamecanvas) {
		blackColor = 0;
		whiteColor = 0xffffff;
		textColor = 0x343e10;
		hudColor = 0x8d0115;
		shadowColor = 0xaeb615;
		menuChoice = 1;
		screenState = 13;
		returnState = 0;
		savedReturnState = 0;
		hasSavedGame = 0;
		transitionTicks = 0;
		hintLine1 = "";
		hintLine2 = "";
		messageTicks = 0;
		playPhase = 0;
		panelState = wwMain.menuState;
		menuCursor = 1;
		int spinBowlerOffsets[] = {
				0, 12, 25, 40, 54, 67, 79, 92, 105, 117, 
				133, 148, 159
		};
		fastBowlerOffsets = (new int[] {
				0, 13, 26, 38, 52, 65, 78, 92, 107, 122, 
				138, 154, 170
		});
		fastBowlerHeight = 28;
		fastBowlerFrames = 12;
		fastBowlerFrame = 0;
		ballInFlight = false;
		stumpsOffsets = (new int[] {
				0, 16, 39
		});
		stumpsHeight = 33;
		stumpsFrame = 0;
		fielderOffsets = (new int[] {
				0, 7, 17, 24, 32, 43, 61, 81
		});
		fielderHeight = 18;
		fielderFrame = 0;
		fielderTimer = 0;
		umpireOffsets = (new int[] {
				0, 10, 21, 32, 43, 55, 71
		});
		umpireHeight = 21;
		umpireFrame = 0;
		umpireTimer = 0;
		shadowOffsets = (new int[] {
				0, 2, 6, 13, 25, 43, 64, 96
		});
		shadowHeight = 31;
		batterOffsets = (new int[] {
				0, 35, 70, 114, 150, 193, 230, 271, 321, 355, 
				411, 480, 527, 582, 646, 687, 732, 786, 828, 885, 
				938
		});
		batterShifts = (new int[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
				-12, 0, 0, -22, 0, 0, -10, 0, 0, 0
		});
		batterHeight = 85;
		shotFrameStart = 0;
		shotFrameSpan = 0;
		shotFrameOffset = 0;
		shotType = 0;
		shotTimer = 0;
		ballVelX = 0;
		ballVelY = 0;
		ballVelZ = 0;
		ballX = 0;
		ballY = 0;
		ballZ = 0;
		injuryType = 0;
		pendingRuns = 0;
		hitTiming = 0;
		totalRuns = 0;
		runsNeeded = 40;
		oversLeft = 15;
		ballsBowled = 0;
		pitchWidth = 8000;
		pitchDepth = 8000;
		bounceHeight = 0;
		ballJudged = false;
		commentary = "";
		commentaryTicks = 0;
		messageStartTick = 0;
		messageEndTick = 0;
		waitingForInput = false;
		outPending = false;
		highScoreChecked = false;
		newHighScore = false;
		injuryHealed = false;
		lastBallY = 0;
		lastBallX = 0;
		matchType = 0;
		outType = 0;
		endTimer = 0;
		helpScroll = 0;
		helpLoaded = false;
		helpVisibleLines = 0;
		outQueued = false;
		outCountdownDone = false;
		idleSoundPlayed = false;
		overSoundPlayed = false;
		hitSoundPlayed = false;
		outSoundPlayed = false;
		injurySoundPlayed = false;
		flashTicks = 0;
		random = new Random();
		instance = this;
		canvas = gamecanvas;
		scoreStore = new ScoreStore(this);
		soundPlayer = new SoundPlayer(this);
		soundPlayer.init();
		screenWidth = GameCanvas.getScreenWidth();
		screenHeight = GameCanvas.getScreenHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		loopIndex = 0;
		for (; loopIndex < 1; loopIndex++) {
			balls[loopIndex] = new Sprite((byte) 0);
		}

		loopIndex = 0;
		for (; loopIndex < 20; loopIndex++) {
			pickups[loopIndex] = new Sprite((byte) 0);
		}

		refreshScores();

		try {
			legalImage = loadImage("/legal.png");
			titleImage = loadImage("/title.png");
			commImage = loadImage("/comm.png");			
		} catch (Exception exception) {
		}

		// Lets the first processInput pass run at once, moving on from the legal screen.
		nextTickMs = System.currentTimeMillis() + 3L;
	}

	/**
	 * Callers take the result modulo n to choose among n outcomes; for example, nextRandom() % 32
	 * - 16 gives an offset in -16..15.
	 */
	private int nextRandom() {
		return Math.abs(random.nextInt());
	}

	/**
	 * Returns null instead of throwing when an image is missing, so each image field may be null.
	 */
	private static Image loadImage(String imageName) {
		try {
			return Image.createImage(imageName);
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Loaded once, when the splash countdown in paintScreen finishes.
	 */
	private void loadSpriteImages() {
		loadImage("/spinbowler.png");
		fastBowlerImage = loadImage("/fastbowler.png");
		stumpsImage = loadImage("/stumps.png");
		ballImage = loadImage("/ball.png");
		healthBarImage = loadImage("/healthbar.png");
		batterImage = loadImage("/batter.png");
		fielderImage = loadImage("/fielder.png");
		umpireImage = loadImage("/umpire.png");
		shadowImage = loadImage("/shadow.png");
		sprayBottleImage = loadImage("/spraybottle.png");
	}

	/**
	 * Drops the old stadium image and collects garbage before reloading, so two copies are not
	 * held at once. The base y is then set 20 lower, and the position gets a random offset of
	 * -16..15 on each axis; for example, the base y of 20 gives a stadiumY between 4 and 35.
	 */
	private void resetStadium() {
		stadiumImage = null;
		stadiumBaseX = 0;
		stadiumBaseY = 0;
		System.gc();
		nextRandom();
		stadiumImage = loadImage("/stadium.png");
		stadiumBaseY += 20;
		stadiumX = (stadiumBaseX - 16) + nextRandom() % 32;
		stadiumY = (stadiumBaseY - 16) + nextRandom() % 32;
	}

	/**
	 * Resets every per-innings field and starts play. Callers set score to 0 only after this call,
	 * so the moveSpeed check sees the previous game's score.
	 */
	private void startInnings() {
		nextState = 2;
		focusIndex = 0;
		ballIndex = 0;
		swipeDelta = 0;
		ballTargetX = centerX;
		bounceLevel = 1;
		bounceCount = 0;
		inningsActive = true;
		inningsOver = false;
		endPending = false;
		needsReset = false;
		messageDeadlineMs = 0L;
		pausedForMessage = false;
		balls[0].x = 10;
		balls[0].y = 10;
		balls[0].x = screenWidth / 2;
		balls[0].y = 0;
		balls[0].z = 0;
		balls[0].dx = 0;
		balls[0].dy = 0;
		balls[0].frame = 0;
		balls[0].kind = 0;
		balls[0].life = 100;
		moveSpeed = 2;

		if (score >= 100) {
			moveSpeed = 1;
		}

		ballsBowled = 0;
		injuryType = 0;
		pendingRuns = 0;
		hitTiming = 0;
		totalRuns = 0;

		// The test modes set a target of 500..799 runs over 80..89 overs; the other modes set both
		// to zero.
		if (matchType == 2 || matchType == 3) {
			runsNeeded = 500 + nextRandom() % 300;
			oversLeft = 80 + nextRandom() % 10;
			
		} else {
			runsNeeded = 0;
			oversLeft = 0;
		}
		umpireFrame = 0;
		stumpsFrame = 0;
		fielderFrame = 0;
		injuryMeter = 0;
		timeoutsUsed = 0;
		shotFrameStart = 0;
		shotFrameSpan = 0;
		shotFrameOffset = 0;
		shotType = 0;
		shotTimer = 0;
		fastBowlerFrame = 0;
		ballInFlight = false;
		waitingForInput = false;
		commentary = "";
		outPending = false;
		highScoreChecked = false;
		newHighScore = false;
		messageStartTick = 0;
		messageEndTick = 0;
		endTimer = 0;
		playPhase = 1;
		// The batter's idle frame waits 4 painted frames before its first step.
		shotTimer = frameCount + 4;
		resetStadium();
	}

	/**
	 * Centres the view on the focused ball, then clamps it to the play area. The upper clamp is
	 * applied after the lower one, so on a screen wider than the play area the result is negative;
	 * with width 240 and gameWidth 176, cameraX becomes -64.
	 */
	private void clampCamera() {
		cameraX = balls[focusIndex].x - centerX;
		cameraY = balls[focusIndex].y - centerY;

		if (cameraX < 0)
			cameraX = 0;
		if (cameraX > gameWidth - screenWidth)
			cameraX = gameWidth - screenWidth;
		if (cameraY < 0)
			cameraY = 0;
		if (cameraY > gameHeight - screenHeight)
			cameraY = gameHeight - screenHeight;
	}

	private void drawStadium(Graphics graphics) {
		drawImageOn(graphics, stadiumImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private static void drawImageOn(Graphics target, Image image, int x, int y, int anchor) {
		target.drawImage(image, x, y, anchor);
	}

	/**
	 * Key 5 first marks the innings over with an end pending, and a second press clears the
	 * pending end. Direction keys move the stadium by moveSpeed only while the innings is neither
	 * active nor over.
	 */
	private void consumeKeys() {
		if (keyExtra1)
			keyExtra1 = false;
		if (keyExtra2)
			keyExtra2 = false;
		if (keyShot5) {
			swipeDelta = 0;
			keyShot5 = false;
			if (!inningsActive && !inningsOver) {
				inningsOver = true;
				endPending = true;
			} else if (endPending) {
				endPending = false;
			}
		}
		if ((keyUp || keyShot2 || keyUpAlt || keyUpAlt2) && !inningsActive && !inningsOver) {
			stadiumY -= moveSpeed;
		}
		if ((keyDown || keyShot8 || keyDownAlt || keyDownAlt2) && !inningsActive && !inningsOver) {
			stadiumY += moveSpeed;
		}
		if ((keyRight || keyShot6 || keyRightAlt || keyRightAlt2) && !inningsActive && !inningsOver) {
			stadiumX += moveSpeed;
		}
		if ((keyLeft || keyShot4 || keyLeftAlt || keyLeftAlt2) && !inningsActive && !inningsOver) {
			stadiumX -= moveSpeed;
		}
		// The alternate direction flags last for a single frame; the main flags stay as they are.
		keyExtra3 = false;
		keyDownAlt2 = false;
		keyRightAlt2 = false;
		keyLeftAlt2 = false;
		keyUpAlt2 = false;
		keyRightAlt = false;
		keyLeftAlt = false;
		keyDownAlt = false;
		keyUpAlt = false;
	}

	/**
	 * Falling below the play area ends the game (state 2). A descending ball within the 60-unit
	 * band above the bottom, and within 15 of ballTargetX, bounces back up. The bounce scores 2
	 * points, adjusts bounceLevel by the swipe, and changes dx by how far off-centre the ball was.
	 */
	private void updateBowlerBall(byte b) {
		if (balls[b].y > gameHeight)
			enterState(2);
		int x = balls[b].x;
		int y = balls[b].y;
		if (balls[b].dy > 0 && y < gameHeight && y > gameHeight - 60 && x > ballTargetX - 15 && x < ballTargetX + 15) {
			if (swipeDelta > 9) {
				bounceLevel++;
				if (bounceLevel > 2)
					bounceLevel = 2;
			} else if (swipeDelta < -9) {
				bounceLevel--;
				if (bounceLevel < 0)
					bounceLevel = 0;
			}
			bounceCount++;
			score += 2;
			// More than 5 right of target adds 2 to dx and more than 5 left takes 2 off. Near the
			// centre, dx is halved and then shifted by -1..1, because nextRandom() % 3 - 1 lies in
			// -1..1.
			if (x > ballTargetX + 5)
				balls[b].dx += 2;
			else if (x < ballTargetX - 5)
				balls[b].dx -= 2;
			else {
				balls[b].dx = (byte) (balls[b].dx / 2);
				balls[b].dx -= nextRandom() % 3 - 1;
			}
			if (difficulty == 4)
				balls[b].dx += (-2 + nextRandom() % 5);
			// Thresholds are checked from highest to lowest and only raise difficulty, so a jump
			// can skip a step: a score going from 98 to 102 at difficulty 0 lands on 2 and shows
			// the hint for level 2.
			if (levelMode == 0) {
				if (score >= 200 && difficulty < 4) {
					difficulty = 4;
					menuBusy = 0;
					animTicks = 0;
					hintLine1 = TextTable.get(46);
					hintLine2 = TextTable.get(47);
				} else
				if (score >= 150 && difficulty < 3) {
					difficulty = 3;
					menuBusy = 0;
					animTicks = 0;
					hintLine1 = TextTable.get(44);
					hintLine2 = TextTable.get(45);
				} else
				if (score > 100 && difficulty < 2) {
					difficulty = 2;
					menuBusy = 0;
					animTicks = 0;
					hintLine1 = TextTable.get(42);
					hintLine2 = TextTable.get(43);
				} else
				if (score > 50 && difficulty < 1) {
					difficulty = 1;
					menuBusy = 0;
					animTicks = 0;
					hintLine1 = TextTable.get(40);
					hintLine2 = TextTable.get(41);
				}
			}
			// The rebound speed grows with difficulty: 18 upward at difficulty 0, 22 at difficulty
			// 4.
			balls[b].dy = (byte) (-18 - difficulty);
		}
	}

	private void checkInningsTimer() {
		if (messageDeadlineMs < System.currentTimeMillis()) {
			inningsOver = true;
			endPending = true;
		}
	}

	/**
	 * Reads the keys, then updates each live ball.
	 */
	private void updateGame(Object obj) {
		consumeKeys();
		for (byte b = 0; b < 1; b++) {
			if (balls[b].life > 0)
				updateBowlerBall(b);
		}

	}

	/**
	 * A live pickup within 10 units of the ball on both axes takes effect by kind: 0 adds 4, 1
	 * adds 6, 3 halves the score, and 2 and 4 set nextState. It then goes through the same
	 * difficulty steps as a bounce.
	 */
	private void updatePickups() {
		for (byte b = 0; b < 20; b++)
			if (pickups[b].life > 0) {
				if (balls[ballIndex].x > pickups[b].x - 10
						&& balls[ballIndex].x < pickups[b].x + 10) {
					if (balls[ballIndex].y > pickups[b].y - 10
							&& balls[ballIndex].y < pickups[b].y + 10) {
						switch (pickups[b].kind) {
						case 0:
							score += 4;
							pickups[b].life = 0;
							break;

						case 1:
							score += 6;
							pickups[b].life = 0;
							break;

						case 2:
							nextState = 3;
							pickups[b].life = 0;
							break;

						case 3:
							score /= 2;
							pickups[b].life = 0;
							break;

						case 4:
							nextState = 1;
							pickups[b].life = 0;
							break;

						default:
							break;
						}

						if (levelMode == 0) {
							if (score >= 200 && difficulty < 4) {
								difficulty = 4;
								menuBusy = 0;
								animTicks = 0;
								hintLine1 = TextTable.get(46);
								hintLine2 = TextTable.get(47);
							} else if (score >= 150 && difficulty < 3) {
								difficulty = 3;
								menuBusy = 0;
								animTicks = 0;
								hintLine1 = TextTable.get(44);
								hintLine2 = TextTable.get(45);
							} else if (score > 100 && difficulty < 2) {
								difficulty = 2;
								menuBusy = 0;
								animTicks = 0;
								hintLine1 = TextTable.get(42);
								hintLine2 = TextTable.get(43);
							} else if (score > 50 && difficulty < 1) {
								difficulty = 1;
								menuBusy = 0;
								animTicks = 0;
								hintLine1 = TextTable.get(40);
								hintLine2 = TextTable.get(41);
							}
						}
					}
				}

				// Runs every frame for each live pickup, whether collected or not, so a collected
				// one drops below zero and an uncollected one expires.
				pickups[b].life--;
			}

	}

	/**
	 * Returns to menu mode on the given screen with the back target and cursor cleared.
	 */
	private void enterState(int state) {
		panelState = wwMain.menuState;
		returnState = 0;
		menuChoice = 1;
		menuCursor = 1;
		screenState = state;
	}

	// Called every frame: settles the menu key debounce and returns to the
	// start menu when the game canvas is no longer shown
	public final void tick() {
		// Not running: reaching the play screen switches to running mode; otherwise the menu
		// debounce advances one step.
		if (panelState != wwMain.runningState) {
			if (screenState == wwMain.playScreen) {
				panelState = wwMain.runningState;
			}

			if (menuBusy == 1 || menuBusy == 4) {
				menuBusy = 2;
				menuChoice = menuCursor;
			} else if (menuBusy == 2)
				menuBusy = 0;

		} else
		if (!GameCanvas.current.isShown()) {
			panelState = wwMain.menuState;
			screenState = 1;
		}
	}

	/**
	 * frameCount counts painted frames and is the clock that every tick, timer and message window
	 * in play is compared against.
	 */
	public final void paint(Graphics graphics) {
		frameCount++;
		if (panelState == wwMain.runningState) {
			paintGame(graphics);
		} else {
			paintScreen(graphics);
		}
	}

	/**
	 * Updates play first when playPhase is 1, then draws the layers back to front: stadium,
	 * fielders, umpire, bottles, bowler, ball, batter, stumps, commentary, score. After that it
	 * handles an out or the end of a message window, judges any pending shot, and draws the health
	 * bar last.
	 */
	private void paintGame(Graphics graphics) {
		animTicks += 8;
		if (playPhase == 1) {
			updateGame(graphics);
			updatePickups();
			// Cleared every frame, so after the first frame of an innings the deadline check runs;
			// 3.5 s after play starts, the innings is marked over.
			inningsActive = false;
			if (messageDeadlineMs == 0L)
				messageDeadlineMs = System.currentTimeMillis() + 3500L;
			if (!inningsActive && !inningsOver)
				checkInningsTimer();
			clampCamera();
		}
		drawStadium(graphics);
		paintFielders(graphics);
		paintUmpire(graphics);
		paintSprayBottles(graphics);
		paintFastBowler(graphics);
		paintBall(graphics);
		paintBatter(graphics);
		paintStumps(graphics);
		paintCommentary(graphics);
		paintScore(graphics);
		
		// Stopping the sound before playing it restarts it instead of overlapping; outSoundPlayed
		// limits it to once per out.
		if (outPending && outType != 0 && !outSoundPlayed) {
			SoundPlayer.stop(1);
			soundPlayer.play(1);
			outSoundPlayed = true;
		}
		
		// Once an out has been queued and its message window has started, play leaves for the
		// game-over screen (state 2). The per-ball sound flags are reset for the next game.
		if (outPending && frameCount >= messageStartTick && messageStartTick != 0 && outQueued)
        {
            pausedForMessage = true;
            outQueued = false;
            keyShot5 = false;
            enterState(2);
            pausedForMessage = false;
            idleSoundPlayed = false;
            overSoundPlayed = false;
            hitSoundPlayed = false;
            outSoundPlayed = false;
            injurySoundPlayed = false;
            flashTicks = 0;
            SoundPlayer.stop(2);
			soundPlayer.play(2);
        }          
		// When the result window closes without a skip, the ball ends. Setting the bowler back to
		// frame 0 starts the next run-up, which releases the next ball.
		if (frameCount >= messageEndTick && waitingForInput && messageEndTick != 0)
        {
            ballInFlight = false;
            fastBowlerFrame = 0;
            waitingForInput = false;
            messageStartTick = 0;
            messageEndTick = 0;
            flashTicks = 0;
            idleSoundPlayed = false;
            overSoundPlayed = false;
            hitSoundPlayed = false;
            injurySoundPlayed = false;            
        }
		// Called every frame while a shot is animating; after the first call, resolveDelivery only
		// replays the miss sound.
		if (shotType != 0) {
			resolveDelivery();
		}
		
		paintHealthBar(graphics);
		if (playPhase != 1) {
			paintHints(graphics);
		}
	}

	/**
	 * Fills the screen white and draws the menu background behind every screen except splash,
	 * legal and play. It then draws the screen for screenState, the soft-key labels, and, during
	 * the opening transition, the loading text.
	 */
	private void paintScreen(Graphics graphics) {
		graphics.setColor(whiteColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight + 16);

		if (screenState != 12 && screenState != 13 && screenState != wwMain.playScreen && legalImage != null) {
			graphics.drawImage(legalImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		
		switch (screenState) {
		case 1:
			paintStartMenu(graphics);
			break;

		case 2:
			paintGameOver();
			break;

		case 4:
			paintMainMenu(graphics);
			break;

		case 8:
			paintHelp(graphics);
			break;

		case 9:
			paintModeSummary();
			break;

		case 10:
			paintResetConfirm(graphics);
			break;

		case 12:
			paintSplash(graphics);
			break;

		case 13:
			paintLegal(graphics);
			break;

		case 15:
			paintOptionsMenu(graphics);
			break;

		case 16:
			paintModeMenu(graphics);
			break;

		case 17:
			paintLevelMenu(graphics);
			break;

		case 18:
			paintAbout();
			break;

		case 19:
			paintTitleImage(graphics);
			break;

		}
		if (screenState == 0) {
			tempText = TextTable.get(49);
			GameCanvas.drawAnchoredText(tempText, centerX, screenHeight - 5,
					hudColor, shadowColor, Graphics.BOTTOM | Graphics.HCENTER);
		}

		// Menu screens get a left soft-key label. Help and about, or any screen with a back
		// target, get the right-hand label instead or as well.
		if (screenState != 12 && screenState != 13 && screenState != 0
				&& screenState != 2 && screenState != 19) {
			if (screenState != 2 && screenState != 8 && screenState != 18) {
				tempText = TextTable.get(48);
				GameCanvas.drawAnchoredText(tempText, 5, screenHeight - 5, hudColor, shadowColor, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				tempText = TextTable.get(37);
				GameCanvas.drawAnchoredText(tempText, screenWidth - 5, screenHeight - 5,
						hudColor, shadowColor, Graphics.BOTTOM | Graphics.RIGHT);
			}
			if (returnState != 0) {
				tempText = TextTable.get(37);
				GameCanvas.drawAnchoredText(tempText, screenWidth - 5, screenHeight - 5,
						hudColor, shadowColor, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		// The counter starts at 2 from the legal screen and rises once per paint. At 11,
		// legalImage is replaced with the menu background, the sprites load, and the title screen
		// (19) shows.
		if (transitionTicks > 1) {
			transitionTicks++;
			tempText = TextTable.get(7);
			GameCanvas.drawAnchoredText(tempText, centerX, centerY - GameCanvas.fontHeight * 2 - 6,
					whiteColor, blackColor, Graphics.TOP | Graphics.HCENTER);

			if (transitionTicks > 10) {
				try {
					legalImage = null;
					System.gc();
					legalImage = loadImage("/menubackground.png");
				} catch (Exception e) {
				}
				loadSpriteImages();
				screenState = 19;
				transitionTicks = 0;
				SoundPlayer.stop(2);
				soundPlayer.play(2);
			}
		}
	}

	/**
	 * Returns true once a choice is made. Back with a return target sets menuChoice to one past
	 * the last item. A select or menu key confirms the item that tick last copied from the cursor.
	 * Up and down move the cursor with wrap-around; for example, with 6 items, up from item 1 goes
	 * to item 6.
	 */
	private boolean navigateMenu(int itemCount) {
		if (keyBack && returnState != 0) {
			menuChoice = itemCount + 1; // One past the last item means "back"
			menuCursor = 1;
			SoundPlayer.stop(5);
			soundPlayer.play(5);
			return true;
		}
		// Only accepted while menuBusy is 0, so a confirm cannot land before tick has copied the
		// cursor into menuChoice.
		if ((keyMenuUp || keyMenuDown || keySelect || keyMenuLeft) && menuBusy == 0) {
			keySelect = false;
			SoundPlayer.stop(5);
			soundPlayer.play(5);
			return true;
		}

		if (keyUp) {
			if (menuBusy == 0) {
				menuCursor--;
				if (menuCursor < 1)
					menuCursor = itemCount;
				menuBusy = 1;
				SoundPlayer.stop(0);
				soundPlayer.play(0);
			}
		} else if (keyDown && menuBusy == 0) {
			menuCursor++;
			if (menuCursor > itemCount)
				menuCursor = 1;
			menuBusy = 1;
			SoundPlayer.stop(0);
			soundPlayer.play(0);
		}
		if (screenState == 16 && hasSavedGame == 0)
		{
			menuCursor = 1;
			menuBusy = 0;
		}

		return false;
	}

	private void persistGame() {
		scoreStore.persist();
	}

	private boolean canResumeGame() {
		return scoreStore.canResume();
	}

	private void restoreGame() {
		scoreStore.restore();
	}

	/**
	 * Clears both stored bests: slot 1 free-mode runs, slot 2 survival overs.
	 */
	private void resetScores() {
		writeScore(0, 1);
		writeScore(0, 2);
	}

	/**
	 * The score is slid into the five-place table, each lower entry moving down one; the unlocked
	 * level then rises with the score in steps of 50, and never falls.
	 */
	private void recordScore() {
		if (score > topScore1) {
			topScore5 = topScore4;
			topScore4 = topScore3;
			topScore3 = topScore2;
			topScore2 = topScore1;
			topScore1 = score;
		} else if (score > topScore2) {
			topScore5 = topScore4;
			topScore4 = topScore3;
			topScore3 = topScore2;
			topScore2 = score;
		} else if (score > topScore3) {
			topScore5 = topScore4;
			topScore4 = topScore3;
			topScore3 = score;
		} else if (score > topScore4) {
			topScore5 = topScore4;
			topScore4 = score;
		} else if (score > topScore5)
			topScore5 = score;
		if (score > 250)
			unlockedLevel = 5;
		else if (score > 200 && unlockedLevel < 4)
			unlockedLevel = 4;
		else if (score > 150 && unlockedLevel < 3)
			unlockedLevel = 3;
		else if (score > 100 && unlockedLevel < 2)
			unlockedLevel = 2;
		else if (score > 50 && unlockedLevel < 1)
			unlockedLevel = 1;
		scoreStore.save();
		scoreStore.load();
	}

	private void refreshScores() {
		scoreStore.load();
	}

	// Input event handler
	public final void processInput() {
		// While running, back leaves for the start menu (state 1) and nothing else is handled in
		// this call.
		if (panelState == wwMain.runningState) { // Running
			if (keyBack) {
				enterState(1);
				menuChoice = 1;
				keySelect = false;
				SoundPlayer.stop(5);
				soundPlayer.play(5);
				return;
			}
			// Within the result window, key 5 skips the wait: it ends the ball, banks its runs and
			// returns. This is not allowed during an out, after a power-up on this ball, or once
			// all three power-ups are spent.
			if (timeoutsUsed != 3 && !outPending && !injuryHealed)
	        {
	            if (frameCount >= messageStartTick && frameCount <= messageEndTick)
	            {
	                if (keyShot5)
	                {
	                    ballInFlight = false;
	                    fastBowlerFrame = 0;
	                    waitingForInput = false;
	                    messageStartTick = 0;
	                    messageEndTick = 0;
	                    totalRuns += pendingRuns;
	                    pendingRuns = 0;	                    
	                    return;
	                }
	            }
	        }
			if (keyPowerUp)
	        {
	            usePowerUp();
	        }
			// A shot is accepted only while the ball is 4500..7200 deep and not yet judged. Keys
			// are checked in order 1 to 8, so the lowest pressed key wins, and the 4-frame timer
			// paces the batter animation.
			if (shotType == 0 && ballZ >= 4500 && !ballJudged && ballZ <= 7200)
	        {
	            if (keyShot1)
	            {
	                shotType = 1;
	                shotFrameOffset = 0;
	                shotTimer = frameCount + 4;
	                return;
	            }
	            if (keyShot2)
	            {
	                shotType = 2;
	                shotFrameOffset = 0;
	                shotTimer = frameCount + 4;
	                return;
	            }
	            if (keyShot3)
	            {
	                shotType = 3;
	                shotFrameOffset = 0;
	                shotTimer = frameCount + 4;
	                return;
	            }
	            if (keyShot4)
	            {
	                shotType = 4;
	                shotFrameOffset = 0;
	                shotTimer = frameCount + 4;
	                return;
	            }
	            if (keyShot5)
	            {
	                shotType = 5;
	                shotFrameOffset = 0;
	                shotTimer = frameCount + 4;
	                return;
	            }
	            if (keyShot6)
	            {
	                shotType = 6;
	                shotFrameOffset = 0;
	                shotTimer = frameCount + 4;
	                return;
	            }
	            if (keyShot7)
	            {
	                shotType = 7;
	                shotFrameOffset = 0;
	                shotTimer = frameCount + 4;
	                return;
	            }
	            if (keyShot8)
	            {
	                shotType = 8;
	                shotFrameOffset = 0;
	                shotTimer = frameCount + 4;
	                return;
	            }
	        }
			// Leaving the hint phase restarts play, and a new innings begins if one was flagged.
			if (playPhase != 1 && !pausedForMessage) {
				playPhase = 1;
				messageTicks = 0;
				if (needsReset) {
					startInnings();
				}
			}
		}
		// Menu screens are handled only when the clock has passed nextTickMs, which each pass
		// moves 300 ms ahead, so a held key acts about three times a second.
		if (nextTickMs < System.currentTimeMillis()) {
			switch (screenState) {
			case 1:
				if (navigateMenu(6)) {
					switch (menuChoice) {

					case 1:
						// Resuming sets a result window 5..30 frames ahead, so the current ball
						// ends when the window closes and play restarts with a fresh run-up.
						messageEndTick = frameCount + 30;
						messageStartTick = frameCount + 5;
						screenState = wwMain.playScreen;
						panelState = wwMain.runningState;
						break;

					case 2:
						screenState = 9;
						returnState = 1;
						menuChoice = 1;
						menuCursor = 1;
						break;

					case 3:
						screenState = 15;
						returnState = 1;
						menuChoice = 1;
						menuCursor = 1;
						break;

					case 4:
						screenState = 8;
						returnState = 1;
						break;

					case 5:
						screenState = 18;
						returnState = 1;
						break;

					case 6:
						screenState = 4;
						restoreGame();
						returnState = 0;
						menuChoice = 1;
						menuCursor = 1;
						break;

					}
				}
				break;

			case 4:
				// Main menu: new game opens the mode menu and checks whether a saved game can be
				// resumed; the last item closes the application.
				if (navigateMenu(6)) {
					switch (menuChoice) {
					case 1:
						hasSavedGame = 0;

						if (canResumeGame()) {
							hasSavedGame = 1;
						}

						score = 0;
						animTicks = 0;
						menuChoice = 1;
						menuCursor = 1;
						screenState = 16;
						returnState = 4;
						SoundPlayer.stop(5);
						soundPlayer.play(5);
						break;

					case 2:
						screenState = 9;
						returnState = 4;
						menuChoice = 1;
						menuCursor = 1;
						SoundPlayer.stop(5);
						soundPlayer.play(5);
						break;

					case 3:
						screenState = 15;
						returnState = 4;
						menuChoice = 1;
						menuCursor = 1;
						SoundPlayer.stop(5);
						soundPlayer.play(5);
						break;

					case 4:
						screenState = 8;
						returnState = 4;
						SoundPlayer.stop(5);
						soundPlayer.play(5);
						break;

					case 5:
						screenState = 18;
						returnState = 4;
						SoundPlayer.stop(5);
						soundPlayer.play(5);
						break;

					case 6:
						canvas.midlet.destroyApp(false);
						break;

					}
				}
				break;

			case 16:
				// Three modes, with choice 4 meaning back. matchType is set before startInnings
				// only for the test modes, because startInnings draws the target and overs from
				// it.
				if (navigateMenu(3)) {
					switch (menuChoice) {
					case 1:
						difficulty = 0;
						hasSavedGame = 0;
						levelMode = 0;
						startInnings();
						score = 0;
						wicketsLeft = 3;
						matchType = 0;
						screenState = wwMain.playScreen;
						panelState = wwMain.runningState;
												
						break;

					case 2:
						difficulty = 0;
						hasSavedGame = 0;
						levelMode = 0;
						startInnings();
						score = 0;
						wicketsLeft = 3;
						persistGame();
						matchType = 1;
						screenState = wwMain.playScreen;  
						panelState = wwMain.runningState;
						
						break;

					case 3:
						difficulty = 0;
						hasSavedGame = 0;
						levelMode = 0;

						if (nextRandom() % 2 == 0) {
							matchType = 2;
						} else {
							matchType = 3;
						}
						startInnings();
						score = 0;
						wicketsLeft = 3;
						persistGame();
						screenState = wwMain.playScreen;
						panelState = wwMain.runningState;
						break;

					case 4:
						screenState = 4;
						returnState = 0;
						menuChoice = 2;
						menuCursor = 2;
						break;

					}
				}
				break;

			case 17:
				// Choice n starts at difficulty n-1 with levelMode 1, but only when unlockedLevel
				// is at least n; choice 6 is back.
				if (navigateMenu(5)) {
					switch (menuChoice) {
					case 1:
						if (unlockedLevel > 0) {
							difficulty = 0;
							hasSavedGame = 1;
							levelMode = 1;
							startInnings();
							score = 0;
							wicketsLeft = 3;
							screenState = wwMain.playScreen;
							panelState = wwMain.runningState;
						}
						break;

					case 2:
						if (unlockedLevel > 1) {
							difficulty = 1;
							hasSavedGame = 1;
							levelMode = 1;
							startInnings();
							score = 0;
							wicketsLeft = 3;
							levelMode = 1;
							screenState = wwMain.playScreen;
							panelState = wwMain.runningState;
						}
						break;

					case 3:
						if (unlockedLevel > 2) {
							difficulty = 2;
							hasSavedGame = 1;
							levelMode = 1;
							startInnings();
							score = 0;
							wicketsLeft = 3;
							levelMode = 1;
							screenState = wwMain.playScreen;
							panelState = wwMain.runningState;
						}
						break;

					case 4:
						if (unlockedLevel > 3) {
							difficulty = 3;
							hasSavedGame = 1;
							levelMode = 1;
							startInnings();
							score = 0;
							wicketsLeft = 3;
							levelMode = 1;
							screenState = wwMain.playScreen;  
							panelState = wwMain.runningState;   
						}
						break;

					case 5:
						if (unlockedLevel > 4) {
							difficulty = 4;
							hasSavedGame = 1;
							levelMode = 1;
							startInnings();
							score = 0;
							wicketsLeft = 3;
							levelMode = 1;
							screenState = wwMain.playScreen;
							panelState = wwMain.runningState;
							 
						}
						break;

					case 6:
						screenState = 4;
						returnState = 0;
						menuChoice = 2;
						menuCursor = 2;
						break;

					}
				}
				break;

			// About and the mode summary (case 9) leave on the first pass after they open, at
			// least 300 ms later, without needing a key.
			case 18:
				screenState = returnState;
				returnState = 0;
				SoundPlayer.stop(5);
				soundPlayer.play(5);
				break;

			// Scrolls by a page of helpVisibleLines + 1 lines, clamped to the start of the last
			// full page. With 40 lines and helpVisibleLines 9, pages start at 0, 10, 20 and 30.
			case 8:
				if (keyDown) {
					helpScroll += helpVisibleLines + 1;
					if (helpScroll > helpLines.length - helpVisibleLines - 1) {
						helpScroll = helpLines.length - helpVisibleLines - 1;
					}
					SoundPlayer.stop(0);
					soundPlayer.play(0);
				}
				if (keyUp) {
					helpScroll -= helpVisibleLines + 1;
					if (helpScroll < 0)
						helpScroll = 0;
					SoundPlayer.stop(0);
					soundPlayer.play(0);
				}
				if (keyBack) {
					screenState = returnState;
					returnState = 0;
					SoundPlayer.stop(5);
					soundPlayer.play(5);
				}
				break;

			case 9:
				screenState = returnState;
				returnState = 0;
				SoundPlayer.stop(5);
				soundPlayer.play(5);
				break;

			// Yes clears the stored bests; yes, no and back all return to the options screen and
			// restore its own back target.
			case 10:
				if (navigateMenu(2)) {
					switch (menuChoice) {
					case 1:
						resetScores();
						screenState = returnState;
						returnState = savedReturnState;
						menuChoice = 1;
						menuCursor = 1;
						break;

					case 2:
						screenState = returnState;
						returnState = savedReturnState;
						menuChoice = 1;
						menuCursor = 1;
						break;

					case 3:
						screenState = returnState;
						returnState = savedReturnState;
						menuChoice = 1;
						menuCursor = 1;
						break;

					}
				}
				break;

			// The splash moves on to the title once paintScreen has cleared the countdown.
			case 12:
				if (transitionTicks == 0) {
					screenState = 19;
					nextTickMs = System.currentTimeMillis() + 3L;
				}
				break;

			// The first pass after the legal screen starts the splash countdown.
			case 13:
				transitionTicks = 2;
				screenState = 12;
				nextTickMs = System.currentTimeMillis() + 3L;
				break;

			// Item 1 toggles sound, item 2 opens the reset confirmation and saves the current back
			// target, and 3 is back.
			case 15:
				if (navigateMenu(2)) {
					switch (menuChoice) {
					case 1:
						if (soundEnabled == 0) // sound change
						{
							soundEnabled = 1;
							break;
						}
						soundEnabled = 0;
						break;

					case 2:
						screenState = 10;
						savedReturnState = returnState;
						returnState = 15;
						menuChoice = 1;
						menuCursor = 1;
						break;

					case 3:
						screenState = returnState;
						menuChoice = 1;
						returnState = 0;
						savedReturnState = 0;
						menuCursor = 1;
						break;

					}
				}
				break;

			// A free-progression game records its score and returns to the main menu; a level game
			// returns to the level menu. paintGameOver takes the first path by itself after 45
			// frames.
			case 2:
				if (levelMode == 0) {
					recordScore();
					restoreGame();
					screenState = 4;
					returnState = 0;
					menuChoice = 1;
					menuCursor = 1;
					break;
				}
				screenState = 17;
				menuChoice = 1;
				menuCursor = 1;
				score = 0;
				break;

			case 19:
				screenState = 4;
				returnState = 0;
				nextTickMs = System.currentTimeMillis() + 6L;
				break;

			}
			nextTickMs = System.currentTimeMillis() + 300L;
		}
	}

	/**
	 * While not paused, the hint box shows every frame. While paused, it shows for the first 30
	 * hint frames, after which a continue prompt replaces it.
	 */
	private void paintHints(Graphics graphics) { 
		messageTicks++;	
		if (messageTicks <= 30 || !pausedForMessage) {
			drawImageOn(graphics, textBoxImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			
			tempText = hintLine1;
			GameCanvas.drawAnchoredText(tempText, 60, screenHeight - GameCanvas.fontHeight * 3 - GameCanvas.fontHeight / 2,
					blackColor, 0xaaaaaa, Graphics.TOP | Graphics.LEFT);

			tempText = hintLine2;
			GameCanvas.drawAnchoredText(tempText, 60, screenHeight - GameCanvas.fontHeight * 2 - GameCanvas.fontHeight / 2, blackColor,
					0xaaaaaa, Graphics.TOP | Graphics.LEFT);
		}

		if (messageTicks > 30 && pausedForMessage) {
			tempText = "Press 5 to Continue";
			GameCanvas.drawCenteredText(tempText, centerY,
					blackColor, 0xaaaaaa);
		}
	}

	/**
	 * The page holds helpVisibleLines + 1 lines, starting 54 pixels down, with seven text rows of
	 * the screen kept for other use. The text is loaded and wrapped on the first visit only.
	 */
	private void paintHelp(Graphics graphics) {
		helpVisibleLines = screenHeight / GameCanvas.fontHeight - 7;
		if (!helpLoaded) {
			loadHelpText();
			helpLoaded = true;
		}
		for (int i = 0; i <= helpVisibleLines; i++) {
			tempText = helpLines[helpScroll + i];
			// Lines starting with '$' are centred headings
			if (tempText.startsWith("$")) {
				GameCanvas.drawAnchoredText(tempText.substring(1), centerX, 54
						+ GameCanvas.fontHeight * i, textColor,
						shadowColor, Graphics.TOP | Graphics.HCENTER);
			} else {
				GameCanvas.drawText(tempText, 2, 54
						+ GameCanvas.fontHeight * i, textColor, shadowColor);
			}
		}

		// On the last page only the upward triangle shows, at the top only the downward one, and
		// in between both.
		if (helpScroll == helpLines.length - helpVisibleLines - 1) {
			drawScrollDownArrow(graphics);
			return;
		}

		if (helpScroll == 0) {
			drawScrollUpArrow(graphics);
			return;
		} else {
			drawScrollDownArrow(graphics);
			drawScrollUpArrow(graphics);
			return;
		}
	}

	/**
	 * Three rows widening downward form a triangle pointing up, 12 to 14 pixels above the bottom
	 * edge.
	 */
	private static void drawScrollDownArrow(Graphics graphics) {
		graphics.fillRect(screenWidth / 2 - 1, (screenHeight - 10) - 4,
				2, 1);
		graphics.fillRect(screenWidth / 2 - 2, (screenHeight - 10) - 3,
				4, 1);
		graphics.fillRect(screenWidth / 2 - 3, (screenHeight - 10) - 2,
				6, 1);
	}

	/**
	 * Three rows narrowing downward form a triangle pointing down at the very bottom of the
	 * screen.
	 */
	private static void drawScrollUpArrow(Graphics graphics) {
		graphics.fillRect(screenWidth / 2 - 1, screenHeight - 5, 2,
				1);
		graphics.fillRect(screenWidth / 2 - 2, screenHeight - 6, 4,
				1);
		graphics.fillRect(screenWidth / 2 - 3, screenHeight - 7, 6,
				1);
	}

	/**
	 * Draws fixed lines one font row apart, centred horizontally, the block shifted 10 pixels
	 * below the centre line.
	 */
	private void paintAbout() {
		tempText = "About";
		GameCanvas.drawAnchoredText(tempText, centerX, centerY - GameCanvas.fontHeight * 4 + 10,
				textColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
		tempText = "v 1.1.0";
		GameCanvas.drawAnchoredText(tempText, centerX, centerY - GameCanvas.fontHeight * 3 + 10,
				textColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
		tempText = "(c) Bluefern";
		GameCanvas.drawAnchoredText(tempText, centerX, centerY - GameCanvas.fontHeight * 2 + 10,
				textColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
		tempText = "Studios 2006";
		GameCanvas.drawAnchoredText(tempText, centerX, centerY - GameCanvas.fontHeight * 1 + 10,
				textColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
		tempText = "All rights reserved";
		GameCanvas.drawAnchoredText(tempText, centerX, centerY - GameCanvas.fontHeight * 0 + 10,
				textColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
		tempText = "www.bluefern.example";
		GameCanvas.drawAnchoredText(tempText, centerX, centerY + GameCanvas.fontHeight * 1 + 10,
				textColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
		tempText = "Support:";
		GameCanvas.drawAnchoredText(tempText, centerX, centerY + GameCanvas.fontHeight * 2 + 10,
				textColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
		tempText = "support@bluefern.example";
		GameCanvas.drawAnchoredText(tempText, centerX, centerY + GameCanvas.fontHeight * 3 + 10,
				textColor, shadowColor, Graphics.TOP | Graphics.HCENTER);
	}

	private void paintResetConfirm(Graphics graphics) {
		// Only the first two slots are filled and drawn, since the count passed is 2.
		String items[] = new String[5];

		items[0] = "Yes";
		items[1] = "No";
		paintMenuItems(graphics, "Reset Scores ?", items, 2, menuChoice);
	}

	private void paintOptionsMenu(Graphics graphics) {
		String items[] = new String[5];
		String soundLabel;

		if (soundEnabled == 1) {
			soundLabel = TextTable.get(20);
		} else {
			soundLabel = TextTable.get(21);
		}

		// The sound item shows its label followed by the current on or off word.
		items[0] = new StringBuffer().append(TextTable.get(19)).append(" ")
				.append(soundLabel).toString();
		items[1] = TextTable.get(22);
		paintMenuItems(graphics, TextTable.get(18), items, 2,
				menuChoice);
	}

	private void paintMainMenu(Graphics graphics) {
		paintMenuItems(graphics, "", new String[] { 
			TextTable.get(0),
			TextTable.get(2),
			TextTable.get(3),
			TextTable.get(4),
			TextTable.get(5),
			TextTable.get(6)
		}, 6, menuChoice);
	}

	/**
	 * With no saved game, paintMenuItems draws only the first of these items.
	 */
	private void paintModeMenu(Graphics graphics) {
		paintMenuItems(graphics, "", new String[] { 
			"Free Mode",
			"Survival Mode",
			"Save The Test"
		}, 3, menuChoice);
	}

	private void paintLevelMenu(Graphics graphics) {
		// Set on every paint so navigateMenu accepts back here and the back label shows.
		returnState = 4;
		paintMenuItems(graphics, "", new String[] { 
			TextTable.get(12),
			TextTable.get(13),
			TextTable.get(14),
			TextTable.get(15),
			TextTable.get(16)
		}, 5, menuChoice);
	}

	/**
	 * Reads the stored bests; readScore gives -1 for a slot that was never written.
	 */
	private void paintModeSummary() {
		tempText = TextTable.get(17);
		GameCanvas.drawText(tempText, centerX - 30, centerY - GameCanvas.fontHeight * 3,
				textColor, shadowColor);
		tempText = "Free Mode";
		GameCanvas.drawText(tempText, centerX - 20, centerY - GameCanvas.fontHeight * 1,
				textColor, shadowColor);
		tempText = new StringBuffer().append(readScore(1))
				.append(" runs").toString();
		GameCanvas.drawText(tempText, centerX - 20,
				centerY + GameCanvas.fontHeight * 0, textColor, shadowColor);
		tempText = "Survival Mode";
		GameCanvas.drawText(tempText, centerX - 20,
				centerY + GameCanvas.fontHeight * 2, textColor, shadowColor);
		tempText = new StringBuffer().append(readScore(2))
				.append(" overs").toString();
		GameCanvas.drawText(tempText, centerX - 20,
				centerY + GameCanvas.fontHeight * 3, textColor, shadowColor);
	}

	/**
	 * Same as the main menu except the first item, which resumes play.
	 */
	private void paintStartMenu(Graphics graphics) {
		String items[] = new String[6];

		items[0] = TextTable.get(24);
		items[1] = TextTable.get(2);
		items[2] = TextTable.get(3);
		items[3] = TextTable.get(4);
		items[4] = TextTable.get(5);
		items[5] = TextTable.get(6);
		paintMenuItems(graphics, "", items, 6, menuChoice);
	}

	/**
	 * The first paint arms a 45-frame timer; when it expires, the score is recorded and the main
	 * menu opens. The high-score test runs once per game: free mode compares totalRuns with slot
	 * 1, and survival mode compares completed overs with slot 2, for example 20 balls gives 3
	 * overs.
	 */
	private void paintGameOver() {
		if (endTimer == 0) {
			endTimer = frameCount + 45;
		}

		if (frameCount >= endTimer) {
			recordScore();
			restoreGame();
			screenState = 4;
			returnState = 0;
			menuChoice = 1;
			menuCursor = 1;
		}

		tempText = TextTable.get(36);
		GameCanvas.drawCenteredText(tempText, centerY - GameCanvas.fontHeight * 1, hudColor,
				shadowColor);

		if (!highScoreChecked) {
			if (matchType == 0) {
				if (totalRuns > readScore(1)) {
					tempText = "High Score!";
					writeScore(totalRuns, 1);
					newHighScore = true;
				}
			} else
			if (matchType == 1 && ballsBowled / 6 > readScore(2)) {
				tempText = "High Score!";
				writeScore(ballsBowled / 6, 2);
				newHighScore = true;
			}
		}
		highScoreChecked = true;

		if (newHighScore) {
			tempText = "High Score!";
			// Multiplying by -3 puts the line three text rows below the centre.
			GameCanvas.drawCenteredText(tempText, centerY - GameCanvas.fontHeight * -3, hudColor,
					shadowColor);
		}
	}

	private void paintLegal(Graphics graphics) {
		graphics.drawImage(legalImage, screenWidth / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void paintTitleImage(Graphics graphics) {
		graphics.drawImage(titleImage, screenWidth / 2,
				screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
	}

	private void paintSplash(Graphics graphics) {
		graphics.setColor(blackColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		tempText = "'Bluefern presents'";
		GameCanvas.drawCenteredText(tempText, centerY - GameCanvas.fontHeight * 6,
				whiteColor, blackColor);
		tempText = "Super Batsman";
		GameCanvas.drawCenteredText(tempText, centerY - GameCanvas.fontHeight * 4,
				whiteColor, blackColor);
		tempText = "(c) copyright 2006";
		GameCanvas.drawCenteredText(tempText, centerY - GameCanvas.fontHeight * 1,
				whiteColor, blackColor);
		tempText = "Bluefern Studios";
		GameCanvas.drawCenteredText(tempText, centerY - GameCanvas.fontHeight * 0,
				whiteColor, blackColor);
		tempText = "all rights reserved.";
		GameCanvas.drawCenteredText(tempText, centerY + GameCanvas.fontHeight * 1,
				whiteColor, blackColor);
		tempText = "bluefern.example";
		GameCanvas.drawCenteredText(tempText, centerY + GameCanvas.fontHeight * 3,
				whiteColor, blackColor);
	}

	/**
	 * Rows are 18 pixels apart and centred on the screen: the first y is 18 + centerY - count * 9,
	 * so 6 items with centerY 104 start at 68. The title goes 36 pixels above the first row only
	 * when there is room above it.
	 */
	private void paintMenuItems(Graphics graphics, String title, String items[], int count,
			int selected) {
		int y = 18 + (centerY - (count * 18 >> 1));
		int textOffset = (20 - GameCanvas.fontHeight) / 2;

		if (y - 2 * GameCanvas.fontHeight > 24 + ballImage.getHeight() / 2) {
			GameCanvas.drawCenteredText(title, y - 36, hudColor, shadowColor);
		}
		// Applied after the title test, so the title position still reflects the full item count.
		if (screenState == 16 && hasSavedGame == 0) {
			count = 1;
			y = 18 + (centerY - 9);
		}
		for (int index = 0; index < count; index++) {
			tempText = items[index];
			if (selected == index + 1) {
				// The selection marker is frame 4 of the ball strip: the clip is shadowOffsets[5]
				// - shadowOffsets[4] = 18 pixels wide, and the image is shifted so that frame
				// falls inside it.
				graphics.setClip(34, (y - textOffset + 1) - 8,
						shadowOffsets[5] - shadowOffsets[4],
						shadowHeight);
				graphics.drawImage(ballImage, 34 - shadowOffsets[4],
						(y - textOffset + 1) - 8, Graphics.TOP
								| Graphics.LEFT);
				graphics.setClip(0, 0, screenWidth, screenHeight);

				// On the level menu, levels above unlockedLevel are drawn in red.
				if (screenState == 17) {
					if (unlockedLevel < index + 1 && index != 5) {
						GameCanvas.drawText(tempText, 58, y,
								0xff0000, shadowColor);
					} else {
						GameCanvas.drawText(tempText, 58, y, hudColor,
								shadowColor);
					}
				} else {
					GameCanvas.drawText(tempText, 58, y, hudColor, shadowColor);
				}
			} else if (screenState == 17) {
				if (unlockedLevel < index + 1 && index != 5) {
					GameCanvas.drawText(tempText, 58, y, 0xff0000,
							shadowColor);
				} else {
					GameCanvas.drawText(tempText, 58, y, textColor, shadowColor);
				}
			} else {
				GameCanvas.drawText(tempText, 58, y, textColor, shadowColor);
			}
			y += 18;
		}
	}

	/**
	 * Frame 1 shows the broken stumps when the batter is bowled. Each sprite is drawn by clipping
	 * to one frame's width and shifting the strip left by that frame's offset, then restoring the
	 * full clip.
	 */
	private void paintStumps(Graphics graphics) {
		int x = centerX - 5;
		int y = centerY + 69;
		
		if (outPending && outType == 1) {
			stumpsFrame = 1;
		}
		graphics.setClip(x, y, stumpsOffsets[stumpsFrame + 1] - stumpsOffsets[stumpsFrame],
				stumpsHeight);
		graphics.drawImage(stumpsImage, x - stumpsOffsets[stumpsFrame], y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The four fielders share one frame. On a caught or bowled out they step from frame 0 to 1
	 * once fielderTimer passes, then to frame 2 four frames later. Otherwise the timer follows the
	 * current frame.
	 */
	private void paintFielders(Graphics graphics) {
		int x1 = centerX / 2 + 15;
		int y1 = centerY;
		int x2 = (centerX + centerX / 2) + 15;
		int y2 = centerY - 5;
		int x3 = centerX / 2 - 25;
		int y3 = centerY - 5;
		int x4 = (centerX + centerX / 2) - 15;
		int y4 = centerY;

		if (outPending && ((outType == 0) || (outType == 1))) {
			if (fielderFrame == 0 && fielderTimer <= frameCount) {
				fielderFrame = 1;
				fielderTimer = frameCount + 4;
			} else if (fielderFrame == 1 && fielderTimer <= frameCount) {
				fielderFrame = 2;
			}
		} else {
			fielderTimer = frameCount;                       
		}
		graphics.setClip(x1, y1, fielderOffsets[fielderFrame + 1] - fielderOffsets[fielderFrame],
				fielderHeight);
		graphics.drawImage(fielderImage, x1 - fielderOffsets[fielderFrame], y1, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setClip(x2, y2, fielderOffsets[fielderFrame + 1] - fielderOffsets[fielderFrame],
				fielderHeight);
		graphics.drawImage(fielderImage, x2 - fielderOffsets[fielderFrame], y2, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setClip(x3, y3, fielderOffsets[fielderFrame + 1] - fielderOffsets[fielderFrame],
				fielderHeight);
		graphics.drawImage(fielderImage, x3 - fielderOffsets[fielderFrame], y3, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setClip(x4, y4, fielderOffsets[fielderFrame + 1] - fielderOffsets[fielderFrame],
				fielderHeight);
		graphics.drawImage(fielderImage, x4 - fielderOffsets[fielderFrame], y4, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * An out raises frame 1. A six shows frame 2, then after 4 frames frame 3, which it holds. A
	 * four alternates frames 4 and 5 every 4 frames. Any other result returns to frame 0.
	 */
	private void paintUmpire(Graphics graphics) {
		int x = centerX - 11;
		int y = centerY;
		
		if (outPending &&
				(outType == 0 || outType == 1))
		{
			umpireFrame = 1;
		} else if (pendingRuns == 6) {
			if (umpireFrame == 2 && frameCount >= umpireTimer)
				umpireFrame = 3;
			else if (umpireFrame != 2 && umpireFrame != 3) {
				umpireFrame = 2;
				umpireTimer = frameCount + 4;
			}
		} else if (pendingRuns == 4) {
			if (frameCount >= umpireTimer) {
				if (umpireFrame == 5) {
					umpireFrame = 4;
				} else {
					umpireFrame = 5;
				}
				umpireTimer = frameCount + 4;
			}
		} else {
			umpireFrame = 0;
			umpireTimer = frameCount;   
		}
		// Frames 5 and 4 are wider, so they are drawn 6 and 2 pixels further left.
		if (umpireFrame == 5) {
			x -= 4; 
		}
		
		if (umpireFrame == 5 || umpireFrame == 4) {
			x -= 2;
		}
		graphics.setClip(x, y, umpireOffsets[umpireFrame + 1] - umpireOffsets[umpireFrame],
				umpireHeight);
		graphics.drawImage(umpireImage, x - umpireOffsets[umpireFrame], y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private void paintHealthBar(Graphics graphics) {
		if (injuryMeter > 100) {
			injuryMeter = 100;
		}
		// The red fill scales to 66 pixels at 100; for example, a meter of 45 draws 66 * 45 / 100
		// = 29 pixels.
		int width = 66 * injuryMeter / 100;
		graphics.setColor(255, 0, 0);
		graphics.fillRect(5, 13, width, 5);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(healthBarImage, 1, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Each shot has its own start frame and extra frame count in the batter strip. The animation
	 * steps every 4 painted frames, and after its last frame shotType returns to 0. Shot 1, for
	 * example, plays frames 15, 16 and 17, then returns to idle frame 0.
	 */
	private void paintBatter(Graphics graphics) {
		int x = centerX - 23;
		int y = centerY + 20;
		switch (shotType) {
			case 0:
				shotFrameStart = 0;
				shotFrameSpan = 1;
				break;

			case 1:
				shotFrameStart = 15;
				shotFrameSpan = 2;
				break;

			case 2:
				shotFrameStart = 3;
				shotFrameSpan = 2;
				break;

			case 3:
				shotFrameStart = 8;
				shotFrameSpan = 2;
				break;

			case 4:
				shotFrameStart = 12;
				shotFrameSpan = 2;
				break;

			case 5:
				shotFrameStart = 6;
				shotFrameSpan = 0;
				break;

			case 6:
				shotFrameStart = 18;
				shotFrameSpan = 1;
				break;

			case 7:
				shotFrameStart = 11;
				shotFrameSpan = 0;
				break;

			case 8:
				shotFrameStart = 7;
				shotFrameSpan = 0;
				break;

		}
		int drawX = x + batterShifts[shotFrameStart + shotFrameOffset];
		graphics.setClip(drawX, y, batterOffsets[shotFrameStart + shotFrameOffset + 1]
				- batterOffsets[shotFrameStart + shotFrameOffset], batterHeight);
		graphics.drawImage(batterImage, drawX - batterOffsets[shotFrameStart
				+ shotFrameOffset], y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (frameCount >= shotTimer) {
			if (shotFrameOffset < shotFrameSpan) {
				shotFrameOffset++;
			} else {
				shotType = 0;
				shotFrameOffset = 0;
			}
			shotTimer = frameCount + 4;
		}
	}

	/**
	 * The run-up advances one frame per paint and holds on the last frame (11). The ball is
	 * released when frame 9 is reached; because the frame then only grows, each run-up releases
	 * one ball, until something resets the frame to 0.
	 */
	private void paintFastBowler(Graphics graphics) {
		int x = centerX + 7;
		int y = centerY;
		graphics.setClip(x - 5, y, fastBowlerOffsets[fastBowlerFrame + 1]
				- fastBowlerOffsets[fastBowlerFrame], fastBowlerHeight);
		graphics.drawImage(fastBowlerImage, x - fastBowlerOffsets[fastBowlerFrame] - 5, y,
				Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);

		if (fastBowlerFrame < fastBowlerFrames - 1) {
			fastBowlerFrame++;
		}
		// The ball is released three frames before the end of the run-up
		if (fastBowlerFrame ==  fastBowlerFrames - 3) {
			injuryHealed = false;
			// The ball starts at the centre of the pitch width, a quarter of the way down (depth
			// 2000), 600 units high, and moves 200 units deeper per frame; in the test modes it
			// also gets an upward start of 10.
			ballX = pitchWidth / 2;
			ballZ = pitchDepth / 4;
			ballY = 600;
			ballVelX = 0;
			ballVelZ = 200;
			ballVelY = 0;
			if (matchType >= 2)
			{
				ballVelY += 10;
			}
			injuryType = 0;
			pendingRuns = 0;
			ballJudged = false;
			bounceHeight = 10 + nextRandom() % 30;
			hitTiming = 0;
			ballInFlight = true;
		}
		if (!overSoundPlayed && fastBowlerFrame == 10)
		{
			SoundPlayer.stop(3);
			soundPlayer.play(3);
			overSoundPlayed = true;
		}	
	}

	/**
	 * Moves the ball one step, bounces it and sizes it by depth. It records the position used for
	 * judging and draws the shadow and the ball while the ball is at most 7000 deep. Nothing moves
	 * while the ball is dead, frozen for the result, or during an out.
	 */
	private void paintBall(Graphics graphics) {
		if (!ballInFlight) {
			return;
		}
		if (waitingForInput) {
			return;
		} 
		if (outPending) {
			return;
		} else {
			ballX += ballVelX;
			ballY += ballVelY;
			ballZ += ballVelZ;
			// Gravity takes 9 units of vertical speed per frame.
			ballVelY -= 9;
			if (ballY < 0) {
				if (matchType != 2 && matchType != 3)
				{
					// Rebound keeps half the downward speed and adds bounceHeight. With a speed of
					// -70 and a boost of 20, the ball leaves at 35 + 20 = 55. Integer division
					// rounds toward zero.
					ballVelY = -(ballVelY / 2) + bounceHeight;
				}
				else
				{
					ballVelY = -(ballVelY / 2) + bounceHeight + nextRandom() % 10;
					
				}
				ballY = 0;
				// Each bounce adds a sideways kick of -15..19.
				ballVelX += (-15 + nextRandom() % 35);
			}
			int groundPoint[] = projectPoint(ballX, 0, ballZ);
			ballSizeIndex = 0;
			// The depth divisor shrinks as the ball comes nearer, so smaller values pick bigger
			// frames; at depth 7200 the divisor is 801, which gives frame 4.
			if (groundPoint[2] < 6000) {
				ballSizeIndex = 1;
			}
			if (groundPoint[2] < 4000) {
				ballSizeIndex = 2;
			}
			if (groundPoint[2] < 2000) {
				ballSizeIndex = 3;
			}
			if (groundPoint[2] < 1000) {
				ballSizeIndex = 4;
			}
			if (groundPoint[2] < 350) {
				ballSizeIndex = 5;
			}
			if (groundPoint[2] < 200) {
				ballSizeIndex = 6;
			}
			int frameWidth = shadowOffsets[ballSizeIndex + 1] - shadowOffsets[ballSizeIndex];
			// From depth 2000 in steps of 200, the ball lands exactly on 7200 after 26 frames. A
			// ball that reaches it unplayed is judged as no shot.
			if (ballZ == 7200) {
				shotType = 0;
				resolveDelivery();
			}
			// The ball's height and sideways position up to this depth are what resolveDelivery
			// judges the shot by, through lastBallY and lastBallX, so a shot played earlier is
			// judged by where this ball is.
			if (ballZ <= 6600) {
				// The depth stops moving forward once a shot sends it back, so these keep tracking
				// the ball while it stays at or before 6600.
				lastBallY = ballY;
				lastBallX = ballX;
				if (ballZ == 6600)
					System.out.println((new StringBuffer()).append("bally: ")
							.append(ballY).append(" ballx: ").append(ballX)
							.toString());
			}
			if (ballZ <= 7000) {
				graphics.setClip(groundPoint[0] - frameWidth / 2, groundPoint[1] - shadowHeight / 2, frameWidth, shadowHeight);
				graphics.drawImage(shadowImage, (groundPoint[0] - shadowOffsets[ballSizeIndex]) - frameWidth / 2,
						groundPoint[1] - shadowHeight / 2, Graphics.TOP | Graphics.LEFT);
				int ballPoint[] = projectPoint(ballX, ballY, ballZ);
				graphics.setClip(ballPoint[0] - frameWidth / 2, ballPoint[1] - shadowHeight / 2, frameWidth, shadowHeight);
				graphics.drawImage(ballImage, (ballPoint[0] - shadowOffsets[ballSizeIndex]) - frameWidth / 2,
						ballPoint[1] - shadowHeight / 2, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				flashTicks++;
				// The hit sound plays once, on the 40th ball frame after runs are scored.
				if (pendingRuns > 0 && flashTicks == 40 && !hitSoundPlayed)
                {
					SoundPlayer.stop(2);
					soundPlayer.play(2);
                    hitSoundPlayed = true;
                }
			}
		}
	}

	// Projects a pitch position to the screen; the third value is the depth divisor
	private int[] projectPoint(int worldX, int worldY, int worldZ) {
		if (worldZ < 0) {
			worldZ = 0;
		}
		// The divisor is 1 at the batter's end (depth 8000) and 8001 at depth 0. Sideways distance
		// from the centre is scaled by 100 over it.
		int z = 1 + (pitchDepth - worldZ);
		int screenX = (screenWidth / 2) + ((worldX - (pitchWidth / 2)) * 100) / z;
		int screenY = 110;
		// The ground line runs down from y 110 in proportion to depth. The percentage is truncated
		// first: at depth 4000 on a 208-pixel screen, 50 * 98 / 100 adds 49, giving 159. Height is
		// then subtracted, scaled like x.
		screenY += (worldZ * 100) / pitchDepth * (screenHeight - 110) / 100;
		screenY -= (worldY * 100) / z;
		return (new int[] {
				screenX, screenY, z
		});
	}

	/**
	 * The arguments come in x, z, y order, unlike the field order.
	 */
	private void setBallVelocity(int velX, int velZ, int velY) {
		ballVelX = velX;
		ballVelZ = velZ;
		ballVelY = velY;
	}

	private void resolveDelivery() {
		// A ball is resolved only once: after the first call ballJudged stays set until the next
		// release, and further calls only play the miss sound.
		if (ballJudged)
        {
            if (!idleSoundPlayed && !outPending && !injurySoundPlayed)
            {
                SoundPlayer.stop(0);
				soundPlayer.play(0);
                idleSoundPlayed = true;
            }
            return;
        }
		// For a ball judged beyond this side position, any injury is cancelled below; shot 7
		// lowers the limit to 3900.
		int reachLimit = 4000;
		if (hitTiming == 0) {
			hitTiming = ballZ;
		}
		pendingRuns = 0;
		injuryType = 0;		
		switch (shotType) {
		
			// No shot: a head-high ball hits the head, a chest-high ball the chest. A low ball in
			// line with the stumps (3900..4200 across) bowls the batter one time in three.
			// Anything else is an arm injury.
			case 0:
				if (lastBallY > 450) {
					injuryType = 1;
				}

				else if (lastBallY <= 450 && lastBallY > 350) {
					injuryType = 2;
				}

				else if (nextRandom() % 3 == 0
					&& lastBallY <= 320
					&& lastBallX <= 4200
					&& lastBallX >= 3900) {
					outPending = true;
					fielderTimer = frameCount + 8;
					outType = 1;
				} else {
					injuryType = 3;
				}
				break;
				
			// Shots 1 and 3 share one table. A high ball gives 4 or 6 with good timing, or 1 or 2
			// with poor timing. A chest-high ball gives 2, or 1 or a chest injury. A low ball is a
			// groin injury. A miss scores nothing.
			case 1:
				if (lastBallY > 450) {
					// judgeShot depends only on hitTiming, so calling it again in the else branch
					// gives the same grade.
					if (judgeShot(3) == 0) {
						if (nextRandom() % 2 == 0) {
							scoreFour();
						} else {
							scoreSix();
						}
					} else if (judgeShot(3) == 1){
						if (nextRandom() % 2 == 0) {
							scoreOne();
						} else {
							scoreTwo();
						}
					}
				} else if (lastBallY <= 450 && lastBallY > 350) {
					if (judgeShot(3) == 0) {
						scoreTwo();
					} else if (judgeShot(3) == 1){
						if (nextRandom() % 2 == 0) {
							scoreOne();
						} else {
							injuryType = 2;
						}
					}
				} else {
					injuryType = 4;
				}
				break;

				// Shot 2: above 550 is a head injury, and 451..550 is a chest injury half the
				// time. Lower balls give 3 with good timing, or 1 or 2 with poor timing.
				case 2:
					if (lastBallY > 550){
						injuryType = 1;
					} else if (lastBallY <= 550 && lastBallY > 450) {
						if (nextRandom() % 2 == 0) {
							injuryType = 2;
						}
					} else {
						if (judgeShot(3) == 0) {
							scoreThree();
						} else if (judgeShot(3) == 1){
							if (nextRandom() % 2 == 0) {
								scoreOne();
							} else {
								scoreTwo();
							}
						}
					}
					break;

				case 3:
					if (lastBallY > 450) {
						if (judgeShot(3) == 0) {
							if (nextRandom() % 2 == 0) {
								scoreFour();
							} else {
								scoreSix();
							}
						} else if (judgeShot(3) == 1){
							if (nextRandom() % 2 == 0) {
								scoreOne();
							} else {
								scoreTwo();
							}
						}
					} else if (lastBallY <= 450 && lastBallY > 350) {
						if (judgeShot(3) == 0) {
							scoreTwo();
						} else if (judgeShot(3) == 1){
							if (nextRandom() % 2 == 0) {
								scoreOne();
							} else {
								injuryType = 2;
							}
						}
					} else {
						injuryType = 4;
					}
					break;
				
			// Shot 4 favours balls at chest height and below: those give 4 or 6 with good timing.
			// A high ball gives 2 with good timing, or 1 or a head injury with poor timing.
			case 4:
				if (lastBallY > 450) {
					if (judgeShot(3) == 0) {
						scoreTwo();
					} else if (judgeShot(3) == 1){
						if (nextRandom() % 2 == 0) {
							scoreOne();
						} else {
							injuryType = 1;
						}
					}
				} else if (lastBallY <= 450 && lastBallY > 350) {
					if (judgeShot(3) == 0) {
						if (nextRandom() % 2 == 0) {
							scoreFour();
						} else {
							scoreSix();
						}
					} else if (judgeShot(3) == 1){
						if (nextRandom() % 2 == 0) {
							scoreOne();
						} else {
							scoreTwo();
						}
					}
				} else {
					if (judgeShot(3) == 0) {
						if (nextRandom() % 2 == 0) {
							scoreFour();
						} else {
							scoreSix();
						}
					} else if (judgeShot(3) == 1){
						if (nextRandom() % 2 == 0) {
							scoreOne();
						} else {
							scoreTwo();
						}
					}
				}
				break;
			
			// Shot 5 never scores: it can only injure, always above 450, half the time at chest
			// height and one time in four below.
			case 5:
				if (lastBallY > 450) {
					injuryType = 1;
				} else if (lastBallY <= 450 && lastBallY > 350) {
					if (nextRandom() % 2 == 0) {
						injuryType = 2;
					}
				} else {
					if (nextRandom() % 4 == 0) {
						injuryType = 4;
					}
				}
				break;
				
			// Shot 6 follows shot 4's table, but its good grade is judged 200 units later
			// (judgeShot(2)) while its poor grade still uses the normal window.
			case 6:
				if (lastBallY > 450) {
					if (judgeShot(2) == 0) {
						scoreTwo();
					} else if (judgeShot(3) == 1){
						if (nextRandom() % 2 == 0) {
							scoreOne();
						} else {
							injuryType = 1;
						}
					}
				} else if (lastBallY <= 450 && lastBallY > 350) {
					if (judgeShot(2) == 0) {
						if (nextRandom() % 2 == 0) {
							scoreFour();
						} else {
							scoreSix();
						}
					} else if (judgeShot(3) == 1){
						if (nextRandom() % 2 == 0) {
							scoreOne();
						} else {
							scoreTwo();
						}
					}
				} else {
					if (judgeShot(2) == 0) {
						if (nextRandom() % 2 == 0) {
							scoreFour();
						} else {
							scoreSix();
						}
					} else if (judgeShot(3) == 1){
						if (nextRandom() % 2 == 0) {
							scoreOne();
						} else {
							scoreTwo();
						}
					}
				}
				break;
			
			// Shots 7 and 8 never score, and they are exempt from the bowled and caught checks
			// below. Shot 8 uses thresholds 100 lower than shot 7.
			case 7:
				reachLimit -= 100;
				if (lastBallY > 450) {
					if (nextRandom() % 3 == 0) {
						injuryType = 1;
					}
				} else if (lastBallY <= 450 && lastBallY > 350) {
					if (nextRandom() % 3 == 0) {
						injuryType = 2;
					}
				} else {
					injuryType = 4;
				}
				break;
			
			case 8:
				if (lastBallY > 350) {
					if (nextRandom() % 3 == 0) {
						injuryType = 1;
					}
				} else if (lastBallY <= 350 && lastBallY > 250) {
					if (nextRandom() % 3 == 0) {
						injuryType = 2;
					}
				} else {
					injuryType = 4;
				}
				break;
		}

		if (lastBallX > reachLimit) {
			injuryType = 0;
		}
		// A real scoring shot that produced nothing is bowled if the ball was in line (3900..4200
		// across); otherwise it is caught one time in six.
		if (injuryType == 0 && pendingRuns == 0 && shotType != 0 && shotType != 7 && shotType != 8) {
			if (lastBallX <= 4200 && lastBallX >= 3900) {
				bowledOut();
			} else if (nextRandom() % 6 == 0) {
				caughtOut();
			}
		}
		// Head and groin add 25, chest 20 and arm 10, so four head blows fill the meter and end
		// the innings.
		if (injuryType == 1) {
			injuryMeter += 25;
			commentary = "Head Injury!";
		} else
		if (injuryType == 2) {
			injuryMeter += 20;
			commentary = "Chest Injury!"; 
		} else
		if (injuryType == 3) {
			injuryMeter += 10;
			commentary = "Arm Injury!";
		} else
		if (injuryType == 4) {
			commentary = "Groin Injury!";
			injuryMeter += 25;
		}
		if (injuryType != 0 && !injurySoundPlayed) {
			SoundPlayer.stop(0);
			SoundPlayer.stop(4);
			soundPlayer.play(4);
			injurySoundPlayed = true;
		}
		ballJudged = true;
		// The result window opens 30 frames after judging and closes 50 frames after, unless a
		// resume from the start menu has already set it.
		if (messageStartTick == 0) {
			messageStartTick = frameCount + 30;
		}
		if (messageEndTick == 0) {
			messageEndTick = frameCount + 50;
		}
		System.out.println((new StringBuffer()).append("injury: ").append(injuryType).append(" runs: ")
				.append(pendingRuns).toString());
		ballsBowled++;
		
		if (matchType == 2 || matchType == 3)
		{
			// In the test modes runsNeeded is the run target still to chase, so runs are taken off
			// it, and an over is counted off every sixth ball.
			runsNeeded -= pendingRuns;
			if (ballsBowled % 6 == 0)
			{
				oversLeft--;
			}
		}
	}

	/**
	 * The grade depends on the ball's depth at the first judgment, which moves in steps of 200.
	 * Depths 6200 and 6400 are good (0). Depths 6000, 6600, 6800 and 7000 are poor (1). Anything
	 * else is a miss (2). Type 2 subtracts 200, so its good depths are 6400 and 6600.
	 */
	private int judgeShot(int type) {
		int hit = hitTiming;
		if (type == 2) {
			hit -= 200;
		}
		if (hit >= 6200 && hit <= 6400) {
			System.out.println("GOOD HIT!!");
			return 0;
		} else if (hit >= 6000 && hit <= 7000) {
			System.out.println("BAD HIT!!");
			return 1;
		} else {
			System.out.println("MISSED!!");
			return 2;
		}
	}

	/**
	 * A six goes up at 300 and back at 100 per frame. Shots 6 and 3 send it toward higher x
	 * (0..199), shots 1 and 4 toward lower x, and other shots -100..199.
	 */
	private void scoreSix() {
		if (shotType == 6 ||
			shotType == 3) {
			setBallVelocity((0 + nextRandom() % 200), -100, 300);
		} else if (shotType == 1 ||
				shotType == 4) {
			setBallVelocity((0 - nextRandom() % 200), -100, 300);
		} else {
			setBallVelocity((-100 + nextRandom() % 300), -100, 300);
		}
		pendingRuns = 6;
		commentary = "6 Runs!";
	}

	/**
	 * A four leaves downward and bounces along the ground, with sideways spread chosen by shot
	 * side as for a six.
	 */
	private void scoreFour() {
		if (shotType == 6 ||
				shotType == 3) {
			setBallVelocity((0 + nextRandom() % 500), -100, -100);
			
		} else if (shotType == 1 ||
				shotType == 4) {
			setBallVelocity((0 - nextRandom() % 700), -100, -100);
		} else {
			setBallVelocity((-300 + nextRandom() % 700), -100, -100);
		}
		pendingRuns = 4;
		commentary = "4 Runs!";
	}

	private void scoreThree() {
		setBallVelocity((-200 + nextRandom() % 500), -100, -100);
		pendingRuns = 3;
		commentary = "3 Runs!";
	}

	private void scoreTwo() {
		setBallVelocity((-200 + nextRandom() % 500), -100, -75);
		pendingRuns = 2;
		commentary = "2 Runs!";
	}

	private void scoreOne() {
		setBallVelocity((-200 + nextRandom() % 500), -100, -50);
		pendingRuns = 1;
		commentary = "1 Run!";
	}

	/**
	 * The fielders react 4 frames after the out, through fielderTimer in paintFielders.
	 */
	private void bowledOut() {
		commentary = "Bowled Out!";
		outType = 1;
		outPending = true;
		fielderTimer = frameCount + 4;
		System.out.println("bowled out kim");
	}

	private void caughtOut() {
		commentary = "Caught Out!";
		outType = 0;
		outPending = true;
		fielderTimer = frameCount + 4;
	}

	/**
	 * Shows the result box for 15 frames while the result window is open. The count at exactly 15
	 * keeps this branch running one more time even after the window closes. That last pass clears
	 * the text, banks the runs and checks the end conditions.
	 */
	private void paintCommentary(Graphics graphics) {
		if (frameCount >= messageStartTick && messageStartTick != 0 && frameCount <= messageEndTick && commentary != ""
				|| commentaryTicks == 15
				|| frameCount >= messageStartTick && messageStartTick != 0 && frameCount <= messageEndTick
						&& outPending && !outQueued)
		{
			if (commentary == "" && outPending) {
				commentary = "You're Out!";
			}
			if (commentaryTicks >= 0 && commentary != "") {
				graphics.drawImage(commImage, screenWidth / 2 - 2,
						screenHeight - commImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				graphics.setColor(0, 0, 0);
				// The right edge is placed about half the text's width right of centre at 6 pixels
				// per character: "6 Runs!" (7 characters) ends at centerX + 3 * 6 + 20 = centerX +
				// 38.
				graphics.drawString(commentary,
						centerX + commentary.length() / 2 * 6 + 20,
						screenHeight - commImage.getHeight() / 2 - 8, Graphics.TOP | Graphics.RIGHT);
			}
			if (commentaryTicks < 15) {
				commentaryTicks++;
				outCountdownDone = false;
			}
			else 
			{
				commentary = "";
				totalRuns += pendingRuns;
				pendingRuns = 0;
				commentaryTicks = 0;
				outCountdownDone = true;
				
				// In the test modes the innings ends after the last ball of the last over, which
				// takes oversLeft to zero.
				if (oversLeft <= 0 && (matchType == 3 || matchType == 2))
				{
					outPending = true;
					outType = 3;
				}
				// Reaching the target outranks running out of overs, because it is checked second
				// and overwrites outType. A full injury meter counts only when the target has not
				// been reached.
				if (runsNeeded <= 0 && 
						(matchType == 2 || matchType == 3)) {
					outPending = true;
					outType = 4;
				}
				else
					if (injuryMeter >= 100) {
						outPending = true;
					outType = 2;
				}
			}
			
			// Queued once per countdown; paintGame picks this up and moves to game over.
			if (outPending && outCountdownDone)
			{
				outQueued = true;
				outCountdownDone = false;
				commentaryTicks = 0;
			}
		}
		// Inside the window with no out pending, the ball freezes, and paintGame ends it when the
		// window closes.
		if ((frameCount >= messageStartTick && messageStartTick != 0 && !outPending 
				&& frameCount <= messageEndTick) 
				) {
			graphics.setColor(0, 0, 0);
			waitingForInput = true;
		}
	}

	/**
	 * Heals 10 points at most once per ball and three times per innings, and only when the meter
	 * holds at least 10.
	 */
	private void usePowerUp() {
		if (timeoutsUsed != 3 && !injuryHealed && injuryMeter >= 10) {
			injuryMeter -= 10;
			timeoutsUsed++;
			injuryHealed = true;
		}
	}

	private void paintSprayBottles(Graphics graphics) {
		// One bottle per unused power-up, placed side by side from x 38; the != test relies on
		// timeoutsUsed never passing 3, which usePowerUp ensures.
		for (int i = 0; i != 3 - timeoutsUsed; i++) {
			graphics.drawImage(sprayBottleImage,
					4 + i * sprayBottleImage.getWidth() + 34, 23,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	
	/**
	 * The top-right number is the runs still needed in the test modes, total runs in free mode,
	 * and balls faced in survival mode.
	 */
	private void paintScore(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		
		if (matchType == 2 ||
				matchType == 3)
		{
			tempText = new StringBuffer().append(runsNeeded).toString();
		} else
		if (matchType == 0) {
			tempText = new StringBuffer().append(totalRuns).toString();
		} else
		if (matchType == 1) {
			tempText = new StringBuffer().append(ballsBowled).toString();
		}
		graphics.drawString(tempText,
				screenWidth - 18, 14, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Stores the value in record id slot as its low byte then high byte, with the third byte left
	 * zero, so 0..65535 round-trip; 300 is stored as 44, 1. Any failure is only printed.
	 */
	private static void writeScore(int value, int slot) {
		System.out.println("putting sound");
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("batterScores", true);
			byte bytes[] = new byte[3];
			bytes[0] = (byte) (value & 0xff);
			System.out.println((new StringBuffer()).append("writing: ")
					.append(bytes[0]).toString());
			bytes[1] = (byte) (value >> 8 & 255);
			System.out.println((new StringBuffer()).append("writing: ")
					.append(bytes[1]).toString());
			System.out.println("----------------");
			System.out.println((new StringBuffer())
					.append("writing highscore ").append(value).append(
							" to location ").append(slot).toString());
			try {
				// Record ids start at 1; setRecord fails on a fresh store, so empty records fill
				// the ids up to the slot first.
				recordStore.setRecord(slot, bytes, 0, bytes.length);
			} catch (InvalidRecordIDException exception) {
				ScoreStore.setRecord(recordStore, slot, bytes);
				System.out.println("NOOB2");
			} catch (Exception exception1) {
				System.out.println("NOOB1");
			}
			recordStore.closeRecordStore();
		} catch (Exception exception2) {
			System.out.println("NOOB");
		}
	}

	/**
	 * Rebuilds the value from the low and high bytes, so 44, 1 reads back as 300. It returns -1
	 * when the store or record cannot be read; the close in finally has its own try, so a store
	 * that failed to open is skipped quietly.
	 */
	private static int readScore(int id) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("batterScores", true);
			byte bytes[] = new byte[3];
			recordStore.getRecord(id, bytes, 0);
			int value = ((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff);
			System.out.println((new StringBuffer()).append(
					"got highscore: ").append(value).append(
					"from location ").append(id).toString());

			return value;
		} catch (Exception exception) {
			exception.printStackTrace();
			System.out.println("NOOB");
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception exception) {
			}
		}
		return -1;
	}

	/**
	 * Reads at most 2048 bytes with one read call, so longer text is cut off. The bytes are
	 * decoded with the platform's default encoding, then wrapped into lines and the scroll
	 * position reset.
	 */
	private void loadHelpText() {
		InputStream helpStream = getClass().getResourceAsStream("/howtoplay.txt");
		int bytesRead = 0;

		try {
			helpBytes = new byte[2048];
			bytesRead = helpStream.read(helpBytes, 0, 2048);
			System.out.println("Help Text: read " + bytesRead + " bytes");
			helpStream.close();
		} catch (Exception exception) {
		}
		
		System.out.println("Before the menu load information");
		
		helpLines = wrapText(new String(helpBytes, 0, bytesRead));
		
		System.out.println("after the menu load information");
		helpScroll = 0;
	}

	// Splits text into lines that fit the screen width, breaking at spaces where possible
	private static String[] wrapText(String s) {
		Font font = Font.getDefaultFont();
		Vector vector = new Vector();
		// lineWidth counts pixels in the default font for the line being built, including the word
		// still pending.
		int lineWidth = 0;
		int margin = 0;
		boolean isNewline = false;
		boolean isWordChar = false;
		StringBuffer line = new StringBuffer();
		StringBuffer word = new StringBuffer();

		for (int index = 0; index < s.length(); index++) {
			char c = s.charAt(index);
			isNewline = false;
			isWordChar = false;
			// A line break emits the current line and pending word. A second consecutive break
			// character is skipped, so "\r\n" gives one line, and so does "\n\n".
			if (c == '\n' || c == '\r') {
				isNewline = true;
				vector.addElement(line.append(
						word.toString()).toString());
				if (index + 1 < s.length()
						&& (s.charAt(index + 1) == '\n' || s.charAt(index + 1) == '\r'))
					index++;
				line = new StringBuffer();
				word = new StringBuffer();
				lineWidth = 0;
			} else
			if (c == ' ') {
				line.append(word.toString());
				word = new StringBuffer();
			} else {
				isWordChar = true;
				word.append(c);
			}
			// While the next character still fits, word characters only add width, and a space is
			// appended unless it would lead a line.
			if (lineWidth + font.charWidth(c) + margin < screenWidth) {
				if (isNewline || isWordChar) {
					lineWidth += font.charWidth(c);
					continue;
				}
				if (line.length() > 0 || c != ' ') {
					line.append(c);
					lineWidth += font.charWidth(c);
				}
				word = new StringBuffer();
				continue;
			}
			// On overflow, a line holding more than one character is emitted and the pending word
			// carries over to start the next one; otherwise the word itself is emitted, which
			// splits a word wider than the screen.
			if (line.length() > 1) {
				vector.addElement(line.toString());
				line = new StringBuffer();
			} else {
				vector.addElement(word.toString());
				word = new StringBuffer();
			}
			if (!isNewline && !isWordChar && c != ' ') {
				word.append(c);
			}
			// The new line's width restarts at the width of the carried word.
			lineWidth = font.stringWidth(word.toString());
		}

		// Emits whatever text remains after the last break.
		if (word.length() > 0) {
			line.append(word.toString());
		}
		if (line.length() > 0) {
			vector.addElement(line.toString());
		}
		Enumeration enumeration = vector.elements();
		String lines[] = new String[vector.size()];
		int count = 0;

		while (enumeration.hasMoreElements()) {
			lines[count] = (String) enumeration.nextElement();
			count++;
		}

		System.out.println((new StringBuffer()).append("index: ")
				.append(count).toString());
		return lines;
	}

}
