package treemap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kowhai.CoevolutionParameters;
import kowhai.Kowhai;
import tmio.TreeMap;

/**
 * A parasite tree. It keeps the coevolution rates by which it is grown down a host tree: those
 * set on it, or else the shared ones in {@link Kowhai#CP} (set by a file's treemap block).
 */
public class ParasitePhylogeny extends Phylogeny {

	/** Rates set on this tree; null until one is set. */
	private CoevolutionParameters CP = null;

	public ParasitePhylogeny() {
		super(!Global.IS_HOST_TREE);
	}

	public ParasitePhylogeny(ParasitePhylogeny P) {
		super(P);
		if (P.CP != null)
			CP = copyOf(P.CP);
	}

	private static CoevolutionParameters copyOf(CoevolutionParameters c) {
		CoevolutionParameters d = new CoevolutionParameters();
		d.setP_c(c.getP_c());
		d.setP_w(c.getP_w());
		d.setR_d(c.getR_d());
		d.setR_e(c.getR_e());
		d.setP_s(c.getP_s());
		return d;
	}

	/** The rates in force for this tree. */
	private CoevolutionParameters getCoevolutionParameters() {
		return CP != null ? CP : Kowhai.CP;
	}

	/** The rates of this tree, made its own (from the shared ones) on the first change. */
	private CoevolutionParameters ownParameters() {
		if (CP == null)
			CP = copyOf(Kowhai.CP);
		return CP;
	}

	public void setP_c(double p) {
		ownParameters().setP_c(p);
	}

	public void setP_w(double p) {
		ownParameters().setP_w(p);
	}

	public void setR_d(double r) {
		ownParameters().setR_d(r);
	}

	public void setR_e(double r) {
		ownParameters().setR_e(r);
	}

	public void setP_s(double p) {
		ownParameters().setP_s(p);
	}

	/**
	 * Replaces this tree by one grown down the host tree H under the rates in force
	 * (getCoevolutionParameters()). One parasite lineage starts at H's root. At each host
	 * divergence a lineage codiverges with probability p_c (otherwise it follows one host child
	 * chosen at random). Along a host branch it duplicates at rate r_d and goes extinct at rate
	 * r_e, and each stretch of branch that a lineage starts on (below a host vertex or a
	 * duplication) holds, with probability p_w, one switch at a uniform time to another host
	 * branch alive at that time. A lineage reaching a host leaf is kept with probability p_s, as a
	 * leaf labelled HOST_k and linked to that host leaf (getAssociations()). Time is the sum of
	 * branch lengths on a timed H and the depth otherwise. Vertices left with one child are
	 * suppressed; internal vertices are labelled p0, p1, ... in preorder. If no lineage is kept,
	 * the tree stays as it was and this is logged.
	 */
	public void coevolveOn(Phylogeny H) {
		if (Global.rand == null)
			Global.initialize();
		CoevolutionParameters cp = getCoevolutionParameters();
		Map<Vertex, Double> time = new LinkedHashMap<Vertex, Double>();
		hostTimes(H.getRoot(), 0.0, H.hasTiming(), time);
		Vertex r = arriveAt(H.getRoot(), cp, time, new HashMap<String, Integer>());
		if (r == null) {
			TreeMap.Log("Every parasite lineage went extinct or was left unsampled: "
					+ "the parasite tree is unchanged.\n");
			return;
		}
		labelInternals(r, new int[] { 0 });
		setHasTiming(false);
		setRoot(r);
	}

	/** Records the time of h and of every vertex below it, h being at time t. */
	private static void hostTimes(Vertex h, double t, boolean timed, Map<Vertex, Double> time) {
		time.put(h, t);
		for (Vertex c : h.getChildren())
			hostTimes(c, t + (timed ? c.getBranchLength() : 1.0), timed, time);
	}

	/**
	 * The parasite subtree grown from a lineage reaching host vertex h, or null if none of it is
	 * kept.
	 */
	private Vertex arriveAt(Vertex h, CoevolutionParameters cp, Map<Vertex, Double> time,
			Map<String, Integer> count) {
		if (h.isLeaf()) {
			if (Global.rand.nextDouble() >= cp.getP_s())
				return null;
			Integer k = count.get(h.getLabel());
			k = (k == null) ? 1 : k + 1;
			count.put(h.getLabel(), k);
			Vertex p = new Parasite();
			p.setLabel(h.getLabel() + "_" + k);
			p.addAssociation(new Link(p.getLabel(), h.getLabel()));
			return p;
		}
		double t = time.get(h);
		List<Vertex> below = new ArrayList<Vertex>();
		if (Global.rand.nextDouble() < cp.getP_c())
			for (Vertex c : h.getChildren())
				below.add(alongBranch(c, t, true, cp, time, count));
		else
			below.add(alongBranch(h.getChild(Global.rand.nextInt(h.getNumChildren())), t, true, cp,
					time, count));
		return join(below);
	}

	/**
	 * The parasite subtree grown from a lineage on the host branch above c from time t, or null
	 * if none of it is kept. mayswitch says whether this stretch may still hold a switch.
	 */
	private Vertex alongBranch(Vertex c, double t, boolean mayswitch, CoevolutionParameters cp,
			Map<Vertex, Double> time, Map<String, Integer> count) {
		double end = time.get(c);
		double s = Double.POSITIVE_INFINITY;
		if (mayswitch && end > t && Global.rand.nextDouble() < cp.getP_w())
			s = t + Global.rand.nextDouble() * (end - t);
		double rate = cp.getR_d() + cp.getR_e();
		double e = Double.POSITIVE_INFINITY;
		if (rate > 0)
			e = t - Math.log(1.0 - Global.rand.nextDouble()) / rate;

		if (e < end && e < s) {
			if (Global.rand.nextDouble() * rate >= cp.getR_d())
				return null; // extinction
			List<Vertex> below = new ArrayList<Vertex>();
			below.add(alongBranch(c, e, true, cp, time, count));
			below.add(alongBranch(c, e, true, cp, time, count));
			return join(below);
		}
		if (s < end) {
			List<Vertex> alive = new ArrayList<Vertex>();
			for (Map.Entry<Vertex, Double> x : time.entrySet()) {
				Vertex a = x.getKey();
				if (a != c && a.parent != null && time.get(a.parent) <= s && s < x.getValue())
					alive.add(a);
			}
			Vertex to = alive.isEmpty() ? c : alive.get(Global.rand.nextInt(alive.size()));
			return alongBranch(to, s, false, cp, time, count);
		}
		return arriveAt(c, cp, time, count);
	}

	/**
	 * A parasite vertex over the non-null subtrees given: null if there are none, the subtree
	 * itself if there is one.
	 */
	private static Vertex join(List<Vertex> below) {
		below.removeAll(Collections.singleton(null));
		if (below.size() < 2)
			return below.isEmpty() ? null : below.get(0);
		Vertex u = new Parasite();
		u.setLabel("" + Global.PARASITE_VERTEX_PREFIX);
		for (Vertex v : below)
			new Arc(u, v);
		return u;
	}

	/** Labels the internal vertices at and below v in preorder, from next[0] on. */
	private static void labelInternals(Vertex v, int[] next) {
		if (v.isLeaf())
			return;
		v.setLabel("" + Global.PARASITE_VERTEX_PREFIX + next[0]++);
		for (Vertex c : v.getChildren()) {
			labelInternals(c, next);
			((Arc) c.par).calcLabel();
		}
	}
}
