package tmio;

import treemap.Vertex;

/**
 * A screen vertex for an internal vertex of a drawn phylogeny: clicking it in a
 * {@link PhylogenyPanel} flips the order of the vertex's children.
 */
public class VertexToggler extends ScreenVertex {

	private static final long serialVersionUID = 1L;

	public VertexToggler(GraphPanel pan, Vertex v) {
		super(pan, v);
	}

	/** The vertex whose children this toggler flips. */
	public Vertex getVertex() {
		return v;
	}
}
