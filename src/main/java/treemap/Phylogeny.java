package treemap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A rooted tree: its vertices, the locations (every vertex and arc, keyed by label) including a
 * virtual vertex labelled {@link Global#VIRTUAL_VERTEX_LABEL} above the root and the arc from it
 * to the root, and what is measured on it (leaves, depths, heights, divergence times, left-leaf
 * counts, patristic distances). Read from and written as Newick text; internal vertices are
 * labelled by a prefix ('h' for host trees, 'p' otherwise) and a preorder index.
 */
public class Phylogeny {

	/** The vertices of the tree (not the virtual vertex), children before their parent. */
	protected Set<Vertex> V = new LinkedHashSet<Vertex>();

	private Vertex root;
	private Vertex virtualVertex;
	private Map<String, Location> locations = new LinkedHashMap<String, Location>();
	private Set<Vertex> leaves = new LinkedHashSet<Vertex>();
	private String label;
	private boolean _isHostTree;
	private boolean _hasTiming = false;

	/** A distance matrix read from a file, indexed by leaf label through matrixIndex. */
	private float[][] distanceMatrix = null;
	private Map<String, Integer> matrixIndex = null;

	/** Distance from the root to each vertex, in the weighting last asked for. */
	private Map<Vertex, Double> rootDistance = null;
	private boolean _weightedDistances;

	/** A tree of one vertex, labelled as the root of a tree read from a file would be. */
	public Phylogeny(boolean isHostTree) {
		_isHostTree = isHostTree;
		Vertex v = newVertex();
		v.setLabel(prefix() + "0");
		setRoot(v);
	}

	/** A copy of T: new vertices of the same kinds, labels, branch lengths and distances. */
	public Phylogeny(Phylogeny T) {
		_isHostTree = T._isHostTree;
		label = T.label;
		_hasTiming = T._hasTiming;
		distanceMatrix = T.distanceMatrix;
		matrixIndex = T.matrixIndex;
		Vertex r = T.root.makeAnother();
		copyBelow(T.root, r, false);
		setRoot(r);
	}

	/** A (non-host) tree read from Newick text. */
	public Phylogeny(String newick) {
		this(false);
		readFromString(newick);
	}

	/** Copies the subtree below from to below to, with Host vertices if asHosts. */
	private static void copyBelow(Vertex from, Vertex to, boolean asHosts) {
		to.setLabel(from.getLabel());
		to.setBranchLength(from.getBranchLength());
		for (Vertex c : from.children) {
			Vertex d = asHosts ? new Host() : c.makeAnother();
			d.setLabel(c.getLabel());
			new Arc(to, d);
			copyBelow(c, d, asHosts);
		}
	}

	private char prefix() {
		return _isHostTree ? Global.HOST_VERTEX_PREFIX : Global.PARASITE_VERTEX_PREFIX;
	}

	private Vertex newVertex() {
		return _isHostTree ? new Host() : new Parasite();
	}

	// ==================== Newick ====================

	/**
	 * Replaces this tree by the one in the Newick text. Leaves keep their names; internal
	 * vertices keep a name written after ')' if there is one, otherwise get prefix + index.
	 * Branch lengths (":x") mark the tree as timed.
	 */
	public void readFromString(String newick) {
		_hasTiming = false;
		V.clear();
		locations.clear();
		NewickReader r = new NewickReader(newick);
		Vertex v = r.readVertex();
		r.skipSpace();
		if (r.pos < r.s.length() && r.s.charAt(r.pos) == ';')
			r.pos++;
		r.skipSpace();
		if (r.pos != r.s.length())
			throw new TreeMapException("Unexpected text in Newick string at position " + r.pos + ": " + newick);
		setRoot(v);
	}

	private class NewickReader {
		String s;
		int pos = 0;
		int vIndex = 0;

		NewickReader(String s) {
			this.s = s;
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		String readName() {
			skipSpace();
			int start = pos;
			while (pos < s.length() && "(),:;".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos)))
				pos++;
			return s.substring(start, pos);
		}

		Vertex readVertex() {
			skipSpace();
			Vertex node = newVertex();
			if (pos < s.length() && s.charAt(pos) == '(') {
				String internal = "" + prefix() + vIndex++;
				node.setLabel(internal);
				pos++;
				do {
					Vertex x = readVertex();
					new Arc(node, x);
					skipSpace();
					if (pos < s.length() && s.charAt(pos) == ',') {
						pos++;
						continue;
					}
					break;
				} while (true);
				if (pos >= s.length() || s.charAt(pos) != ')')
					throw new TreeMapException("Missing ')' in Newick string at position " + pos + ": " + s);
				pos++;
				String name = readName();
				if (name.length() > 0) {
					node.setLabel(name);
					for (Vertex c : node.children)
						((Arc) c.par).calcLabel();
				}
			} else {
				String name = readName();
				if (name.length() == 0)
					throw new TreeMapException("Missing leaf name in Newick string at position " + pos + ": " + s);
				node.setLabel(name);
			}
			skipSpace();
			if (pos < s.length() && s.charAt(pos) == ':') {
				pos++;
				String len = readName();
				try {
					node.setBranchLength(Float.parseFloat(len));
				} catch (NumberFormatException e) {
					throw new TreeMapException("Bad branch length \"" + len + "\" in Newick string: " + s);
				}
				_hasTiming = true;
			}
			return node;
		}
	}

	/** The tree in Newick form (no internal labels; branch lengths when the tree is timed). */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		writeNewick(root, sb);
		return sb.toString();
	}

	private void writeNewick(Vertex v, StringBuilder sb) {
		if (v.isLeaf())
			sb.append(v.getLabel());
		else {
			sb.append('(');
			for (int i = 0; i < v.children.size(); i++) {
				if (i > 0)
					sb.append(',');
				writeNewick(v.children.get(i), sb);
			}
			sb.append(')');
		}
		if (_hasTiming && v != root)
			sb.append(':').append(new BigDecimal(Float.toString(v.getBranchLength())).stripTrailingZeros().toPlainString());
	}

	/**
	 * The tree as text, one vertex a line in preorder, each indented by its depth in copies of
	 * sep, with " @ " and its suffix when suffixes (which may be null) has one for its label.
	 */
	public String compressTraverseWrite(char sep, Map<String, String> suffixes) {
		StringBuilder sb = new StringBuilder();
		traverseWrite(root, 0, sep, suffixes, sb);
		return sb.toString();
	}

	private void traverseWrite(Vertex v, int depth, char sep, Map<String, String> suffixes, StringBuilder sb) {
		for (int i = 0; i < depth; i++)
			sb.append(sep);
		sb.append(v.getLabel());
		if (suffixes != null && suffixes.get(v.getLabel()) != null)
			sb.append(" @ ").append(suffixes.get(v.getLabel()));
		sb.append('\n');
		for (Vertex c : v.children)
			traverseWrite(c, depth + 1, sep, suffixes, sb);
	}

	// ==================== building ====================

	public Vertex getRoot() {
		return root;
	}

	/** Makes v the root and rebuilds the vertices, locations, leaves and depths from it. */
	public void setRoot(Vertex v) {
		root = v;
		resetInternals();
		addVertices(root);
		calcInternals();
	}

	public void addVertex(Vertex v) {
		V.add(v);
		locations.put(v.getLabel(), v);
	}

	public void addArc(Arc a) {
		locations.put(a.getLabel(), a);
	}

	/** Adds v and every vertex below it, children before parents, with the arcs between them. */
	public void addVertices(Vertex v) {
		for (Vertex c : v.children) {
			addVertices(c);
			if (c.par instanceof Arc)
				addArc((Arc) c.par);
		}
		addVertex(v);
	}

	/** Forgets the vertices, locations and leaves (the root stays). */
	public void resetInternals() {
		V.clear();
		locations.clear();
		leaves.clear();
		rootDistance = null;
	}

	/**
	 * Puts the virtual vertex (and its arc) above the root, adds both to the locations, and
	 * recalculates leaves, depths and heights.
	 */
	public void calcInternals() {
		if (V.isEmpty())
			addVertices(root);
		boolean _haveVirtual = root.par instanceof Arc && ((Arc) root.par).top == virtualVertex
				&& virtualVertex != null && virtualVertex.children.contains(root);
		if (!_haveVirtual) {
			virtualVertex = root.makeAnother();
			virtualVertex.setLabel(Global.VIRTUAL_VERTEX_LABEL);
			virtualVertex.setDepth(-1);
			new Arc(virtualVertex, root);
			// the virtual vertex is reached only through locations: the root keeps no parent
			root.parent = null;
		}
		locations.put(virtualVertex.getLabel(), virtualVertex);
		locations.put(root.par.getLabel(), root.par);
		calcLeaves();
		calcDepths();
		calcHeights();
		rootDistance = null;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String s) {
		label = s;
	}

	/** Makes this a host tree, turning its vertices into Host vertices if they are not. */
	public void makeIntoHostTree() {
		_isHostTree = true;
		for (Vertex v : V)
			if (!(v instanceof Host)) {
				Vertex r = new Host();
				copyBelow(root, r, true);
				setRoot(r);
				return;
			}
		if (!(virtualVertex instanceof Host)) {
			virtualVertex = null;
			calcInternals();
		}
	}

	public boolean isHost() {
		return _isHostTree;
	}

	public boolean hasTiming() {
		return _hasTiming;
	}

	public void setHasTiming(boolean b) {
		_hasTiming = b;
	}

	// ==================== lookup ====================

	/** The vertex with this label (not the virtual vertex), or null. */
	public Vertex getVertex(String label) {
		Location loc = locations.get(label);
		if (loc instanceof Vertex && loc != virtualVertex)
			return (Vertex) loc;
		return null;
	}

	public boolean containsVertex(String label) {
		return getVertex(label) != null;
	}

	/** The vertex or arc with this label, or null. */
	public Location getLocation(String label) {
		return locations.get(label);
	}

	public Map<String, Location> getLocations() {
		return locations;
	}

	public Set<Vertex> getVertices() {
		return V;
	}

	/** The leaves, left to right as of the last calcLeaves. */
	public Set<Vertex> getLeaves() {
		return leaves;
	}

	/** The leaves at or below v. */
	public Set<Vertex> getLeaves(Vertex v) {
		return v.getDescendantLeaves();
	}

	public int getNumLeaves() {
		return root.getNumLeaves();
	}

	public int getNumVertices() {
		return countBelow(root);
	}

	public int getNumEdges() {
		return getNumVertices() - 1;
	}

	private static int countBelow(Vertex v) {
		int n = 1;
		for (Vertex c : v.children)
			n += countBelow(c);
		return n;
	}

	public void calcLeaves() {
		leaves = root.getDescendantLeaves();
	}

	// ==================== measures ====================

	/** Depth 0 at the root (the virtual vertex has -1). */
	public void calcDepths() {
		if (virtualVertex != null)
			virtualVertex.setDepth(-1);
		root.setDepth(0);
		root.calcChildDepths();
	}

	public void calcHeights() {
		root.calcHeight();
	}

	/** The height of the root: edges on the longest path down to a leaf. */
	public int getHeight() {
		return root.getHeight();
	}

	/** The greatest sum of branch lengths from the root down to a leaf. */
	public double getAge() {
		calcDivergenceTimes();
		double age = 0;
		for (Vertex v : root.getDescendantLeaves())
			age = Math.max(age, v.getDivergenceTime());
		return age;
	}

	/** Each vertex's time is the sum of branch lengths from the root (time 0) down to it. */
	public void calcDivergenceTimes() {
		root.setDivergenceTime(0);
		setTimesBelow(root);
	}

	private static void setTimesBelow(Vertex v) {
		for (Vertex c : v.children) {
			c.setDivergenceTime(v.getDivergenceTime() + c.getBranchLength());
			setTimesBelow(c);
		}
	}

	/** Gives every vertex the number of leaves drawn to the left of its subtree. */
	public void recalcNumLeftLeaves() {
		root.calcNumLeftLeaves(0);
	}

	/** Numbers the vertices in preorder (left to right) from start, keyed by label. */
	public Map<String, Integer> numberVertices(int start) {
		Map<String, Integer> M = new LinkedHashMap<String, Integer>();
		List<Vertex> stack = new ArrayList<Vertex>();
		stack.add(root);
		int i = start;
		while (!stack.isEmpty()) {
			Vertex v = stack.remove(stack.size() - 1);
			M.put(v.getLabel(), i++);
			for (int k = v.children.size() - 1; k >= 0; k--)
				stack.add(v.children.get(k));
		}
		return M;
	}

	/** The lowest location at or above every vertex of S. */
	public Location getMRCA(Set<Vertex> S) {
		return Location.getMRCA(new LinkedHashSet<Location>(S));
	}

	/**
	 * A leaf-by-leaf distance matrix read from a file; its rows and columns are the leaves in the
	 * order they were read (left to right). It overrides distances measured on the tree.
	 */
	public void setDistanceMatrix(float[][] D) {
		distanceMatrix = D;
		matrixIndex = new HashMap<String, Integer>();
		int i = 0;
		for (Vertex v : root.getDescendantLeaves())
			matrixIndex.put(v.getLabel(), i++);
	}

	/**
	 * Makes distances ready: weighted uses branch lengths when the tree is timed, otherwise
	 * every edge counts 1.
	 */
	public void ensureDistances(boolean weighted) {
		if (rootDistance != null && _weightedDistances == weighted)
			return;
		_weightedDistances = weighted;
		rootDistance = new HashMap<Vertex, Double>();
		rootDistance.put(root, 0.0);
		fillRootDistances(root, weighted && _hasTiming);
	}

	private void fillRootDistances(Vertex v, boolean useLengths) {
		for (Vertex c : v.children) {
			rootDistance.put(c, rootDistance.get(v) + (useLengths ? c.getBranchLength() : 1.0));
			fillRootDistances(c, useLengths);
		}
	}

	/**
	 * The patristic distance between the vertices labelled a and b: the matrix entry in row a,
	 * column b when a matrix was given for both, otherwise the length of the path between them.
	 */
	public double getDistance(String a, String b) {
		if (distanceMatrix != null && matrixIndex.containsKey(a) && matrixIndex.containsKey(b))
			return distanceMatrix[matrixIndex.get(b)][matrixIndex.get(a)];
		Vertex u = getVertex(a), w = getVertex(b);
		if (u == null || w == null)
			throw new TreeMapException("No vertex labelled " + (u == null ? a : b) + " in tree " + label);
		if (rootDistance == null || !rootDistance.containsKey(u) || !rootDistance.containsKey(w)) {
			rootDistance = null;
			ensureDistances(_hasTiming);
		}
		Set<Vertex> above = new HashSet<Vertex>();
		for (Vertex x = u; x != null; x = x.parent)
			above.add(x);
		Vertex m = w;
		while (!above.contains(m))
			m = m.parent;
		return rootDistance.get(u) + rootDistance.get(w) - 2 * rootDistance.get(m);
	}

	/** Clears each vertex's display colour and matching-subtree index. */
	public void clearVertexColours() {
		for (Vertex v : V) {
			v.setMatchingSubtreeIndex(-1);
			if (v instanceof Parasite)
				((Parasite) v).setDisplayColour(null);
		}
	}

	// ==================== editing ====================

	/** Removes everything below v, which becomes a leaf. */
	public void cutSubtree(Vertex v) {
		for (Vertex c : new ArrayList<Vertex>(v.children)) {
			for (Vertex w : allBelow(c)) {
				V.remove(w);
				locations.remove(w.getLabel());
				if (w.par != null)
					locations.remove(w.par.getLabel());
			}
			c.parent = null;
			c.par = null;
		}
		v.children.clear();
		calcLeaves();
		calcHeights();
		rootDistance = null;
	}

	private static List<Vertex> allBelow(Vertex v) {
		List<Vertex> L = new ArrayList<Vertex>();
		L.add(v);
		for (Vertex c : v.children)
			L.addAll(allBelow(c));
		return L;
	}

	/**
	 * Removes every vertex with exactly one child, joining its child to its parent in its place
	 * (branch lengths add up); a root with one child gives way to that child.
	 */
	public void clearTrivialVertices() {
		for (Vertex v : allBelow(root)) {
			if (v.children.size() != 1)
				continue;
			Vertex c = v.children.get(0);
			c.setBranchLength(c.getBranchLength() + v.getBranchLength());
			v.children.clear();
			if (v == root) {
				c.parent = null;
				c.par = null;
				root = c;
			} else {
				Vertex p = v.parent;
				int idx = p.children.indexOf(v);
				p.children.remove(v);
				new Arc(p, c);
				p.children.remove(c);
				p.children.add(idx, c);
			}
		}
		virtualVertex = null;
		resetInternals();
		addVertices(root);
		calcInternals();
	}

	/** Marks every internal vertex as having no associate. */
	public void clearInternalAssociations() {
		for (Vertex v : V)
			if (!v.isLeaf())
				v.setHasAssociate(false);
	}

	/** True iff some leaf has no associate (neither marked nor linked). */
	public boolean hasMissingAssociations() {
		for (Vertex v : root.getDescendantLeaves())
			if (!v.hasAssociate() && (v.getAssociations() == null || v.getAssociations().isEmpty()))
				return true;
		return false;
	}
}
