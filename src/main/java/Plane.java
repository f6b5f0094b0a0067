/*
 * Publishes the MIDlet and its one canvas through static fields and makes that canvas the current
 * screen as soon as the MIDlet is constructed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Plane extends MIDlet  {
    public static Plane instance;
    public static PlaneCanvas canvas;
    public static NameEntryForm scoreForm= new NameEntryForm();

    public Plane() {
	instance = this;
	canvas = new PlaneCanvas(this);
	Display.getDisplay(this).setCurrent(canvas);
    }

    protected void startApp() { }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional) { }
    
    public void exit() {
	// notifyDestroyed does not call destroyApp itself, so it is called first.
	this.destroyApp(true);
	this.notifyDestroyed();
    }
}
