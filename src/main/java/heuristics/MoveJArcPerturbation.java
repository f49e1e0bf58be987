package heuristics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import treemap.CophyMap;
import treemap.JArc;
import treemap.JVertex;
import treemap.Location;
import treemap.Phylogeny;
import treemap.Tanglegram;
import treemap.TreeMapException;
import treemap.Vertex;

/**
 * An {@link Perturbation} that moves a j-arc to a new "contact location" on the host tree,
 * i.e. closing the arc at a new location. All event counts are thus disturbed, and so a new
 * map is generated.
 *
 */
public class MoveJArcPerturbation extends Perturbation {
	
	private JVertex source; // stored to check Map class operations
	private ArrayList <Location> targets;
	/**
	 * The index is -1 until the first next(). A valid target exists only after that call.
	 */
	private int targetIdx = -1;	

	public JVertex getSource() {
		return source;
	}

	public int getTargetIdx() {
		return targetIdx;
	}

	/**
	 * Construct a MoveJArc comprised of a Map, and an object to be moved to one of a set of
	 * candidate locations in another phylogeny. Also computes the set of candidate locations.
	 *  
	 * @param map the {@link CophyMap} containing the jarc
	 * @param o the j-vertex to be moved
	 * 
	 * @see Perturbation 
	 */
	public MoveJArcPerturbation(CophyMap map, JVertex o) {
		super();
		// A leaf has no children to re-attach, so a leaf source is refused with TreeMapException.
		if(o.isLeaf()) {
			throw new TreeMapException("Cannot construct this perturbation as the supplied j-arc is a leaf");
		}
		this.source = o;
		targets = new ArrayList <Location> ();
		// getCandidateLocations appends to this.targets and returns that same list. The assignment
		// therefore keeps the list built just above.
		targets = this.getCandidateLocations(map, o);
		this.targetIdx = -1; // next() moves to the first target
	}
	
	/**
	 * Find a set of locations for the j-node passed (which represents a q-vertex
	 * on the parasite tree) on the Phylogeny on the other side.
	 * 
	 * @param map the current tanglegram map
	 * @param o the j-vertex to find adjancents for
	 * @return an ArrayList of {@link Location} objects that are candidate new locations
	 * for j-vertex o in the current map
	 */
	public ArrayList<Location> getCandidateLocations(CophyMap map, JVertex o) {
		
	// find the parent of this j-vertex
	JVertex alpha = map.getParent(o);
	
	Phylogeny H = map.getH();
	
	for(Location ell : H.getLocations().values()) {
		
		// leaves of H are never candidates
		if (ell.isLeaf()) {
			continue;
		}
		
		// criteria for candible candidate:
		//		0. ell is not a leaf of H
		//		1. ell is traceable to alpha from ell
		//		2. no two of o's kids trace to same edge in alpha
		//		3. if mu is a child of alpha, then all kids trace to mu!
		//		4. no one traces to o.loc (of course, could be false negative)
		//		5. no one is dereferenced time traveller (of course, could be false negative)
		//		6. o not in fact time traveler

		boolean _traceable = false,
			  	_interpretable = true,
				_time_travelling = false;	
	
		// if there is a parent (not root)...
		if(alpha != null) {
				
			// A location ancestral to alpha's location would place o above its own parent.
			if (ell.isAncestralTo(alpha.getLoc())) {
				_interpretable = false; // redundant perturbation
				// skip this location only; the locations after it are still tried
				continue;
			} else if (alpha.getType() == 1 && ell == alpha.getLoc()) {
				// makes this redundant config (same parent loc)
				_interpretable = false;
				continue;
			}
									
		}// end of checking parent alpha
		
		// even if valid so far, make sure not going right back to location stored (no location change!)
		if(_interpretable && ell != o.getLoc()) {
				
			// associative array to count number of kids traceable to each 
			Map <Location, Vertex> G = new HashMap <Location, Vertex> ();
		
			// now check all o's kids
			Iterator <? extends Vertex> itr = map.getChildren(o).iterator();
			// G maps each child location of ell to the first child of o that traces through it.
			while(itr.hasNext()) {
				JVertex c = (JVertex) itr.next();
			
				// if dereference (to above c), move can't be interpreted
				if( (c.getType() == 1 && c.getLoc().ancEq(ell))
					||	(c.getType() == 2 && c.getLoc().isAncestralTo(ell)) ) {
					// then o will end up being a time traveller, not allowed!
					_time_travelling = true;
					// A type 1 child at or above ell, or a type 2 child strictly above ell, would
					// make o a time traveller.
					break;
				
				// if both of these children traceable to same, conflict!
				} else if (c.getType() == 1 && ell == c.getLoc()) {
					// A type 1 child sitting exactly at ell conflicts with o being placed there.
					_interpretable = false;
					break;
									
				} else {
					// can ell be traced to c?
					if (ell.ancEq(c.getLoc())) {
						// At least one child must lie at or below ell for the move to be kept.
						_traceable = true;
					}
				
					// if H is represented as a binary tree...
					if (ell instanceof Vertex) {
						// then proceed to ensure that children of o only traceable to unique children of ell!
						if(ell.ancEq(c.getLoc())) {
							// then add to table of children, or ensure unique
							Location x = c.getLoc();
							// Climbs from the child's location to the child of ell on its path.
							// This relies on ell lying strictly above c's location.
							while(x.getPar() != ell) {
								x = x.getPar();
							}// closing while
						
							// Two children of o under the same child of ell cannot be read as an
							// event.
							if (G.get(x) == null) {
								// OK, has not been entered yet
								G.put(x, c);
							} else {
								// another child already traces to x; 
								// this configuration can't be interpreted as an event
								_interpretable = false;
								break;
							
							}// end if-else
						} else {
							// the child cannot be traced within H, so this can't be interpretable
							_interpretable = false;
							// In the binary-tree representation, a child not below ell blocks the
							// move.
							break;
						}
					} else {
						// H represented by an edge tree; no further restrictions yet
						if(ell.ancEq(c.getLoc())) {
						}
						
					}// endif-else
				}// all good!
			}// next child with which to try best to trace to ell
		
			// OK if there isan interpretable event, and is at least one child able to be traced (i.e. c ancestral to ell)
			if (_interpretable && _traceable && !_time_travelling) {
				
				// With no parent (o is the root), there is no ancestor condition to meet.
				boolean _anc_traceable = true; // assume true in default; this is the case if no ancestor
				// G is reused to check that alpha's children trace to distinct children of alpha's
				// location.
				G.clear(); // reuse this array to count kids that need to trace
				
				if(alpha != null) {
					_anc_traceable = false; // has an ancestor to try to trace to ...
					// now check all alpha's kids
					itr = map.getChildren(alpha).iterator();
					// Children are read from the current map, with o taken at ell, where it would go.
					while(itr.hasNext()) {
						JVertex c = (JVertex) itr.next();
						Location cLoc = (c == o) ? ell : c.getLoc();
						// At least one of alpha's children must lie at or below alpha's location.
						if (alpha.getLoc().ancEq(cLoc)) {
							_anc_traceable = true; // so far so good...
						}
						// for a parent of type 1, ensure its children trace to unique children of its location
						if (alpha.getType() == 1) {
							// then add to table of children, or ensure unique
							Location x = cLoc;
							// The null test stops the climb at the root: a child not below
							// alpha's location traces to no child of it.
							while(x.getPar() != alpha.getLoc() && x.getPar() != null) {
								x = x.getPar();
							}// closing while
							
							if (G.get(x) == null && x.getPar() != null) {
								// OK, has not been entered yet
								G.put(x, c);
							} else {
								// another child already traces to x, or none of alpha's children
								_interpretable = false;
								// This break leaves only the loop over alpha's children. The
								// candidate is then rejected by the test below.
								break;
							
							}// end if-else
						}// on if
									
					}// next child of alpha
				}// if (alpha != null) from checking on all kids being traceable to alpha
				
				// if can reach alpha from ell
				if (_traceable && _anc_traceable && _interpretable && !_time_travelling) {
					// then ell (at present) is a candidate for this perturbation
					targets.add(ell);
				}
		
			}// success for losing or cospeciating event
		}// endif !=true, i.e. wouldn't go right back to original location
	}// candidate locations next location
	// The field list is returned. A second call appends to the same list.
	return targets;
	
	}// getCandidtateLocation(map, o)
	
		
	/**
	 * This is to do the actual perturbation on some map M (in Tanglegram tgl).
	 * <br>It carries out the nitty gritty and ensures that everything gets carried out properly
	 * for the new Map. It will throw an exception if problems arise.
	 * 
	 * @param tgl the Tanglegram in which the j-vertices and j-arcs are ensured
	 * @param map CophyMap to begin with, which is not damaged in the process,
	 * i.e. retains its original configuration
	 * @return the perturbed copy of the map
	 */
	public CophyMap perturb(Tanglegram tgl, CophyMap map){

		// let M be a copy of this still existing map
		CophyMap M = new CophyMap(map);
		
		// Both maps are checked before anything changes. The target lookup below needs next() to
		// have run first, since index -1 throws IndexOutOfBoundsException.
		map.check();
		M.check();
		
		// 0. Store jarc labels that have to be killed or added
		ArrayList <String> killArcLabels = new ArrayList <String> (), addArcLabels = new ArrayList  <String> ();
				
		// find target location
		Location targetLoc = targets.get(targetIdx);
			
		JVertex topjv, jv = tgl.ensureJVertex(source.getP(), targetLoc);

		// The source j-vertex is dropped from M by its label before the replacement jv is added.
		M.getJVertices().remove(source.getLabel());
		
		jv = tgl.ensureJVertex(source.getP(), targetLoc);
		M.add(jv);
		
		// if not root, remove locked arc and create new
		if(source != M.getRoot() && !jv.getP().isRoot()) {

		    // topjv is the source's parent in M. Its arc to source is swapped for an arc to jv.
		    topjv = M.getParent(source);
		    
		    // remove existing j-arc (topjv, source) 
		    killArcLabels.add(JArc.makeLabel(topjv, source));

		    // add another one, to the new location
		    addArcLabels.add(JArc.makeLabel(topjv, jv));

		    // add in the new arc ensure it exists in arcs table of Tanglegram 
		    tgl.ensureJArc(topjv, jv);
		    
		    // reattach topjv to jv--
		    M.removeChild(topjv, source);
		    // The parent link is set in both directions so M's child and parent tables agree.
		    M.addChild(topjv, jv);
		    M.setParent(jv, topjv);
			
		// of course is now root...
		} else {
			
		    // jv becomes M's root when source was the root or jv's parasite vertex is the root.
		    M.setRoot(jv);
			    
		}
		
		// repeat process for kids
		
		// copy old arcs table
		Map <String, JArc> oldArcs = new HashMap <String, JArc>  ();
		oldArcs.putAll(M.getJArcs());
		
		// 1. create j-vertex and j-arc for new parasite location; re-attach source kids to the
		//    new node in parasite tree; keep j-vertex arcs up
		jv = tgl.ensureJVertex(source.getP(), targetLoc);
		// rebind kids to new arcs, at the same time, adding new arcs and noting old arcs to kill
		Iterator <JVertex> itr = M.getChildren(source).iterator();
		// Children are still listed under source in M. Each one gets a kill label from source and
		// an add label from jv.
		while(itr.hasNext()) {
		    JVertex w = itr.next();
		    killArcLabels.add(JArc.makeLabel(source, w));
		    String s = JArc.makeLabel(jv, w);
		    addArcLabels.add(s);
		    // The arc must exist in tgl, because it is fetched from tgl by label when M is updated
		    // below.
		    tgl.ensureJArc(jv, w);
		}
		
		// check that the add/kill label array stuff aligns
		if(killArcLabels.size() != addArcLabels.size()) {
		    // One add per kill keeps M's arc count unchanged. For example, a non-root source with
		    // 2 children gives 3 kills and 3 adds.
		    throw new TreeMapException("Changing the number of arcs in a map in perturbation method");
		}
		
		// kill (remove) old arcs from the arcs table of the map
		for(String s : killArcLabels) {
		    M.getJArcs().remove(s);
		}
		// add new arcs in...
		for(String s : addArcLabels) {
		    // the arc must exist in the tanglegram
		    M.getJArcs().put(s, tgl.getJArc(s));
		}
		
		// now handle parent and child
		
		// reset the childen array list
		M.getChildren(source).clear();
		
		// so add in those guys
		for(String s : addArcLabels) {
		    // Every added label must resolve in tgl, otherwise TreeMapException is thrown with M
		    // half rebuilt.
		    JArc a = tgl.getJArc(s);
		    if(a != null) {
		        M.add(a);
		        // Re-links the parent and child tables from the new arcs, after the source's child
		        // list was cleared.
		        M.addChild(a.getTop(), a.getBottom());
		        M.setParent(a.getBottom(), a.getTop());
		    } else {
		        throw new TreeMapException("missing j-arc in MoveJArcPerturbation");  
		    }
		}
				
		// and get the jArc tree from the root
		M.makeJArcTree();
		
		// add tree information on total events and transfer event count to the new map
		M.calcTotalEventCount();

		// M is checked again after the arc tree and event counts are rebuilt.
		M.check();
		
		return M;
	}

	public void setData(Object data) {

	}

	public boolean hasNext() {
		
		// True while another target remains. For example, with 3 targets this holds for indices
		// -1, 0 and 1.
		if (targetIdx + 1 < targets.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Increment the current target location to the next one in the list targets; recall that the 
	 * targetIdx field holds the index of the current list of possible locations.
	 */
	public void next() {
		
		// The index can reach targets.size(), one past the last target. getTarget then throws, so
		// callers test hasNext() first.
		if (targetIdx < targets.size()) {
			targetIdx++;
		}
	}

	public Location getTarget() {
		return targets.get(targetIdx);
	}

	public int getNumTargets() {
		return targets.size();
	}
	
}
