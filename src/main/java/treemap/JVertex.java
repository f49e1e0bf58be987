package treemap;

import java.util.ArrayList;

/**
 * A j-vertex: a parasite vertex placed at a location of the host tree. Type 1 sits on a host
 * vertex (a codivergence when it has children), type 2 on a host arc (a duplication). Its label
 * is made from the two labels, so a tanglegram keeps one j-vertex per pair.
 */
public class JVertex extends Vertex {

	protected Parasite p;
	protected Location h;
	/** the partial maps below this j-vertex built while the jungle is made */
	protected ArrayList<CophyMap> subMaps;

	private int localHeight = 0;
	private boolean dummy = false;
	private int loadIndex = 0;

	/**
	 * A j-vertex of a parasite leaf starts with one submap, the map of itself alone.
	 */
	public JVertex(Parasite p, Location loc) {
		super();
		this.p = p;
		this.h = loc;
		label = makeLabel(p, loc);
		if (p.isLeaf()) {
			subMaps = new ArrayList<CophyMap>();
			CophyMap m = new CophyMap(this);
			m.add(this);
			subMaps.add(m);
		}
	}

	/** The label of the j-vertex of p at loc, for example "a@A" or "p1@(h0,h1)". */
	public static String makeLabel(Parasite p, Location loc) {
		return p.getLabel() + "@" + loc.getLabel();
	}

	public Location getLoc() {
		return h;
	}

	public Parasite getP() {
		return p;
	}

	/** @return 1 on a host vertex, 2 on a host arc */
	public int getType() {
		return (h instanceof Vertex) ? 1 : 2;
	}

	/**
	 * A j-vertex is a leaf when its parasite is and it is no dummy (a dummy of a leaf parasite
	 * sits above it). Its children as a vertex gather from every j-arc made from it, in any map.
	 */
	@Override
	public boolean isLeaf() {
		return p.isLeaf() && !dummy;
	}

	/**
	 * Called by each j-arc made from this j-vertex: v is listed once, and no depths are passed
	 * down (j-vertices share children across maps, so they form no tree to measure).
	 */
	@Override
	public void addChild(Vertex v) {
		if (!children.contains(v)) children.add(v);
		v.parent = this;
	}

	public int getLocalHeight() {
		return localHeight;
	}

	public void setLocalHeight(int h) {
		localHeight = h;
	}

	public boolean isDummy() {
		return dummy;
	}

	public void setDummy(boolean b) {
		dummy = b;
	}

	public int getLoadIndex() {
		return loadIndex;
	}

	public void setLoadIndex(int i) {
		loadIndex = i;
	}

	public ArrayList<CophyMap> getSubmaps() {
		return subMaps;
	}

	public void addSubMap(CophyMap m) {
		if (subMaps == null) subMaps = new ArrayList<CophyMap>();
		subMaps.add(m);
	}

	/**
	 * Drops the submaps whose event count the bounds do not permit (codivergences not checked,
	 * as a submap is not yet a whole map).
	 */
	public void filterSubmaps(JungleBounds b) {
		if (subMaps == null) subMaps = new ArrayList<CophyMap>();
		ArrayList<CophyMap> keep = new ArrayList<CophyMap>();
		for (CophyMap m : subMaps)
			if (b.permits(m.getEventCount(), false)) keep.add(m);
		subMaps = keep;
	}

	/**
	 * Keeps only the submaps whose event count no other submap's count dominates.
	 */
	public void filterPareto() {
		if (subMaps == null) return;
		ArrayList<CophyMap> keep = new ArrayList<CophyMap>();
		for (CophyMap m : subMaps) {
			boolean dominated = false;
			for (CophyMap x : subMaps)
				if (x != m && x.getEventCount().dominates(m.getEventCount())) {
					dominated = true;
					break;
				}
			if (!dominated) keep.add(m);
		}
		subMaps = keep;
	}

	/**
	 * The events of the parasite edge from this j-vertex to child: a codivergence when this sits
	 * on a host vertex, otherwise a duplication; a host switch when child's location is not at
	 * or below this one's; else one loss for each host vertex strictly between the two
	 * locations. Between two j-vertices of one parasite (no parasite edge: only the dummies put
	 * in for drawing make these) just what the dummy stands for counts: the switch when child is
	 * not below, else the loss at this host vertex.
	 */
	public EventCount countEvents(JVertex child) {
		EventCount ec = new EventCount();
		if (p == child.p) {
			if (!h.ancEq(child.h)) ec.addNum(EventCount.HOSTSWITCH_EVENT);
			else if (getType() == 1) ec.addNum(EventCount.LOSS_EVENT);
			return ec;
		}
		ec.addNum(getType() == 1 ? EventCount.CODIVERGENCE_EVENT : EventCount.DUPLICATION_EVENT);
		if (!h.ancEq(child.h)) {
			ec.addNum(EventCount.HOSTSWITCH_EVENT);
			return ec;
		}
		int losses = 0;
		if (child.h != h)
			for (Location z = child.h.par; z != null && z != h; z = z.par)
				if (z instanceof Vertex) losses++;
		ec.setNumLosses(losses);
		return ec;
	}

	/**
	 * J-vertices sort by the height of their parasite vertex (leaves first), so sorting them
	 * groups them by parasite level; other locations compare as vertices do.
	 */
	@Override
	public int compareTo(Location o) {
		if (o instanceof JVertex)
			return Integer.compare(p.getHeight(), ((JVertex) o).p.getHeight());
		return super.compareTo(o);
	}
}
