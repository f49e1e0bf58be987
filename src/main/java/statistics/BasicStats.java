package statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import treemap.Associations;
import treemap.Global;
import treemap.Link;
import treemap.Tanglegram;

/**
 * Static statistical helpers: the Pearson correlation of two samples and the random permutation
 * of a tanglegram's links used by the significance tests.
 */
public class BasicStats {

	/**
	 * The Pearson correlation coefficient of the pairs (x[i], y[i]). It is undefined, and NaN is
	 * returned, when there are fewer than two pairs or when either sample is constant.
	 */
	public static double pearsonCorrelation(float[] x, float[] y) {
		int n = x.length;
		if (n < 2 || isConstant(x) || isConstant(y))
			return Double.NaN;

		double meanx = 0, meany = 0;
		for (int i = 0; i < n; i++) {
			meanx += x[i];
			meany += y[i];
		}
		meanx /= n;
		meany /= n;

		double sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < n; i++) {
			double dx = x[i] - meanx, dy = y[i] - meany;
			sxy += dx * dy;
			sxx += dx * dx;
			syy += dy * dy;
		}
		// Rounding may take the ratio a hair outside [-1, 1].
		return Math.max(-1.0, Math.min(1.0, sxy / Math.sqrt(sxx * syy)));
	}

	private static boolean isConstant(float[] x) {
		for (float v : x)
			if (v != x[0])
				return false;
		return true;
	}

	/**
	 * A tanglegram on the same trees as tgl whose links are randomly permuted (Global.rand): the
	 * hosts that carry links are shuffled among themselves, so every parasite keeps its number of
	 * hosts, every host its number of parasites, and the number of links stays the same. The trees
	 * are shared with tgl, not copied; use <code>new Tanglegram(..)</code> on the result for a copy
	 * that may be solved.
	 */
	public static Tanglegram permuteLinks(Tanglegram tgl) {
		List<Link> links = tgl.getLeafAssociations().getTheLinks();

		List<String> hosts = new ArrayList<String>();
		for (Link el : links)
			if (!hosts.contains(el.getH()))
				hosts.add(el.getH());
		List<String> shuffled = new ArrayList<String>(hosts);
		Collections.shuffle(shuffled, Global.rand);
		Map<String, String> sigma = new HashMap<String, String>();
		for (int i = 0; i < hosts.size(); i++)
			sigma.put(hosts.get(i), shuffled.get(i));

		Associations permuted = new Associations();
		for (Link el : links)
			permuted.link(el.getP(), sigma.get(el.getH()));

		Tanglegram T = new Tanglegram();
		T.setH(tgl.getH());
		T.setP(tgl.getP());
		// The permuted links touch exactly the vertices tgl's links touch, so the shared trees'
		// associate flags stay as they were.
		T.setPhi(permuted);
		return T;
	}
}
