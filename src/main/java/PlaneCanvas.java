/*
 * Runs a vertical scrolling shooter on a Nokia full-screen canvas. A background thread steps the
 * world about every 20 ms and asks for a repaint, while paint draws the scene and also advances
 * the bomber sprite, the respawn banner and the background scroll. Every game object lives in a
 * fixed int array whose slot 0 indexes the images table, and the value 4 (a null image) marks the
 * slot inactive, so spawning fills a slot and killing writes 4. Updates run only after resetGame
 * clears sleeping, and stop while the menu, the high score screen or game over is showing. Score
 * thresholds drive nextLevel, which unlocks tougher enemy slots, and health, lives and bombs feed
 * loseLife and the HUD.
 */
import app.ui.CommandListener;
import app.ui.Menu;
import app.ui.ScoreStore;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Also receives the pause menu's choices through handleCommand.
 */
public class PlaneCanvas extends FullCanvas implements Runnable, CommandListener {
	private MIDlet midlet;

	private Thread gameThread;

	private int width;

	private int height;

	private int planeWidth;

	private int planeHeight;

	/**
	 * While true the game thread loops without updating; it starts true so that no update touches
	 * the arrays before the constructor finishes and resetGame has run.
	 */
	private volatile boolean sleeping;

	/**
	 * Once set by stop, the outer loop of run ends for good.
	 */
	private volatile boolean stopped;

	private Random random;

	boolean paused;

	int level;

	/**
	 * Score that must be exceeded to leave each level, read as levelScores[level] for levels 1 to
	 * 10; slot 0 stays 0.
	 */
	long levelScores[];

	public int score;

	/**
	 * Health in [3] starts at 10 and the player dies only when it drops below 0.
	 */
	private int player[]; // [0] = image [1] = x [2] = y [3] = health

	volatile boolean gameOver;

	boolean upPressed;

	boolean rightPressed;

	boolean leftPressed;

	boolean downPressed;

	int lives;

	boolean showingBanner;

	/**
	 * Counts paints since the banner started; the banner ends once it passes 50.
	 */
	int bannerTimer;

	/**
	 * Score to exceed for the next extra life; it starts at 5000 and triples each time it is
	 * passed.
	 */
	long nextExtraLifeScore;

	private int playerBullets[][]; // [][0] = image [][1] = x [][2] = y [][3] =
									// xSpeed [][4] = ySpeed

	private int playerBulletIndex;

	/**
	 * Counts update steps between player volleys; a volley fires when it passes 3, so on every
	 * fourth step.
	 */
	private int shotTimer;

	/**
	 * Slots 0 to 3 become the firing type (image 5) and slots 4 to 8 the faster type (image 9);
	 * see spawnEnemy.
	 */
	private int enemies[][]; // [][0] = image [][1] = x [][2] = y [][3] =xSpeed
								// [][4] = ySpeed [][5] = health [][6] =
								// bombTimer, [][7] = lifetime

	private int bigEnemies[][]; // [][0] = image [][1] = x [][2] = y [][3]
								// =xSpeed [][4] = ySpeed [][5] = health [][6] =
								// bombTimer, [][7] = lifetime

	private int boss[]; // [0] = image [1] = x , [2] = y, [3] = xSpeed, [4] =
						// ySpeed, [5] = health, [6] = bombTimer, =[7] =lifeTime

	private int enemyBullets[][]; // [][0] = image [][1] = x [][2] = y
									// [][3] = xSpeed [][4] = ySpeed

	private int enemyBulletIndex;

	private int explosions[][]; // [][0] = image (0 - 3), 4 = no explosion
								// [][1] = x [][2] = y [][3] = time

	private int explosionIndex;

	/**
	 * [0] = image (14 while the bomber sprite flies, 4 when hidden), [1] = y of the sprite, [2] =
	 * bombs left.
	 */
	int bomb[];

	/**
	 * Indexed by slot 0 of every object array, in the load order below: 0 to 3 explosion frames, 4
	 * null, 5 to 11 enemies, 12 player, 13 player bullet, 14 bomber, 15 enemy bullet.
	 */
	private Image images[];

	/**
	 * Vertical offset of the tiled background, moved one pixel per paint.
	 */
	private int scrollOffset;

	private String bannerText;

	private Image lifeIcon;

	private Image healthIcon;

	private Image bombIcon;

	private Image gameOverImage;

	private Image backgroundImage;

	private Image titleImage;

	private Menu menu;

	/**
	 * Static, so every instance shares it; while true, each paint resets the game behind the title
	 * image.
	 */
	static boolean showingTitle = true;

	/**
	 * While true the game thread skips updates; set by the soft keys, the high score screen and
	 * the title, cleared by keyPressed or menu code -1.
	 */
	private volatile boolean menuOpen = false;

	public ScoreStore scores = new ScoreStore("hs");

	public boolean showingHighScores = false;

	public PlaneCanvas(MIDlet midlet) {
		super();
		scrollOffset = 0;
		this.midlet = midlet;
		// The thread starts before the images and arrays exist; this works only because sleeping
		// is true, so run does no update until resetGame clears it.
		gameThread = new Thread(this);
		stopped = false;
		sleeping = true;
		gameThread.start();
		random = new Random();

		images = new Image[16];

		try {
			images[0] = Image.createImage("/blast1.png");
			images[1] = Image.createImage("/blast2.png");
			images[2] = Image.createImage("/blast3.png");
			images[3] = Image.createImage("/blast4.png");
			// Slot 4 stays null; every draw loop skips objects whose image is 4, so it is never
			// drawn.
			images[4] = null;
			images[5] = Image.createImage("/enemy1.png");
			images[6] = Image.createImage("/enemy2.png");
			images[7] = Image.createImage("/enemy3.png");
			images[8] = Image.createImage("/enemy4.png");
			images[9] = Image.createImage("/enemy5.png");
			images[10] = Image.createImage("/enemy6.png");
			images[11] = Image.createImage("/enemy7.png");
			images[12] = Image.createImage("/plane.png");
			images[13] = Image.createImage("/bullet.png");
			images[14] = Image.createImage("/insurance.png");
			images[15] = Image.createImage("/enemybullet.png");
			lifeIcon = Image.createImage("/planelife.png");
			healthIcon = Image.createImage("/hp.png");
			bombIcon = Image.createImage("/bomb.png");
			backgroundImage = Image.createImage("/back.png");
			gameOverImage = Image.createImage("/gameover.png");
			titleImage = Image.createImage("/main.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		width = getWidth();
		height = getHeight();
		// The plane's size bounds movement in movePlayer and sets the respawn row.
		planeWidth = images[12].getWidth();
		planeHeight = images[12].getHeight();
		player = new int[6];
		playerBullets = new int[30][5];
		enemies = new int[9][8];
		bigEnemies = new int[5][8];
		boss = new int[8];
		enemyBullets = new int[60][5];
		explosions = new int[30][4];
		bomb = new int[3];
		// Eleven entries so levels 1 to 10 each have a threshold; passing levelScores[10] makes
		// nextLevel set level 11 and gameOver, and run then stops calling checkCollisions before
		// index 11 is read.
		levelScores = new long[11];
		levelScores[1] = 1000;
		levelScores[2] = 2000;
		levelScores[3] = 3000;
		levelScores[4] = 4000;
		levelScores[5] = 5000;
		levelScores[6] = 6000;
		levelScores[7] = 7000;
		levelScores[8] = 8000;
		levelScores[9] = 9000;
		levelScores[10] = 10000;

		// -6 and -7 are the Nokia left and right soft keys
		menu = new Menu(midlet, this, this, -6, -7);
		menu.addItem("Resume");
		menu.addItem("Restart");
		menu.addItem("Help");
		menu.addItem("High Scores");
		menu.addItem("Exit");
		menu.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
	}

	protected void keyPressed(int keyCode) {
		// Any key first dismisses the title or the high score screen and does nothing else;
		// clearing menuOpen lets the game thread update again.
		if (showingTitle) {
			showingTitle = false;
			menuOpen = false;
			repaint();
			return;
		} else if (showingHighScores) {
			showingHighScores = false;
			menuOpen = false;
			repaint();
			return;
		}

		// The soft keys open the pause menu; menuOpen holds updates until handleCommand receives
		// -1.
		if (keyCode == -6 || keyCode == -7) {
			menuOpen = true;
			menu.show();
			return;
		}

		// Direction keys only set flags that movePlayer reads each step, so holding a key keeps
		// the plane moving; FIRE drops a bomb at once on the UI thread.
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			upPressed = true;
			break;
		case Canvas.RIGHT:
			rightPressed = true;
			break;
		case Canvas.LEFT:
			leftPressed = true;
			break;
		case Canvas.DOWN:
			downPressed = true;
			break;
		case Canvas.FIRE:
			dropBomb();
			break;
		}
	}

	/**
	 * Clears the flags set in keyPressed; FIRE has no release action.
	 */
	protected void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			upPressed = false;
			break;
		case Canvas.RIGHT:
			rightPressed = false;
			break;
		case Canvas.LEFT:
			leftPressed = false;
			break;
		case Canvas.DOWN:
			downPressed = false;
			break;
		}
	}

	public void drawBackground(Graphics g) {
		int bheight = backgroundImage.getHeight();
		int bwidth = backgroundImage.getWidth();

		// Scroll speed follows the paint rate, since the offset moves one pixel per call.
		scrollOffset++;

		// Wrapping after one full image height keeps the tiles seamless; the offset stays within 0
		// to bheight.
		if (scrollOffset > bheight) {
			scrollOffset = 0;
		}

		g.setClip(0, 0, width, height);
		// Draws getHeight()/bheight + 2 copies stacked upward from scrollOffset, enough to cover
		// the screen at any offset; e.g. height 208 and a 100-pixel tile give i = 0 to 3, at
		// offset, offset-100, offset-200 and offset-300.
		for (int i = 0; i <= getHeight() / bheight + 1; i++) {
			
			g.drawImage(backgroundImage, (width - bwidth) / 2, scrollOffset
					- (i * bheight), Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void paint(Graphics g) {
		// The high score screen replaces the game view; setting menuOpen keeps the game thread
		// from updating behind it.
		if (showingHighScores) {
			drawHighScores(g);
			menuOpen = true;
			return;
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(51, 138, 218);
		
		drawBackground(g);
		

		// Draw order sets layering: enemies, big enemies, boss, enemy bullets, explosions, player
		// bullets, then the player and bomber, then the HUD on top.
		for (int i = 0; i < 9; i++) {
			if (enemies[i][0] != 4) {
				g.drawImage(images[enemies[i][0]], enemies[i][1],
						enemies[i][2],
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		for (int i = 0; i < 5; i++) {
			if (bigEnemies[i][0] != 4) {
				g.drawImage(images[bigEnemies[i][0]],
						bigEnemies[i][1], bigEnemies[i][2],
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		if (boss[0] != 4) {
			g.drawImage(images[boss[0]], boss[1], boss[2],
					Graphics.HCENTER | Graphics.VCENTER);
		}

		for (int i = 0; i < 60; i++) {
			if (enemyBullets[i][0] != 4) {
				g.drawImage(images[enemyBullets[i][0]], enemyBullets[i][1],
						enemyBullets[i][2], Graphics.HCENTER
								| Graphics.VCENTER);
			}
		}

		for (int i = 0; i < 30; i++) {
			if (explosions[i][0] != 4) {
				g.drawImage(images[explosions[i][0]], explosions[i][1],
						explosions[i][2], Graphics.HCENTER
								| Graphics.VCENTER);
			}
		}

		for (int i = 0; i < 30; i++) {
			if (playerBullets[i][0] != 4) {
				g.drawImage(images[playerBullets[i][0]], playerBullets[i][1],
						playerBullets[i][2], Graphics.HCENTER
								| Graphics.VCENTER);
			}
		}

		if (player[0] != 4) {
			g.drawImage(images[player[0]], player[1], player[2],
					Graphics.HCENTER | Graphics.VCENTER);
		}

		// The bomber moves here rather than in run, 10 pixels up per paint from the bottom, and
		// hides once above -10; its x is half the player's x plus 35.
		if (bomb[0] != 4) {
			g.drawImage(images[bomb[0]], player[1] / 2 + 35, bomb[1],
					Graphics.HCENTER | Graphics.VCENTER);
			bomb[1] -= 10;
			if (bomb[1] < -10) {
				bomb[0] = 4;
			}
		}

		g.setColor(0xffff00);
		g.drawString(Long.toString(score), 2, 0, Graphics.TOP
				| Graphics.LEFT);

		// Lives are icons 8 pixels apart near the top left; bombs left are drawn leftward from the
		// right edge.
		for (int i = 0; i < lives; i++) {
			g.drawImage(lifeIcon, 6 + 8 * i, 10, Graphics.TOP
					| Graphics.HCENTER);
		}

		for (int i = 0; i < bomb[2]; i++) {
			g.drawImage(bombIcon, width - 12 - 8 * i, 0, Graphics.TOP
					| Graphics.LEFT);
		}

		g.drawImage(lifeIcon, width - 52, 9,
				Graphics.TOP | Graphics.LEFT);
		// One icon per health point, 4 pixels apart, so full health of 10 spans 40 pixels from x
		// 88.
		for (int i = 0; i < player[3]; i++) {
			g.drawImage(healthIcon, 88 + i * 4, 10, Graphics.TOP
					| Graphics.LEFT);
		}

		// The banner doubles as respawn protection: the player image blinks between 4 and 12 every
		// 4 paints, and while it is 4 checkCollisions lets enemy bullets pass; health is held at
		// 10 until the banner ends after 51 paints.
		if (showingBanner) {
			if (bannerText != null) {
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
						Font.SIZE_SMALL));
				g.drawString(bannerText, 10, getHeight() / 2 - 20,
						Graphics.TOP | Graphics.LEFT);
			}
			bannerTimer++;
			if (bannerTimer % 8 < 4) {
				player[0] = 4;
			} else {
				player[0] = 12;
			}
			if (bannerTimer > 50) {
				bannerTimer = 0;
				showingBanner = false;
				player[0] = 12;
			}

			player[3] = 10;
		}

		// With gameOver set the game thread no longer updates; a score above the lowest stored
		// score switches the display to the score entry form.
		if (gameOver) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(gameOverImage, getWidth() / 2, getHeight() / 2,
					Graphics.VCENTER | Graphics.HCENTER);
			if (score > scores.getLowestScore()) Display.getDisplay(midlet).setCurrent(Plane.scoreForm);
		}

		if (paused) {
			g.setFont(Font.getDefaultFont());
			g.drawString("Paused", width / 2, height / 2,
					Graphics.TOP | Graphics.HCENTER);
		}
		// While the title shows, every paint calls resetGame, so the first key press starts a
		// fresh game; resetGame clears sleeping, but menuOpen set here holds updates until that
		// key.
		if (showingTitle) {
			menuOpen = true;
			resetGame();
			g.drawImage(titleImage, getWidth() / 2, getHeight() / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Each pass moves every object first, then tests collisions on the new positions, repaints and
	 * waits 20 ms, so there are at most about 50 steps a second.
	 */
	public void run() {
		while (!stopped) {
			// When sleeping is true the inner loop exits and the outer loop keeps cycling until
			// resetGame or togglePause clears it.
			while (!sleeping) {
				// While the menu or game over is showing, the inner loop cycles without updating
				// or waiting.
				if (!menuOpen && !gameOver) {
					try {
						movePlayer();
						updateBigEnemies();
						updateBoss();
						updateEnemies();
						updateEnemyBullets();
						updatePlayerBullets();
						updateExplosions();

						checkCollisions();
						repaint();
						Thread.sleep(20);
						// Pausing takes effect after the current step: sleep sets sleeping and the
						// inner loop exits.
						if (paused) {
							sleep();
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Halts updates without ending the thread; resetGame or togglePause restarts them.
	 */
	public void sleep() {
		sleeping = true;
	}

	/**
	 * Ends run permanently; resetGame clears stopped, but a thread whose run has returned cannot
	 * start again.
	 */
	public void stop() {
		sleeping = true;
		stopped = true;
	}

	public void resetGame() {
		paused = false;
		sleeping = false;
		stopped = false;
		// nextLevel takes level from 0 to 1, refills the enemy slots and clears the screen with a
		// free bomb; the bomb count, banner and bomber it sets are overwritten just below.
		level = 0;
		nextLevel();
		score = 0;
		bomb[0] = 4;
		bomb[1] = height;
		bomb[2] = 3;
		upPressed = false;
		rightPressed = false;
		leftPressed = false;
		downPressed = false;
		gameOver = false;
		lives = 2;
		showingBanner = false;
		bannerText = null;
		bannerTimer = 0;
		nextExtraLifeScore = 5000;

		player[0] = 12;
		player[1] = width / 2;
		player[2] = height - planeHeight;
		player[3] = 10;

		// Each spawn call fills a slot's speeds and lifetime, and the slot is then hidden with 4,
		// so enemies start invisible and appear only when their drifting slot passes its lifetime
		// and respawns.
		spawnBoss();
		boss[0] = 4;

		for (int i = 0; i < 9; i++) {
			spawnEnemy(i);
			enemies[i][0] = 4;
		}

		for (int i = 0; i < 5; i++) {
			spawnBigEnemy(i);
			bigEnemies[i][0] = 4;
		}

		enemyBulletIndex = 0;

		for (int i = 0; i < 60; i++) {
			enemyBullets[i][0] = 4;
			enemyBullets[i][1] = 20;
			enemyBullets[i][2] = 20;
			enemyBullets[i][3] = 1;
			enemyBullets[i][4] = 1;
		}

		for (int i = 0; i < 30; i++) {
			playerBullets[i][0] = 4;
		}

		playerBulletIndex = 0;
		shotTimer = 0;
		for (int i = 0; i < 30; i++) {
			explosions[i][0] = 4;
			explosions[i][3] = 0;
		}

		explosionIndex = 0;
	}

	/**
	 * Moves 5 pixels per step in each held direction and clamps the plane's centre so the whole
	 * sprite stays on screen; e.g. a 24-wide plane keeps x between 12 and width-12.
	 */
	public void movePlayer() {

		if (leftPressed) {
			player[1] -= 5;
			if (player[1] < planeWidth / 2) {
				player[1] = planeWidth / 2;
			}
		}

		if (rightPressed) {
			player[1] += 5;
			if (player[1] > width - planeWidth / 2) {
				player[1] = width - planeWidth / 2;
			}
		}

		if (upPressed) {
			player[2] -= 5;
			if (player[2] < planeHeight / 2) {
				player[2] = planeHeight / 2;
			}
		}

		if (downPressed) {
			player[2] += 5;
			if (player[2] > height - planeHeight / 2) {
				player[2] = height - planeHeight / 2;
			}
		}
	}

	public void updateBoss() {
		// While hidden, boss[7] counts steps down and a new boss appears below 0; spawnBoss does
		// nothing before level 3, so until then the boss stays hidden.
		if (boss[0] == 4) {
			boss[7]--;
			if (boss[7] < 0) {
				spawnBoss();
			}
		}
		// x moves even while hidden, and the speed flips once x leaves 0..width, so the boss
		// sweeps side to side.
		boss[1] += boss[3];

		if (boss[1] > width || boss[1] < 0) {
			boss[3] = -boss[3];
		}

		// Image 7 marks a live boss; it fires two straight-down bullets 20 pixels apart each time
		// its timer runs out, every 31 steps.
		if (boss[0] == 7) {
			boss[6]--;
			if (boss[6] < 0) {
				boss[6] = 30;
				spawnEnemyBullet(boss[1] - 10, boss[2], 0, 3);
				spawnEnemyBullet(boss[1] + 10, boss[2], 0, 3);
			}
		}
	}

	public void spawnEnemy(int i) {
		enemies[i][0] = 5;
		// Math.abs on the remainder gives 0..width-1, since the raw remainder can be negative.
		enemies[i][1] = Math.abs(random.nextInt() % width);
		enemies[i][2] = -20;
		// Horizontal speed aims at where the player is now: the gap is divided by 15..64 and
		// truncated, e.g. player at 88, enemy at 20 and divisor 34 give 68/34 = 2 pixels per step.
		enemies[i][3] = (player[1] - enemies[i][1])
				/ (Math.abs(random.nextInt() % 50) + 15);
		enemies[i][4] = 2;
		enemies[i][5] = 4; // health
		// Fires 10..79 steps after spawning (see updateEnemies), and respawns when y passes
		// 230..299.
		enemies[i][6] = Math.abs(random.nextInt() % 70) + 10;
		enemies[i][7] = (Math.abs(random.nextInt() % 70) + 230);

		// Slots above 3 become a faster, weaker type that never fires, since updateEnemies fires
		// only for image 5.
		if (i > 3) {
			enemies[i][0] = 9;
			enemies[i][3] = (player[1] - enemies[i][1])
					/ (Math.abs(random.nextInt() % 50) + 15);
			enemies[i][4] = 3;
			enemies[i][5] = 2; // health
		}

		// From level 7 every enemy takes 7 hits, as a hit kills only when health drops below 0.
		if (level > 6) {
			enemies[i][5] = 6;
		}
	}

	public void updateEnemies() {
		// Position advances even for hidden slots; that drift brings killed or off-screen enemies
		// back, since the respawn test below looks only at y.
		for (int i = 0; i < 9; i++) {
			enemies[i][1] += enemies[i][3];
			enemies[i][2] += enemies[i][4];

			if (enemies[i][0] == 5) {
				enemies[i][6]--;
				if (enemies[i][6] < 0) {
					// 1000 steps outlasts an enemy's descent at 2 pixels a step, so each one
					// shoots once.
					enemies[i][6] = 1000;
					spawnEnemyBullet(enemies[i][1], enemies[i][2],
							(player[1] - enemies[i][1])
									/ (Math.abs(random.nextInt() % 20) + 15),
							3);
				}
			}

			// Leaving the bottom or sides hides the enemy, but it keeps moving until it respawns.
			if (enemies[i][2] > height
					|| enemies[i][1] > width || enemies[i][1] < -10) {
				enemies[i][0] = 4;
			}
			if (enemies[i][2] > enemies[i][7]) {
				spawnEnemy(i);
			}
		}
	}

	/**
	 * Each slot has its own type and first level: slots 0 and 1 image 6 from level 2, slot 2 image
	 * 8 from level 5, slot 3 image 10 from level 4, slot 4 image 11 from level 6; below that level
	 * the slot is left unchanged.
	 */
	public void spawnBigEnemy(int i) {

		if (level > 1 && i < 2) {
			bigEnemies[i][0] = 6;
			bigEnemies[i][2] = -20;
			bigEnemies[i][1] = Math.abs(random.nextInt() % width);
			bigEnemies[i][3] = 0;
			bigEnemies[i][4] = 2;
			bigEnemies[i][5] = 8; // health
			bigEnemies[i][6] = Math.abs(random.nextInt() % 50) + 10;
			bigEnemies[i][7] = Math.abs(random.nextInt() % 150) + 340;
		}

		if (i == 2 && level > 4) {
			bigEnemies[i][0] = 8;
			bigEnemies[i][1] = Math.abs(random.nextInt() % width);
			bigEnemies[i][2] = -20;
			bigEnemies[i][3] = 0;
			bigEnemies[i][4] = 1;
			bigEnemies[i][5] = 20; // health
			bigEnemies[i][7] = Math.abs(random.nextInt() % 100) + 340;
		}

		if (i == 3 && level > 3) {
			bigEnemies[i][0] = 10;
			// Keeps the spawn 20 pixels in from each side: x runs from 20 to width-21.
			bigEnemies[i][1] = (Math.abs(random.nextInt() % (width - 40))) + 20;
			bigEnemies[i][2] = 230;
			bigEnemies[i][3] = 0;
			bigEnemies[i][4] = -3;
			bigEnemies[i][5] = 5; // health
			bigEnemies[i][6] = 10;
			// The lifetime is negative because this type climbs from y 230; it respawns once y
			// drops below -600..-799.
			bigEnemies[i][7] = -Math.abs(random.nextInt() % 200) - 600;
		}

		if (i == 4 && level > 5) {
			bigEnemies[i][0] = 11;
			bigEnemies[i][1] = Math.abs(random.nextInt() % width);
			bigEnemies[i][2] = 230;
			bigEnemies[i][3] = 0;
			bigEnemies[i][4] = -2;
			bigEnemies[i][5] = 5; // health
			// This type bursts 30..79 steps after spawning and destroys itself (see
			// updateBigEnemies).
			bigEnemies[i][6] = Math.abs(random.nextInt() % 50) + 30;
			bigEnemies[i][7] = -Math.abs(random.nextInt() % 200) - 300;
		}
	}

	public void updateBigEnemies() {
		for (int i = 0; i < 5; i++) {
			bigEnemies[i][1] += bigEnemies[i][3];
			bigEnemies[i][2] += bigEnemies[i][4];

			// Image 6 fires a three-way spread every 41 steps.
			if (bigEnemies[i][0] == 6) {
				bigEnemies[i][6]--;
				if (bigEnemies[i][6] < 0) {
					bigEnemies[i][6] = 40;
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 0, 3);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 2, 2);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], -2, 2);
				}
			}

			// Image 8 fires six bullets, left and right at three angles, every 41 steps.
			if (bigEnemies[i][0] == 8) {
				bigEnemies[i][6]--;
				if (bigEnemies[i][6] < 0) {
					bigEnemies[i][6] = 40;
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 2, 2);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], -2, 2);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 2, 0);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], -2, 0);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 2, -2);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], -2, -2);
				}
			}

			// Image 10 drops a slow downward bullet every 16 steps while it climbs.
			if (bigEnemies[i][0] == 10) {
				bigEnemies[i][6]--;
				if (bigEnemies[i][6] < 0) {
					bigEnemies[i][6] = 15;
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 0, 1);
				}
			}

			// Image 11 fires its eight-way burst once, then explodes and hides its slot.
			if (bigEnemies[i][0] == 11) {
				bigEnemies[i][6]--;
				if (bigEnemies[i][6] < 0) {
					bigEnemies[i][6] = 1000;
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 0, 1);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 0, -1);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 1, 0);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], -1, 0);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 1, 1);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], 1, -1);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], -1, 1);
					spawnEnemyBullet(bigEnemies[i][1], bigEnemies[i][2], -1, -1);
					spawnExplosion(bigEnemies[i][1], bigEnemies[i][2]);
					bigEnemies[i][0] = 4;
				}
			}

			// Downward slots hide below y 230 and respawn past their lifetime (340..489 for slots
			// 0 and 1, 340..439 for slot 2); climbing slots do the same above -20 against their
			// negative lifetimes.
			if (i < 2 && bigEnemies[i][2] > 230) {
				bigEnemies[i][0] = 4;
				if (bigEnemies[i][2] > bigEnemies[i][7]) {
					spawnBigEnemy(i);
				}
			}

			if (i == 2 && bigEnemies[i][2] > 230) {
				bigEnemies[i][0] = 4;
				if (bigEnemies[i][2] > bigEnemies[i][7]) {
					spawnBigEnemy(i);
				}
			}

			if (i == 3 && bigEnemies[i][2] < -20) {
				bigEnemies[i][0] = 4;
				if (bigEnemies[i][2] < bigEnemies[i][7]) {
					spawnBigEnemy(i);
				}
			}

			if (i == 4 && bigEnemies[i][2] < -20) {
				bigEnemies[i][0] = 4;
				if (bigEnemies[i][2] < bigEnemies[i][7]) {
					spawnBigEnemy(i);
				}
			}
		}
	}

	/**
	 * Writes the next ring slot, overwriting whatever bullet is there, so at most 60 enemy bullets
	 * exist and the oldest vanish first.
	 */
	public void spawnEnemyBullet(int x, int y, int xSpeed, int ySpeed) {
		enemyBullets[enemyBulletIndex][0] = 15;
		enemyBullets[enemyBulletIndex][2] = y;
		enemyBullets[enemyBulletIndex][1] = x;
		enemyBullets[enemyBulletIndex][3] = xSpeed;
		enemyBullets[enemyBulletIndex][4] = ySpeed;
		enemyBulletIndex++;
		if (enemyBulletIndex >= 60) {
			enemyBulletIndex = 0;
		}
	}

	public void updateEnemyBullets() {
		for (int i = 0; i < 60; i++) {
			enemyBullets[i][1] += enemyBullets[i][3];
			enemyBullets[i][2] += enemyBullets[i][4];

			// The bounds are fixed numbers rather than width and height, so bullets are hidden at
			// the same place on any screen.
			if (enemyBullets[i][2] > 220 || enemyBullets[i][2] < -10
					|| enemyBullets[i][1] > 186 ||
					enemyBullets[i][1] < -10) {
				enemyBullets[i][0] = 4;
			}
		}
	}

	/**
	 * Only from level 3; at lower levels boss[] keeps its old values and callers still hide it
	 * with 4. boss[7] is the hidden countdown used after it dies.
	 */
	public void spawnBoss() {
		if (level > 2) {
			boss[0] = 7;
			boss[2] = 20;
			boss[1] = 1;
			boss[3] = 2;
			boss[4] = 0;
			boss[5] = 30;
			boss[6] = 25;
			boss[7] = 300;
		}
	}

	public void updatePlayerBullets() {
		for (int i = 0; i < 30; i++) {
			playerBullets[i][1] += playerBullets[i][3];
			playerBullets[i][2] += playerBullets[i][4];

			// Only the top edge retires a bullet, as player bullets are only fired straight up.
			if (playerBullets[i][2] < -10) {
				playerBullets[i][0] = 4;
			}
		}

		// Auto-fire: every fourth step two bullets leave 5 pixels either side of the plane's
		// centre, so 15 volleys fill the 30-slot ring and it wraps.
		shotTimer++;
		if (shotTimer > 3) {
			firePlayerBullet(player[1] + 5);
			firePlayerBullet(player[1] - 5);
			shotTimer = 0;
		}
	}

	/**
	 * Starts at the plane's y and writes the next ring slot, overwriting the oldest bullet.
	 */
	public void firePlayerBullet(int x) {
		playerBullets[playerBulletIndex][0] = 13;
		playerBullets[playerBulletIndex][1] = x;
		playerBullets[playerBulletIndex][2] = player[2];
		playerBullets[playerBulletIndex][3] = 0;
		playerBullets[playerBulletIndex][4] = -5;
		playerBulletIndex++;
		if (playerBulletIndex >= 30) {
			playerBulletIndex = 0;
		}
	}

	/**
	 * Picks the frame from the explosion's age: ages 1-4 show frame 0, 5-8 frame 1, 9-12 frame 2,
	 * 13-16 frame 3, and at 17 the slot goes inactive.
	 */
	public void updateExplosions() {
		for (int i = 0; i < 30; i++) {
			if (explosions[i][0] != 4) {
				explosions[i][3]++;
				if (explosions[i][3] > 0) {
					explosions[i][0] = 0;
				}
				if (explosions[i][3] > 4) {
					explosions[i][0] = 1;
				}
				if (explosions[i][3] > 8) {
					explosions[i][0] = 2;
				}
				if (explosions[i][3] > 12) {
					explosions[i][0] = 3;
				}
				if (explosions[i][3] > 16) {
					explosions[i][0] = 4;
				}
			}
		}

	}

	/**
	 * Called from the game thread and, through dropBomb, from the UI thread; synchronized so two
	 * calls cannot interleave while advancing explosionIndex.
	 */
	public synchronized void spawnExplosion(int x, int y) {
		explosions[explosionIndex][0] = 0;
		explosions[explosionIndex][1] = x;
		explosions[explosionIndex][2] = y;
		explosions[explosionIndex][3] = 0;
		explosionIndex++;
		if (explosionIndex >= 30) {
			explosionIndex = 0;
		}
	}

	public void checkCollisions() {
		// Player bullets use a 20x20 box around enemies and a 30x20 box around big enemies and the
		// boss; a hit costs one health, and a kill scores 10, 50 (80 for slots 2 to 4) or 100.
		for (int i = 0; i < 30; i++) {
			if (playerBullets[i][0] != 4) {
				for (int j = 0; j < 9; j++) {
					if (enemies[j][0] != 4
							&& playerBullets[i][1] > enemies[j][1] - 10
							&& playerBullets[i][1] < enemies[j][1] + 10
							&& playerBullets[i][2] > enemies[j][2] - 10
							&& playerBullets[i][2] < enemies[j][2] + 10) {
						playerBullets[i][0] = 4;
						enemies[j][5]--;
						if (enemies[j][5] < 0) {
							spawnExplosion(enemies[j][1], enemies[j][2]);
							enemies[j][0] = 4;
							score += 10;
						}
					}
				}

				for (int j = 0; j < 5; j++) {
					if (bigEnemies[j][0] != 4
							&& playerBullets[i][1] > bigEnemies[j][1] - 15
							&& playerBullets[i][1] < bigEnemies[j][1] + 15
							&& playerBullets[i][2] > bigEnemies[j][2] - 10
							&& playerBullets[i][2] < bigEnemies[j][2] + 10) {
						playerBullets[i][0] = 4;
						bigEnemies[j][5]--;
						if (bigEnemies[j][5] < 0) {
							spawnExplosion(bigEnemies[j][1] - 5,
									bigEnemies[j][2] - 5);
							spawnExplosion(bigEnemies[j][1] + 5,
									bigEnemies[j][2] + 5);

							bigEnemies[j][0] = 4;
							score += 50;
							if (j > 1) {
								score += 30;
							}
						}
					}
				}

				if (boss[0] != 4 && playerBullets[i][1] > boss[1] - 15
						&& playerBullets[i][1] < boss[1] + 15
						&& playerBullets[i][2] > boss[2] - 10
						&& playerBullets[i][2] < boss[2] + 10) {
					playerBullets[i][0] = 4;
					boss[5]--;
					if (boss[5] < 0) {
						spawnExplosion(boss[1] - 5, boss[2] - 5);
						spawnExplosion(boss[1] + 5, boss[2] - 5);
						spawnExplosion(boss[1], boss[2] + 5);

						boss[0] = 4;
						score += 100;
					}
				}
			}
		}

		// Enemy bullets hit inside a 20x20 box round the player, costing one health; while the
		// player image is 4 during the respawn blink they pass through.
		for (int i = 0; i < 60; i++) {
			if (enemyBullets[i][0] != 4
					&& player[0] != 4
					&& enemyBullets[i][1] > player[1] - 10
					&& enemyBullets[i][1] < player[1] + 10
					&& enemyBullets[i][2] > player[2] - 10
					&& enemyBullets[i][2] < player[2] + 10) {
				enemyBullets[i][0] = 4;
				player[3]--;
				if (player[3] < 0) {
					spawnExplosion(player[1], player[2]);
				}
			}
		}

		// Ramming: the player's left or right edge (x±10) must lie inside the enemy's 24-pixel
		// span, and its top or bottom edge likewise; the enemy dies and scores at once, costing
		// the player 2 health, 3 for big enemies and 5 for the boss.
		for (int i = 0; i < 9; i++) {
			if (enemies[i][0] != 4
					&& ((player[1] - 10 > enemies[i][1] - 12 && player[1] - 10 < enemies[i][1] + 12) ||
					(player[1] + 10 > enemies[i][1] - 12 && player[1] + 10 < enemies[i][1] + 12))
					&&
					((player[2] - 10 > enemies[i][2] - 12 && player[2] - 10 < enemies[i][2] + 12) ||
					(player[2] + 10 > enemies[i][2] - 12 && player[2] + 10 < enemies[i][2] + 12))) {
				player[3] -= 2;
				enemies[i][0] = 4;
				spawnExplosion(enemies[i][1], enemies[i][2]);
				score += 10;
			}
		}

		for (int i = 0; i < 5; i++) {
			if (bigEnemies[i][0] != 4
					&& ((player[1] - 10 > bigEnemies[i][1] - 12 && player[1] - 10 < bigEnemies[i][1] + 12) ||
					(player[1] + 10 > bigEnemies[i][1] - 12 && player[1] + 10 < bigEnemies[i][1] + 12))
					&&
					((player[2] - 10 > bigEnemies[i][2] - 12 && player[2] - 10 < bigEnemies[i][2] + 12) ||
					(player[2] + 10 > bigEnemies[i][2] - 12 && player[2] + 10 < bigEnemies[i][2] + 12))) {
				player[3] -= 3;
				bigEnemies[i][0] = 4;
				spawnExplosion(bigEnemies[i][1] - 5, bigEnemies[i][2] - 5);
				spawnExplosion(bigEnemies[i][1] + 5, bigEnemies[i][2] + 5);
				score += 50;
				if (i > 1) {
					score += 30;
				}
			}
		}

		if (boss[0] != 4
				&& ((player[1] - 10 > boss[1] - 12 && player[1] - 10 < boss[1] + 12) ||
				(player[1] + 10 > boss[1] - 12 && player[1] + 10 < boss[1] + 12))
				&&
				((player[2] - 10 > boss[2] - 12 && player[2] - 10 < boss[2] + 12) ||
				(player[2] + 10 > boss[2] - 12 && player[2] + 10 < boss[2] + 12))) {
			player[3] -= 5;
			boss[0] = 4;
			spawnExplosion(boss[1] - 5, boss[2] - 5);
			spawnExplosion(boss[1] + 5, boss[2] - 5);
			spawnExplosion(boss[1], boss[2] + 5);
			score += 100;
		}

		// e.g. at level 1 a score of 1010 passes 1000 and moves play to level 2.
		if (score > levelScores[level])
			nextLevel();

		if (score > nextExtraLifeScore) {
			// Adds twice the threshold, so thresholds run 5000, 15000, 45000.
			nextExtraLifeScore += nextExtraLifeScore * 2;
			lives++;
		}

		// Death is checked once, after all damage from this step.
		if (player[3] < 0) {
			spawnExplosion(player[1] + 10, player[2] - 5);
			spawnExplosion(player[1] - 10, player[2] - 5);
			spawnExplosion(player[1], player[2] + 10);
			loseLife();
		}
	}

	/**
	 * Needs a bomb left; it clears every enemy, big enemy, boss and enemy bullet without scoring,
	 * with an explosion at each slot's position, hidden ones included.
	 */
	public void dropBomb() {
		if (bomb[2] > 0) {
			try {
				// Any exception from the vibration call is ignored so the bomb still goes off.
				DeviceControl.startVibra(100, 500);
			} catch (Exception e) {
			}

			bomb[0] = 14;
			bomb[1] = height;
			bomb[2]--;
			for (int i = 0; i < 9; i++) {
				enemies[i][0] = 4;
				spawnExplosion(enemies[i][1], enemies[i][2]);
			}

			for (int i = 0; i < 5; i++) {
				bigEnemies[i][0] = 4;
				spawnExplosion(bigEnemies[i][1], bigEnemies[i][2]);
			}
			boss[0] = 4;
			spawnExplosion(boss[1], boss[2]);

			for (int i = 0; i < 60; i++) {
				enemyBullets[i][0] = 4;
			}
		}
	}
	
	public void nextLevel() {
		// dropBomb spends the added bomb at once, so a level change clears the screen without
		// changing the bomb count.
		bomb[2]++;
		dropBomb();
		// Built before level is incremented, so it names the level just finished.
		bannerText = "You passed level "+level+"!"+"\n";
		level++;
		// Passing level 10 ends the game on the same gameOver screen.
		if (level > 10) {
			gameOver = true;
		} else {
			showingBanner = true;
			player[3] = 10;

			// Refills every enemy slot for the new level and hides it, as resetGame does.
			spawnBoss();
			boss[0] = 4;

			for (int i = 0; i < 9; i++) {
				spawnEnemy(i);
				enemies[i][0] = 4;
			}

			for (int i = 0; i < 5; i++) {
				spawnBigEnemy(i);
				bigEnemies[i][0] = 4;
			}
		}

	}

	/**
	 * With lives left the plane respawns at the bottom centre with full health and 3 bombs, and
	 * the textless banner gives the blink protection; with none the game ends and bombs drop to 0.
	 */
	public void loseLife() {
		if (lives > 0) {
			lives--;
			showingBanner = true;
			bannerText = null;
			bomb[2] = 3;
			player[1] = width / 2;
			player[2] = height - planeHeight;
			player[3] = 10;
		} else {
			gameOver = true;
			bomb[2] = 0;
		}
	}

	/**
	 * Resuming must clear sleeping too, since run's pause path set it; pausing only sets the flag,
	 * and run stops itself after its next step.
	 */
	private void togglePause() {
		if (paused) {
			sleeping = false;
			paused = false;
		} else {
			paused = true;
		}
	}

	/**
	 * Codes 0 to 4 match the addItem order in the constructor; -1 clears menuOpen so updates
	 * resume.
	 */
	public void handleCommand(int c, String label) {
		switch (c) {
		case -1:
			menuOpen = false;
			break;
		case 0:
			menu.hide();
			break;
		case 2:
			menu
					.showText(
							"Help",
							"Classic arcade port_Relive the famous_WWII Pacific naval_battles between US_and Japan. D-pad or_2/4/6/8 to move,_Select or 5 to call_bombers.");
			break;
		case 3:
			menu.hide();
			showingHighScores = true;
			break;
		case 4:
			((Plane) midlet).exit();
			break;
		case 1:
			resetGame();
			menu.hide();
			break;
		}

	}
	
	/**
	 * Reloads the store on every paint and lists five rows of rank, name and score, 20 pixels
	 * apart from y 30, reading entries 0 to 4 of scorename and scoreno.
	 */
	public void drawHighScores(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		g.setClip(0, 0, width, height);
		scores.refresh();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		g.drawString("High Scores", width/2, 2, Graphics.TOP | Graphics.HCENTER);
		g.drawLine(5, 18, width - 5 ,18);
		
		for (int i = 0; i < 5; i++){
			g.drawString(i + 1 + ". " + scores.scorename[i] + "  " + scores.scoreno[i], 2, 30 + i * 20, Graphics.TOP | Graphics.LEFT);
		}
	}
}
