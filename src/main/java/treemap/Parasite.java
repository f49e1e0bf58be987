package treemap;

import java.awt.Color;

/**
 * A vertex of a parasite tree, with the colour it is drawn in.
 */
public class Parasite extends Vertex {

	private Color displayColour;

	public Parasite() {
		super();
	}

	/** Returns a fresh, unlabelled Parasite. */
	@Override
	public Vertex makeAnother() {
		return new Parasite();
	}

	public Color getDisplayColour() {
		return displayColour;
	}

	public void setDisplayColour(Color c) {
		displayColour = c;
	}
}
