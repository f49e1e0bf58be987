package treemap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import utilities.PartiallyOrderable;

/**
 * A vertex of a tree. Its parent and ordered children give the tree's shape; its par (from
 * Location) is the arc entering it, or the arc from the virtual vertex above a tree's root. It
 * also carries what the analyses record on a vertex: branch length, depth, height, divergence
 * time, associations, a statistic value and left-leaf count.
 */
public class Vertex extends Location {

	/** The vertex above this one in its tree, or null at a root. */
	public Vertex parent;

	/**
	 * The children, in drawing order (left to right). A vertex is a child at most once: building
	 * an Arc already links it, so a later add of the same child is ignored.
	 */
	protected List<Vertex> children = new ChildList();

	/** A scratch flag for traversals. */
	protected boolean mark;

	private float branchLength = 0;
	private int depth = 0;
	private int height = 0;
	private double divergenceTime = 0;
	private List<Link> associations = null;
	private boolean _hasAssociate = false;
	private int numAssociates = 0;
	private double statisticValue = 0;
	private int matchingSubtreeIndex = -1;
	private int numLeftLeaves = 0;

	public Vertex() {
		super();
	}

	public Vertex(String label) {
		super();
		this.label = label;
	}

	/** Returns a fresh, unlabelled vertex of the same kind. */
	public Vertex makeAnother() {
		return new Vertex();
	}

	/** Appends v to the children, one level deeper than this. */
	public void addChild(Vertex v) {
		children.add(v);
		v.parent = this;
		v.setDepth(depth + 1);
	}

	public void addAssociation(Link el) {
		if (associations == null)
			associations = new ArrayList<Link>();
		if (!associations.contains(el))
			associations.add(el);
	}

	public List<Link> getAssociations() {
		return associations;
	}

	public void setHasAssociate(boolean b) {
		_hasAssociate = b;
	}

	public boolean hasAssociate() {
		return _hasAssociate;
	}

	/** The number of leaves at or below this vertex. */
	public int getNumLeaves() {
		if (isLeaf())
			return 1;
		int n = 0;
		for (Vertex c : children)
			n += c.getNumLeaves();
		return n;
	}

	public void setStatisticValue(double v) {
		statisticValue = v;
	}

	public double getStatisticValue() {
		return statisticValue;
	}

	/** The leaves at or below this vertex, left to right. */
	public Set<Vertex> getDescendantLeaves() {
		Set<Vertex> S = new LinkedHashSet<Vertex>();
		if (isLeaf())
			S.add(this);
		else
			for (Vertex c : children)
				S.addAll(c.getDescendantLeaves());
		return S;
	}

	public boolean isFirstChild() {
		return parent != null && parent.children.get(0) == this;
	}

	public Vertex getChild(int i) {
		return children.get(i);
	}

	public int getNumAssociates() {
		return numAssociates;
	}

	public void setNumAssociates(int n) {
		numAssociates = n;
	}

	public void setMatchingSubtreeIndex(int i) {
		matchingSubtreeIndex = i;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int d) {
		depth = d;
	}

	/** Gives every vertex below this one its depth, counted from this one's. */
	public void calcChildDepths() {
		for (Vertex c : children) {
			c.depth = depth + 1;
			c.calcChildDepths();
		}
	}

	public int getHeight() {
		return height;
	}

	/** Sets the height (edges on the longest path down to a leaf) here and below. */
	public int calcHeight() {
		height = 0;
		for (Vertex c : children)
			height = Math.max(height, c.calcHeight() + 1);
		return height;
	}

	public int getNumChildren() {
		return children.size();
	}

	public List<Vertex> getChildren() {
		return children;
	}

	/**
	 * Makes the subtree below this vertex a copy of the one below v: labels, branch lengths and
	 * shape, with new vertices of this vertex's kind.
	 */
	public void copySubtree(Vertex v) {
		label = v.label;
		branchLength = v.branchLength;
		for (Vertex c : new ArrayList<Vertex>(children))
			c.parent = null;
		children.clear();
		for (Vertex c : v.children) {
			Vertex d = makeAnother();
			d.label = c.label;
			new Arc(this, d);
			d.copySubtree(c);
		}
	}

	public boolean isRoot() {
		return parent == null;
	}

	/** This vertex's index among its parent's children (0 for a root). */
	public int getFamilyPosition() {
		if (parent == null)
			return 0;
		return parent.children.indexOf(this);
	}

	public void setParent(Vertex v) {
		parent = v;
	}

	/** Reverses the order of the children; a second call undoes it. */
	public void toggle() {
		java.util.Collections.reverse(children);
	}

	/** The number of leaves drawn to the left of this vertex's subtree. */
	public int getNumLeftLeaves() {
		return numLeftLeaves;
	}

	/** Sets the left-leaf counts here and below, starting from n; returns n plus the leaves here. */
	int calcNumLeftLeaves(int n) {
		numLeftLeaves = n;
		if (isLeaf())
			return n + 1;
		for (Vertex c : children)
			n = c.calcNumLeftLeaves(n);
		return n;
	}

	public String printSummary() {
		String s = "Vertex " + label + ": ";
		s += isLeaf() ? "leaf" : getNumChildren() + " children, " + getNumLeaves() + " leaves";
		s += ", depth " + depth + ", height " + height;
		if (branchLength != 0)
			s += ", branch length " + branchLength;
		if (associations != null && !associations.isEmpty())
			s += ", associations " + associations;
		s += ", statistic " + statisticValue;
		if (matchingSubtreeIndex >= 0)
			s += ", matching subtree " + matchingSubtreeIndex;
		return s;
	}

	/** The leftmost leaf at or below this vertex. */
	public Vertex getLeftmostDescendant() {
		Vertex v = this;
		while (!v.isLeaf())
			v = v.children.get(0);
		return v;
	}

	public float getBranchLength() {
		return branchLength;
	}

	public void setBranchLength(float len) {
		branchLength = len;
	}

	/** The time of this vertex, counted from the root along branch lengths. */
	public double getDivergenceTime() {
		return divergenceTime;
	}

	void setDivergenceTime(double t) {
		divergenceTime = t;
	}

	/**
	 * Gives this vertex two new leaf children, labelled by the numbers i and i+1, each with branch
	 * length 0.
	 */
	public void bifurcate(int i) {
		Vertex a = makeAnother(), b = makeAnother();
		a.label = "" + i;
		b.label = "" + (i + 1);
		new Arc(this, a);
		new Arc(this, b);
	}

	@Override
	public Vertex anc() {
		return this;
	}

	@Override
	public Vertex desc() {
		return this;
	}

	/** The parent, or for a tree's root the virtual vertex above it (null above that). */
	@Override
	public Vertex getVertexAbove() {
		if (parent != null)
			return parent;
		return par == null ? null : par.getVertexAbove();
	}

	/** The children. */
	@Override
	public Set<Vertex> getDescendantVertices() {
		return new LinkedHashSet<Vertex>(children);
	}

	/** The arcs entering the children. */
	@Override
	public Set<Arc> getDescendantArcs() {
		Set<Arc> S = new HashSet<Arc>();
		for (Vertex c : children)
			if (c.par instanceof Arc)
				S.add((Arc) c.par);
		return S;
	}

	@Override
	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** True iff y lies strictly below this vertex. */
	@Override
	public boolean precedes(Location y) {
		return isAncestralTo(y);
	}

	@Override
	public boolean isArc() {
		return false;
	}

	@Override
	public boolean isVertex() {
		return true;
	}

	/** +1 when this precedes o, -1 when o precedes this, otherwise 0 (as Arc does). */
	@Override
	public int compareTo(Location o) {
		if (precedes(o))
			return +1;
		else if (o.precedes(this))
			return -1;
		return 0;
	}

	/** Only one vertex occupies each location, so this is identity. */
	@Override
	public boolean isEquivalent(PartiallyOrderable y) {
		if (!(y instanceof Location))
			throw new TreeMapException("Cannot compare these: expecting a location.");
		return this == y;
	}

	@Override
	public boolean precedes(PartiallyOrderable y) {
		if (!(y instanceof Location))
			throw new TreeMapException("Cannot compare these: expecting a location.");
		return precedes((Location) y);
	}

	/** A list of children that ignores adding a child it already holds. */
	private static class ChildList extends ArrayList<Vertex> {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(Vertex v) {
			if (contains(v))
				return false;
			return super.add(v);
		}

		@Override
		public void add(int i, Vertex v) {
			if (!contains(v))
				super.add(i, v);
		}
	}
}
