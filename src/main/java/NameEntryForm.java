/*
 * Collects a name of up to six characters and inserts it, with the canvas's current score, into
 * the canvas's score table. It then resets that score, sets the canvas to show high scores and
 * makes the canvas current again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * This form takes the player's name for the high scores table and saves it with the 'Save' command.
 */
class NameEntryForm extends Form implements CommandListener {
    TextField nameField;
    Command saveCommand = new Command("Save",Command.OK, 1);

    NameEntryForm(){
	super("Top 5! Enter your name:");
	nameField = new TextField("Your Name","",6,TextField.ANY);
	this.addCommand(saveCommand);
	this.setCommandListener(this);
	this.append(nameField);
    }
    public void commandAction(Command c, Displayable d){
	// Any command, not just Save, lands here. The name is read before the field is cleared below,
	// so the next entry starts empty.
	Plane.canvas.scores.insert(nameField.getString(), Plane.canvas.score);
	Plane.canvas.score = -1;
	nameField.setString("");
	Plane.canvas.showingHighScores = true;

	Display.getDisplay(Plane.instance).setCurrent(Plane.canvas);
    }
}
