package treemap;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import utilities.IndexArray;

/**
 * Maintains a set of TreeMap maps and provides methods to add more.
 * 
 * <pre>
 * Jungle contains as fields the following:
 * &#064;field V map the labels of j-vertices to JVertex objects
 * &#064;field A maps the labels of j-arcs to JArc objects
 * &#064;field M the inverse image of the projection function P-->J
 * &#064;field W the inverse image of the restriction function H-->J
 * &#064;field T the tanglegram
 * &#064;field bounds the bounds for the jungle
 * </pre>
 * 
 * Submaps of a j-vertex are built by combining one submap of each of its 
 * child j-vertices; combinations that fall outside the bounds are dropped, 
 * and the rest may be filtered as they are built.
 */
public class Jungle extends JungleCollection {
	// fields defined in superclasses: V, A

	Tanglegram T;
	private Map<Parasite, Set<JVertex>> M;
	private Map<Location, Set<JVertex>> W;
	private JungleBounds bounds;
	private boolean _filterOnTheFly;

	public boolean getFilteringOnTheFly() { return _filterOnTheFly; }

	/**
	 * A negative rank marks a rank not yet computed; it is then worked out on first request and
	 * kept in the j-vertex.
	 */
	public int getRank(JVertex v) {
		if (v.getRank() < 0) {
			calcRank(v);
		}
		return v.getRank();
	}

	private static final boolean _combiningSubmaps = false;
	
	public Tanglegram getTanglegram() { return T; }
	/**
	 * Constructor.
	 * 
	 * @param tgl the tanglegram defining the jungle
	 */
	public Jungle(Tanglegram tgl) {
		_filterOnTheFly = true;
		T = tgl;
		V = new HashMap<String, JVertex>();
		A = new HashMap<String, JArc>();
		M = new HashMap<Parasite, Set<JVertex>>();
		W = new HashMap<Location, Set<JVertex>>();
		bounds = new JungleBounds();
	}

	/**
	 * Add the j-vertex to the inverse image maps M and W that relate this 
	 * j-vertex to the P and H locations to which it maps.
	 * 
	 * @param v the newly added j-vertex
	 */
	protected void addImages(JVertex v) {
		// M and W hold sets, so registering the same j-vertex twice leaves them unchanged.
		if (M.containsKey(v.p)) {
			M.get(v.p).add(v);
		} else {
			HashSet<JVertex> s = new HashSet<JVertex>();
			s.add(v);
			M.put(v.p, s);
		}
		v.p.setHasAssociate(true);
		if (W.containsKey(v.h)) {
			W.get(v.h).add(v);
		} else {
			HashSet<JVertex> s = new HashSet<JVertex>();
			s.add(v);
			W.put(v.h, s);
		}
	}

	/**
	 * Labels are the keys of V, so two j-vertices with the same label cannot both be held.
	 */
	public void addJVertex(JVertex v) {
		if(V.get(v.getLabel()) != null) {
			throw new TreeMapException("Attempting to add duplicate j-vertex");
		}
		V.put(v.getLabel(), v);
		addImages(v);
	}

	/**
	 * Ranks are found recursively through getRank, so children and the j-vertices below must not
	 * lead back to v. Each step only raises v's rank, and a leaf host vertex then resets it to 0.
	 */
	public void calcRank(JVertex v) {
		if (v.children != null) {
			for (Vertex x : v.children) {
				JVertex u = (JVertex) x;
				v.ensureRankExceeds(getRank(u));
			}
		}
		if (v.h instanceof Vertex) {
			if (((Vertex) v.h).isLeaf()) {
				v.setRank(0);
				return;
			} else {
				for (Vertex x : ((Vertex) v.h).children) {
					// Each child's par location is looked up in W to reach the j-vertices sitting
					// there.
					Location down = x.par;
					Set<JVertex> Y = W.get(down);
					if (Y != null) {
						for (JVertex y : Y)
							v.ensureRankExceeds(getRank(y));
					}
				}
			}
		} else {
			// For a host location that is not a vertex, the j-vertices at its descendant vertex
			// set the lower limit of v's rank.
			Vertex x = v.h.desc();
			Set<JVertex> Y = W.get(x);
			if (Y != null) {
				for (JVertex y : Y) {
					v.ensureRankExceeds(getRank(y));
				}
				return;
			}
		}
	}
	
	
	/**
	 * Calculate ranks of j-vertices for drawing.
	 */
	@Override
	public void calcRanks() {
		Phylogeny H = T.getH();
		H.calcHeights();
		Phylogeny P = T.getP();
		P.calcHeights();
		for (JVertex v : V.values())
			calcRank(v);
		// Arcs are taken in a single pass after all vertex ranks are known, so an ancestor is
		// raised above its descendant's final rank.
		for (JArc a : A.values()) {
			// skip j-arcs whose endpoints are no longer in the jungle
			if(!V.containsKey(a.anc().getLabel())) {
				continue;
			}
			if(!V.containsKey(a.desc().getLabel())) {
				continue;
			}
			a.anc().ensureRankExceeds(a.desc().getRank());
		}
	}
	
	

	/**
	 * Rebuild the vertex and arc maps as label-sorted maps.
	 */
	public void cleanup() {
		// Both maps are rebuilt as TreeMaps so that later iteration, such as in printDotFormat,
		// runs in label order.
		Map<JVertex, JVertex> ancs = new HashMap<JVertex, JVertex>();
		Map<String, JArc> arcs = new TreeMap<String, JArc>();
		for (JArc a : A.values()) {
			arcs.put(a.getLabel(), a);
			ancs.put(a.getBottom(), a.getTop());
			if (a.getTop().p.isRoot())
				ancs.put(a.getTop(),a.getTop());
			if (a.getBottom().p.isLeaf())
				ancs.put(a.getBottom(),a.getBottom());
		}
		A = arcs;
		Map<String, JVertex> vertices = new TreeMap<String, JVertex>();
		for (JVertex v : V.values()) {
			if (!v.p.isLeaf()) {
			}
			vertices.put(v.getLabel(), v);
		}
		V = vertices;
	}

	/**
	 * Create the submaps of a j-vertex by combining a map of each of its children.
	 * 
	 * @param r the parent j-vertex
	 * @param verts k child j-vertices
	 * @param bounds the bounds the new submaps must satisfy
	 */
	public void combineSubmaps(JVertex r, JVertex[] verts, JungleBounds bounds) {
		if (Global._debugging) {
			tmio.TreeMap.Log("combineSubmaps(" + r.getLabel() + ", [");
			for (JVertex jv : verts)
				tmio.TreeMap.Log(" " + jv.getLabel());
			tmio.TreeMap.Log(" ], " + bounds + "\n");
			for (JVertex jv : verts) {
				tmio.TreeMap.Log(jv.getLabel() + " submaps:\n");
				for (CophyMap m : jv.getSubmaps())
					tmio.TreeMap.Log(m.toString());
			}
		}
		// The product of the children's submap counts is the number of combinations and serves
		// only as the initial capacity. It is 0 if some child has no submaps.
		int numNewSubmaps = 1;
		for (int i = 0; i < verts.length; i++) {
			numNewSubmaps *= verts[i].subMaps.size();
		}
		if (r.subMaps == null)
			r.subMaps = new ArrayList<CophyMap>(numNewSubmaps);
		CophyMap phi = null;
		// idx steps through every combination of one submap index per child. Each position counts
		// from 0 below that child's submap count.
		IndexArray idx = new IndexArray(verts.length);
		for (int i = 0; i < verts.length; i++)
			idx.setMaximum(i, verts[i].subMaps.size());
		// The loop body always runs at least once, even before idx is checked.
		do {
			phi = new CophyMap(r);
			int i = 0;
			for (JVertex v : verts) {
				int y = idx.get(i);
				// A child with no submaps contributes neither a submap nor an arc to phi.
				if (!(v.getSubmaps() == null) && !(v.getSubmaps().size() == 0)) {
					CophyMap sub = v.getSubmaps().get(y);
					phi.add(sub);
					JArc a = this.getJArc(JArc.makeLabel(r, v));
					phi.add(a);
				}
				i++;
			}
			phi.calcTotalEventCount();
			// Passing false starts the check at event type 1, so the codivergence lower bound
			// (type 0) is not applied to these partial maps.
			if (bounds.permits(phi.getEventCount(),false)) {				
				// discard anything that does not satisfy the bounds 
				r.addSubMap(phi);
			} else {
				if (Global._verbose)
					tmio.TreeMap.Log("submap phi is outside bounds: phi = " + phi
							+ "; bounds = " + bounds + "\n");
			}
			idx.next();
			if (Global._debugging) {
				tmio.TreeMap.Log("new map: " + phi);
				tmio.TreeMap.Log("All maps:\n");
				for (CophyMap m : r.getSubmaps())
					tmio.TreeMap.Log(m.toString());
			}
		} while (!idx.finished());
		if (Global._debugging) {
			tmio.TreeMap.Log("before Pareto filtering:\n");
			for (CophyMap m : r.getSubmaps())
				tmio.TreeMap.Log(m.toString());
		}
		// Bound and Pareto filtering here runs only in on-the-fly mode, after all combinations are
		// added.
		if (_filterOnTheFly) {
			r.filterSubmaps(bounds);
			if (T.localParetoFiltering())
				r.filterPareto();
		}
		if (Global._debugging) {
			tmio.TreeMap.Log("after Pareto filtering:\n");
			for (CophyMap m : r.getSubmaps())
				tmio.TreeMap.Log(m.toString());
		}
		// A j-vertex left with no submap is removed from V, M and W. Otherwise it is registered in
		// M and W.
		if (r.subMaps.size() == 0) {
			removeJVertex(r);
		} else {
			r.p.setHasAssociate(true);
			addImages(r);
		}
	}
	
	public void constructMaps() {
		
	}
	
	public JungleBounds getBounds() { return bounds; }

	/** Return whether the jungle is in mapping mode. 
	 * @return always {@code false}
	 */
	public boolean getMakingMaps() { return false; }
	
	public Map<Parasite, Set<JVertex>> getMap() { return M; }
	
	/** Return whether the bound on an event type is set and tighter than the tanglegram's bound.
	 * 
	 * @param e index of the event type to be constrained.
	 * @return true if the jungle is constrained by this bound
	 */
	public boolean isBoundBy(int e) {
		// Type 0 counts codivergences and is a lower bound; the other types are upper bounds. A
		// bound counts only when it is tighter than the tanglegram's own bound.
		if (!getBounds().isBoundBy(e))
			return false;
		if (e == EventCount.CODIVERGENCE_EVENT) {
			if (getBounds().num[e] <= T.getLowerBound(e))
				return false;
		} else {
			if (getBounds().num[e] >= T.getUpperBound(e))
				return false;
		}
		return true;
	}

	/**
	 * Return whether the Z cost bound is set and below the tanglegram's upper bound.
	 * @return true if this cost bound must be met
	 */
	public boolean isBoundByCost() {
		if (!getBounds().isBoundByCost())
			return false;
		if (getBounds().getCost() >= T.getUpperBoundCost())
			return false;
		return true;
	}
	
	/** Return whether the bound on the number of non-codivergence events is set
	 * and below the tanglegram's upper bound.
	 * 
	 * @return {@code true} if the NCE bound must be met
	 */
	public boolean isBoundByNCEs() {
		if (!getBounds().isBoundByNCEs())
			return false;
		int n = T.getUpperBoundNCE(); 
		if (getBounds().getNumNCEs() >= n)
			return false;
		return true;
	}
	
	/** Sets vertex ranks and prints all vertices then all arcs, one per line, for drawing with Graphviz
	 * 
	 * @param ps stream to write the Graphviz notation for drawing the jungle.
	 */
	public void printDotFormat(PrintStream ps) {
		ArrayList<JVertex> RV = new ArrayList<JVertex>();
		RV.addAll(V.values());
		// V must not be empty, since RV.get(0) is read next. After sorting, rank rises only where
		// a j-vertex compares strictly greater than the one before it. For example, the order a,
		// a, b gives ranks 0, 0, 1.
		Collections.sort(RV);
		int rank = 0;
		JVertex u = RV.get(0);
		u.setRank(rank);
		for (int i = 1; i < RV.size(); i++) {
			JVertex v = RV.get(i);
			if (u.compareTo(v) < 0)
				rank++;
			v.setRank(rank);
			u = v;
		}
		ps.print("digraph jungle {\n");
		ps.print("\trankdir = RL;\n");
		ps.print("\tnode [shape=point, style=invis];\n");
		List<Set<JVertex>> rankedJVs = new ArrayList<Set<JVertex>>();
		int maxRank = 0;
		for (JVertex v:V.values())
			maxRank = Math.max(maxRank,v.getRank());
		ps.print("\t");
		// This prints a chain rankv0 -> ... -> rankvN with one node per rank, so Graphviz keeps
		// the rank columns in order.
		for (int r=0;r < maxRank;r++) {
			Set<JVertex> S = new HashSet<JVertex>();
			rankedJVs.add(S);
			ps.print("rankv"+r+" -> ");
		}
		Set<JVertex> S = new HashSet<JVertex>();
		rankedJVs.add(S);
		ps.println("rankv"+maxRank+" [style=invis, color=white];");
		// set up label 
		ps.print("\tnode [shape=plaintext, height=0, width=0, style=empty];\n");
		ps.print("\tdetails [shape=box, label=\"Jungle constructed with TreeMap 3.0d\\l");
		ps.print("on "+tmio.TreeMap.tui.getDateString() +"\\l");
		ps.print("Constraints: ");
		String str = "";
		if (isBoundBy(EventCount.CODIVERGENCE_EVENT))
			str += "CEs >= " + getBounds().getNum(EventCount.CODIVERGENCE_EVENT) + "; ";
		if (isBoundBy(EventCount.LOSS_EVENT))
			str += "L <= " + getBounds().getNum(EventCount.LOSS_EVENT) + "; ";
		if (isBoundBy(EventCount.HOSTSWITCH_EVENT))
			str += "S <= " + getBounds().getNum(EventCount.HOSTSWITCH_EVENT) + "; ";
		if (isBoundByNCEs())
			str += "NCEs <= " + getBounds().getNumNCEs() + "; ";
		if (isBoundByCost())
			str += "Z <= " + getBounds().getCost() + "; ";
		if (str.length() > 0)
			ps.print(str);
		else
			ps.print("none");
		ps.print("\\l\"];\n");
		ps.print("\trankv0 -> details [style=invis];\n");
		ps.println("\tedge [style=plain];");
		// group vertices by rank
		for(JVertex v:V.values()) {
			int r = v.getRank();
			if(rankedJVs.get(r)==null) rankedJVs.set(r, new HashSet<JVertex>());
			rankedJVs.get(r).add(v);
			maxRank = Math.max(maxRank, r);
		}		
		// rankedJVs holds maxRank+1 sets, one for each rank found above, so every rank r read here
		// has a set.
		for(int r=0; r <= maxRank; r++) {
			S = rankedJVs.get(r);
			if(S.isEmpty()) continue;
			ps.println("\t{\n\t\trank=same;\n\t\trankv"+r+" [shape=point];");
			for(JVertex v:S) ps.println("\t\t\"" + v.getLabel() + "\";");
			ps.println("\t}");
		}
		// define vertices
		for (JVertex v : V.values()) {
			ps.println("\t\"" + v.getLabel() + "\";");
		}
		// define vertex-vertex arcs
		for (JArc a : A.values()) {
			if(!V.containsKey(a.anc().getLabel())) continue;
			if(!V.containsKey(a.desc().getLabel())) continue;
			ps.print("\t\""+a.anc().getLabel() + "\" -> \"" + a.desc().getLabel() + "\";\n");
		}
		// print ends
		ps.print("}\n");
	}

	/**
	 * Display all J-Vertices to a print stream.
	 * @param ps {@code PrintStream} object to which jungle vertices are sent
	 */
	public void printJVertices(PrintStream ps) {
		ps.print("J-Vertices:\n");
		for (JVertex v : V.values()) {
			ps.println(v.toString());
		}
	}

	/** Display all ranks to a print stream
	 * 
	 * @param ps  to which output string is sent
	 */
	public void printRanks(PrintStream ps) {
		// debugging
		for (JVertex v : V.values()) {
			ps.print(v.getLabel()+": "+v.getRank()+"\n");
		}
	}
	
	/** Display all submaps of all j-vertices
	 * 
	 * @param ps PrintStream to write to.
	 */
	public void printSubmaps(PrintStream ps) {
		for (JVertex v : V.values()) {
			if (v.getSubmaps() == null) continue;
			ps.print(v.getSubmaps());
		}
	}
	
	
	/**
	 * Removes a j-vertex from {@code V} and {@code M, W} 
	 * @param v to remove
	 */
	public void removeJVertex(JVertex v) {
		if (V.containsKey(v.getLabel()))
			V.remove(v.getLabel());
		if (M.containsKey(v.p)) {
			M.get(v.p).remove(v);
		}
		if (W.containsKey(v.h)) {
			W.get(v.h).remove(v);
		}
	}

	/**
	 * Set bounds
	 * @param b the new bounds
	 */
	public void setBounds(JungleBounds b) { bounds = b; }

	/**
	 * Twist lianas together: every j-vertex of the lianas that lies at a permissible 
	 * host location above the lianas' bases, and within the bounds, is joined by 
	 * j-arcs to each of the base j-vertices.
	 * @param Ls the lianas to twist
	 */
	public void Twist(Liana... Ls) {
		if(Global._verbose && Global._debugging) {
			tmio.TreeMap.Err("Twisting lianas...\n");
			for(Liana L:Ls) tmio.TreeMap.Err("\t"+L+"\n");
		}
		Set<Location> baseLine = new HashSet<Location>();
		JVertex[] childJVertices = new JVertex[Ls.length];
		Set<JVertex> union = new HashSet<JVertex>();
		for(Liana l:Ls) {
			baseLine.add(l.base.h);
			// Family positions index childJVertices, so each liana's base must have a distinct
			// position below Ls.length.
			assert (childJVertices[l.base.p.getFamilyPosition()] == null);
			childJVertices[l.base.p.getFamilyPosition()] = l.base;
			union.addAll(l.getJVertices().values());			
		}
		Location top = Location.getMRCA(baseLine);
		if(Global._verbose) {
			tmio.TreeMap.Log("baseline = { ");
			for(Location loc:baseLine) tmio.TreeMap.Log(loc.toString()+" ");
			tmio.TreeMap.Log("}\n");
			tmio.TreeMap.Log("union = { ");
			for(JVertex v:union) tmio.TreeMap.Log(v.toString()+" ");
			tmio.TreeMap.Log("}\n");
		}
		// When the MRCA of the bases is a vertex, top moves to the location above it.
		if(top instanceof Vertex) top = top.par; // truncate at target vertex
		for(JVertex v:union) {
			// drop host vertices not ancestral to the baseline
			// and locations strictly above the top
			if ((v.h instanceof Vertex) && !(v.h.isAncestralTo(baseLine)))
				continue;
			// Locations strictly above top are skipped; top itself is kept.
			if (v.h.isAncestralTo(top) && v.h != top)
				continue;
			boolean _permissible_loc = true;
			// A location that lies below any base's host location would join a j-vertex to an
			// ancestor, so it is rejected.
			for(JVertex w:childJVertices) {
				if(w.h.isAncestralTo(v.h)) {
					// discard these twists because they are invalid
					_permissible_loc = false;
					break;
				}
			}
			if(!_permissible_loc)
				continue;
			// now check bounds
			for(JVertex w:childJVertices) {
				if(!getBounds().permits(v.countEvents(w),false)) {
					_permissible_loc = false;
					break;
				}
			}
			if(_permissible_loc) {
				for(JVertex w:childJVertices) add(v,w);
				v.getP().setHasAssociate(true);
				// addJVertex already calls addImages. The later call matters only for j-vertices
				// already in V, and the sets make it harmless.
				if(!V.containsKey(v.getLabel())) addJVertex(v);
				addImages(v);
			}
		}
	}

}
