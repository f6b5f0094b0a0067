/*
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and drives it the host's way:
 * keys through the display, and reads of what the game's own objects hold.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

class Host {
	// the D-pad and soft keys of the emulator's default device
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	static PlaneCanvas start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Plane" });
		// the title has been painted once resetGame, called from paint, has set level 1
		until(() -> Plane.canvas != null && current() == Plane.canvas && Plane.canvas.level == 1);
		return Plane.canvas;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void tap(int key) {
		DisplayAccess display = display(); // Exit takes it away
		display.keyPressed(key);
		display.keyReleased(key);
	}

	static void until(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(10))
			if (System.currentTimeMillis() > end)
				fail("timed out");
	}

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the game's menu with the left soft key; the game stands still while it is open. */
	static void freeze() throws Exception {
		tap(SOFT1);
		until(() -> current() == get(Plane.canvas, "menu"));
		Thread.sleep(60);
	}

	/** Closes the menu with Back; the game goes on. */
	static void thaw() throws Exception {
		tap(SOFT2);
		until(() -> !(Boolean) get(Plane.canvas, "menuOpen"));
	}

	/** Moves the open menu's highlight down to an item. */
	static void highlight(int index) throws Exception {
		Object menu = get(Plane.canvas, "menu");
		for (int i = (Integer) get(menu, "selected"); i != index; i = (i + 1) % 5)
			tap(DOWN);
		until(() -> (Integer) get(menu, "selected") == index);
	}

	static void choose(int index) throws Exception {
		highlight(index);
		tap(SOFT1);
	}
}
