package displayoptions;

import java.awt.Font;

/**
 * This class is intended to be a container for variable for controlling how a
 * tanglegram and tree displays look.
 *
 */
public class TanglegramDisplayOptions {
	
	protected ProjectDisplayOptions pdOpt;
	protected TreeDisplayOptions tdOpt;
	
	/**
	 * Null until setFont is called. getFont returns whatever was last stored, including null.
	 */
	private Font font;
	protected boolean _showPValues, _showZValues;
	
	/**
	 * All fields keep their defaults: null option objects and font, and both value flags false.
	 */
	public TanglegramDisplayOptions() {
	}
	
	/**
	 * Set the font for use throughout all elements of the display map of the Tanglegram/Project.
	 * @param f the font
	 */
	public void setFont(Font f) {
		font = f;
	}
	
	/** 
	  * Returns the font to be used throughout a display map of the Tanglegram/Project. 
	  * @return the font
	  */
	 public Font getFont() {
	 	return font;
	 }
}
