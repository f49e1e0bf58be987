package treemap;

import java.util.ArrayList;
import java.util.List;

/**
 * A bin of j-vertices and host locations that are drawn at the same rank. Bins sort from the
 * leaves upwards: a bin holding an ancestor of some item of another bin sorts after it.
 */
public class SortableJungleItem implements Comparable<SortableJungleItem> {

	private List<Location> items = new ArrayList<Location>();

	public SortableJungleItem() {
	}

	public void add(Location item) {
		items.add(item);
	}

	/**
	 * Gives every item of the bin the rank r.
	 */
	public void setRank(int r) {
		for (Location item : items)
			item.setRank(r);
	}

	/**
	 * Compares the highest level of the items; equal levels share a rank.
	 */
	public int compareTo(SortableJungleItem o) {
		return Double.compare(level(), o.level());
	}

	private double level() {
		double m = 0;
		for (Location item : items)
			m = Math.max(m, level(item));
		return m;
	}

	/**
	 * A host vertex's level is the longest path to a leaf below it. A j-vertex on a vertex takes
	 * that vertex's level; one on an arc lies between the arc's ends, higher for a greater local
	 * height. An arc itself takes the level of its lower end.
	 */
	private static double level(Location item) {
		if (item instanceof JVertex) {
			JVertex jv = (JVertex) item;
			if (jv.getType() == 1) return level(jv.getLoc());
			int k = Math.max(jv.getLocalHeight(), 0);
			return height(jv.getLoc().desc()) + (double) k / (k + 1);
		}
		if (item instanceof Vertex) return height((Vertex) item);
		return height(item.desc());
	}

	private static int height(Vertex v) {
		int h = 0;
		if (v.children != null)
			for (Vertex c : v.children)
				h = Math.max(h, height(c) + 1);
		return h;
	}
}
