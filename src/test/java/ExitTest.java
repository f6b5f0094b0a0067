/*
 * Ends the MIDlet from its menu and starts it again in the same host, with the same record stores.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class ExitTest extends Host {
	@Test
	public void exitEndsTheMIDletAndTheTableOutlivesIt() throws Exception {
		PlaneCanvas first = start();
		assertEquals(20, first.scores.getLowestScore());
		first.scores.insert("bob", 900);
		tap(49);
		freeze();
		choose(4);
		until(() -> MIDletBridge.getMIDletContext(Plane.instance) == null);

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		until(() -> Plane.canvas != first && current() == Plane.canvas);
		assertEquals("bob", Plane.canvas.scores.getTopName());
		assertEquals(900, Plane.canvas.scores.getTopScore());
	}
}
