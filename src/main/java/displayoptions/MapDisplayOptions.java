package displayoptions;

import tmio.GUIProject;

/**
 * A stub class for aggregating the display options used to display various maps.
 *
 */
public class MapDisplayOptions {
	
	protected ProjectDisplayOptions pdOpt;
	protected TreeDisplayOptions tdOpt;
	
	protected boolean _graduatedParasiteColours;
	protected int hOffset, vOffset;
		
	/**
	 * Construct a MapDisplayOptions instance from the specified Project object.
	 * @param pr Project object
	 */
	public MapDisplayOptions(GUIProject pr) {
		// Default offsets are 2 horizontally and 0 vertically. Both option objects stay null until
		// assigned.
		hOffset = 2;
		vOffset = 0;
				
	}
	
}
