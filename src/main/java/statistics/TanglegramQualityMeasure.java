package statistics;

/**
 * A measure of how well the two trees of a tanglegram fit together, for instance the event
 * counts of a map or the correlation of patristic distances.
 */
public abstract class TanglegramQualityMeasure {

	/** The value of this measure. */
	public abstract Object value();
}
