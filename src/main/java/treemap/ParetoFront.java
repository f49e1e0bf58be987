package treemap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The maps found so far whose event counts no other kept count dominates, grouped by event
 * count. Counts are listed best first: more codivergences, then fewer duplications,
 * non-codivergence events, switches and losses (the order of CophyMap.compareTo).
 */
public class ParetoFront {

	private static final Comparator<EventCount> ORDER = new Comparator<EventCount>() {
		public int compare(EventCount a, EventCount b) {
			int c = b.getNumCodivs() - a.getNumCodivs();
			if (c == 0) c = a.getNumDups() - b.getNumDups();
			if (c == 0) c = a.getNumNCEs() - b.getNumNCEs();
			if (c == 0) c = a.getNumSwitches() - b.getNumSwitches();
			if (c == 0) c = a.getNumLosses() - b.getNumLosses();
			return c;
		}
	};

	private Map<EventCount, Set<CophyMap>> theMaps = new java.util.TreeMap<EventCount, Set<CophyMap>>(ORDER);

	public ParetoFront() {
	}

	/**
	 * Keeps m unless a kept count dominates its count or m is already kept; counts that m's
	 * count dominates are dropped with their maps.
	 * 
	 * @return true iff m is kept
	 */
	public boolean add(CophyMap m) {
		EventCount ec = countOf(m);
		for (EventCount k : theMaps.keySet())
			if (k.dominates(ec)) return false;
		Iterator<EventCount> it = theMaps.keySet().iterator();
		while (it.hasNext())
			if (ec.dominates(it.next())) it.remove();
		return put(ec, m);
	}

	/**
	 * Keeps every map under its count, whether or not another count dominates it, and drops
	 * nothing.
	 */
	public void forceAdd(Collection<CophyMap> maps) {
		for (CophyMap m : maps)
			put(countOf(m), m);
	}

	public void clear() {
		theMaps.clear();
	}

	public boolean isEmpty() {
		return theMaps.isEmpty();
	}

	/**
	 * @return every kept map, best count first; maps of one count in the order they came
	 */
	public ArrayList<CophyMap> toArray() {
		ArrayList<CophyMap> L = new ArrayList<CophyMap>();
		for (Set<CophyMap> S : theMaps.values())
			L.addAll(S);
		return L;
	}

	/**
	 * The best value of each event type over the kept counts: most codivergences, fewest
	 * duplications, losses, switches and non-codivergence events. Null when empty.
	 */
	public JungleBounds getOptimalValues() {
		if (isEmpty()) return null;
		int c = 0, d = Integer.MAX_VALUE, l = Integer.MAX_VALUE, s = Integer.MAX_VALUE, n = Integer.MAX_VALUE;
		for (EventCount k : theMaps.keySet()) {
			c = Math.max(c, k.getNumCodivs());
			d = Math.min(d, k.getNumDups());
			l = Math.min(l, k.getNumLosses());
			s = Math.min(s, k.getNumSwitches());
			n = Math.min(n, k.getNumNCEs());
		}
		JungleBounds b = new JungleBounds();
		b.setNumCodivergenceEvents(c);
		b.setNumDuplicationEvents(d);
		b.setNumLosses(l);
		b.setNumHostSwitches(s);
		b.setNumNCEs(n);
		return b;
	}

	/** Numbers the maps 1, 2, ... in the order of toArray (MapPanel counts from 1). */
	public void numberMaps() {
		int i = 1;
		for (CophyMap m : toArray())
			m.setMapNumber(i++);
	}

	public Map<EventCount, Set<CophyMap>> getTheMaps() {
		return theMaps;
	}

	/**
	 * A table with one row per kept count: its events and how many maps have it.
	 */
	public String printSummary() {
		if (isEmpty()) return "No maps within the bounds were found.\n";
		String s = String.format("%-8s%6s%6s%6s%6s%6s%8s%n", "count", "C", "D", "S", "L", "NCE", "maps");
		int i = 0;
		for (Map.Entry<EventCount, Set<CophyMap>> e : theMaps.entrySet()) {
			EventCount k = e.getKey();
			s += String.format("%-8d%6d%6d%6d%6d%6d%8d%n", i++, k.getNumCodivs(), k.getNumDups(),
					k.getNumSwitches(), k.getNumLosses(), k.getNumNCEs(), e.getValue().size());
		}
		return s;
	}

	@Override
	public String toString() {
		if (isEmpty()) return "Pareto-optimal event counts: none\n";
		String s = "Pareto-optimal event counts:\n";
		for (Map.Entry<EventCount, Set<CophyMap>> e : theMaps.entrySet()) {
			int n = e.getValue().size();
			s += "\t" + e.getKey() + " (" + n + " map" + Global.plural(n) + ")\n";
		}
		return s;
	}

	/** A copy of m's count (counted first if need be), so later changes to m do not move it. */
	private static EventCount countOf(CophyMap m) {
		if (m.getEventCount() == null) m.calcTotalEventCount();
		return new EventCount(m.getEventCount());
	}

	private boolean put(EventCount ec, CophyMap m) {
		Set<CophyMap> S = theMaps.get(ec);
		if (S == null) {
			S = new LinkedHashSet<CophyMap>();
			theMaps.put(ec, S);
		}
		return S.add(m);
	}
}
