package treemap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of j-vertices and the j-arcs joining them, both keyed by label. Base of the
 * tanglegram (which owns every j-vertex and j-arc made), the jungle and the lianas.
 */
public class JungleCollection {

	protected Map<String, JVertex> V;
	protected Map<String, JArc> A;
	protected Project proj;

	public JungleCollection() {
		V = new HashMap<String, JVertex>();
		A = new HashMap<String, JArc>();
	}

	/**
	 * A j-vertex already held under the same label is kept.
	 */
	public void add(JVertex v) {
		if (!V.containsKey(v.getLabel())) V.put(v.getLabel(), v);
	}

	/**
	 * Joins parent to child by the j-arc held under their label, making it if there is none.
	 * The j-vertices themselves are not added.
	 */
	public void add(JVertex parent, JVertex child) {
		if (A.get(JArc.makeLabel(parent, child)) == null) add(new JArc(parent, child));
	}

	/**
	 * An arc with an existing label replaces the old one.
	 */
	public void add(JArc a) {
		A.put(a.getLabel(), a);
	}

	/** @return the j-vertex with this label, or null */
	public JVertex getJVertex(String label) {
		return V.get(label);
	}

	/** @return the j-arc with this label, or null */
	public JArc getJArc(String label) {
		return A.get(label);
	}

	/**
	 * @return one of the j-vertices, each equally likely, or null when there are none
	 */
	public JVertex randomJVertex() {
		if (V.isEmpty()) return null;
		List<JVertex> L = new ArrayList<JVertex>(V.values());
		return L.get(Global.rand.nextInt(L.size()));
	}

	/**
	 * Ranks the j-vertices along the j-arcs: a j-vertex with no arc below it gets 0, any other
	 * one more than its highest child.
	 */
	public void calcRanks() {
		Map<JVertex, List<JVertex>> kids = new HashMap<JVertex, List<JVertex>>();
		for (JArc a : A.values()) {
			if (!kids.containsKey(a.getTop())) kids.put(a.getTop(), new ArrayList<JVertex>());
			kids.get(a.getTop()).add(a.getBottom());
		}
		Set<JVertex> done = new HashSet<JVertex>();
		for (JVertex v : V.values())
			rank(v, kids, done);
	}

	private int rank(JVertex v, Map<JVertex, List<JVertex>> kids, Set<JVertex> done) {
		if (done.contains(v)) return v.getRank();
		done.add(v);
		int r = 0;
		if (kids.containsKey(v))
			for (JVertex c : kids.get(v))
				r = Math.max(r, rank(c, kids, done) + 1);
		v.setRank(r);
		return r;
	}
}
