/*
 * Hears what a Menu reports: the index and label of a selected item, or -1 and null when the menu
 * goes back to its parent screen.
 */
package app.ui;

public interface CommandListener {
	public void handleCommand(int c, String label);
}
