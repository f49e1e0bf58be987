package statistics;

import treemap.Tanglegram;

/**
 * The correlation of patristic distances: for every pair of associations, the distance between
 * the two parasites against the distance between the two hosts, correlated over all pairs
 * (Pearson). Distances use branch lengths when the trees have them.
 */
public class PatristicDistancesTest extends TanglegramQualityMeasure {

	private Tanglegram tgl;

	public PatristicDistancesTest(Tanglegram tgl) {
		this.tgl = tgl;
	}

	public Tanglegram getTanglegram() {
		return tgl;
	}

	/**
	 * The correlation as a Double; NaN when it cannot be computed (fewer than two pairs of
	 * associations, or all distances equal in one tree).
	 */
	@Override
	public Object value() {
		return Double.valueOf(tgl.calcAssociationsDistanceCorrelation(true));
	}
}
