package displayoptions;

import java.awt.Color;

import tmio.GUI;

/**
 * This class contains variables to determine how the Project and embedded stuff gets displayed in
 * the cophylogenetic style GUI.
 *
 */
public class ProjectDisplayOptions {
	
	protected String fontName;
	protected int lineThickness, dotRadius;
	protected Color hostTextColor, parasiteTextColor;
	protected Color hostEdgeColour, parasiteEdgeColour;
	
	/**
	 * Construct an object with default values.
	 */
	public ProjectDisplayOptions() {
		fontName = "Arial";
		lineThickness = 2;
		dotRadius = 3;
		// Edge colours come from GUI's host and parasite colours. The text colours are never set
		// here, so they stay null.
		hostEdgeColour = GUI.getHostColour();
		parasiteEdgeColour = GUI.getParasiteColour();
	}
}
