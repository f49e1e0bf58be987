package treemap;

import java.util.HashSet;
import java.util.Set;

import utilities.PartiallyOrderable;

/**
 * An Arc is the Location between a vertex and one of its children. Building one links both
 * vertices, so each Arc is made once per parent-child pair.
 */
public class Arc extends Location
{

	
	/**
	 * An Arc is a pair of Vertex objects.
	 * 
	 * The first (top) Vertex is the one that is closer to the root.
	 * The second (bottom) Vertex is closer to the leaves of the phylogeny. 
	 */
	protected Vertex top;
	protected Vertex bottom;

	
	public Arc(Vertex v, Vertex w)
	{
		super();
		
		// Both ends must be non-null; a null end throws before any field is set.
		if ((v == null) | (w == null))
			throw new TreeMapException("Attempting to create an arc with a null vertex");
		
		top = v;
		bottom = w;

		// Needs top and bottom already assigned. The label is "(top,bottom)", so vertices labelled
		// h1 and h2 give "(h1,h2)". A null vertex label throws before either vertex is linked.
		calcLabel();
		
		// make w the child of v
		bottom.par = this;
		
		par = v;
		w.parent = v;
		v.addChild(w);
		
	}

	
	public Vertex anc()
	{
		return top;
	}

	
	public void calcLabel() {
		label = "(" + top.label + "," + bottom.label + ")";
		if (top.label == null || bottom.label == null) throw new TreeMapException("Attempting to create an arc with a null vertex label");

	}


	/**
	 * Returns +1 when this arc precedes loc, -1 when loc precedes it, and 0 when neither does.
	 */
	@Override
	public int compareTo(Location loc) {
		if (precedes(loc))
			return +1;
		else if (loc.precedes(this))
			return -1;
		else
			return 0;
	}


	@Override
	public Vertex getVertexAbove() {
		return top;
	}


	public Vertex desc()
	{
		return bottom;
	}
	
	
	@Override
	public Set<Vertex> getDescendantVertices() {
		HashSet<Vertex> s = new HashSet<Vertex>();
		s.add(bottom);
		return s;
	}


	@Override
	public Set<Arc> getDescendantArcs() {
		HashSet<Arc> s = new HashSet<Arc>();
		// The cast holds because the Arc constructor sets each child's par to the arc entering it.
		for (Vertex v : bottom.children)
			s.add((Arc)v.par);
		return s;
	}

	
	public boolean isComparable(Location y)
	{
		if (orderInfo(y) < -1)
		{
			return false;
		}
		else
			return true;
			
	}


	/** returns true iff this is identical to y.
	 * 
	 * CAUTION: only ONE vertex may occupy each location. */
	public boolean isEquivalent(PartiallyOrderable y)
	{
		if (!(y instanceof Location))
			throw new TreeMapException("Cannot compare these: expecting a location.");
		
		if (this == y)
			return true;
		return false;
	}




	@Override
	public boolean isLeaf() {
		return false;
	}


	/**
	 * The arc's own bottom vertex counts as preceded by the arc.
	 */
	@Override
	public boolean precedes(Location y) {
		// an arc precedes another location if its lower vertex is an ancestor of,
		// or identical to, the other Location.
		if (! (desc().precedes(y) || (desc() == y)))
			return false;
				
		return true;
	}

	public boolean precedes(PartiallyOrderable y)
	{
		if (!(y instanceof Location))
			throw new TreeMapException("Cannot compare these: expecting a location.");
		
		Location loc = (Location) y;
		return precedes(loc);

	}

	@Override
	public boolean isArc() {
		return true;
	}


	@Override
	public boolean isVertex() {
		return false;
	}

}
