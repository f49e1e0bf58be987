package treemap;

/**
 * A liana climbs the host tree from a base j-vertex (a child's placement): it holds the
 * j-vertices of the parent parasite p at the base's location and at every location above it,
 * the places where p could sit over that child.
 */
public class Liana extends JungleCollection {

	protected JVertex base;
	private Parasite p;

	/**
	 * @param coll the collection the liana is twisted into; j-vertices it already holds are
	 *          reused, the others come from the tanglegram
	 */
	public Liana(Tanglegram t, Parasite p, JVertex v, JungleCollection coll) {
		super();
		this.base = v;
		this.p = p;
		proj = t.getProject();
		for (Location loc = v.h; loc != null; loc = loc.par) {
			JVertex u = (coll == null) ? null : coll.getJVertex(JVertex.makeLabel(p, loc));
			if (u == null) u = t.ensureJVertex(p, loc);
			add(u);
		}
	}

	public Liana(Tanglegram t, Parasite p, JVertex v) {
		this(t, p, v, null);
	}

	/** The cache key of the liana of p over v. */
	public static String makeLabel(Parasite p, JVertex v) {
		return p.getLabel() + "/" + v.getLabel();
	}

	public java.util.Map<String, JVertex> getJVertices() {
		return V;
	}

	@Override
	public String toString() {
		return "liana of " + p.getLabel() + " over " + base.getLabel() + ": " + V.keySet();
	}
}
