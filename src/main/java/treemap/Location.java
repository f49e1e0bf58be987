package treemap;

import java.util.Set;

import utilities.POrderly;

/**
 * A place in a tree where something can sit: a vertex or an arc. Each location knows the one
 * just above it (par): a vertex's par is the arc entering it, an arc's par is its top vertex.
 * Locations are partially ordered by ancestry: x precedes y when x lies strictly above y.
 */
public abstract class Location extends POrderly implements Comparable<Location> {

	protected String label;

	/** The location immediately above this one, or null at the top of the tree. */
	protected Location par;

	protected int rank = -1;

	public Location() {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String s) {
		label = s;
	}

	public Location getPar() {
		return par;
	}

	public void setPar(Location l) {
		par = l;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int r) {
		rank = r;
	}

	/** Raises the rank, if need be, to one more than r. */
	public void ensureRankExceeds(int r) {
		if (rank <= r)
			rank = r + 1;
	}

	/** The vertex at the top of this location: a vertex itself, or an arc's top vertex. */
	public abstract Vertex anc();

	/** The vertex at the bottom of this location: a vertex itself, or an arc's bottom vertex. */
	public abstract Vertex desc();

	/** True iff this lies strictly above l. */
	public boolean isAncestralTo(Location l) {
		if (l == null)
			return false;
		for (Location x = l.par; x != null; x = x.par)
			if (x == this)
				return true;
		return false;
	}

	/**
	 * True iff this lies strictly above every member of s and is where their lineages meet (their
	 * MRCA), so a parasite at this vertex codiverges: its children go down different subtrees.
	 */
	public boolean isAncestralTo(Set<Location> s) {
		for (Location l : s)
			if (!isAncestralTo(l))
				return false;
		return getMRCA(s) == this;
	}

	/** True iff this is l or lies above l. */
	public boolean ancEq(Location l) {
		return this == l || isAncestralTo(l);
	}

	/**
	 * The lowest location that is equal to or above every member of s (null for an empty set or
	 * locations from different trees).
	 */
	public static Location getMRCA(Set<Location> s) {
		if (s == null || s.isEmpty())
			return null;
		Location first = s.iterator().next();
		for (Location x = first; x != null; x = x.par) {
			boolean _all = true;
			for (Location l : s)
				if (!x.ancEq(l)) {
					_all = false;
					break;
				}
			if (_all)
				return x;
		}
		return null;
	}

	/** The nearest vertex strictly above this location. */
	public abstract Vertex getVertexAbove();

	public abstract Set<Vertex> getDescendantVertices();

	public abstract Set<Arc> getDescendantArcs();

	public abstract boolean isLeaf();

	public abstract boolean precedes(Location y);

	public abstract boolean isArc();

	public abstract boolean isVertex();

	@Override
	public String toString() {
		return label;
	}
}
