/*
 * A full-screen canvas that works either as a selectable list or as a scrollable page of text.
 * Items live in a Vector and are drawn over a tiled background with a cursor image. Key presses
 * move the selection or report it to a CommandListener through handleCommand. showText
 * switches to text mode, after which paint draws the list and then covers it with the wrapped
 * text; the select or back key returns to list mode. The images are decoded once, in the
 * constructor, from the embedded byte arrays.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A Menu class for MIDP cell phones
 */
public class Menu extends FullCanvas {
	/**
	 * Encoded image data that Image.createImage turns into backImage in the constructor; it is
	 * drawn at the bottom left of the list screen.
	 */
	public static final byte [] backIconData =  
	{
		(byte)-119, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10,
		(byte)26, (byte)10, (byte)0, (byte)0, (byte)0, (byte)13, (byte)73, (byte)72, (byte)68, (byte)82,
		(byte)0, (byte)0, (byte)0, (byte)35, (byte)0, (byte)0, (byte)0, (byte)13,
		(byte)2, (byte)3, (byte)0, (byte)0, (byte)0, (byte)94, (byte)17, (byte)63,
		(byte)-116, (byte)0, (byte)0, (byte)0, (byte)12, (byte)80, (byte)76, (byte)84,
		(byte)69, (byte)7, (byte)-123, (byte)-5, (byte)-16, (byte)-9, (byte)-3, (byte)-122,
		(byte)-61, (byte)-4, (byte)4, (byte)71, (byte)-123, (byte)70, (byte)-107, (byte)127,
		(byte)26, (byte)0, (byte)0, (byte)0, (byte)32, (byte)73, (byte)68, (byte)65,
		(byte)84, (byte)120, (byte)-38, (byte)99, (byte)96, (byte)64, (byte)2, (byte)-116,
		(byte)14, (byte)1, (byte)1, (byte)-24, (byte)44, (byte)17, (byte)-111, (byte)80,
		(byte)6, (byte)76, (byte)86, (byte)0, (byte)22, (byte)22, (byte)-90, (byte)58,
		(byte)108, (byte)-26, (byte)97, (byte)0, (byte)0, (byte)-62, (byte)49, (byte)6,
		(byte)105, (byte)73, (byte)-3, (byte)-23, (byte)109, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)73, (byte)69, (byte)78, (byte)68, (byte)-82, (byte)66, (byte)96,
		(byte)-126, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0
	};
	/**
	 * Encoded image data for forwardImage, drawn near the bottom right of the list screen.
	 */
	public static final byte [] forwardIconData =  
	{
		(byte)-119, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10,
		(byte)26, (byte)10, (byte)0, (byte)0, (byte)0, (byte)13, (byte)73, (byte)72, (byte)68, (byte)82,
		(byte)0, (byte)0, (byte)0, (byte)35, (byte)0, (byte)0, (byte)0, (byte)13,
		(byte)2, (byte)3, (byte)0, (byte)0, (byte)0, (byte)94, (byte)17, (byte)63,
		(byte)-116, (byte)0, (byte)0, (byte)0, (byte)12, (byte)80, (byte)76, (byte)84,
		(byte)69, (byte)7, (byte)-123, (byte)-5, (byte)-16, (byte)-9, (byte)-3, (byte)-122,
		(byte)-61, (byte)-4, (byte)4, (byte)71, (byte)-123, (byte)70, (byte)-107, (byte)127,
		(byte)26, (byte)0, (byte)0, (byte)0, (byte)47, (byte)73, (byte)68, (byte)65,
		(byte)84, (byte)120, (byte)-38, (byte)99, (byte)96, (byte)-128, (byte)3, (byte)-58,
		(byte)16, (byte)-122, (byte)0, (byte)-58, (byte)-112, (byte)-128, (byte)0, (byte)20,
		(byte)-106, (byte)-93, (byte)43, (byte)-85, (byte)8, (byte)67, (byte)40, (byte)3,
		(byte)10, (byte)43, (byte)-124, (byte)53, (byte)84, (byte)-124, (byte)33, (byte)0,
		(byte)-107, (byte)-123, (byte)93, (byte)29, (byte)43, (byte)-52, (byte)60, (byte)24,
		(byte)11, (byte)11, (byte)0, (byte)0, (byte)84, (byte)111, (byte)11, (byte)-41,
		(byte)-15, (byte)103, (byte)-69, (byte)114, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)73, (byte)69, (byte)78, (byte)68, (byte)-82, (byte)66, (byte)96, (byte)-126,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0
	};	
	/**
	 * Encoded image data for cursorImage; paintList shows its left half beside the selected item
	 * and its right half beside the others.
	 */
	public static final byte [] cursorData = 
	{
		(byte)-119, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10,
		(byte)26, (byte)10, (byte)0, (byte)0, (byte)0, (byte)13, (byte)73, (byte)72, (byte)68, (byte)82,
		(byte)0, (byte)0, (byte)0, (byte)20, (byte)0, (byte)0, (byte)0, (byte)11,
		(byte)4, (byte)3, (byte)0, (byte)0, (byte)0, (byte)-115, (byte)39, (byte)-80,
		(byte)112, (byte)0, (byte)0, (byte)0, (byte)3, (byte)115, (byte)66, (byte)73,
		(byte)84, (byte)8, (byte)8, (byte)8, (byte)-37, (byte)-31, (byte)79, (byte)-32,
		(byte)0, (byte)0, (byte)0, (byte)39, (byte)80, (byte)76, (byte)84, (byte)69,
		(byte)51, (byte)0, (byte)0, (byte)51, (byte)-103, (byte)-1, (byte)0, (byte)0,
		(byte)-103, (byte)-128, (byte)-128, (byte)-128, (byte)85, (byte)85, (byte)85, (byte)-52,
		(byte)51, (byte)51, (byte)-1, (byte)-5, (byte)-16, (byte)0, (byte)102, (byte)-1,
		(byte)-128, (byte)0, (byte)0, (byte)-1, (byte)0, (byte)0, (byte)51, (byte)51,
		(byte)-1, (byte)0, (byte)0, (byte)-52, (byte)102, (byte)0, (byte)0, (byte)50,
		(byte)31, (byte)91, (byte)-7, (byte)0, (byte)0, (byte)0, (byte)13, (byte)116,
		(byte)82, (byte)78, (byte)83, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1,
		(byte)-1, (byte)0, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1,
		(byte)-126, (byte)-36, (byte)-121, (byte)59, (byte)0, (byte)0, (byte)0, (byte)9,
		(byte)112, (byte)72, (byte)89, (byte)115, (byte)0, (byte)0, (byte)11, (byte)18,
		(byte)0, (byte)0, (byte)11, (byte)18, (byte)1, (byte)-46, (byte)-35, (byte)126,
		(byte)-4, (byte)0, (byte)0, (byte)0, (byte)32, (byte)116, (byte)69, (byte)88,
		(byte)116, (byte)83, (byte)111, (byte)102, (byte)116, (byte)119, (byte)97, (byte)114,
		(byte)101, (byte)0, (byte)77, (byte)97, (byte)99, (byte)114, (byte)111, (byte)109,
		(byte)101, (byte)100, (byte)105, (byte)97, (byte)32, (byte)70, (byte)105, (byte)114,
		(byte)101, (byte)119, (byte)111, (byte)114, (byte)107, (byte)115, (byte)32, (byte)77,
		(byte)88, (byte)-69, (byte)-111, (byte)42, (byte)36, (byte)0, (byte)0, (byte)0,
		(byte)22, (byte)116, (byte)69, (byte)88, (byte)116, (byte)67, (byte)114, (byte)101,
		(byte)97, (byte)116, (byte)105, (byte)111, (byte)110, (byte)32, (byte)84, (byte)105,
		(byte)109, (byte)101, (byte)0, (byte)48, (byte)55, (byte)47, (byte)49, (byte)50,
		(byte)47, (byte)48, (byte)51, (byte)-43, (byte)26, (byte)105, (byte)111, (byte)0,
		(byte)0, (byte)0, (byte)100, (byte)73, (byte)68, (byte)65, (byte)84, (byte)120,
		(byte)-100, (byte)99, (byte)72, (byte)-125, (byte)3, (byte)6, (byte)100, (byte)38,
		(byte)3, (byte)-125, (byte)89, (byte)90, (byte)-102, (byte)-110, (byte)-110, (byte)89,
		(byte)26, (byte)67, (byte)2, (byte)27, (byte)3, (byte)115, (byte)90, (byte)-110,
		(byte)-102, (byte)-110, (byte)114, (byte)26, (byte)67, (byte)-50, (byte)-103, (byte)51,
		(byte)-121, (byte)-35, (byte)-110, (byte)-108, (byte)-108, (byte)-108, (byte)-35, (byte)24,
		(byte)50, (byte)58, (byte)58, (byte)-102, (byte)-35, (byte)-78, (byte)119, (byte)-17,
		(byte)-34, (byte)12, (byte)101, (byte)102, (byte)-83, (byte)90, (byte)-75, (byte)-40,
		(byte)-115, (byte)33, (byte)53, (byte)52, (byte)52, (byte)-40, (byte)45, (byte)-67,
		(byte)-68, (byte)-68, (byte)-40, (byte)-115, (byte)33, (byte)121, (byte)-26, (byte)76,
		(byte)19, (byte)-73, (byte)100, (byte)65, (byte)65, (byte)19, (byte)55, (byte)-122,
		(byte)52, (byte)99, (byte)99, (byte)-105, (byte)52, (byte)48, (byte)-63, (byte)-112,
		(byte)-106, (byte)-30, (byte)-30, (byte)-106, (byte)6, (byte)38, (byte)0, (byte)97,
		(byte)100, (byte)39, (byte)-122, (byte)-121, (byte)62, (byte)34, (byte)-70, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)73, (byte)69, (byte)78, (byte)68, (byte)-82,
		(byte)66, (byte)96, (byte)-126
	};
	/**
	 * Encoded image data for tileImage, repeated across the whole canvas as the list background.
	 */
	public static final byte [] tileData = 
	{
		(byte)-119, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10,
		(byte)26, (byte)10, (byte)0, (byte)0, (byte)0, (byte)13, (byte)73, (byte)72, (byte)68, (byte)82,
		(byte)0, (byte)0, (byte)0, (byte)30, (byte)0, (byte)0, (byte)0, (byte)30,
		(byte)4, (byte)3, (byte)0, (byte)0, (byte)0, (byte)-55, (byte)30, (byte)-77,
		(byte)-111, (byte)0, (byte)0, (byte)0, (byte)3, (byte)115, (byte)66, (byte)73,
		(byte)84, (byte)8, (byte)8, (byte)8, (byte)-37, (byte)-31, (byte)79, (byte)-32,
		(byte)0, (byte)0, (byte)0, (byte)48, (byte)80, (byte)76, (byte)84, (byte)69,
		(byte)-58, (byte)-33, (byte)-13, (byte)-51, (byte)-30, (byte)-11, (byte)-60, (byte)-30,
		(byte)-4, (byte)-47, (byte)-20, (byte)-1, (byte)-60, (byte)-27, (byte)-8, (byte)-36,
		(byte)-18, (byte)-1, (byte)-54, (byte)-30, (byte)-4, (byte)-63, (byte)-25, (byte)-4,
		(byte)-43, (byte)-25, (byte)-5, (byte)-34, (byte)-10, (byte)-1, (byte)-49, (byte)-26,
		(byte)-8, (byte)-59, (byte)-27, (byte)-2, (byte)-59, (byte)-33, (byte)-8, (byte)-42,
		(byte)-17, (byte)-1, (byte)-29, (byte)-8, (byte)-1, (byte)-50, (byte)-26, (byte)-2,
		(byte)-10, (byte)2, (byte)-16, (byte)-48, (byte)0, (byte)0, (byte)0, (byte)9,
		(byte)112, (byte)72, (byte)89, (byte)115, (byte)0, (byte)0, (byte)11, (byte)18,
		(byte)0, (byte)0, (byte)11, (byte)18, (byte)1, (byte)-46, (byte)-35, (byte)126,
		(byte)-4, (byte)0, (byte)0, (byte)0, (byte)32, (byte)116, (byte)69, (byte)88,
		(byte)116, (byte)83, (byte)111, (byte)102, (byte)116, (byte)119, (byte)97, (byte)114,
		(byte)101, (byte)0, (byte)77, (byte)97, (byte)99, (byte)114, (byte)111, (byte)109,
		(byte)101, (byte)100, (byte)105, (byte)97, (byte)32, (byte)70, (byte)105, (byte)114,
		(byte)101, (byte)119, (byte)111, (byte)114, (byte)107, (byte)115, (byte)32, (byte)77,
		(byte)88, (byte)-69, (byte)-111, (byte)42, (byte)36, (byte)0, (byte)0, (byte)0,
		(byte)22, (byte)116, (byte)69, (byte)88, (byte)116, (byte)67, (byte)114, (byte)101,
		(byte)97, (byte)116, (byte)105, (byte)111, (byte)110, (byte)32, (byte)84, (byte)105,
		(byte)109, (byte)101, (byte)0, (byte)48, (byte)55, (byte)47, (byte)49, (byte)50,
		(byte)47, (byte)48, (byte)51, (byte)-43, (byte)26, (byte)105, (byte)111, (byte)0,
		(byte)0, (byte)0, (byte)-48, (byte)73, (byte)68, (byte)65, (byte)84, (byte)120,
		(byte)-100, (byte)93, (byte)-113, (byte)-95, (byte)14, (byte)-62, (byte)48, (byte)16,
		(byte)-122, (byte)-9, (byte)8, (byte)123, (byte)-122, (byte)89, (byte)100, (byte)-125,
		(byte)-58, (byte)52, (byte)24, (byte)4, (byte)22, (byte)-119, (byte)58, (byte)51,
		(byte)18, (byte)12, (byte)73, (byte)-33, (byte)97, (byte)30, (byte)113, (byte)98,
		(byte)9, (byte)-70, (byte)72, (byte)-56, (byte)16, (byte)71, (byte)-78, (byte)4,
		(byte)-127, (byte)-38, (byte)11, (byte)76, (byte)44, (byte)40, (byte)44, (byte)102,
		(byte)9, (byte)110, (byte)41, (byte)-19, (byte)-62, (byte)-42, (byte)-21, (byte)126,
		(byte)-43, (byte)-17, (byte)-82, (byte)-9, (byte)-33, (byte)127, (byte)-111, (byte)82,
		(byte)74, (byte)58, (byte)-83, (byte)-88, (byte)87, (byte)-12, (byte)-57, (byte)-111,
		(byte)-119, (byte)-28, (byte)18, (byte)0, (byte)-74, (byte)-98, (byte)1, (byte)-10,
		(byte)-58, (byte)-60, (byte)3, (byte)23, (byte)-74, (byte)41, (byte)-26, (byte)-101,
		(byte)56, (byte)101, (byte)-116, (byte)120, (byte)-52, (byte)-50, (byte)-100, (byte)63,
		(byte)-17, (byte)-128, (byte)107, (byte)-58, (byte)-42, (byte)14, (byte)26, (byte)-60,
		(byte)-52, (byte)-5, (byte)23, (byte)32, (byte)-22, (byte)92, (byte)123, (byte)38,
		(byte)-70, (byte)8, (byte)-95, (byte)-125, (byte)124, (byte)90, (byte)-97, (byte)6,
		(byte)-66, (byte)-87, (byte)-125, (byte)45, (byte)68, (byte)81, (byte)-22, (byte)-1,
		(byte)95, (byte)109, (byte)-63, (byte)102, (byte)78, (byte)-110, (byte)97, (byte)-98,
		(byte)-86, (byte)-22, (byte)105, (byte)-41, (byte)0, (byte)-29, (byte)94, (byte)35,
		(byte)-33, (byte)39, (byte)60, (byte)-19, (byte)-69, (byte)80, (byte)108, (byte)94,
		(byte)-54, (byte)-75, (byte)49, (byte)-26, (byte)-21, (byte)-3, (byte)-88, (byte)20,
		(byte)66, (byte)48, (byte)127, (byte)106, (byte)17, (byte)3, (byte)-18, (byte)16,
		(byte)23, (byte)124, (byte)-66, (byte)-61, (byte)-4, (byte)21, (byte)112, (byte)-99,
		(byte)47, (byte)118, (byte)108, (byte)95, (byte)-37, (byte)52, (byte)-122, (byte)-17,
		(byte)47, (byte)-35, (byte)58, (byte)-10, (byte)-33, (byte)-34, (byte)55, (byte)-51,
		(byte)-5, (byte)72, (byte)102, (byte)-114, (byte)-35, (byte)83, (byte)74, (byte)119,
		(byte)125, (byte)-81, (byte)31, (byte)-100, (byte)-98, (byte)22, (byte)-57, (byte)73,
		(byte)-104, (byte)-52, (byte)116, (byte)0, (byte)0, (byte)0, (byte)0, (byte)73,
		(byte)69, (byte)78, (byte)68, (byte)-82, (byte)66, (byte)96, (byte)-126
	};
	/**
	 * Used both as the left margin of the list and as the vertical gap between rows.
	 */
	private final int startOffset = 2; 
	private Vector items;
	/**
	 * Index into items of the highlighted row. It becomes -1 when UP is pressed on an empty list,
	 * which keyPressed checks for before reporting.
	 */
	private int selected;
	private MIDlet midlet;
	private Displayable parent;
	public CommandListener listener;
	/**
	 * Y of the first list row, reset to 2 by setFont.
	 */
	private int top;
	private String title;
	private String text;
	private Image cursorImage;
	private Image tileImage;
	private Image backImage;
	private Image forwardImage;
	/**
	 * showingText selects between list and text behaviour in paintText and keyPressed.
	 */
	private boolean showingText;
	private boolean showingList;
	/**
	 * Number of wrapped lines scrolled past; the text is drawn shifted up by this many line gaps.
	 */
	private int scrollOffset = 0;
	/**
	 * Screen size is captured once, when the fields are initialized, and the text layout below is
	 * derived from it, while paintList queries getWidth and getHeight on every paint.
	 */
	private int width = getWidth();
	private int height = getHeight();
	private int titleY = 5;
	private int textX = 4;
	/**
	 * The text box starts 20 pixels below the title and ends 20 pixels above the bottom, where the
	 * Back label sits at height-16; e.g. a 208-pixel screen gives textY 25 and textHeight 163.
	 */
	private int textY = titleY+20;
	private int textWidth = width-8;
	private int textHeight = height-25-20;
	/**
	 * Marks a forced line break in the text; a wrapChar anywhere but at the very end is dropped
	 * from the output.
	 */
	private String wrapChar = "_";
	/**
	 * This initial font is replaced by the default font in the constructor.
	 */
	private Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD,Font.SIZE_SMALL);
	private int lineHeight = font.getHeight();
	/**
	 * The width of "a" stands in for every character when working out how many fit on a line.
	 */
	private int charWidth = font.stringWidth("a");
	/**
	 * charsPerLine and linesPerPage are set in showText; lineCount is recounted on every
	 * paintText.
	 */
	private int charsPerLine;
	private int textLength;
	private int lineCount;
	private int linesPerPage;
	/**
	 * Raw key codes compared directly with keyCode, unlike the game actions used for movement.
	 */
	private int backKey;
	private int selectKey;
	public Menu(MIDlet midlet, Displayable parent, CommandListener listener, int selectKey, int backKey) {
		this.midlet = midlet;
		this.parent = parent;
		this.listener = listener;
		this.backKey = backKey;
		this.selectKey = selectKey;
		selected = 0;
		showingText = false;
		showingList = true;
		items = new Vector();
		// If a decode throws, the exception is swallowed and that image and any after it stay
		// null.
		try {
			cursorImage = Image.createImage(cursorData,0,cursorData.length);
			tileImage = Image.createImage(tileData,0,tileData.length);
			backImage = Image.createImage(backIconData,0,backIconData.length);
			forwardImage = Image.createImage(forwardIconData,0,forwardIconData.length);
		} catch (Exception e) { }
		// The default font replaces the field initializer's font, and setFont recomputes
		// lineHeight and charWidth from it.
		font = Font.getDefaultFont();
		setFont(font);
	}
	
	/**
	 * Row spacing and wrapping read lineHeight and charWidth rather than the font, so these are
	 * recomputed here; charsPerLine and linesPerPage only pick up a new font on the next showText.
	 */
	public void setFont(Font font) {
		this.font = font;
		lineHeight = this.font.getHeight();
		charWidth = this.font.stringWidth("a");
		top = 2;
		
	}

	/**
	 * Add an item
	 * @param item String
	 */
	public void addItem(String item) {
		if (item == null)
			return;
		items.addElement(item);
	}
	
	/**
	 * Sets an item on the list
	 * @param index The index of the item to set
	 * @param item the item to set to
	 */
	public void setItem(int index,String item){
		// Indices at or beyond the current size are ignored rather than appended.
		if (index >= items.size())
			return;
		items.setElementAt(item,index);
	}

	/**
	 * Removes an item from the list
	 * @param item String the item to remove
	 */
	public void removeItem(String item) {
		// Vector.removeElement drops only the first item equal to the argument and does nothing if
		// none matches.
		items.removeElement(item);
	}

	/**
	 * Removes an item from the list at the given index
	 * @param index int
	 */
	public void removeItemAt(int index) {
		// Out-of-range indices are ignored; selected is left unchanged, and keyPressed checks it
		// against the size before reporting.
		if (index < 0 || index >= items.size())
			return;
		items.removeElementAt(index);
	}
	
	public int getItemCount() {
		return items.size();
	}

	public void show() {
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * The listener is told with index -1 and a null item before the parent screen is shown; with
	 * no listener this does nothing.
	 */
	public void goBack() {
		if (listener != null) {
			listener.handleCommand(-1,null);
			Display.getDisplay(midlet).setCurrent(parent);
		}
	}
	
	/**
	 * Returns to the parent screen the same way as goBack.
	 */
	public void hide() {
		goBack();
	}

	/**
	 * Set the menu to text-display mode.
	 * The up and down keys scroll through the text;
	 * the select or back key returns to the list.
	 * @param title set the title of the text box
	 * @param text set the contents of the text box
	 */
	public void showText(String title,String text) {
		// text must be non-null, because its length is read below.
		this.title = title;
		this.text = text;
		showingText = true;
		showingList = false;
		// Example: a 128-pixel-wide screen gives textWidth 120, which is 20 characters per line if
		// "a" is 6 pixels wide; a 163-pixel box with 12-pixel lines holds 163/17 = 9 lines per
		// page.
		charsPerLine = textWidth / charWidth;
		textLength = this.text.length();
		linesPerPage = textHeight / (lineHeight+5);
		// Scrolling restarts at the top for each new text.
		scrollOffset = 0;
		repaint();
	}
	
	/**
	 * The top-level paint command. No actual painting is done here.
	 * This command instead calls the list's paint and the text paint.
	 * @param g graphics context
	 */
	public void paint(Graphics g) {
		// The list is always painted first; in text mode paintText then fills the whole screen
		// black over it.
		paintList(g);
		paintText(g);
	}
	
	/**
	 * paint the list part of the screen.
	 * The items are drawn over a tiled background, with the selected one highlighted.
	 * Also the border and the back and forward icons are painted.
	 * @param g graphics context
	 */
	private void paintList(Graphics g) {
		int color = 0x2222FF;
		int altColor = 0xC8D0D4;
		int x = 0, y = 0;
		g.setFont(font);
		// Draw background tiles
		for (int i = 0;
		i <= (getHeight()/tileImage.getHeight()); 
		i++) {
			for (int j = 0;
			j <= (getWidth()/tileImage.getWidth()); 
			j++) {
				g.drawImage(tileImage,j*tileImage.getWidth(),i*tileImage.getHeight(), Graphics.LEFT|Graphics.TOP);
			}
		}
		// Draw color frame
		g.setColor(color);
		g.drawRect(x, y, getWidth()-1, getHeight()-1);
		
		int left = startOffset;
		int top = this.top;
		// Draw the list
		left += 5;
		int last = 0;
		for (int i = 0; i < items.size(); i++) {
			// Rows are lineHeight+2 apart, starting at top; with a 12-pixel line, rows 0, 1 and 2
			// start at y 2, 16 and 30, and the selected row is moved 2 pixels lower.
			int drawY = top + i * (lineHeight + startOffset);
			String item = (String)items.elementAt(i);
			if (i == selected) {
				drawY+=2;
				g.setColor(color);
				// The highlight bar spans the full width and extends one pixel above and below the
				// text.
				g.fillRect(0,drawY-1,getWidth(),lineHeight+2);
				// The selected item's label is drawn in red; the else branch sets black for the
				// others.
				g.setColor(0xff0000);
				// Only the left half of the cursor image is shown
				g.setClip(left,drawY+1,cursorImage.getWidth() >> 1,cursorImage.getHeight());
				g.drawImage(cursorImage,left,drawY + 1,Graphics.LEFT|Graphics.TOP);
			} else {
				// Only the right half of the cursor image is shown
				g.setClip(left,drawY+1,3+cursorImage.getWidth() >> 1,cursorImage.getHeight());
				g.drawImage(cursorImage,left - (cursorImage.getWidth() >> 1),drawY + 1,Graphics.LEFT|Graphics.TOP);
				g.setColor(0);				
			}
			// The clip is restored before the label is drawn; the label starts half a cursor width
			// right of the margin.
			g.setClip(0,0,getWidth(),getHeight());
			g.drawString(item,left + (cursorImage.getWidth() >> 1),drawY,Graphics.LEFT|Graphics.TOP);
		}
		g.setClip(0,0,getWidth(),getHeight());
		// The back and forward icons
		g.drawImage(backImage,2,getHeight()-15,Graphics.LEFT|Graphics.TOP);
		// Both icons sit 15 pixels above the bottom edge; the forward icon's left side is 37
		// pixels in from the right edge.
		g.drawImage(forwardImage,getWidth()-37,getHeight()-15,Graphics.LEFT|Graphics.TOP);
	}
	
	/**
	 * paint the text part of the screen.
	 * The text is wrapped at wrapChar or at the line width and scrolled by scrollOffset.
	 */
	public void paintText(Graphics g) {
		// Nothing is drawn in list mode, so paint leaves the list visible.
		if (!showingText) return;
		g.setColor(0);
		g.fillRect(0,0,width,height);
		g.setColor(0xffff00);
		g.drawString(title,width/2,titleY,Graphics.HCENTER|Graphics.TOP);
		g.drawString("Back",3,height-16,Graphics.LEFT|Graphics.TOP);
		// Clipping to the text box hides lines scrolled above it and lines beyond the page.
		g.setClip(textX,textY,textWidth,textHeight);
		int gap = lineHeight + 5;
		g.setColor(0xffffff);
		String line;
		int start = 0;
		int end = 0;
		lineCount = 0;
		int currentLength = 0;
		// The first line is indented by one character width.
		int offsetX = charWidth;
		for (int i = 0; i < textLength; i++) {
			currentLength++;
			// A line ends when it reaches charsPerLine characters, at a wrapChar, or at the final
			// character, which is kept by taking end as textLength.
			if ((currentLength == charsPerLine) || (text.substring(i,i+1).equals(wrapChar)) || (i == (textLength - 1))) {
				if (i == (textLength - 1))
					end = textLength;
				else
					end = i;
				// Example: "ab_cd" on a wide line breaks at the underscore, drawing "ab" and then
				// "cd", both indented, so lineCount ends at 2.
				line = text.substring(start,end);
				// Line n is drawn at textY plus (n - scrollOffset) gaps, so lines scrolled past
				// land above the clip.
				g.drawString(line,textX + offsetX,textY + (lineCount - scrollOffset)*gap,Graphics.LEFT|Graphics.TOP);
				// After a wrapChar the next line skips that character and keeps the one-character
				// indent; after a width break the character at i starts the next line flush left.
				if (text.substring(i,i+1).equals(wrapChar)) {
					start = end + 1;
					offsetX = charWidth;
					currentLength = 0;
				} else {
					start = end;
					offsetX = 0;
					currentLength = 0;
				}
				lineCount++;
			} 
		}
		// The clip is reset so later drawing in the same frame is not confined to the text box.
		g.setClip(0,0,width,height);
	}
	
	/**
	 * When a key is pressed
	 * @param keyCode
	 */
	protected void keyPressed(int keyCode) {
		// In list mode, selecting reports the highlighted index and item to the listener and
		// returns without repainting; the back key goes through goBack.
		if (!showingText) {
			// Any key mapped to the FIRE game action selects, as well as selectKey.
			if (((keyCode == selectKey) || (getGameAction(keyCode) == Canvas.FIRE)) && (listener != null)) {
				if ((selected >= 0) && (selected < items.size())) {
					listener.handleCommand(selected,(String)items.elementAt(selected));
					return;
				}
			} else if (keyCode == backKey) {
				goBack();
				return;
				
			}
			// Movement wraps around: with three items, UP from row 0 selects row 2 and DOWN from
			// row 2 selects row 0.
			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				if (--selected < 0)
					selected = items.size() - 1;
				break;
			case Canvas.DOWN:
				if (++selected >= items.size())
					selected = 0;
				break;
			}
		} else {
            // Either select or back leaves text mode, and the list is repainted below.
            if ((keyCode == selectKey) || (keyCode == backKey)) {
				showingText = false;
            } else {
				switch (getGameAction(keyCode)) {
				case Canvas.UP:
					if (scrollOffset > 0) scrollOffset--;
					break;
				case Canvas.DOWN:
					// lineCount comes from the last paintText, so the scroll limit depends on a
					// paint having happened; e.g. 12 lines with 9 per page allow offsets 0 to 3.
					if (scrollOffset < (lineCount - linesPerPage)) scrollOffset++;
					break;
				}
            }
			}
		// Every path that does not return early repaints, including keys that change nothing.
		repaint();
	}
	
}
