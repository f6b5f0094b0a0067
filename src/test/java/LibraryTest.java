/*
 * The app.ui library's public calls, on a Menu and ScoreStores of the test's own, in the host that
 * runs the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.Menu;
import app.ui.ScoreStore;

/**
 * Menus and score tables here are the test's own, apart from the game's, but they are shown on the
 * same display.
 */
public class LibraryTest extends Host {
	/**
	 * The last report from the menu's listener, as the index, a space and the label.
	 */
	static String heard;

	@BeforeClass
	public static void startHost() throws Exception {
		start();
	}

	static Menu shownMenu() throws Exception {
		heard = null;
		// SOFT1 and SOFT2 are passed as the select and back keys, and Back returns to the canvas.
		Menu menu = new Menu(Plane.instance, Plane.canvas, (c, label) -> heard = c + " " + label, SOFT1, SOFT2);
		menu.show();
		until(() -> current() == menu);
		return menu;
	}

	static int number(Menu menu, String field) throws Exception {
		return (Integer) get(menu, field);
	}

	@Test
	public void menuItemsAreEditedSelectedAndWrapAround() throws Exception {
		Menu menu = shownMenu();
		menu.addItem("A");
		menu.addItem(null);
		menu.addItem("B");
		menu.addItem("C");
		menu.setItem(1, "b");
		menu.setItem(3, "x");
		menu.removeItem("A");
		menu.removeItem("none");
		menu.removeItemAt(5);
		// addItem(null) adds nothing and setItem(3) is out of range, so A, B, C becomes A, b, C,
		// then b, C after A is removed; the other removals change nothing.
		assertEquals(2, menu.getItemCount());
		Font big = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		menu.setFont(big);
		// setFont makes the row height the font's height.
		assertEquals(big.getHeight(), number(menu, "lineHeight"));

		// UP on the first row wraps to the last, index 1.
		tap(UP);
		until(() -> number(menu, "selected") == 1);
		tap(SOFT1);
		until(() -> "1 C".equals(heard));
		tap(DOWN);
		until(() -> number(menu, "selected") == 0);
		tap(FIRE);
		until(() -> "0 b".equals(heard));

		// on an empty list UP leaves no row highlighted, and selecting reports nothing
		menu.removeItemAt(0);
		menu.removeItemAt(0);
		tap(UP);
		until(() -> number(menu, "selected") == -1);
		heard = null;
		tap(SOFT1);
		Thread.sleep(100);
		assertNull(heard);

		// Back reports -1 and null, then shows the parent screen.
		tap(SOFT2);
		until(() -> "-1 null".equals(heard) && current() == Plane.canvas);
	}

	@Test
	public void textWrapsAtUnderscoreAndWidthAndScrollsPastAPage() throws Exception {
		Menu menu = shownMenu();
		menu.showText("T", "ab_cd");
		until(() -> number(menu, "lineCount") == 2);
		StringBuilder text = new StringBuilder();
		// Three full lines of a with no underscore wrap to exactly three lines.
		for (int i = 0; i < 3 * number(menu, "charsPerLine"); i++)
			text.append('a');
		menu.showText("T", text.toString());
		until(() -> number(menu, "lineCount") == 3);

		text.setLength(0);
		// One more line than a page holds leaves room to scroll by one row only: two DOWN taps
		// stop at 1 and two UP taps stop at 0.
		for (int i = 0; i < number(menu, "linesPerPage"); i++)
			text.append("a_");
		menu.showText("T", text + "a");
		until(() -> number(menu, "lineCount") == number(menu, "linesPerPage") + 1);
		tap(DOWN);
		tap(DOWN);
		until(() -> number(menu, "scrollOffset") == 1);
		tap(UP);
		tap(UP);
		until(() -> number(menu, "scrollOffset") == 0);
		tap(SOFT2);
		until(() -> !(Boolean) get(menu, "showingText"));
	}

	@Test
	public void scoreStoreStartsWithDefaultsAndInsertsByRank() throws Exception {
		// A fresh store starts with five default ranks, 100 down to 20.
		ScoreStore table = new ScoreStore("ranks");
		assertEquals("1st", table.getTopName());
		assertEquals(100, table.getTopScore());
		assertEquals("5th", table.getLowestName());
		assertEquals(20, table.getLowestScore());

		table.insert("a", 70);
		table.insert("b", 80); // a tie goes below
		table.insert("c", 10); // beats none
		String[] names = { "1st", "2nd", "b", "a", "3rd" };
		int[] points = { 100, 80, 80, 70, 60 };
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], table.getName(i));
			assertEquals(points[i], table.getScore(i));
		}
		table.buildLabels();
		// A label is the name, three spaces, then the score.
		assertEquals("b   80", table.temptext[2]);

		// A second table on the same store inserts d, and sync then shows d at the top.
		new ScoreStore("ranks").insert("d", 500);
		table.sync();
		assertEquals("d", table.scorename[0]);
		table.refresh();
		// After the insert the scores are 500, 100, 80, 80 and 70.
		assertEquals(70, table.scoreno[4]);

		table.open();
		// Deleting record 5 leaves four records in the store.
		table.deleteEntry(5);
		table.close();
		RecordStore store = RecordStore.openRecordStore("ranks", false);
		assertEquals(4, store.getNumRecords());
		store.closeRecordStore();

		// the next save writes the five entries afresh, and they are read back
		table.insert("e", 900);
		table.refresh();
		// The table's 500, 100, 80, 80, 70 gain 900 at the top, so the fifth becomes 80.
		assertEquals("e", table.scorename[0]);
		assertEquals(80, table.scoreno[4]);
		// a deleted entry in the middle is skipped: its rank falls back to its default
		table.open();
		table.deleteEntry(2);
		table.close();
		ScoreStore again = new ScoreStore("ranks");
		assertEquals("e", again.getName(0));
		assertEquals("2nd", again.getName(1));
		assertEquals(80, again.getScore(4));
	}
}
