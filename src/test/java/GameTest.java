/*
 * Plays one game of the MIDlet, started in its host, in order: each test takes the game as the
 * one before left it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order because each one takes over the single canvas as the last left it: its
 * menu open or shut, its score, lives and sprites.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Host {
	/**
	 * Shared by every test and set once, when the host starts the MIDlet.
	 */
	static PlaneCanvas canvas;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		canvas = start();
	}

	/**
	 * Returns the canvas's own array, not a copy, so a test's writes into it change the running
	 * game.
	 */
	static int[][] rows(String name) throws Exception {
		return (int[][]) get(canvas, name);
	}

	static int[] one(String name) throws Exception {
		return (int[]) get(canvas, name);
	}

	/**
	 * Counts rows whose image is not 4, the value clearSky writes into each row to empty it.
	 */
	static int live(int[][] rows) {
		int n = 0;
		for (int[] r : rows)
			if (r[0] != 4)
				n++;
		return n;
	}

	/** Empties the sky: no enemies, boss, bullets or explosions. */
	static void clearSky() throws Exception {
		for (String name : new String[] { "enemies", "bigEnemies", "enemyBullets", "playerBullets", "explosions" })
			for (int[] r : rows(name))
				r[0] = 4;
		one("boss")[0] = 4;
	}

	/** Sets a sprite's image, place and health, standing still; bullets have no health. */
	static void place(int[] r, int image, int x, int y, int health) {
		r[0] = image; r[1] = x; r[2] = y; r[3] = 0; r[4] = 0;
		// Only rows longer than five slots get the health value; for shorter rows it is ignored.
		if (r.length > 5)
			r[5] = health;
	}

	/** Puts a target with no health left under a player bullet and reports the points it brings. */
	static int kill(int[] target, int image, int x) throws Exception {
		// The target and the bullet share x and y, so the next collision check sees them overlap.
		place(target, image, x, 50, 0);
		place(rows("playerBullets")[0], 13, x, 50, 0);
		int before = canvas.score;
		canvas.checkCollisions();
		assertEquals(4, target[0]);
		// The result is the score gained from this one kill, for example 10 for image 5 in t03.
		return canvas.score - before;
	}

	static void enemyBulletOnPlayer() throws Exception {
		int[] p = one("player");
		// The bullet sits on the player's own x and y, so checkCollisions counts it as a hit on
		// the player.
		place(rows("enemyBullets")[0], 15, p[1], p[2], 0);
		canvas.checkCollisions();
	}

	@Test
	public void t01StartShowsTheTitleThenAKeyStartsTheGame() throws Exception {
		assertTrue(PlaneCanvas.showingTitle);
		tap(49);
		// Bullets appearing shows that the game loop is running past the title.
		until(() -> !PlaneCanvas.showingTitle && live(rows("playerBullets")) > 0);
	}

	@Test
	public void t02FlyStopsAtTheEdgeAndOnRelease() throws Exception {
		int[] p = one("player");
		// The player's x is expected to stop at half the plane width while LEFT is held.
		int edge = (Integer) get(canvas, "planeWidth") / 2;
		display().keyPressed(LEFT);
		until(() -> p[1] == edge);
		// The pause gives the game time to move the plane further, which it must not do.
		Thread.sleep(100);
		assertEquals(edge, p[1]);
		display().keyReleased(LEFT);
		display().keyPressed(RIGHT);
		until(() -> p[1] > edge + 20);
		display().keyReleased(RIGHT);
		// The 50 ms let the release take effect before x is sampled, and x must not change over
		// the next 100 ms.
		Thread.sleep(50);
		int x = p[1];
		Thread.sleep(100);
		assertEquals(x, p[1]);
	}

	@Test
	public void t03FightScoresKillsAndEnemiesFireBack() throws Exception {
		// While the menu is open the game stands still, so the sprites placed below stay where
		// they are put.
		freeze();
		clearSky();
		canvas.score = 0;
		int[][] enemies = rows("enemies"), big = rows("bigEnemies");
		// a hit on an enemy with health left only wounds it
		place(enemies[0], 5, 30, 50, 1);
		place(rows("playerBullets")[0], 13, 30, 50, 0);
		canvas.checkCollisions();
		assertEquals(5, enemies[0][0]);
		assertEquals(0, canvas.score);
		assertEquals(10, kill(enemies[0], 5, 30));
		assertEquals(50, kill(big[1], 6, 70));
		assertEquals(80, kill(big[2], 8, 110));
		assertEquals(100, kill(one("boss"), 7, 150));
		// Each kill's explosions are counted: one for the small enemy, two for each big one and
		// three for the boss.
		assertEquals(1 + 2 + 2 + 3, live(rows("explosions")));

		place(enemies[1], 5, 88, 50, 4);
		// With slot 6 zeroed, one update is expected to fire exactly one enemy bullet.
		enemies[1][6] = 0;
		canvas.updateEnemies();
		assertEquals(1, live(rows("enemyBullets")));
	}

	@Test
	public void t04BombClearsTheSkyWhileBombsAreLeft() throws Exception {
		thaw();
		// bomb[2] is read as the bombs left, so one FIRE tap should take exactly one.
		int left = canvas.bomb[2];
		tap(FIRE);
		until(() -> canvas.bomb[2] == left - 1);
		freeze();
		assertEquals(0, live(rows("enemyBullets")));
		assertEquals(4, one("boss")[0]);

		clearSky();
		place(rows("enemies")[0], 5, 30, 50, 4);
		// With no bombs left, dropBomb leaves the enemy in place and the count at zero.
		canvas.bomb[2] = 0;
		canvas.dropBomb();
		assertEquals(5, rows("enemies")[0][0]);
		assertEquals(0, canvas.bomb[2]);

		// a bomb dropped from the key thread while the game thread spawns explosions of its own
		int lives = canvas.lives;
		// So many lives mean that the life lost on each pass never ends the game during the race;
		// the old count is restored afterwards.
		canvas.lives = Integer.MAX_VALUE;
		Throwable[] thrown = new Throwable[1];
		Thread key = new Thread(() -> {
			try {
				for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;)
					canvas.dropBomb(); // losing a life gives three bombs back
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		key.start();
		while (key.isAlive()) {
			// Health below zero makes each checkCollisions on this thread take a life while the
			// other thread drops bombs, so both threads work on the same rows at once.
			one("player")[3] = -1;
			canvas.checkCollisions();
		}
		// JUnit does not see exceptions thrown in another thread, so the key thread keeps its
		// throwable here for this check.
		assertNull(thrown[0]);
		canvas.lives = lives;
	}

	@Test
	public void t05HealthLivesLevelsAndTheEnd() throws Exception {
		clearSky();
		int[] p = one("player");
		p[0] = 12;
		p[3] = 10;
		enemyBulletOnPlayer();
		// A bullet takes one point of health; the enemy collision below takes two, so health goes
		// 10, 9, 7.
		assertEquals(9, p[3]);
		place(rows("enemies")[0], 5, p[1], p[2], 4);
		canvas.checkCollisions();
		assertEquals(7, p[3]);

		int lives = canvas.lives;
		p[3] = 0;
		enemyBulletOnPlayer();
		// A hit at zero health costs a life and refills health to 10.
		assertEquals(lives - 1, canvas.lives);
		assertEquals(10, p[3]);
		canvas.lives = 0;
		p[3] = 0;
		enemyBulletOnPlayer();
		assertTrue(canvas.gameOver);

		canvas.gameOver = false;
		canvas.level = 1;
		canvas.score = 1001;
		// A score of 1001 at level 1 moves the game to level 2 and sets the banner.
		canvas.checkCollisions();
		assertEquals(2, canvas.level);
		assertEquals("You passed level 1!\n", get(canvas, "bannerText"));

		canvas.level = 6;
		canvas.nextExtraLifeScore = 5000;
		canvas.score = 5001;
		lives = canvas.lives;
		canvas.checkCollisions();
		// The second check must not give a second life for the same 5000 mark, and level 6 stays
		// unchanged.
		canvas.checkCollisions();
		assertEquals(lives + 1, canvas.lives);
		assertEquals(6, canvas.level);

		canvas.level = 10;
		canvas.score = 10001;
		canvas.checkCollisions();
		assertTrue(canvas.gameOver);
		// resetGame leaves a fresh game for the menu tests that follow.
		canvas.resetGame();
	}

	@Test
	public void t06MenuOpensMovesWithWrapAndGoesBack() throws Exception {
		// t04 left the menu open, so it is closed before SOFT2 opens it again.
		thaw();
		tap(SOFT2);
		Object menu = get(canvas, "menu");
		until(() -> current() == menu);
		// From the last item DOWN wraps to 0, and UP wraps back to 4.
		highlight(4);
		tap(DOWN);
		until(() -> (Integer) get(menu, "selected") == 0);
		tap(UP);
		until(() -> (Integer) get(menu, "selected") == 4);
		thaw();
		assertSame(canvas, current());
		// scrollOffset changes again only once the game runs after the menu is shut.
		int scrolled = (Integer) get(canvas, "scrollOffset");
		until(() -> (Integer) get(canvas, "scrollOffset") != scrolled);
	}

	@Test
	public void t07ResumeGoesOnAndRestartStartsAfresh() throws Exception {
		freeze();
		choose(0);
		until(() -> current() == canvas && !(Boolean) get(canvas, "menuOpen"));
		freeze();
		// These values are set so that Restart can be seen putting level back to 1 and score to 0.
		canvas.level = 3;
		canvas.score = 1234;
		choose(1);
		until(() -> current() == canvas && !(Boolean) get(canvas, "menuOpen"));
		assertEquals(1, canvas.level);
		assertEquals(0, canvas.score);
	}

	@Test
	public void t08HelpShowsWrappedTextAndReturnsToTheList() throws Exception {
		freeze();
		Object menu = get(canvas, "menu");
		choose(2);
		// The help text is expected to wrap to eight lines.
		until(() -> (Boolean) get(menu, "showingText") && (Integer) get(menu, "lineCount") == 8);
		// SOFT2 leaves the text, SOFT1 on the same item shows it again, and SOFT1 leaves it too.
		tap(SOFT2);
		until(() -> !(Boolean) get(menu, "showingText"));
		tap(SOFT1);
		until(() -> (Boolean) get(menu, "showingText"));
		tap(SOFT1);
		until(() -> !(Boolean) get(menu, "showingText"));
		assertSame(menu, current());
	}

	@Test
	public void t09HighScoresShowTheTableAndAnyKeyReturns() throws Exception {
		// Standard output is captured while the table opens, and any printed line with "Error"
		// fails the test.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			choose(3);
			until(() -> current() == canvas && canvas.showingHighScores && (Boolean) get(canvas, "menuOpen"));
		} finally {
			System.setOut(out);
		}
		assertFalse(printed.toString(), printed.toString().contains("Error"));
		tap(49);
		until(() -> !canvas.showingHighScores && !(Boolean) get(canvas, "menuOpen"));
	}

	@Test
	public void t10NameEntryAtGameOverRanksTheName() throws Exception {
		freeze();
		clearSky();
		canvas.score = 500;
		canvas.lives = 0;
		// Negative health with no lives left makes this check end the game at 500 points.
		one("player")[3] = -1;
		canvas.checkCollisions();
		thaw();
		until(() -> current() == Plane.scoreForm);
		Plane.scoreForm.nameField.setString("ace");
		display().commandAction(Plane.scoreForm.saveCommand, Plane.scoreForm);
		until(() -> current() == canvas && canvas.showingHighScores);
		assertEquals("ace", canvas.scores.getName(0));
		assertEquals(500, canvas.scores.getScore(0));
		// The ranks below move down, so the old lowest entry drops off and 40 becomes the lowest.
		assertEquals(100, canvas.scores.getScore(1));
		assertEquals(40, canvas.scores.getLowestScore());
		// Saving leaves the name field empty for the next entry.
		assertEquals("", Plane.scoreForm.nameField.getString());
	}
}
