package kowhai;

import treemap.Arc;
import treemap.Global;
import treemap.Host;
import treemap.HostPhylogeny;
import treemap.ParasitePhylogeny;
import treemap.Phylogeny;
import treemap.Vertex;

/**
 * A generated cophylogeny: a random binary host tree with a given number of leaves (x1, x2, ...;
 * each vertex's leaves split at random between its two children) and a parasite tree grown down
 * it by codivergence alone with every leaf kept, so both trees have that many leaves. The
 * parasite tree keeps those rates as its own.
 */
public class CophylogenyInstance {

	private Phylogeny H;
	private ParasitePhylogeny P;

	public CophylogenyInstance(int numLeaves) {
		if (Global.rand == null)
			Global.initialize();

		H = new HostPhylogeny();
		H.setRoot(grow(numLeaves, new int[] { 0 }, new int[] { 1 }));

		P = new ParasitePhylogeny();
		P.setP_c(1.0);
		P.setR_d(0.0);
		P.setR_e(0.0);
		P.setP_w(0.0);
		P.setP_s(1.0);
		P.coevolveOn(H);
	}

	/** A random host subtree with n leaves; internal labels h0, h1, ... in preorder. */
	private static Vertex grow(int n, int[] nextInternal, int[] nextLeaf) {
		Vertex v = new Host();
		if (n <= 1) {
			v.setLabel("x" + nextLeaf[0]++);
			return v;
		}
		v.setLabel("h" + nextInternal[0]++);
		int m = 1 + Global.rand.nextInt(n - 1);
		new Arc(v, grow(m, nextInternal, nextLeaf));
		new Arc(v, grow(n - m, nextInternal, nextLeaf));
		return v;
	}

	public Phylogeny getH() {
		return H;
	}

	public ParasitePhylogeny getP() {
		return P;
	}

}
