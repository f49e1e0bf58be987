package treemap;

import displayoptions.PDO;

import heuristics.HSearch;

import java.awt.Font;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import statistics.BasicStats;

import tmio.PhylogenyDisplayOptions;
import tmio.TreeMap;

import utilities.Pair;

/**
 * A <code>Tanglegram</code> consists of two trees together with a collection
 * of links connecting them, plus the options used for graphical display.
 */
public class Tanglegram extends JungleCollection {

	protected EventCost ecost;
	protected ParetoFront POpt; // the current bestest maps
	protected ArrayList<CophyMap> listOfMaps; // the "bestest" of maps is probably smaller than the set
																						// POpt !
	protected CophyMap				currentMap;
	protected Associations			assocs;
	protected ArrayList<Pair<String,String>> everyLink;						// An ArrayList of all the host/parasite links in this
																		// tanglegram
	protected Map<String,Liana>	lianas;
	protected String				label;
	private int						maxCEs				=0;					// the maximum number of codivergence events across
																			// all successful maps
	private int						minNCEs			=Integer.MAX_VALUE;	// the minimum number of NCE across
																			// all successful maps
	private JungleBounds bounds			=null;


	private Phylogeny				P;
	private Phylogeny 				H;
	private Map<Vertex, HashSet<Vertex>> subtreeImage,
											subtreePreimage;

	public static final int 		SOLVE_WITH_JUNGLE = 0,
    								SOLVE_WITH_HEURISTIC = 1;
	/**
	 * Starts at −1, which matches neither SOLVE_WITH_JUNGLE nor SOLVE_WITH_HEURISTIC.
	 */
	private int						solveUsing									= -1;

	private boolean					_tighteningInitialBounds	= false;
	private boolean					_localParetoFiltering		= false;
	private PhylogenyDisplayOptions displayOpt;

	/**
	 * Create mostly empty <code>Tanglegram</code>.
	 * 
	 */
	public Tanglegram() {
		initialize();
	}

	/**
	 * Create a <code>Tanglegram</code> and connect it to a project.
	 * 
	 * @param pr
	 */
	public Tanglegram( Project pr ) {
		initialize();
		// setProject reads the associations from the project's current tanglegram, so it must run
		// before this object replaces that tanglegram.
		setProject( pr );
		pr.setTanglegram( this );
	}

	public Tanglegram(Tanglegram T) {
		initialize();
		P = new ParasitePhylogeny((ParasitePhylogeny) T.getP());
		H = new HostPhylogeny(T.getH());
		assocs = new Associations(T.getLeafAssociations());
		// Both ends of every copied link must exist in the copied trees, otherwise getVertex
		// yields nothing to mark.
		for (Link el : assocs.getTheLinks()) {
			Vertex p = P.getVertex(el.getFirst());
			p.setHasAssociate(true);
			Vertex h = H.getVertex(el.getSecond());
			h.setHasAssociate(true);
		}
		connectVerticesWithAssociations();
		// Local Pareto filtering is switched on once the product of leaf counts exceeds 32, so 6 ×
		// 6 = 36 turns it on and 5 × 6 = 30 does not.
		_localParetoFiltering |= ((getH().getNumLeaves() * getP().getNumLeaves()) > 32);
	}

	public Tanglegram(Phylogeny _H, ParasitePhylogeny _P, Associations _assoc, Project _proj) {
		initialize();
		H = _H;
		P = _P;
		assocs = _assoc;
		proj = _proj;
		connectVerticesWithAssociations();
		countMatchingSubtrees(Global._verbose || Global._debugging);
	}

	/**
	 * Filter the sub-maps of the given <code>JVertex</code> against the current
	 * bounds.
	 * 
	 * @return true iff some sub-map remains.
	 */
	public boolean acceptableJVertex(JVertex v) {
		// filterSubmaps changes v's own sub-map list. The result reflects what is left after
		// filtering.
		v.filterSubmaps(bounds);
		if (v.subMaps.size() <= 0) {
			TreeMap.Log("Not acceptable!\n");
		}
		if (v.subMaps.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Add a map to POpt.
	 *
	 * @param phi
	 * @return true iff it is retained as a bona fide Pareto optimal map.
	 */
	public boolean addToPOpt(CophyMap phi) {
		return POpt.add(phi);
	}

	public void addToImage(Vertex p, Vertex h) {
		HashSet<Vertex> I = subtreeImage.get(p);
		if (I == null) {
			I = new HashSet<Vertex>();
			subtreeImage.put(p, I);

		}
		I.add(h);
	}

	public void addToImage(Vertex p, Set<Vertex> S) {
		HashSet<Vertex> I = subtreeImage.get(p);
		if (I == null) {
			I = new HashSet<Vertex>();
			subtreeImage.put(p, I);

		}
		I.addAll(S);
	}

	public void addToPreimage(Vertex h, Vertex p) {
		HashSet<Vertex> I = subtreePreimage.get(h);
		if (I == null) {
			I = new HashSet<Vertex>();
			subtreePreimage.put(h, I);

		}
		I.add(p);
	}

	public void addToPreimage(Vertex h, Set<Vertex> S) {
		if (S == null) return;
		HashSet<Vertex> I = subtreePreimage.get(h);
		if (I == null) {
			I = new HashSet<Vertex>();
			subtreePreimage.put(h, I);

		}
		I.addAll(S);
	}

	
	public synchronized void calcApproximateCongruence() {

		int congruenceType = 0;
		// congruenceType is fixed at 0, so only the first case runs: images, then weighted
		// distances, then per-vertex correlations.
		switch (congruenceType) {
		case 0:
			calcImages();
			P.clearVertexColours();
			P.ensureDistances(true); // weighted
			H.ensureDistances(true); // weighted

			calcLocalAssocationsDistanceCorrelations(P);
			calcLocalAssocationsDistanceCorrelations(H);

			break;
		case 1:
			P.clearVertexColours();
			for (Vertex p : P.V) {
					if (p == P.getRoot()) continue;
					Set<Vertex> Im = getSubtreeImage(p);
					if (Im == null) continue;

					Vertex h = H.getMRCA(Im).desc();

					p.setStatisticValue(((float) Im.size() / (float) h.getNumLeaves()));

					Set<Vertex> Pre = getSubtreePreimage(h);

					h.setStatisticValue((float) Pre.size() / (float) p.getNumLeaves());
				}
			break;
			
		case 2:
			
			break;
		}

	}

	public synchronized double calcAssociationsDistanceCorrelation(
			boolean _weighted) {
		P.ensureDistances(_weighted);
		H.ensureDistances(_weighted);

		// One entry per unordered pair of links, so 4 links give 6 pairs. With fewer than two
		// links n is 0 and the arrays are empty.
		int n = (assocs.size() * (assocs.size() - 1)) / 2;
		float[] x = new float[n], y = new float[n];
		int i = 0;
		for (int idxa = 0; idxa < assocs.size() - 1; idxa++) {
			Link assoca = assocs.get(idxa);
			for (int idxb = idxa + 1; idxb < assocs.size(); idxb++) {
				Link assocb = assocs.get(idxb);
				// Entry i pairs the parasite distance with the host distance of the same two
				// links, so x and y stay aligned.
				x[i] = (float) P.getDistance(assoca.getFirst(), assocb.getFirst());
				y[i] = (float) H.getDistance(assoca.getSecond(), assocb.getSecond());
				i++;
			}

		}
		return BasicStats.pearsonCorrelation(x, y);
	}

	/**
	 * <p>
	 * Calculate images in the host tree of the leaf labels under every vertex in
	 * the parasite tree.
	 * </p>
	 * <p>
	 * This method uses recursive helper method <code>calcSubtreeImage(Vertex)</code>.
	 * </p>
	 * <p>
	 * (The images of the {@link Phylogeny} nodes are stored, in a Map where the
	 * Vertices are keys.)
	 * 
	 * <p>
	 * Also calculate the <i>pre-image</i> of every subtree of H in P, stored
	 * likewise in a Map keyed by the host vertices.
	 * </p>
	 * 
	 */

	public void calcImages() {
		// Clearing empties existing sets in place rather than removing them. Previously computed
		// vertices then return an empty set, not null, which is why the recursions also recompute
		// on size 0.
		clearImages();

		P.calcLeaves();
		Vertex v;

		v = P.getRoot();
		// Leaf images are read from the association ranges, so ranges must be current before the
		// recursion.
		assocs.calcRanges();
		calcSubtreeImage(v);

		H.calcLeaves();
		H.clearVertexColours();

		v = H.getRoot();
		calcSubtreePreimage(v);
	}

	/**
	 * Distances always come from P and H, whichever tree is passed. Only the links gathered under
	 * v change.
	 */
	private void calcLocalAssocationsDistanceCorrelations(Phylogeny tree) {
		for (Vertex v : tree.getVertices()) {
			// Vertices with fewer than 3 leaves get a statistic of 0 instead of a correlation.
			if (v.getNumLeaves() < 3) {
				v.setStatisticValue( 0 );
			} else {
				Set<Vertex> kv = v.getDescendantLeaves();

				List<Link> subassocs = new ArrayList<Link>();
				for (Vertex c : kv) {
					if (c.getAssociations() != null) {
						subassocs.addAll(c.getAssociations());

					}
				}

				int subn = subassocs.size();
				float[] subx = new float[(subn * (subn - 1)) / 2],
						suby = new float[(subn * (subn - 1)) / 2];
				int idx = 0;
				for (int i = 0; i < subn - 1; i++) {
					Link assoca = subassocs.get(i);
					for (int j = i + 1; j < subn; j++) {
						Link assocb = subassocs.get(j);

						subx[idx] = (float) P.getDistance(assoca.getFirst(), assocb.getFirst());
						suby[idx] = (float) H.getDistance(assoca.getSecond(), assocb.getSecond());

						idx++;
					}
				}
				v.setStatisticValue( BasicStats.pearsonCorrelation(subx, suby) );
			}
		}
	}
	/**
	 * Calculate the image in the host tree of the subtree rooted at this
	 * parasite vertex. A leaf's image is the set of host vertices in its range;
	 * an internal vertex's image is the union of its children's images.
	 * 
	 * <p>
	 * Depends on initialization: the associations must have been read and their
	 * ranges calculated.
	 * </p>
	 * 
	 */
	public void calcSubtreeImage(Vertex p) {
		boolean _debugging = false;
		if (p.isLeaf()) {
			// A parasite leaf with no host gets no image at all.
			if (assocs.getHostsOf(p).size() == 0){
				return;
			}
			for (String h : assocs.getRangeOf(p)) {
				Location loc = H.getLocation(h);
				if (loc instanceof Vertex){
					addToImage(p, (Vertex) loc);
				}
			}

		} else {
			for (Vertex x : p.children) {
				if (getSubtreeImage(x) == null) {
					calcSubtreeImage(x);
				}
				// A child that ends with no image is skipped, as in the preimage recursion.
				if (getSubtreeImage(x) == null) continue;
				
				if (getSubtreeImage(x).size() == 0) {
					calcSubtreeImage(x);
				}
				addToImage(p, getSubtreeImage(x));
			}
		}

		if (_debugging)
			System.out.println("p = " + p + ", subtree image is " + subtreeImage.get(p));
	}

	/**
	 * Calculate the preimage in the parasite tree of the subtree rooted at this
	 * host vertex.
	 *
	 */
	public void calcSubtreePreimage(Vertex h) {
		Phylogeny P = getP();

		if (h.isLeaf()) {
			for (String p : assocs.getInfections(h.getLabel())) {
				Location loc = P.getLocation(p);
				if (loc instanceof Vertex){
					addToPreimage(h, (Vertex) loc);
				}
			}
		} else {
			for (Vertex x : h.children) {
				if (getSubtreePreimage(x) == null) {
					calcSubtreePreimage(x);
				}
				if (getSubtreePreimage(x) == null) continue;
				if (getSubtreePreimage(x).size() == 0) {
					calcSubtreePreimage(x);
				}
				addToPreimage(h, getSubtreePreimage(x));
			}
		}
	}

	/**
	 * Remove all images from the Tree Map data structure.
	 * 
	 */
	public void clearImages() {
		Phylogeny P = getP();
		for (Vertex p : P.getVertices()) {
			HashSet<Vertex> I = subtreeImage.get(p);
			if (I != null) I.clear();
		}

		Phylogeny H = getH();
		for (Vertex h : H.getVertices()) {
			HashSet<Vertex> Pre = subtreePreimage.get(h);
			if (Pre != null) Pre.clear();
		}
	}

	/**
	 * <p>
	 * Cut the trivial matching subtrees from the trees.
	 * </p>
	 * 
	 * <p>
	 * A matching subtree is trivial if exactly one of the two matched vertices
	 * is a leaf.
	 * </p>
	 * <p>
	 * The roots of the matched subtrees are linked together, and the leaf
	 * links they replace are removed.
	 * </p>
	 * 
	 */
	public void collapseTrivialMatchingSubtrees() {
		// Also recalculates images and overwrites statistic values and matching indices through
		// getMatchingSubtrees.
		Map<Vertex, Vertex> TMS = getTrivialMatchingSubtrees();
		if (TMS.size() == 0) {
			TreeMap.Log("There are no trivial matching subtrees to cut here.  Excellent!\n");
			return;
			}

		// now clean any leaf-to-leaf associations involving trivial
		// subtrees, and then cut them.
		for (Vertex p : TMS.keySet()) {
			Vertex h = TMS.get(p);
			// The subtree roots are linked before the leaf links are removed, so the pair keeps an
			// association once the subtrees are cut.
			assocs.link(p, h);
			if (p.isLeaf()) {
				for (Vertex c : h.getDescendantLeaves()) {
					assocs.unlink(p, c);
				}

			} else if (h.isLeaf()) {
				for (Vertex c : p.getDescendantLeaves()) {
					assocs.unlink(c, h);
				}

			}
			P.cutSubtree(p);
			H.cutSubtree(h);
		}
		for (Vertex p : TMS.keySet()) {
			p.isLeaf();
		}
	}

	/**
	 * <p>
	 * Cut every internal parasite subtree whose image is a single host.
	 * </p>
	 * <p>
	 * The root of each such subtree is linked to that host, and the links of
	 * its leaves to the host are removed.
	 * </p>
	 * 
	 */
	public void collapseTrivialParasiteSubtrees() {
		// Needs calcImages to have run so that every internal vertex has an image.
		Map<Vertex, Vertex> TPS = getTrivialParasiteSubtrees();
		if (TPS.size() == 0) return;

		for (Vertex p : TPS.keySet()) {
			Vertex h = TPS.get(p);
			assocs.link(p, h);
			for (Vertex c : p.getDescendantLeaves()) {
				assocs.unlink(c, h);
			}
			P.cutSubtree(p);
		}
	}

	private void connectVerticesWithAssociations() {
		for(Link el : assocs.getTheLinks()) {
			Vertex p = P.getVertex( el.getP() );
			p.addAssociation(el);

			Vertex h = H.getVertex( el.getH() );
			h.addAssociation(el);
		}
	}

	public int countMatchingCherries() {
		return getMatchedCherries().size();
	}

	public int countMatchingSubtrees(boolean _verbose) {
		return getMatchingSubtrees().size();
	}

	public boolean doHeuristic() {
		return solveUsing != SOLVE_WITH_JUNGLE;
	}

	/**
	 * Find the <code>JArc</code> between the given vertices, creating it (and
	 * ensuring both vertices exist) if necessary.
	 * 
	 * @param u
	 * @param v
	 * @return the corresponding <code>JArc</code> (new or existing)
	 */
	public JArc ensureJArc(JVertex u, JVertex v) {
		if ((u == null) || (v == null)) {
			throw new TreeMapException("u or v is null in Tanglegram.ensureJArc()");
		}

		// Both endpoints are registered in V before the arc, so an arc never refers to an unknown
		// vertex.
		this.ensureJVertex(u.p, u.h);
		this.ensureJVertex(v.p, v.h);

		if (A == null) A = new HashMap<String,JArc>();

		// Arcs and vertices are keyed by label, so asking twice for the same pair returns the same
		// object.
		JArc a = A.get(JArc.makeLabel(u, v));
		if (a != null) return a;

		a = new JArc(u, v);
		A.put(a.label, a);
		return a;
	}

	/**
	 * Find the {@link JVertex} with the key made up from the given
	 * {@link Parasite} and location. If a matching <code>JVertex</code>
	 * does not exist, create it and store it in V.
	 * 
	 * @param p
	 *          a parasite vertex
	 * @param loc
	 *          a host location
	 * @return the corresponding JVertex (new or existing) of the jungle.
	 */
	public JVertex ensureJVertex(Parasite p, Location loc) {
		if (V == null) V = new HashMap<String,JVertex>();

		JVertex jv = V.get(JVertex.makeLabel(p, loc));
		if (jv != null) return jv;

		jv = new JVertex(p, loc);
		V.put(jv.label, jv);
		return jv;
	}

	/**
	 * Collect into POpt the maps at the root of the jungle that are permitted
	 * by the bounds.
	 * 
	 */
	public ParetoFront getAcceptableMaps(Jungle J) {
		if (POpt == null) {
			POpt = new ParetoFront();
		} else {
			POpt.clear(); // start with empty front
		}

		Set<JVertex> topLevel = J.getMap().get( P.getRoot());

		if (Global._verbose) {
			TreeMap.Log("topLevel = { ");
			for (JVertex v : topLevel) {
				TreeMap.Log(v + ", ");
			}
			TreeMap.Log("}\n");
		}

		maxCEs = 0;
		minNCEs = Integer.MAX_VALUE;
		// maxCEs and minNCEs cover every root sub-map, including those the bounds reject.
		for (JVertex rv : topLevel) {
			if (rv.subMaps == null) {
				// Thrown as soon as any top-level JVertex has no sub-map list.
				throw new TreeMapException("This isn't yet implemented.  It will take Several Brain.");
			}

			for (CophyMap m : rv.subMaps) {
				maxCEs = Math.max(maxCEs, m.getEventCount().getNumCodivs());
				minNCEs = Math.min(minNCEs, m.getEventCount().getNumNCEs());
				// Only maps permitted by the bounds reach POpt, which was emptied above.
				if (bounds.permits(m.getEventCount(), true)){
					addToPOpt(m);
				}
			}
		}

		return POpt;
	}

	/**
	 * Access the {@link #H} field.
	 */
	public Phylogeny getH() {
		return H;
	}

	/**
	 * Access the {@link #P} field.
	 */
	public Phylogeny getP() {
		return P;
	}

	public JungleBounds getBounds() {
		return bounds;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Find the <code>Liana</code> for the given parasite vertex and
	 * <code>JVertex</code>, creating and caching it if it does not exist yet.
	 * 
	 * @param p
	 *          the parasite vertex in question.
	 * @param v
	 *          a <code>JVertex</code>
	 * @param coll
	 *          the jungle the liana belongs to
	 * @return the corresponding <code>Liana</code>
	 */
	public Liana getLiana(Parasite p, JVertex v, JungleCollection coll) {

		String s = Liana.makeLabel(p, v);

		if (lianas.containsKey(s)) return lianas.get(s);

		Liana L = new Liana(this, p, v, coll);
		lianas.put(s, L);
		return L;
	}

	/**
	 * Get the smallest possible number of events associated with the event
	 * indexed by <code>e</code>.
	 * 
	 * Currently, the trivial lower bound is just 0 -- but this could be refined.
	 * 
	 * @param e
	 * @return
	 */
	public int getLowerBound(int e) {
		// Indices 0 to 4 all have the trivial lower bound 0. Any other index gives −1.
		switch (e) {
		case EventCount.CODIVERGENCE_EVENT:
			return 0;
		case EventCount.DUPLICATION_EVENT:
			return 0;
		case EventCount.LOSS_EVENT:
			return 0;
		case EventCount.HOSTSWITCH_EVENT:
			return 0;
		case EventCount.FAILURE_TO_DIVERGE_EVENT:
			return 0;
		default:
			return -1;
		}
	}

	/**
	 * Get a map of the vertices of matched cherries. The map
	 * elements have parasite vertices as the keys and their correspondingly
	 * matched host vertices as the values.
	 */
	public Map<Vertex, Vertex> getMatchedCherries() {
		Map<Vertex, Vertex> cherries = new HashMap<Vertex, Vertex>();

		for (Vertex p : P.getVertices()) {
			// Only the first child is tested, so each cherry is found once. r.getChild(1) assumes
			// r has a second child.
			if (!p.isLeaf() || !p.isFirstChild()) continue; // p is a leaf and the first child of its parent r

			Vertex r = p.parent, q = r.getChild(1); // r's 2nd child must be a leaf

			if (!q.isLeaf() || assocs.hasMultipleHosts(p)
					|| assocs.hasMultipleHosts(q)) continue; // both leaves must have a single host

			Set<String> range = assocs.getHostsOf(p); // get the ranges and do the same kind of check on H
			if (range.isEmpty()) continue;
			String hlabel = range.iterator().next();
			Vertex h = H.getVertex(hlabel);

			range = assocs.getHostsOf(q);
			if (range.isEmpty()) continue;
			hlabel = range.iterator().next();
			Vertex m = H.getVertex(hlabel);

			// Both leaves map to distinct sibling hosts. The pair is recorded by their parents,
			// parasite to host.
			if ((h != m) && (h.parent == m.parent)) {
				cherries.put(p.parent, h.parent); // got one!
			}

		}
		return cherries;
	}

	/**
	 * Get a map of non-trivial matching subtrees, keyed by parasite vertex.
	 */
	public Map<Vertex, Vertex> getMatchingSubtrees() {
		Map<Vertex, Vertex> SMs = new HashMap<Vertex, Vertex>();

		boolean _verbose = false;

		calcImages();

		P.clearVertexColours();
		calcNumHosts(P.getRoot());
		calcNumInfections(H.getRoot());

		// Matching indices start at 1 and count the matches in visit order.
		int idx = 1;
		for (Vertex p : P.V) {
			if (p == P.getRoot()) continue;

			Set<Vertex> Im = getSubtreeImage(p);
			if (Im == null) continue;

			// h is the descendant returned from the most recent common ancestor of p's image.
			Vertex h = H.getMRCA(Im).desc();

			Set<Vertex> Pre = getSubtreePreimage(h);
			p.setStatisticValue( ((float) p.getNumAssociates())
					/ h.getNumLeaves() );


			h.setStatisticValue( ((float) h.getNumAssociates())
					/ p.getNumLeaves() );

			// The match must hold both ways: p's leaves equal h's preimage and h's leaves equal
			// p's image. Requiring a product above 1 drops a single leaf matched to a single leaf.
			if (P.getLeaves(p).equals(Pre) && H.getLeaves(h).equals(Im)
					&& ((Pre.size() * Im.size()) > 1)) {

				if (_verbose) {
					TreeMap.Log("Subtrees rooted at " + p.getLabel() + " and "
						+ h.getLabel() + " are matching\n");
				}
				SMs.put(p, h);

				p.setMatchingSubtreeIndex( idx );
				h.setMatchingSubtreeIndex( idx );

				idx++;

			}
		}

		if (_verbose) {
			if (SMs.size() <= 0) {
				TreeMap.Log("No non-trivial subtree matches in this tanglegram.\n"
						+ "Consider analysing something else!\n");
			} else {
				TreeMap.Log("Number of non-trivial subtree matches = "
						+ SMs.size() + "\n");
			}
		}
		return SMs;
	}

	/**
	 * Internal vertices sum their children's counts, so a host shared by two leaves is counted
	 * twice.
	 */
	private void calcNumHosts(Vertex p) {
		int n = 0;

		if (!p.isLeaf()) {
			for (Vertex c : p.children) {
				calcNumHosts(c);
				n += c.getNumAssociates();
			}

			p.setNumAssociates( n );

		} else {
			p.setNumAssociates( assocs.getRange(p.getLabel()).size() );
		}

	}

	private void calcNumInfections(Vertex h) {
		int n = 0;

		if (!h.isLeaf()) {
			for (Vertex c : h.children) {
				calcNumInfections(c);
				n += c.getNumAssociates();
			}

			h.setNumAssociates( n );

		} else {
			h.setNumAssociates( assocs.getInfections(h.getLabel()).size() );
		}
	}
	/**
	 * <p>
	 * Remove from {@link #assocs} the associations of vertices which are not in
	 * {@link #P} or {@link #H}, or which are leaves without an associate.
	 * </p>
	 * 
	 */
	public void clearEmptyAssociations() {
		// Links are gathered first and removed afterwards, so the list is not changed while it is
		// being iterated.
		ArrayList<Link> toRemove = new ArrayList<Link>();
		for (Link el : assocs.getTheLinks()) {
			Vertex p = P.getVertex(el.getP());
			if (p == null) {
				toRemove.add(el);
				continue;
			}

			if (p.isLeaf() && !p.hasAssociate()) {
				toRemove.add(el);
				continue;
			}
			Vertex h = H.getVertex(el.getH());
			if (h == null) {
				toRemove.add(el);
				continue;
			}
			if (h.isLeaf() && !h.hasAssociate()) {
				toRemove.add(el);
			}
		}
		assocs.getTheLinks().removeAll(toRemove);
	}

	public PhylogenyDisplayOptions getDisplayOpt() {
		return displayOpt;
	}

	/**
	 * <p>Get the smallest possible number of non-codivergence events.
	 * 
	 * <p>Currently, the trivial lower bound is just 0 -- but this could be refined.
	 * 
	 * @return
	 */
	public int getLowerBoundNCE() {
		return 0;
	}
	
	public ArrayList<CophyMap> getMapArray() {
		listOfMaps = POpt.toArray();
		return listOfMaps;
	}

	public int getNumAssociations() {
		return assocs.numAssociations();
	}

	public JungleBounds getOptimalValues() {
		if (!hasMaps())	{
			return null;
		}
		return POpt.getOptimalValues();
	}

	public Associations getLeafAssociations() {
		return assocs;
	}

	public ParetoFront getPOpt() {
		return POpt;
	}

	public Project getProject() {
		return proj;
	}

	/**
	 * Generate a random map of P into H consistent with the associations.
	 */
	public CophyMap getRandomMap() {
		Phylogeny P = getP();
		Phylogeny H = getH();
		CophyMap map = new CophyMap(this);
		map.constructFromLabels(H, P, assocs);
		map.makeRandomMap();
		return map;
	}

	/**
	 * Get a reconciled binary tree. This is constructed by mapping leaves to
	 * leaves, then calc'ing the smallest map.
	 * 
	 * @return
	 */
	public CophyMap getReconciledTree() {
		Phylogeny P = getP();

		// Internal associations are cleared so that the reconciliation starts from the leaf labels
		// alone.
		P.clearInternalAssociations();

		Phylogeny H = getH();

		CophyMap map = new CophyMap(this);
		map.constructFromLabels(H, P, assocs);

		map.reconcile();

		map.makeJArcTree();

		map.calcTotalEventCount();

		return map;
	}

	public HashSet<Vertex> getSubtreeImage(Vertex p) {
		return subtreeImage.get(p);
	}

	public HashSet<Vertex> getSubtreePreimage(Vertex h) {
		return subtreePreimage.get(h);
	}

	public Map<Vertex, Vertex> getTrivialMatchingSubtrees(Map<Vertex, Vertex> MS) {
		Map<Vertex, Vertex> TMS = new HashMap<Vertex, Vertex>();

		for (Vertex p : MS.keySet()) {
			Vertex h = MS.get(p);
			// Trivial means exactly one side is a leaf.
			if ((p.isLeaf() && !h.isLeaf()) || (!p.isLeaf() && h.isLeaf())) {
				TMS.put(p, h);
			}
		}

		return TMS;
	}

	public Map<Vertex, Vertex> getTrivialMatchingSubtrees() {
		Map<Vertex, Vertex> MS = getMatchingSubtrees();
		return getTrivialMatchingSubtrees( MS );
	}

	public Map<Vertex, Vertex> getTrivialParasiteSubtrees() {
		Map<Vertex, Vertex> TPS = new HashMap<Vertex, Vertex>();

		for (Vertex p : P.V) {
			if (p.isLeaf()) continue;
			Set<Vertex> Im = getSubtreeImage(p);

			// An image of exactly one host means the whole subtree sits on a single host. A subtree
			// with no host has no image, or an empty one, and is skipped.
			if (Im == null || Im.size() != 1) continue;
			Vertex h = Im.iterator().next();
			TPS.put(p, h);
		}
		return TPS;
	}
	/**
	 * Get the largest possible number of events associated with the event
	 * indexed by <code>e</code>.
	 * 
	 * @param e
	 * @return
	 */
	public int getUpperBound(int e) {
		Phylogeny P = getP();
		Phylogeny H = getH();
		switch (e) {
		// Cases 0 and 1 bound the count at 2n − 2 for n parasite leaves, so 5 leaves give 8. Case
		// 3 gives n − 1, so 5 leaves give 4. Any unknown index gives −1.
		case EventCount.CODIVERGENCE_EVENT:
		case EventCount.DUPLICATION_EVENT:
			return 2 * (P.getNumLeaves()) - 2;
		case EventCount.LOSS_EVENT: {
			int n = 0;
			// Each host leaf contributes its depth times the number of parasites linked to it. Two
			// parasites on a host at depth 3 add 6.
			for (Vertex h : H.V) {
				if (h.isLeaf()) {
					if (assocs.invPhi.get(h.label) != null) {
						n += h.getDepth() * (assocs.invPhi.get(h.label).size());
					}
				}
			}
			return n;
		}
		case EventCount.HOSTSWITCH_EVENT:
			return P.getNumLeaves() - 1;
		case EventCount.FAILURE_TO_DIVERGE_EVENT: {
			int nftd = 0;
			// Each parasite leaf contributes its host count minus one, so a leaf with 3 hosts adds
			// 2. The lookup assumes every leaf label has an entry in phi.
			for (Vertex p : P.V) {
				if (p.isLeaf()) {
					nftd += assocs.phi.get(p.label).size() - 1;
				}
			}
			return nftd;
		}
		
		default:
			return -1;
		}
	}

	public double getUpperBoundCost() {
		// Index 1 is weighted by duplicationCost, index 3 by hostswitchCost and index 2 by
		// lossCost.
		return getUpperBound(EventCount.DUPLICATION_EVENT)	* Global.duplicationCost
				+ getUpperBound(EventCount.HOSTSWITCH_EVENT) * Global.hostswitchCost
				+ getUpperBound(EventCount.LOSS_EVENT) * Global.lossCost;
	}

	public int getUpperBoundNCE() {
		// The same three indices as the cost, unweighted. For 5 parasite leaves, indices 1 and 3
		// alone contribute 8 + 4 = 12.
		return getUpperBound(EventCount.DUPLICATION_EVENT)
		+ getUpperBound(EventCount.HOSTSWITCH_EVENT)
		+ getUpperBound(EventCount.LOSS_EVENT);
	}

	public boolean hasMaps() {
		return !POpt.isEmpty();

	}

	/**
	 * Determine whether some parasite leaf has no host, or some host leaf
	 * has no parasite.
	 * 
	 */
	public boolean hasMissingAssociations() {
		for (Vertex p : P.V)
				p.setHasAssociate( false );

		for (Vertex h : H.V) {
			h.setHasAssociate( false );
		}
		
		assocs.calcRanges();

		for (Vertex p : P.getLeaves()) {
			if (assocs.getRange( p.getLabel() ).size() == 0) {
				TreeMap.Log("associations:\n" + assocs);
				TreeMap.Log("P:\n" + P.toString());
				TreeMap.Log("Not all parasites are mapped to host leaves.\n");
				return true;
			}
		}
		for (Vertex h : H.getLeaves()) {
			if (assocs.getInfections(h.getLabel()).size() == 0) {
				TreeMap.Log("Not all hosts have associated parasites.\n");
				return true;
			}
		}

		return false;

	}

	public boolean hasTiming() {
		// Either tree missing means no timing.
		if( getH() != null) {
			if( getP() != null ) {
				if( getH().hasTiming() || getP().hasTiming() ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void initialize() {
		assocs = new Associations( );
		initializeDisplayOptions();
		bounds = new JungleBounds();
		lianas = null;
		subtreeImage = new HashMap<Vertex, HashSet<Vertex>>();
		subtreePreimage = new HashMap<Vertex, HashSet<Vertex>>();
		POpt = new ParetoFront();

	}

	public void initializeDisplayOptions() {
		// TODO: fixed constants should a be moved to a constants file so it is easier to track them
		int fontSize = 10;
		Font labelFont = new Font("Arial", Font.PLAIN,fontSize);
		boolean[] timingFlags = new boolean[6];
		timingFlags[0] = this.hasTiming();
		timingFlags[1] = Global._debugging;
		
		boolean debugging = Global._debugging;
		boolean showLeaves = true;
		boolean showVirtual = false;
		boolean leftToRight = true;
		int arcLengthOption = PDO.XSCALE_WITH_TIME;
		
		int bottomMargin = 0;
		
		// From initialize the trees are still null, hasTiming is false, and the option becomes 2.
		if (this.hasTiming()) {
			arcLengthOption = PDO.XSCALE_WITH_TIME;
		} else {
			arcLengthOption = PDO.XSCALE_SPARSELY;
		}
		
		displayOpt = new PhylogenyDisplayOptions(debugging, showLeaves, showVirtual, leftToRight, PDO.TREE_STYLE_CURVES, arcLengthOption,
				PDO.dARC_COLOUR, PDO.dTEXT_COLOUR, labelFont, bottomMargin, 0);
	}

	public boolean localParetoFiltering() {
		return _localParetoFiltering;
	}

	/**
	 * <p>
	 * Assess the complexity of the tanglegram as
	 * #leaves in H * #leaves in P.
	 * </p>
	 * 
	 */
	public boolean looksTooComplex() {
		// The threshold is inclusive, so 10 × 10 leaves already counts as too complex.
		if ((getH().getNumLeaves() * getP().getNumLeaves()) >= 100) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * Dynamically create a <code>Jungle</code> for this Tanglegram.
	 * </p>
	 * <p>
	 * This is done in several steps:
	 * <ol type="1">
	 * <li>Optionally tighten the bounds using a reconciled tree.</li>
	 * <li>Construct the jungle nodes by twisting each of the lianas
	 * systematically, starting at the leaves of P</li>
	 * <li>Save the jungle to a dot file; also if required, get the Pareto optimal
	 * maps.</li>
	 * </ol>
	 * </p>
	 * 
	 * @return the tanglegram's jungle, or null if none exists
	 * 
	 */
	public Jungle makeJungle() {

		// getLiana needs this map, and initialize leaves it null. Lianas are therefore only
		// available once makeJungle has started, and each run starts with none cached.
		if (lianas == null) {
			lianas = new HashMap<String,Liana>();
		} else {
			lianas.clear();
		}

		TreeMap.Log("Making jungle...\n");
		// Reconciling one map gives a feasible event count. Codivergences can only be raised and
		// duplications and losses only lowered, so the bounds never loosen.
		if (tighteningInitialBounds() ) {
			CophyMap map = getReconciledTree();
			EventCount ec = map.getEventCount();

			bounds.setNumCodivergenceEvents( Math.max(bounds.getNumCodivs(), ec.getNumCodivs()) );
			bounds.setNumDuplicationEvents( Math.min(bounds.getNumDups(), ec.getNumDups()) );
			bounds.setNumLosses( Math.min(bounds.getNumLosses(), ec.getNumLosses()) );
		}

		P.calcDepths();
		H.calcDepths();

		// Must come after calcDepths and before building. It also clears hasAssociate on every
		// vertex of both trees.
		if (hasMissingAssociations()) return null;

		Jungle J = new Jungle( this );
		J.setBounds( bounds );

		boolean _dealingWithMultiHost = false;
		if (_dealingWithMultiHost) {
			for (Vertex p : P.V) {
				assocs.phi.get(p.label).size();

			}
		}

		// hasAssociate is reused here as a "sub-jungle built" marker, so it must start false for
		// every parasite vertex. hasMissingAssociations, called just above, has already cleared
		// it.
		for( Vertex p: P.getVertices() ) {
			p.setHasAssociate(false);
		}
		for( Vertex p: P.getVertices() ) {

			if( p.hasAssociate() ) {
				continue;
			}

			// Children are built before their parent because the parent's lianas combine the
			// children's images from the jungle map.
			for (Vertex q : p.children) {
				if( !q.hasAssociate() ) {
					makeSubJungle( J, (Parasite) q );
					if(	!q.hasAssociate() ) {
						// no maps exist consistent with the cost bound
						return null;
					}
				}
			}

			makeSubJungle(J, (Parasite) p);

			if( !p.hasAssociate() ) {
				// no maps exist consistent with the cost bound
				return null;
			}
		}

		J.cleanup();

		if (!Global._silent) {
			boolean _saved = saveJungleToDot(J);

			if (J.getMakingMaps()) {
				getAcceptableMaps(J);

				TreeMap.Log(printPOpt());
			}

			TreeMap.Log("All done!\n");

			if (_saved)
				TreeMap.Log("Jungle saved as " + getLabel() + "Jungle.dot\n");
			else
				TreeMap.Log("Jungle could not be saved as " + getLabel() + "Jungle.dot\n");
		}

		return J;
	}

	public Tanglegram makeReversedTanglegram() {
		return null;

	}
	/**
	 * Recursive method to make a sub-jungle under this parasite vertex: the
	 * sub-jungles of its children are made first, then the lianas of every
	 * combination of the children's images are twisted.
	 * 
	 * @param J
	 * @param p
	 */
	public void makeSubJungle(Jungle J, Parasite p) {

		// a leaf is mapped onto each of the host locations in its range
		if (p.isLeaf()) {

			Set<String> locLabels = assocs.getHostsOf(p);

			for (String s: locLabels){
				JVertex v = ensureJVertex(p, H.getLocation(s));
				if (acceptableJVertex( v )) {
					J.addJVertex( v );

				} else {
					if (Global._verbose) TreeMap.Log("jvertex " + v + " is not acceptable\n");
				}

				// The JVertex is recorded in the jungle map under p even when acceptableJVertex
				// rejected it.
				if (J.getMap().containsKey(p)){
					( J.getMap().get( p ) ).add(v);
				} else {
					Set<JVertex> set = new HashSet<JVertex>();
					set.add(v);
					J.getMap().put( p , set);
				}
			}

			// On a leaf, hasAssociate marks that its sub-jungle has been built.
			p.setHasAssociate( true );
			return;
		}

		// visit all children of this parasite vertex
		for (Vertex q: p.children) {
			if( !q.hasAssociate() ) {
				makeSubJungle( J, (Parasite) q );

				// A child that gets no entry in the jungle map leaves p unfinished. Its flag is
				// reset so that makeJungle sees the failure and returns null.
				if( !J.getMap().containsKey( q ) ) {
					q.setHasAssociate( false ); // reset the status
					return; // with p not having associate
				}
			}
		}

		// collect the images of every child of p
		List<List<JVertex>> childImages = new ArrayList<List<JVertex>>();
		for (Vertex q: p.children) {
			List<JVertex> qImg = new ArrayList<JVertex>();
			if( !J.getMap().containsKey( q ) )
				throw new TreeMapException("makeSubJungle: " + q + " is not in the map");

			qImg.addAll( J.getMap().get( q ) );
			childImages.add( qImg );
		}

		// twist through all the lianas
		// first, initialise the "array" of iterators
		// over the images of the children.
		List<ListIterator<JVertex>> iters = new ArrayList<ListIterator<JVertex>>();

		boolean _finished = false;
		for(List<JVertex> S : childImages) {
			iters.add(S.listIterator());
		}

		// set up the first combination of child images
		// such that the iterator is not exhausted.

		List<JVertex> currentChildJVertices = new ArrayList<JVertex>();
		int idx = 0;
		for(ListIterator<JVertex> iter : iters) {
			// If any child has an empty image, no combination exists and nothing is twisted.
			if (!iter.hasNext()) return; // one or other iterator is empty!
			currentChildJVertices.add(idx++, iter.next());
		}

		Liana[] Ls = new Liana[ p.getNumChildren() ];
		// Enumerates every combination of one image per child, like an odometer whose first child
		// turns fastest. For child images of sizes 2 and 3 this twists 2 × 3 = 6 liana arrays,
		// then stops.
		while (!_finished) {
			idx = 0;
			// now construct the liana array
			for (JVertex v: currentChildJVertices) {
				Liana L = getLiana(p, v, J);
				Ls[idx++] = L;
			}

			J.Twist(Ls);

			idx = 0;
			// idx becomes the first child whose iterator still has elements. If every iterator is
			// exhausted, the current combination was the last one.
			for(ListIterator<JVertex> iter : iters) {
				if (iter.hasNext()) break;
				idx++;
			}
			if (idx >= iters.size()) {
				// this is the last liana
				_finished = true;
				return;
			}

			// advance to the next combination: restart the exhausted iterators
			// and step the first one that still has elements
			ListIterator<JVertex> it = null;
			// Every child before idx has run out, so its iterator restarts at its first image.
			// This is the carry step of the odometer.
			for (int i = 0; i < idx; i++) {
				it = childImages.get(i).listIterator();
				iters.set(i, it);
				currentChildJVertices.set(i, it.next());
			}
			it = iters.get(idx);
			currentChildJVertices.set( idx, it.next());

		}

	} // makeSubJungle()

	/**
	 * Marks as associated only the vertices named by some link. Other vertices keep their current
	 * flag.
	 */
	public void markEmptyLeaves(){
		for (Link el : assocs.getTheLinks()) {
			Vertex h = H.getVertex(el.getH());
			if (h != null) h.setHasAssociate( true );

			Vertex p = P.getVertex(el.getP());
			if (p != null) p.setHasAssociate( true );
		}
	}

	/**
	 * Merge trivial subtrees between [this] tanglegram and the given tanglegram
	 * <code>T</code>.
	 * 
	 * (Not yet implemented.)
	 * 
	 */
	public Tanglegram mergeTrivialSubs(Tanglegram T) {
		if (T == null) {
			T = new Tanglegram();
		}
		return T;
	}

	public String printPOpt() {
		return POpt.toString();
	}

	public void printPOpt(PrintStream ps) {
		ps.print(POpt.toString());
	}

	public void printAllMaps(PrintStream ps) {
		if (POpt == null) {
			ps.println("No maps exist");
			return;
		}
		ps.print("Host tree \"" + getH().getLabel() + "\":\n");

		ps.print(getH().compressTraverseWrite('\t', null));

		ps.print("Maps of Parasite tree \"" + getP().getLabel() + "\":\n");

		if (POpt.isEmpty()) {
			ps.println("No maps within the bounds were found");
			return;
		}

		for (Set<CophyMap> S : POpt.getTheMaps().values()) {
			for (CophyMap map : S) {
				ps.println("Map#" + map.getMapNumber() + ": "
						+ map.getEventCount().easyParseString());

				ps.print(map.printMappedParasiteTree() + "\n");
			}
		}
	}

	public String printSummaryofMaps() {
		return POpt.printSummary();
	}

	/**
	 * Cleans up this tanglegram by removing empty associations and then the
	 * trivial vertices of both trees.
	 */
	public void removeEmpties() {

		clearEmptyAssociations();

		P.clearTrivialVertices();
		H.clearTrivialVertices();
	}

	public boolean satisfiable() {
		throw new TreeMapException("This isn't yet implemented");

	}

	public boolean saveJungleToDot( Jungle J ) {
		PrintStream out;
		try {
			// The file is named after the label. If it cannot be opened, the stack trace is
			// printed and false is returned.
			out = new PrintStream( getLabel() + "Jungle.dot" );
			J.printDotFormat(out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void setBounds(JungleBounds bounds) {
		this.bounds = bounds;
	}
	/**
	 * @param displayOpt the displayOpt to set
	 */
	public void setDisplayOpt(PhylogenyDisplayOptions displayOpt) {
		this.displayOpt = displayOpt;
	}

	public void setH(Phylogeny T) {
		H = T;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
	}

	public void setLocalParetoFiltering(boolean b) {
		_localParetoFiltering = b;

	}

	/**
	 * Set the currently valid map. If no maps exist, add this to POpt.
	 * 
	 * @param map
	 */
	public void setMap(CophyMap map) {
		// The map is added to POpt only when POpt is empty.
		if (POpt.isEmpty()) POpt.add( map );
		currentMap = map;
	}

	/**
	 * Replace the set of maps with the given Pareto front and number them.
	 * 
	 * @param pf
	 *          the new set of maps.
	 */

	public void setMaps(ParetoFront pf) {
		POpt = pf;
		POpt.numberMaps();
	}

	public void setMaps(Collection<CophyMap> M) {
		POpt.clear();
		for (CophyMap m : M) {
			POpt.add( m );
			// POpt is already non-empty here, so setMap only moves currentMap. The last map in M
			// becomes current.
			setMap( m );
		}
		POpt.numberMaps();
	}

	/**
	 * Set a new parasite phylogeny. If it is a different object from the
	 * current one, i.e. <code>P != T</code>, any previously calculated jungle
	 * vertices and arcs are discarded.
	 * 
	 * @param T
	 */
	public void setP(Phylogeny T) {
		// Jungle vertices and arcs belong to the old parasite tree, so they are dropped when the
		// tree object changes.
		if (P != T) {
			if (V != null) {
				V.clear();
			}
			if (A != null) {
				A.clear();
			}
		}
		P = T;
	}

	/**
	 * Set the associations and mark every linked vertex as having an associate.
	 * 
	 * @param A
	 */

	public void setPhi(Associations A) {
		assocs = A;

		// Every link must name vertices present in both P and H.
		for (Link ell : assocs.theLinks) {
			P.getVertex(ell.getP()).setHasAssociate(true);
			H.getVertex(ell.getH()).setHasAssociate(true);
		}
	}

	/**
	 * Set up the association with this project.
	 * 
	 */
	public void setProject(Project pr) {
		H = pr.getActiveH();
		P = pr.getActiveP();
		// Requires the project to already hold a tanglegram.
		assocs = pr.getTanglegram().getLeafAssociations();
		connectVerticesWithAssociations();
		proj = pr;
	}

	/**
	 * Set the desired method to solve this tanglegram.
	 * 
	 * @param i
	 */
	public void setSolveUsing(int i) {
		solveUsing = i;
	}

	public void setTighteningInitialBounds(boolean initialBounds) {
		_tighteningInitialBounds = initialBounds;
	}

	/**
	 * Show the specified map.
	 * 
	 * @param out
	 * @param i
	 *          the index of the map
	 */
	public void showMap(PrintStream out, int i) {
		// listOfMaps is built once per solve and reused. getMapArray rebuilds it from POpt.
		if (listOfMaps == null) {
			listOfMaps = POpt.toArray();
		}

		if ((i < 0) || (i >= listOfMaps.size())) {
			out.print("No such map: choose index in range [0, "
					+ (listOfMaps.size() - 1) + "].\n");
			return;
		}

		out.println("Host tree:\n" + getH().compressTraverseWrite(' ', null));
		out.println("Newick format: " + getH());

		CophyMap map = listOfMaps.get( i );
		out.print(map.printMappedParasiteTree());
		out.println(map.getEventCount());
		out.println();
	}
	/**
	 * Show all the maps (which have been calculated thus far).
	 * 
	 * @param out
	 */
	public void showMaps(PrintStream out) {
		out.println("Host tree: " + getH().compressTraverseWrite(' ', null));
		out.println("Newick format: " + getH());

		if (listOfMaps == null)	listOfMaps = POpt.toArray();

		for (CophyMap map : listOfMaps) {
			out.print(map.printMappedParasiteTree());
			out.println(map.getEventCount());
			out.println();
		}
		if (listOfMaps.isEmpty()) {
			out.println("No maps within the bounds were found.");
		}
	}

	/**
	 * Search for maps of P into H within the bounds, using the heuristic
	 * search or the jungle.
	 * 
	 * @return true iff some map was found.
	 */
	public boolean solve() {
		listOfMaps = null; // the maps shown after this are this solve's
		if (tighteningInitialBounds() ) {
			tightenBounds();
		}
		TreeMap.Log("bounds: " + getBounds() + "\n");

		if ( localParetoFiltering() )  {
			setLocalParetoFiltering( true );
		}

		// Only the jungle method (Project.setSolutionMethod(SOLVE_WITH_JUNGLE), `j`) builds the jungle.
		if (doHeuristic()) {
			HSearch.search(this);
		} else {
			makeJungle();
		}

		if (Global.isCommandline()) {
			if (Global._verbose) {
				System.out.print(POpt.toString());
				if (POpt.isEmpty()) {
					System.out.println("No maps within the bounds were found.");
				}
			}
		} else {
			TreeMap.Log(printSummaryofMaps());
		}

		return !POpt.isEmpty();

	} // solve()

	public void tightenBounds() {
		int minCE = countMatchingCherries();

		if( bounds == null ) bounds = new JungleBounds();

		// Each matched cherry counts for 2 codivergences. Duplications are capped by the edges of
		// P not used by codivergences. For example, 3 cherries and 9 vertices give codivs ≥ 6 and
		// dups ≤ 8 − 6 = 2. The cap reads the codivergence bound just set, so these two lines must
		// stay in this order.
		bounds.setNumCodivergenceEvents( Math.max(bounds.getNumCodivs(), minCE*2) );
		bounds.setNumDuplicationEvents( Math.min(bounds.getNumDups(), (getP().getNumVertices() - 1) - bounds.getNumCodivs()) );
	}

	public boolean tighteningInitialBounds() {
		return _tighteningInitialBounds;
	}

	
	public boolean showDots() {
		if( getDisplayOpt().getFlag(PDO.DisplayCladeCongruence) || 
				getDisplayOpt().getFlag(PDO.DisplayPValues) ) {
			return true;
		}
		return false;
	}

	
} // Tanglegram
