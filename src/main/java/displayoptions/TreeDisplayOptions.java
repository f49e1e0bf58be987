package displayoptions;

import java.awt.Color;
import java.awt.Font;

/**
 *	This class collects and stores the various options that serve to define how a tree is to be displayed. 
 */
public class TreeDisplayOptions {

	protected boolean LR;
	protected int xscaler;
	protected boolean _showMatchingSubtrees = true, _showVirtual, _showApproximateMatches;
	protected Color lineColor, textColor;
	/**
	 * Trees default to the hybrid style with zero margins. Matching subtrees show by default,
	 * while the other boolean options start false.
	 */
	protected int treeStyle = PDO.TREE_STYLE_HYBRID, 
				  bottomMargin = 0, rightMargin = 0;
	protected Font font;
	protected int lineThickness;
	private int dotSize;
	protected boolean []flags;
}
