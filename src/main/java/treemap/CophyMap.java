package treemap;

import heuristics.MapPerturbation;
import heuristics.Perturbation;

import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tmio.ScreenVertex;
import tmio.TreeMap;

import utilities.PartiallyOrderable;

public class CophyMap implements Pareto, Comparable<CophyMap>  {
	private Map<JVertex, ScreenVertex> SV = null;
	private JArc up = null;

	private EventCount ec = null;
	protected Map<String, JArc> A = null;					// list of j-arcs for this co-phylogenetic event
	protected Map<String, JVertex> V = new HashMap<String, JVertex>();	// list of j-vertices involved with this co-phylo event
	
	private JVertex root = null; 													// point to the root of the J-tree

	private boolean _isComplete;													// set to true when we have a full assoc set
	private boolean _accumulatingArcs = true;										// set to true when we "add" j-arcs, false if "set"

	private int mapNumber = 0;														// this map's number in a list of other maps
	private Map<JVertex, ArrayList<JVertex>> child;
	private Map<JVertex, JVertex> parent;
	private Phylogeny H;																	// pointer back to the host phylogeny
	private Phylogeny P;																	// pointer back to the parasite phylogeny

	protected Map<Location, Set<Parasite>> infections = null;
	protected Map<Parasite, JVertex> phi = null;									// the mapping from P to J
	private Perturbation p;
	private int maxRank;																// the maximum rank among all J vertices
	private boolean _hasSummaryData;												// set to true when we can speed up analysis w/ special data
	private boolean _hasRanks;

	private ProbabilisticModel pm;
	private boolean _hasDummies;											// set to true when we have inserted dummy nodes
	private boolean _hasJArcTree;											// set to true when we have the tree of J arcs
	protected Tanglegram tgl;
	private boolean _hasScreenCoordinates;						// set to true when we have screen xy information
	private boolean _hasRelativeCoordinates;					// set to true when we have relative xy information
	private boolean _preparedForDrawing;

	public CophyMap() {
		super();
		initialize();
		ec = new EventCount();
		V = new HashMap<String, JVertex>();
	}

	public CophyMap(Phylogeny _H, ParasitePhylogeny _P, Map<Parasite, 
		JVertex> _phi) {
		super();
		initialize();
		H = _H;
		P = _P;
		phi = _phi;
	}

	public CophyMap(Tanglegram t) {
		super();
		initialize();
		tgl = t;
		setHasDummies(false);
		H = tgl.getH();
		P = tgl.getP();
	}

	public CophyMap(JVertex r) {
		super();
		ec = new EventCount();
		root = r;
	}

	/**
	 * The arc map is a new HashMap holding the same JArc objects, so adding or removing arcs does
	 * not affect the source map. phi is rebuilt from the copied vertices. ec stays null until
	 * calcTotalEventCount runs.
	 */
	public CophyMap(CophyMap map) {
		super();
		initialize();
		setJArcs(new HashMap<String, JArc>(map.A));
		for (JVertex v : map.getJVertices().values()) add(v);
		phi = new HashMap<Parasite, JVertex>();
		for (JVertex v : V.values()) phi.put(v.p, v);
		setH(map.getH());
		setP(map.getP());
		setTanglegram(map.getTanglegram());
		setRoot(map.getRoot());
		makeJArcTree();
	}
	


	/**
	 * Does nothing unless arcs are being accumulated or when m has no arcs.
	 */
	public void add(CophyMap m) {
		if (_accumulatingArcs) {
			if (m.A == null) return;
			for (JArc a : m.A.values()) add(a);
		} 
	}
	
	/**
	 * An arc with an existing label replaces the old one.
	 */
	public void add(JArc a) {
		if (A == null) A = new HashMap<String, JArc>();
		A.put(a.getLabel(), a);
	}

	/**
	 * The first vertex registered under a label is kept; later ones with the same label are
	 * ignored.
	 */
	public void add(JVertex jv) {
		if (V.containsKey(jv.label)) return;
		V.put(jv.label, jv);
	}
	
	public void add(JVertex u, JVertex v) {
		JArc a = tgl.ensureJArc(u, v);
		add(a);
	}
	
	private void addJArcChild(JVertex x, JVertex y) {
		if (getChildren().get(x) == null) {
			ArrayList<JVertex> C = new ArrayList<JVertex>();			// init new C with one j-vertex (y)
			C.add(y);
			getChildren().put(x, C);	}
		else getChildren().get(x).add(y);		// get the c array and add one member (y)
	}

	/**
	 * Members that m dominates are collected first and removed after the loop, so S is never
	 * changed while it is being iterated. m is always added, whatever the existing members are.
	 */
	public static void addToParetoSet(CophyMap m, Set<CophyMap> S) {
		Set<CophyMap> Rem = new HashSet<CophyMap>();
		for (CophyMap phi : S) {
			if (m.dominates(phi)) Rem.add(phi);
		}
		S.removeAll(Rem);
		S.add(m);
	}


	/**
	 * For each host-type j-vertex, counts the unbroken run of type-2 ancestors directly above it.
	 * Each host keeps the largest run over all its parasites. Needs the parent table from
	 * makeJArcTree.
	 */
	public void calcHostArcChainLengths() {
		for (JVertex jv : V.values()) {
			if (!(jv.getLoc() instanceof Host)) continue;
			Host h = (Host)jv.getLoc();
			int clength = 0;
			JVertex up = parent.get(jv);
			while(up != null && up.getType() == 2) {
				++clength;
				up = parent.get(up);
			}
			h.setChainLength(Math.max(h.getChainLength(), clength));
		}
	}

	/**
	 * A host's rank is the largest child rank plus that child's chain length plus 1. For example,
	 * a child at rank 2 with chain length 1 gives 4. A vertex with no children gets 0.
	 */
	private void calcHostRank(Vertex v) {
		int r = 0;
		for (Vertex c : v.children) {
			if (c.getRank() <= 0) calcHostRank(c);
			r = Math.max(r, c.getRank() + ((Host) c).getChainLength() + 1);
		}
		v.setRank(r);
	}

	public void calcInfections() {
		// Every location gets an empty set first, so the lookup below finds a set for each
		// j-vertex location. phi is rebuilt from scratch; if two j-vertices share a parasite, the
		// last one seen wins.
		infections = new HashMap<Location, Set<Parasite>>();
		phi = new HashMap<Parasite, JVertex>();
		for (Location loc : H.getLocations().values()) {
			infections.put(loc, new HashSet<Parasite>());
		}
		for (JVertex jv : V.values()) {
			infections.get(jv.getLoc()).add(jv.getP());
			phi.put(jv.getP(), jv);
		}
	}

	//recursively calculates the rank of a JVertex
	private void calcJVertexRank(JVertex v) {
		TreeMap.Err("calculating rank for " + v.getLabel() + ":");
		if (v.getLoc().isLeaf()) v.setRank(0);
		int r = v.getLoc().rank; 										// for starters, assign the rank of the host
		if (getChildren().get(v) != null)
			for (JVertex c : getChildren().get(v)) {
				if (c.rank < 0) calcJVertexRank(c);
				r = Math.max(r, c.rank + (c.isDummy() ? 0 : 1));
			}
		r = Math.max(r, v.getLoc().getRank());
		v.setRank(r);
		Location h = v.getLoc();
		h.setRank(Math.max(r, h.rank)); 							// propogate J-Vertex rank to Host
		// up to parent of host
		for (; h.par != null; h = h.par) {
				int locRank = h.rank;
				h.par.ensureRankExceeds(locRank);
				for (Parasite p : infections.get(h)) {
					String vlabel = JVertex.makeLabel(p, h);
					JVertex u = getJVertex(vlabel);
					u.ensureRankExceeds(locRank - 1);			// give everyone -1 (below is an infected host)
				}
		}
		TreeMap.Err(v.getLabel() + " has rank " + r);
	}
	
	/**
	 * Host-type ranks must be set before the other vertices use them. A non-host vertex's rank is
	 * its local height plus the rank of its location's descendant. For example, height 2 over a
	 * descendant ranked 3 gives 5.
	 */
	private void calcJVertexRanks() {
		for (JVertex v : V.values()) {
			if (v.getType() == 1) 											// host vertex: rank of its location
				v.setRank(v.getLoc().getRank());
		}
		calcLocalJVertexHeights();
		for (JVertex v : V.values()) {
			if (v.getType() == 2)								// local height above the descendant's rank
				v.setRank(v.getLocalHeight() + v.getLoc().desc().getRank());
		}
	}

	private int getLocalJVertexHeight(JVertex v) {
		if (v.getLocalHeight() <= 0) calcLocalJVertexHeight(v);
		return v.getLocalHeight();
	}
	
	/**
	 * Children are done first. A host-type vertex always gets height 0. Any other vertex gets at
	 * least 1, and otherwise one more than its tallest child. A leaf gets 0.
	 */
	private int calcLocalJVertexHeight(JVertex v) {
		if (v.isLeaf()) {
			v.setLocalHeight(0);
			return 0;
		}
		for (JVertex u : child.get(v)) 																			// assign local heights to children
			calcLocalJVertexHeight(u);
		if (v.getType() != 1) {																	// if this is a non-host vertex,
			// get max of children plus 1 since it is non-host
			int lh = 1;
			for (JVertex u : child.get(v)) lh = Math.max(lh, getLocalJVertexHeight(u) + 1);
			v.setLocalHeight(lh);
		}
		else v.setLocalHeight(0);
		TreeMap.Err(v.toString() + " has local height " + v.getLocalHeight());
		return v.getLocalHeight();
	}

	private void calcLocalJVertexHeights() {
		calcLocalJVertexHeight(root);
	}

	/**
	 * Puts host vertices and j-vertices into bins and gives each bin a dense rank. All leaves
	 * share one bin, stored under the label of the first leaf found, so H must have at least one
	 * leaf. Each interior host has its own bin. Host-type j-vertices join their location's bin.
	 */
	public void calcRanks() {
		calcLocalJVertexHeights();
		for (Vertex h : H.getVertices()) h.mark = false;									// initialize the mark
		for (JVertex v : getJVertices().values()) v.mark = false;
		Map<String, SortableJungleItem> L = new HashMap<String, SortableJungleItem>();
		SortableJungleItem zeroBin = new SortableJungleItem();						// all leaves go here, on the bottom
		Vertex zero = null;
		for (Vertex h : H.getLeaves()) {
			if (h.isLeaf()) {
				zero = h;
				break;
			}
		}
		for (JVertex v : getJVertices().values()) {				// leaf J-vertices go to the bottom bin
			if (v.isLeaf()) {
				zeroBin.add(v);
				v.mark = true;
			}
		}
		for (Vertex h : H.getVertices()) {
			if (h.isLeaf()) zeroBin.add(h);
			else {
				SortableJungleItem bin = new SortableJungleItem();
				bin.add(h);
				L.put(h.getLabel(), bin);
			}
			h.mark = true;
		}
		L.put(zero.getLabel(), zeroBin);													// finally, leaves to the bottom
		for (JVertex v : getJVertices().values()) {
			if (v.mark) continue;																	// already processed, avoid rehashing
			if (v.isLeaf()) {
				zeroBin.add(v);
				v.mark = true;
			} else if (v.getType() == 1) {
				String tag = v.getLoc().getLabel();
				if (L.containsKey(tag)) {
					SortableJungleItem bin = L.get(v.getLoc().getLabel());
					bin.add(v);
				} 
				else {
					SortableJungleItem bin = new SortableJungleItem();
					bin.add(v);
					bin.add(v.getLoc());
					L.put(tag, bin);
				}
			}
			else {
				// Non-host j-vertices are binned by location label followed by local height. Their
				// location is an arc, so location "(h1,h3)" with height 2 gives the key "(h1,h3)2".
				String tag = v.getLoc().getLabel() + v.getLocalHeight();
				if (L.containsKey(tag)) {																					// interior vertex
					SortableJungleItem bin = L.get(tag);
					bin.add(v);
				} else {
					SortableJungleItem bin = new SortableJungleItem();
					bin.add(v);
					L.put(tag, bin);
				}
			}
			v.mark = true;
		}
		// now sort by decsendents comparison and break ties into
		// diffferent bins
		List<SortableJungleItem> ranker = new ArrayList<SortableJungleItem>();
		ranker.addAll(L.values());
		// sort L by descendents
		Collections.sort(ranker);
		SortableJungleItem last = ranker.get(0);
		int rank = 0;
		last.setRank(rank);
		// Dense ranking: neighbours that compare equal share a rank, and every difference adds 1.
		// Bins ordered A < B = C < D get ranks 0, 1, 1, 2.
		for (int i = 1; i < ranker.size(); i++) {
			SortableJungleItem sji = ranker.get(i);
			if (last.compareTo(sji) != 0) rank++;
			sji.setRank(rank);
			last = sji;
		}
		_hasRanks = true;
	}

	public void calcSummaryData() {																	// this function calculates some useful summary
		calcTotalEventCount();
																																//   information based on event counts and 
		double pc = (double) ec.getNumCodivs()												//   the number of j-arcs in the system		
				/ (double) (ec.getNumCodivs() + ec.getNumDups());
		double pd = 1 - pc;
		double px = 0;
		// pw is switches per j-arc: 3 switches over 12 arcs gives 0.25. Loss and extinction
		// probabilities are fixed at 0.
		double pw = (double) ec.getNumSwitches() / (double) A.size();
		double pe = 0;
		pm = new ProbabilisticModel(pc, pd, px, pw, pe);											// store a summary model of the probabilities

		_hasSummaryData = true;																						// take note that we have calculated this
	}

	public void calcTotalEventCount() {
		if (ec == null) ec = new EventCount();
		ec.clear();
		for (JArc a : A.values()) ec.add(a.getEC());			// tally up the overall event counts
	}

	/**
	 * Runs only when the arcs and the parent table exist. The root is the only vertex allowed to
	 * have no parent.
	 */
	public void check() {
		if ((A != null) && (parent != null))
			for (JArc a : A.values()) {																			// checks to perform: 
				if (parent.get(a.getBottom()) == null)												//   1. child cannot have null parent
					throw new TreeMapException("Error 1 in CophyMap.check()");
				if (parent.get(a.getBottom()) != a.getTop()) 								//   2.	parent of bottom must be top
					throw new TreeMapException("Error 2 in CophyMap.check()");
				if (V.containsKey(a.getBottom().getLabel()) == false)				//   3. bottom j-vertex not registered with J
					throw new TreeMapException("Error 3 in CophyMap.check()");
				if (V.containsKey(a.getTop().getLabel()) == false)					//   4. top j-vertex not registered with J
					throw new TreeMapException("Error 4 in CophyMap.check()");
				JVertex u = a.getTop();
				JVertex v = a.getBottom();
				if (u.getType() == 1 && u.getLoc() == v.getLoc())//   5. host-type top cannot share its location with bottom
					throw new TreeMapException("Error 6 in CophyMap.check()");
			}
		if ((V != null) && (parent != null))
			for (JVertex v : V.values()) {
				if(v == root) continue;
				if (parent.get(v) == null)																		//   6. if no parent, then must be root
					throw new TreeMapException("Error 5 in CophyMap.check()");
			}
	}
	
	/**
	 * Orders maps by their event counts. More codivergences sort first, since the codivergence
	 * difference is taken the other way round. After that, fewer duplications, then fewer NCEs,
	 * then fewer switches, then fewer losses. For example, 5 codivergences here against 3 in o
	 * gives 3 - 5 = -2, so this map sorts before o. Both maps need a non-null event count.
	 */
	public int compareTo(CophyMap o) {
		EventCount oec = o.getEventCount();
		int c;
		c = oec.getNumCodivs() - ec.getNumCodivs();
		if (c != 0) return c;
		c = ec.getNumDups() - oec.getNumDups();
		if (c != 0) return c;
		c = ec.getNumNCEs() - oec.getNumNCEs();
		if (c != 0) return c;
		c = ec.getNumSwitches() - oec.getNumSwitches();
		if (c != 0) return c;
		c = ec.getNumLosses() - oec.getNumLosses();
		return c;
	}

	/**
	 * Needs tgl set. A repeated parasite-location pair is skipped, so each pair gets only one
	 * j-vertex.
	 */
	public void constructFromLabels(Phylogeny _H, Phylogeny _P,
			Associations assoc) {
		this.P = _P;
		this.H = _H;
		if (this.phi == null)
			this.phi = new HashMap<Parasite, JVertex>();
		else
			this.phi.clear();

		for (Link el : assoc.getTheLinks()) {
			String plabel = el.getP();
			Parasite p = (Parasite) P.getVertex(plabel);
			String hlabel = el.getH();
			Location loc = H.getLocation(hlabel);
			String label = JVertex.makeLabel(p, loc);
			if (containsJVertex(label))
				continue; // can't have more than 1 host lifestage pair
			else {
				JVertex jv = tgl.ensureJVertex(p,loc);
				this.add(jv);
				phi.put(p, jv);
			}
		}
	}

	private boolean containsJVertex(String label) {
		if (getJVertex(label) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Accepts either a CophyMap or an EventCount; any other type never dominates.
	 */
	public boolean dominates(Pareto p) {
		if (p instanceof CophyMap) {
			EventCount e = ((CophyMap) p).getEventCount();
			return ec.dominates(e);
		}
		else if (p instanceof EventCount) {
			return ec.dominates((EventCount)p);
		}
		return false;
	}

	public void draw(Graphics2D G) {
		;
	}

	//	get or create the j-arc from u to v through the tanglegram
	public JArc ensureJArc(JVertex u, JVertex v) {
		if (tgl == null) throw new TreeMapException("tgl is null in CophyMap.ensureJArc()");
		return tgl.ensureJArc(u, v);
	}

	public boolean equals(Object o) {
		if (o instanceof CophyMap) {
			CophyMap m = (CophyMap) o;
			if (this.hashCode() == m.hashCode() && V.keySet().equals(m.V.keySet())) return true;
			else return false;
		}
		return false;
	}

	public void setChild(Map<JVertex, ArrayList<JVertex>> child) {
		this.child = child;
	}

	public Map<JVertex, ArrayList<JVertex>> getChildren() {
		return child;
	}

	/**
	 * Returns null when no child table has been built yet.
	 */
	public ArrayList<JVertex> getChildren(JVertex jv) {
		if (child == null) return null;
		return child.get(jv);
	}

	public EventCount getEventCount() {
		return ec;
	}

	public Phylogeny getH() {
		return H;
	}

	public Map<Location, Set<Parasite>> getInfections() {
		return infections;
	}

	public Map<String, JArc> getJArcs() {
		return A;
	}
	
	private JVertex getJVertex(String label) {
		return V.get(label);
	}

	public JVertex getJVertexWithParasite(Parasite p) {
		return phi.get(p);
	}

	public Map<String, JVertex> getJVertices() {
		return V;
	}
	
	public int getMapNumber() {
		return mapNumber;
	}

	public int getMaxRank() {
		return maxRank;
	}

	public Phylogeny getP() {
		return P;
	}
	
	public Map<Parasite, JVertex> getPhi() {
		return phi;
	}

	/**
	 * Returns a log-likelihood: for event kinds 0 to 3, the log of each kind's probability times
	 * its count. Kinds with a zero count are skipped, so a zero probability never produces log(0)
	 * * 0, which would be NaN. calcSummaryData must have run first so that pm exists.
	 */
	public float getProbability() {
		float lprob = 0;
		for (int n = 0; n < EventCount.NUM_EVENT_TYPES; n++) {
			if (ec.getNum(n) > 0) {
				lprob = (float) (lprob + (Math.log(pm.getProb(n)) * ec.getNum(n)));
			}
		}
		return lprob;
	}

	public JVertex getRoot() {
		return root;
	}

	public Map<JVertex, ScreenVertex> getSV() {
		return SV;
	}

	public Tanglegram getTanglegram() {
		return tgl;
	}

	public JArc getUp() {
		return up;
	}

	/**
	 * The labels are sorted so that HashMap iteration order cannot change the value. Only j-vertex
	 * labels count; arcs are ignored. equals compares this value, then the labels themselves.
	 */
	public int hashCode() {
		ArrayList<String> vlabels = new ArrayList<String>();
		for (JVertex v : V.values())
			vlabels.add(v.getLabel());
		Collections.sort(vlabels);
		return vlabels.hashCode();
	}

	public boolean hasRanks() {
		return _hasRanks;
	}

	public boolean hasSummaryData() {
		return _hasSummaryData;
	}

	private void initialize() {
		setHasJArcTree(false);
		setHasDummies(false);
		_hasScreenCoordinates = false;
		_preparedForDrawing = false;
	}

	/**
	 * Runs at most once per map because of the hasDummies guard. New arcs, removed arcs and new
	 * vertices are collected during the loop and applied only afterwards.
	 */
	public void insertDummyJVertices() { 									// for any j-arc that has >=1 lost host, insert a dummy node
		if (hasDummies()) return;
		TreeMap.Err("Vertices before inserting dummies: " + printVertices());
		ArrayList<JArc> dummyArcs = new ArrayList<JArc>();
		ArrayList<JVertex> dummyJVertices = new ArrayList<JVertex>();
		ArrayList<JArc> killArcs = new ArrayList<JArc>();
		Set<JArc> arrA = new HashSet<JArc>();
		arrA.addAll(A.values());											// must first copy A
		add(getRoot()); 																		// start this chain by adding the root
		for (JArc a : arrA) {
			add(a.getBottom());						 										// make sure we have registered the bottom
			if (a.getEC().getNumLosses() > 0) {   						// if this arc involves loss of host(s) 
				JVertex top = a.getTop();  											// then we know that at least towards top node is valid
				JVertex bottom = a.getBottom();
 				Vertex base = bottom.getLoc().getVertexAbove();	// start to place dummies here
				if (base == null)
					throw new TreeMapException("inserting dummy vertices, one is null");
				Vertex peak = top.getLoc().anc();								// place must be below anc of upper node
				// now work up the tree from bottom towards top by
				// h == base
				JVertex dummy = null;
				// One dummy is made per host vertex passed while climbing from just above bottom's
				// location towards top. Climbing stops at the root or at top's ancestor location.
				// Each dummy carries bottom's parasite and becomes the new bottom of the chain.
				do {
					if(bottom.getP() == null) throw new TreeMapException("bottom.P is null");
					dummy = tgl.ensureJVertex(bottom.getP(), base);
					dummy.setDummy(true);
					dummyJVertices.add(dummy);
					// bottom is the lower JVertex, dummy is upper
					JArc dumarc = new JArc(dummy, bottom);
					dummyArcs.add(dumarc);
					dumarc.setPar(top);
					bottom.setPar(dumarc);
					bottom.setParent(dummy);
					dummy.children.add(bottom);
					bottom = dummy;
					base = base.getVertexAbove();
				} while (base != null && base != peak);
				// finish things off by chaining bottom to the top vertex with
				// one more edge
				dummyArcs.add(new JArc(top, dummy));
				// readjust top's children to point to the dummy jv
				top.children.remove(a.getBottom());
				top.children.add(dummy);
				dummy.setParent(top);
				// List it in a list of dead arcs
				killArcs.add(a);
			}
			else if (a.isHostSwitch()) {
				JVertex top = a.getTop();
				JVertex bottom = a.getBottom();
				Location loc = null;
				// The host-switch dummy carries top's parasite. It sits on the parent of bottom's
				// location when bottom is host-type, otherwise on bottom's own location.
				if (bottom.getType() == 1)
					loc = bottom.getLoc().getPar();
				else
					loc = bottom.getLoc();
				JVertex dummy = tgl.ensureJVertex(top.getP(), loc);
				dummy.setDummy(true);
				dummyJVertices.add(dummy);
				dummyArcs.add(new JArc(top, dummy));
				dummyArcs.add(new JArc(dummy, bottom));
				killArcs.add(a);
			}
		}
		for (JArc a : dummyArcs)
			A.put(a.getLabel(), a);
		for (JArc a : killArcs)
			A.remove(a.getLabel());
		for (JVertex jv : dummyJVertices)
			V.put(jv.getLabel(), jv);
		setHasDummies(true);
		TreeMap.Err("Vertices after inserting dummies: " + printVertices());
	}

	public boolean isEquivalent(PartiallyOrderable y) {
		return false;
	}

	/**
	 * The check runs one way only. Every arc label of this map must appear in newmap; extra arcs
	 * in newmap are not looked at.
	 */
	public boolean isSameMap(CophyMap newmap) {
		boolean _debugging = false;
		if (_debugging) {
			System.out.println(this.toString());
			System.out.println(newmap);
		}
		Iterator<String> iterator = 
			A.keySet().iterator();  
		while(iterator.hasNext()) {  
			String s = iterator.next();
			if(!newmap.A.containsKey(s)) {
				if(_debugging) System.out.println("these are DIFFERENT");
				return false;
			}
		}
		if(_debugging) System.out.println("these are the SAME");
		return true;
	}

	public boolean isStronglyIncompatible() {
		return false;
	}

	public boolean isWeaklyIncompatible() {
		return false;
	}

	/**
	 * Both tables are rebuilt from A alone. If two arcs share a bottom, the later one seen becomes
	 * its parent.
	 */
	public void makeJArcTree() { 													// function that tabulates the parents and children 
		child = new HashMap<JVertex, ArrayList<JVertex>>();					//   of j-arcs/vertices
		parent = new HashMap<JVertex, JVertex>();
		for (JArc a : A.values()) {
			JVertex x = a.getTop();
			JVertex y = a.getBottom();
			addJArcChild(x, y);
			parent.put(y, x);
		}
	}

	public Phylogeny makeMappedPhylogeny() { 				// copies the parasite tree but returns null
		Phylogeny dP = new ParasitePhylogeny();
		dP.getRoot().copySubtree(P.getRoot());
		return null;
	}

	public void makeRandomMap() { 									// makes a random excursion, within associations constraints 
		if (phi == null) throw new TreeMapException("phi is null in CophyMap.makeRandomMap");
		P.clearInternalAssociations();
		for (Parasite p : phi.keySet()) {
			JVertex jv = phi.get(p);
			add(jv);
		}
		putRandomly(P.getRoot());
		setRoot(phi.get(P.getRoot()));  							// retrieve the root of the P transcription in J
		makeJArcTree(); 																// tabulate the parent/child relationships between the j-arcs
	}

	public boolean newPerturb(Jungle J, Perturbation pert) {
		return false;
	}

	// moves the top j-vertex of one of this map's j-arcs to a randomly chosen
	//    allowable location
	// ARGUMENT: a perturbation carrying the JArc to perturb, if null, use random arc
	public boolean perturb(Jungle J, Perturbation pert) {
		boolean _debugging = Global._debugging;
		JArc a = null;
		if (pert == null) {
			Object[] arr = A.values().toArray();
			a = (JArc) arr[Global.rand.nextInt(arr.length)];
		}
		if (pert instanceof MapPerturbation) {
			a = (JArc) pert.getData();
			if (a == null) {
				Object[] arr = A.values().toArray();
				a = (JArc) arr[Global.rand.nextInt(arr.length)];
			}
			// A MapPerturbation whose arc ends at a leaf returns false and leaves the map
			// unchanged.
			if (a.getBottom().isLeaf())
				return false;
		}
		if (a == null) {
			throw new TreeMapException("J-Arc a is null in CophyMap.perturb() method");
		}

		// With no perturbation given, a new one holds the snapshot that unperturb restores.
		p = (pert != null ? pert : new MapPerturbation(this));
		JArc olda = A.get(a.getLabel());
		if (olda == null) {
			throw new TreeMapException("Perturbation instance called that is not defined for this map");
		}
		JVertex top = a.getTop();
		if(_debugging) System.out.println("Moving j-vertex " + top);
		makeJArcTree(); 														// tabulate the parent/child relationships between the j-arcs

		JVertex anc = (JVertex) top.parent; 						// parent of the moving j-vertex
		Location loc = null;

		// now here we choose the location with reservoir sampling 
		int n = 1;

		for (Location candidate : H.getLocations().values()) {// skip possibility of re-attaching on the parent edge
			if ((anc == null || !candidate.ancEq(anc.getLoc())) &&
					// skip tips
			    !(candidate instanceof Vertex && ((Vertex)candidate).isLeaf()) &&
			    candidate != top.getLoc()) {
				// is this location traceable and interpretable
				boolean _traceable = false;
				boolean _interpretable = true;
				boolean _implies_host_switch = false;
				// is moving the new JVertex forward in time by
				// position loc and also implying time travel for
				// a child, if so then this perturbation is not
				// traceable
				boolean _time_travelling = false;
				top.getType();
				for (Vertex child : top.children) {
					JVertex w = (JVertex) child;
					if (w.getLoc().isAncestralTo(candidate)
							|| ((w.getType() == 1) && candidate == w.getLoc())) {
						_time_travelling = true;
						break;
					}
					if (anc != null && candidate.ancEq(anc.getLoc())) {
						_time_travelling = true;
						break;
					}
					if (candidate.ancEq(w.getLoc()))
						_traceable = true;
					else
						_implies_host_switch = true;
				}
				if (_implies_host_switch
						&& candidate instanceof Vertex)
					_interpretable = false;
				if (_traceable && _interpretable && !_time_travelling) {
					// reservoir sampling
					if (Global.rand.nextFloat() <= 1.0
							/ (float) n) {
						loc = candidate;
					}
					n++;
				}
			}
		}
		if (loc == null) return false;
		// loc must be chosen now
		JVertex jv = null;

		jv = J.getJVertex(JVertex.makeLabel(top.getP(), loc));
		if (jv == null) {
			jv = tgl.ensureJVertex(top.getP(), loc);
			J.addJVertex(jv);
		} 

		ArrayList<String> toRemove = new ArrayList<String>();
		ArrayList<String> toAdd = new ArrayList<String>();
		p.setOldRoot(root);
		// The arcs and the root are snapshotted before any relinking, so that unperturb can put
		// both back.
		Map<String,JArc> oldArcs = new HashMap<String,JArc>();
		oldArcs.putAll(A);
		p.setArcs(oldArcs);

		// first do parent relink
		if (anc == null) {
			root = jv;
		} 
		else {
			toRemove.add(JArc.makeLabel(anc, top));
			toAdd.add(JArc.makeLabel(anc, jv));
			a = J.getJArc(JArc.makeLabel(anc, jv));
			if (a == null) {
				a = new JArc(anc, jv);
				J.add(a);
			}
		}
		jv = J.getJVertex(JVertex.makeLabel(top.p, loc));
		// then process chidren
		for (Vertex v : top.getChildren()) { 			// these descendents of top become new descendents of loc
			JVertex w = (JVertex)v;
			toRemove.add(JArc.makeLabel(top, w));
			String s = JArc.makeLabel(jv, w);
			toAdd.add(s);
			if (J.getJArc(s) == null) {
				J.add(new JArc(jv, w));
			}
		}
		// Each removed arc is matched by exactly one added arc, so a perturbation never changes
		// the number of arcs in the map.
		if (toRemove.size() != toAdd.size()) {
			throw new TreeMapException("Changing the number of arcs in a map in perturbation method");
		}
		// now make the linkage adjustments
		for (String s : toRemove) {
			A.remove(s);
		}
		for (String s : toAdd) {
			A.put(s, J.getJArc(s));
		}
		return true;
	}																						// end of perturb method

	public boolean precedes(PartiallyOrderable y) {
		return false;
	}

	public String printArcs() {
		String s = "";
		if (A != null) {
			s += "\tj-arcs = { ";
			List<JArc> L = new ArrayList<JArc>();
			L.addAll(A.values());
			Collections.sort(L);
			for (JArc a : L)
				s += a + " ";
			s += "}\n";
		}
		return s;
	}

	public void printMap(PrintStream ps) {
		if (_isComplete == false)
			return;
		// don't do a map that isn't complete
	}

	public String printMappedParasiteTree() {
		String s = "";
		Map<String,String> suffixes = new HashMap<String,String>();
		for (JArc a : A.values()) {
			JVertex u = a.anc();
			suffixes.put(u.getP().getLabel(), u.getLoc().getLabel());
			if (a.desc().isLeaf()) {
				JVertex v = a.desc();
				suffixes.put(v.getP().getLabel(), v.getLoc().getLabel());
			}
		}
		s += "Parasite tree \"" + P.getLabel() + "\"\n";
		s += P.compressTraverseWrite(' ',suffixes);
		return s;
	}

	/**
	 * Post-order: children without an associate are placed first. By the time p is handled, every
	 * child has a j-vertex in phi. p is then marked so it is never placed again.
	 */
	private void putRandomly(Vertex p) {
	// recursive function that calls itself until we hit the leaf level
		if (p == null)
			throw new TreeMapException("argument p is null in CophyMap.putRandomly");
		if (p.isLeaf()) return;
		for (Vertex q : p.children) {
			if (!q.hasAssociate())
				putRandomly(q);
		}
		// "q" has been placed with an associate
		// the above steps make the assertion that at each step, if I have
		// children, they have all
		// been given associates already
		ArrayList<Liana> Ls = new ArrayList<Liana>();
		for (Vertex q : p.children) { // this list will contain all of the j-vertices that contain the jvertex of the left or right children

			if (!q.hasAssociate())
				throw new TreeMapException("child q has no associate, where it should in CophyMap.putRandomly");
			JVertex jv = phi.get((Parasite) q);
			if (jv == null) throw new TreeMapException("jv is null in CophyMap.putRandomly");
			Ls.add(new Liana(tgl, (Parasite) p, jv));
		}
		// Picks one feasible parent j-vertex at random and links it by an arc to each child's
		// j-vertex.
		JungleCollection feasible = twist(Ls); // finally, find interception of
												// the two lists above
		JVertex v = feasible.randomJVertex(); // this is the final j-vertex we will associate with p
		add(v); // keeping track of v makes it available later for various purposes
		for (Vertex q : p.children) {
			// p equals a j-vertex from which we can enact a transcription
			// follow the transcription
			// and populate the map J
			JVertex w = phi.get(q);
			add(v, w);
		}
		p.setHasAssociate(true);
		phi.put((Parasite) p, v);
	}

	/**
	 * Depths start at 0 on the vertex above the host root, so the root branch itself is counted.
	 */
	public void reconcile() {
		H.getRoot().getVertexAbove().setDepth(0);
		H.getRoot().getVertexAbove().calcChildDepths();
		P.calcDepths();
		reconcile((Parasite) P.getRoot());
	}

	/**
	 * Parasites that already have an associate are left alone. A child sitting on a Vertex
	 * contributes that vertex's parent location; a child on any other location contributes the
	 * location itself. Their MRCA is where p is placed.
	 */
	public void reconcile(Parasite p) {
		if (p.isLeaf()) return;
		if (p.hasAssociate()) return;
		HashSet<Location> locs = new HashSet<Location>();
		for (Vertex q : p.getChildren()) {
			reconcile((Parasite) q);
			JVertex jv = phi.get((Parasite) q);
			if (jv.getLoc() instanceof Vertex)
				locs.add(jv.getLoc().par);
			else
				locs.add(jv.getLoc());
		}
		Location loc = Location.getMRCA(locs);
		JVertex u = tgl.ensureJVertex(p, loc);
		if (p.isRoot()) setRoot(u);
		add(u);
		phi.put(p, u);
		for (Vertex q : p.getChildren()) {
			JVertex jv = phi.get((Parasite) q);
			add(tgl.ensureJArc(u, jv));
		}
		return;
	}


	public void setH(Phylogeny h) {
		H = h;
	}

	public void setJArcs(HashMap<String, JArc> hashMap) {
		A = hashMap;
	}
	
	public void setMapNumber(int i) {
		mapNumber = i;
	}
	

	public void setMaxRank(int r) {
		maxRank = r;
	}

	public void setP(Phylogeny p2) {
		P = p2;
	}

	public void setRoot(JVertex u) {
		root = u;
	}

	public void setSV(Map<JVertex, ScreenVertex> sV) {
		SV = sV;
	}

	public void setTanglegram(Tanglegram tgl) {
		this.tgl = tgl;
	}

	/**
	 * Throws if root, ec, H or P is null. The host and parasite trees are written only in
	 * command-line mode.
	 */
	public String toString() {
		String s = "";
		if (root == null) throw new TreeMapException("root is null in CophyMap.toString");
		s += "cophymap rooted at " +  root.getLabel() + ":\n";
		if (ec == null) 
			throw new TreeMapException("ec is null in CophyMap.toString");
		else
			s += "\tevents = " + ec.easyParseString() + "\n";
		if (H == null)
			throw new TreeMapException("H is null in CophyMap.toString");
		if (P == null)
			throw new TreeMapException("p is null in CophyMap.toString");
		if (Global.isCommandline()) {
			s = s + "Host tree: \"" + H.getLabel() + "\"\n";
			s = s + H.compressTraverseWrite(' ',null);
			s = s + printMappedParasiteTree();
		}
		return s;
	}

	public JungleCollection twist(ArrayList<Liana> Ls) {
		// this function accepts an arraylist of lianas and locates all
		// j-vertices that can serve as a common parent of their bases
		// it returns the feasible placements
		JungleCollection JC = new JungleCollection();
		JungleCollection fps = new JungleCollection();
		// feasible placements
		if(Global._verbose && Global._debugging) TreeMap.Err("Twisting lianas...");
		// create a baseline, this is a set of unique locations, each of which
		// must serve as a child of the JVertex that is eventually placed
		// take the MRCA of this set (not including root) and use this as a
		// lookup point for determining intercepting children
		Set<Location> baseLine = new HashSet<Location>();
		// Each child fills the slot given by its family position. The assert requires that no two
		// children share a position.
		JVertex[] childJVertices = new JVertex[Ls.size()];
		Set<JVertex> union = new HashSet<JVertex>(); 			// this is the union of all jvertices of the lianas
		for (Liana l : Ls) {
			baseLine.add(l.base.h);
			assert childJVertices[l.base.p.getFamilyPosition()] == null;
			childJVertices[l.base.p.getFamilyPosition()] = l.base;
			union.addAll(l.getJVertices().values());
		}
		Location top = Location.getMRCA(baseLine);
		// climb until top is a child of the root
		while (top.par != null && !(top.par == null || top.par.par == null)) top = top.par;
		// now go into the union of all jvertices at this level to find which ones you can choose to meet the demands here
		for (JVertex v : union) {
			// this lianna must be either strictly below baseline or else in the baseline
			if ((v.h instanceof Vertex && !(v.h.isAncestralTo(baseLine)))
					|| (v.h.isAncestralTo(top)) && v.h != top)
				continue;  												// this is not permitted, keep searching
			boolean _permissible_loc = true;
			// A candidate is rejected if any child's location is ancestral to the candidate's
			// location.
			for (JVertex w : childJVertices) 
				if (w.h.isAncestralTo(v.h)) {
					_permissible_loc = false;
					break;
				}
			// it passed this far, it is acceptable
			if (_permissible_loc) {
				// paste into the jungle collection
				for (JVertex w : childJVertices)
					JC.add(v, w);
				// paste this host into list of fps
				fps.add(v);
			}
		}
		return fps;		//return fps instead of JC
	}


	/**
	 * Needs an earlier perturb call that got as far as the snapshot. Only root and A are restored;
	 * the child and parent tables are not rebuilt.
	 */
	public void unperturb() {
		// restore the map to the original
		root = p.getOldRoot();
		A = p.getArcs();
	}

	public JVertex getParent(JVertex jv) {
		return parent.get(jv);
	}

	/**
	 * Creates the parent table on first use. Null arguments are rejected before anything is
	 * stored.
	 */
	public void setParent(JVertex source, JVertex anc) {
		if(parent == null) parent = new HashMap<JVertex,JVertex>();
		if (source == null || anc == null) throw new TreeMapException("source or anc is null in CophyMap.setParet(source, anc)");
		parent.put(source, anc);
	}

	public void removeChild(JVertex top, JVertex bottom) {
		if (child == null) return;
		ArrayList<JVertex> kids = child.get(top);
		kids.remove(bottom);
	}

	public void addChild(JVertex top, JVertex bottom) {
		if (child == null) child = new HashMap<JVertex,ArrayList<JVertex>>();
		if (child.get(top) == null) { 
			ArrayList<JVertex> kids = new ArrayList<JVertex>();
			kids.add(bottom);
			child.put(top, kids);
		}
		else child.get(top).add(bottom);
	}

	/**
	 * Each leaf raises its host's load and passes the new load up the parent chain. The walk
	 * continues while each ancestor's location is ancestral to the leaf's location, and host-type
	 * ancestors raise their own host's load. Leaf locations must be Host.
	 */
	public void assignLoadIndices() {
		// go through each leaf of the cophy tree and walk upwards from the leaf
		// until the parent is not ancestral to the leaf or null
		// reset all host's load to zero
		clearLoadIndices();
		List<JVertex> activeLeaves = new ArrayList<JVertex>();
		for (JVertex v : V.values()) {
			if (v.isLeaf()) {
				Host h = (Host)v.getLoc();
				h.incrementLoad();
				int load = h.getLoad();
				v.setLoadIndex(load);
				JVertex u = parent.get(v);
				while(u != null && u.getLoc().isAncestralTo(v.getLoc())) {
					u.setLoadIndex(load);
					if (u.getType() == 1) ((Host)u.getLoc()).incrementLoad();
					u = parent.get(u);
				}
			}
		}
	}
	
	private void clearLoadIndices() {
		for (Vertex v : H.getVertices()) {
			Host h = (Host)v;
			h.setLoad(0);
		}
	}

	// assigns load indices to the children first, then to v
	private void assignLoadIndices(JVertex v) {
		int idx = Integer.MAX_VALUE;                              // default load to elevate, in case we have no ancestors we will use MAX_VALUE
		if (!v.isLeaf()) {
			for (JVertex u : child.get(v)) assignLoadIndices(u);        // first assign indices to self's children
			for (JVertex u : child.get(v)) {
				JVertex x = parent.get(u);
				while(x.getLoc().isAncestralTo(u.getLoc())) {
					Host loc = (Host)x.getLoc();
					
				}
				if (v.getLoc().isAncestralTo(u.getLoc()))                 // is u a descendent of v
					idx = Math.min(idx, u.getLoadIndex());  // just take minimum of all the load indices of v's decendent j-vertices
			}
			v.setLoadIndex(idx);
			if (v.getLoc() instanceof Host) {
				Host h = (Host)v.getLoc();
				h.incrementLoad();
			}
		}
	}
	
	/**
	 * Dummy vertices are left out, and the rest are sorted so the output is the same regardless of
	 * hash order.
	 */
	public String printVertices() {
		String s = "";
		if (V != null) {
			s += "\tj-vertices = { ";
			List<JVertex> L = new ArrayList<JVertex>();
			for (JVertex v : V.values())
				if (!v.isDummy())
					L.add(v);
			Collections.sort(L);
			for (JVertex v : L)
				s += v + " ";
			s += "}\n";
		}
		return s;
	}

	public void setHasDummies(boolean _hasDummies) {
		this._hasDummies = _hasDummies;
	}

	public boolean hasDummies() {
		return _hasDummies;
	}

	public boolean hasJArcTree() {
		return _hasJArcTree;
	}

	public boolean hasRelativeCoordinates() {
		return _hasRelativeCoordinates;
	}

	public boolean hasScreenCoordinates() {
		return _hasScreenCoordinates;
	}
	
	public void initializeScreenVertices() {
		if (SV == null) SV = new HashMap<JVertex,ScreenVertex>();
	}
	
	public void setHasJArcTree(boolean b) {
		this._hasJArcTree = b;
	}

	public void setHasRelativeCoordinates(boolean b) {
		this._hasRelativeCoordinates = b;
	}

	public boolean isPreparedForDrawing() {
		return _preparedForDrawing;
	}

	public void setPreparedForDrawing(boolean b) {
		this._preparedForDrawing = b;
	}

}
