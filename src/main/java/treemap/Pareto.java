package treemap;

/**
 * Something that can be compared by Pareto dominance: a map's event count against another's.
 */
public interface Pareto {

	/**
	 * Return true iff this is at least as good as p on every measure and better on one.
	 */
	boolean dominates(Pareto p);
}
