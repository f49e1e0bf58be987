package displayoptions;

import java.awt.Color;

/**
 * This class serves as a simply container for various constants which are useful in settings
 * display options within the drawing routines invoked from the GUI. It is an analog of the
 * class <b>Global</b> in the <b>treemap</b> package.
 *
 */
public class PDO {
	
	// variables useful when invoking displayLeaf methods
	public static final boolean hasTiming = true, hasNoTiming = false;
	// for determining tree algorithm used in drawing a tree
	public static final int TREE_STYLE_CURVES = 0, TREE_STYLE_ELBOWS = 1, 
						  TREE_STYLE_ANGLES =2, TREE_STYLE_HYBRID = 3,
						  TREE_STYLE_TO_SCALE = 4;
	// for determining direction in which to draw a tree relative to its root (drawn at left)
	public static final boolean DRAW_LEFT_TO_RIGHT = true, DRAW_RIGHT_TO_LEFT = false;
	/**
	 * Named boolean aliases let calls to display methods say which of internals, leaves or virtual
	 * root is shown. In each pair, FALSE is false and TRUE is true.
	 */
	public static final boolean SHOW_INTERNALS_FALSE = false, SHOW_INTERNALS_TRUE = true;
	public static final boolean SHOW_LEAVES_FALSE = false, SHOW_LEAVES_TRUE = true;
	public static final boolean SHOW_VIRTUAL_FALSE = false, SHOW_VIRTUAL_TRUE = true;
	// for setting default colours for elements of the tanglegram/
	public static final Color dARC_COLOUR = Color.black;
	/**
	 * Default colour for label text, drawn blue against the black default for arcs above.
	 */
	public static final Color dTEXT_COLOUR = Color.blue;
	
	// for showing the span of the X-axis, etc...
	public static final int XSCALE_WITH_TIME = 0,
						  	XSCALE_SIMPLY = 1,
						  	XSCALE_SPARSELY = 2,
						  	XSCALE_FOR_MAP = 3; 
	// flags    					  	
	public static final int DrawToScale = 0,
						DisplayInternalLabels = 1,
						DisplayLeafLabels = 2,
						DisplayMatchingSubtrees = 3,
						DisplayCladeCongruence = 4,
						DisplayVirtualRoot = 5,
						DisplayPValues = 6,
						NUM_FLAGS = 7;					  	
	
	
}
