/*
 * Holds the drawing settings for a phylogeny view: orientation, tree style, horizontal scaling
 * mode, colours, font, margins, dot size and a boolean flag array indexed by PDO constants. Every
 * constructor and copyFrom go through initialize, which copies the given flags into a new array,
 * so instances never share flag storage. setDisplay keeps clade-congruence and p-value display
 * mutually exclusive, and showDots is derived from those flags.
 */
package tmio;

import displayoptions.PDO;

import java.awt.Color;
import java.awt.Font;

import treemap.Global;

public class PhylogenyDisplayOptions {
	protected int treeStyle = PDO.TREE_STYLE_HYBRID;
	protected int verticalMargin = 0;
	protected int horizontalMargin = 0;
	protected Font font;
	protected Color lineColor;
	protected Color textColor;
	protected int lineThickness;
	private int dotSize;
	protected boolean[] flags;
	protected boolean LR;
	private int xscaler;
	
	public boolean _showMatchingSubtrees = true;
	
	public boolean _showVirtual;
	
	protected boolean _diffParasiteColours = true;
	public boolean _showApproximateMatches;
	
	public PhylogenyDisplayOptions(){
		Font newFont = new Font("Arial", Font.PLAIN, 10);
		// Only leaf labels are on by default; internal labels follow the debugging switch, and all
		// other flags start false.
		boolean[] newFlags = new boolean[PDO.NUM_FLAGS];
		newFlags[PDO.DisplayInternalLabels] = Global._debugging;
		newFlags[PDO.DisplayLeafLabels] = true;
		flags = newFlags;
		
		// Scaler 2 makes drawSparsely true and drawToScale false. dotSize stays 0 because this
		// constructor never calls GUI.getDotSize.
		initialize(flags, PDO.DRAW_LEFT_TO_RIGHT, PDO.TREE_STYLE_ELBOWS, PDO.XSCALE_SPARSELY,  PDO.dARC_COLOUR, PDO.dTEXT_COLOUR, newFont,0, 0);
	}
	
	public PhylogenyDisplayOptions(boolean[] flags, boolean _lr, int style, int scaler, Color arcCol, Color fontCol, Font lFont, int bmargin, int rmargin){
		initialize(flags, _lr, style, scaler, arcCol, fontCol, lFont, bmargin, rmargin);
		// initialize never sets dotSize, so these constructors read it from GUI afterwards.
		dotSize = GUI.getDotSize();
	}
	
	public PhylogenyDisplayOptions(boolean _internals, boolean _leaves, boolean _virtual, boolean _lr, int style, int scaler, Color arcCol, Color fontCol, Font lFont, int bmargin, int rmargin){
		boolean[] newFlags = new boolean[PDO.NUM_FLAGS];
		newFlags[PDO.DisplayInternalLabels] = _internals;
		newFlags[PDO.DisplayLeafLabels] = _leaves;
		newFlags[PDO.DisplayVirtualRoot] = _virtual;
		initialize(newFlags, _lr, style, scaler, arcCol, fontCol, lFont, bmargin, rmargin);
		dotSize = GUI.getDotSize();
	}


	


	/**
	 * Because copyFrom leaves dotSize untouched, the new object takes GUI's dot size rather than
	 * the dot size of opt.
	 */
	public PhylogenyDisplayOptions(PhylogenyDisplayOptions opt) {
		copyFrom(opt);
		if (dotSize == 0) dotSize = GUI.getDotSize(); 
	}

	/**
	 * Only the fields passed to initialize are copied, and _showApproximateMatches is forced on.
	 * dotSize, _showMatchingSubtrees, _showVirtual and _diffParasiteColours keep their current
	 * values.
	 */
	public void copyFrom(PhylogenyDisplayOptions opt) {
		initialize(opt.flags, opt.LR, opt.treeStyle, opt.xscaler, opt.lineColor, opt.textColor, opt.font, opt.verticalMargin, opt.horizontalMargin);
		_showApproximateMatches = true;
	}

	/**
	 * drawSparsely and drawToScale test for two different scaler constants. A scaler equal to
	 * neither makes both return false.
	 */
	public boolean drawSparsely() {
		if (getXScaler() == PDO.XSCALE_SPARSELY) return true;
		else return false;
	}
	
	public boolean drawToScale(){
		if (getXScaler() == PDO.XSCALE_WITH_TIME) return true;
		else return false;
	}



	public int getVerticalMargin() {
		return verticalMargin;
	}

	public int getDotSize() {
		return dotSize;
	}
	
	/**
	 * The index must lie in 0..NUM_FLAGS-1, or the array access throws.
	 */
	public boolean getFlag(int i){
		return flags[i];
	}

	public int getHorizontalMargin() {
		return horizontalMargin;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * initialize swaps a null font for Arial 10, so a font is present after construction.
	 */
	public int getFontSize() {
		return font.getSize();
	}

	public Color getLineColor() {
		return lineColor;
	}

	public boolean getOrientation() {
		return LR;
	}

	public Color getTextColor() {
		return textColor;
	}

	public int getTreeStyle() {
		return treeStyle;
	}

	public int getXScaler(){
		return xscaler;
	}

	/**
	 * inflags must hold at least NUM_FLAGS entries, or the copy loop throws. Because the flags are
	 * copied, later setFlag calls leave the caller's array unchanged.
	 */
	public void initialize( boolean[] inflags, boolean _lr, int style, int scaler, Color lineCol, Color textCol, Font lFont, int bmargin, int rmargin) {
		lineColor = lineCol;
		textColor = textCol;

		if (lFont == null) font = new Font("Arial", Font.PLAIN, 10); else font = lFont;
		this.flags = new boolean[PDO.NUM_FLAGS];
		for (int i = 0 ; i < PDO.NUM_FLAGS; i++) this.flags[i] = inflags[i];
		LR = _lr;
		this.treeStyle = style;
		xscaler = scaler;
		this.verticalMargin = bmargin;
		this.horizontalMargin = rmargin;
	}

	
	public void setBottomMargin(int bottomMargin) {
		verticalMargin = bottomMargin;
	}
	
	/**
	 * The two significance displays are kept opposite. For example, setDisplay(DisplayPValues,
	 * false) turns clade congruence on, and setDisplay(DisplayCladeCongruence, true) turns
	 * p-values off.
	 */
	public void setDisplay(int i, boolean b) {
		switch (i){
		case PDO.DisplayCladeCongruence : 
			setFlag(PDO.DisplayCladeCongruence, b); 
			setFlag(PDO.DisplayPValues, !b); 
			break;
		case PDO.DisplayPValues : 
			setFlag(PDO.DisplayPValues, b); 
			setFlag(PDO.DisplayCladeCongruence, !b); 
			break;
		default : 
			setFlag(i, b); 
			break;
		}
	}



	

	public void setDotSize(int i) {
		dotSize = i;
	}



	public void setDrawToScale(boolean scale) {
		// The DrawToScale flag is set true for either argument. drawToScale() reads only xscaler.
		setFlag(PDO.DrawToScale, true);
		if (scale)
			xscaler = PDO.XSCALE_WITH_TIME;
		else 
			xscaler = PDO.XSCALE_SPARSELY;
	}
	
	public void setFlag(int i, boolean b){
		flags[i] = b;
	}

	
	
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * The font's name and style are kept, and a new Font is built only when the size actually
	 * changes.
	 */
	public void setFontSize(int fontSize) {
		if (font.getSize() == fontSize) return;
		font = new Font(font.getName(), font.getStyle(), fontSize);
	}	
	
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
	
	public void setOrientation(boolean left_to_right) {
		LR = left_to_right;
	}

	public void setRightMargin(int rightMargin) {
		horizontalMargin = rightMargin;
	}
	
	public void setShowMatchingSubtrees(boolean matchingSubtrees) {
		setFlag(PDO.DisplayMatchingSubtrees, matchingSubtrees);
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	
	public void setTreeStyle(int treeStyle) {
		this.treeStyle = treeStyle;
	}
	
	public void setXScaler(int scaler){
		xscaler = scaler;
	}
	
	public boolean showInternalLabels(){
		return flags[PDO.DisplayInternalLabels];
	}
	
	public boolean showLeafLabels(){
		return flags[PDO.DisplayLeafLabels];
	}

	public boolean showMatchingSubtrees() {
		return flags[PDO.DisplayMatchingSubtrees];
	}

	public boolean showSignificanceValues() {
		return getFlag(PDO.DisplayPValues);
	}
	
	public boolean showVirtual(){
		return flags[PDO.DisplayVirtualRoot];
	}



	public void toggle(int i) {
		flags[i] = !flags[i];
	}

	/**
	 * Dots are shown when significance values or matching subtrees are displayed.
	 */
	public boolean showDots() {
		if (!(showSignificanceValues() || showMatchingSubtrees())) return false;
		return true;
	}

	public boolean distinguishParasiteColours(){
		return _diffParasiteColours;
	}


}
