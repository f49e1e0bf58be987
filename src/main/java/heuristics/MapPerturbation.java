/*
 * Captures a map's j-arcs and its host tree's locations as arrays, and keeps one index into each
 * for stepping through moves.
 */
package heuristics;

import treemap.CophyMap;
import treemap.JArc;
import treemap.Phylogeny;

/**
 * A perturbation over the j-arcs of a map and the locations of its host tree.
 *
 */
public class MapPerturbation extends Perturbation {

	private Object[] toMove = null;
	private int jarcIdx = -1;	
	private Object[] targets = null;
	private int targetLocIdx = -1;	
	
	public MapPerturbation(CophyMap map) {
		super();
		
		this.toMove = map.getJArcs().values().toArray();
		// An index of -1 means the array is empty; otherwise stepping starts at the first element,
		// index 0.
		this.setJarcIdx((toMove.length > 0) ? 0 : -1);
		
		Phylogeny H = map.getH(); 
		// The candidate targets are every location of the map's host tree, in the order its
		// location map returns them.
		targets = H.getLocations().values().toArray();
		this.setTargetLocIdx((targets.length > 0) ? 0 : -1);
		
	}
	public void setData(Object data) {

		
	}


	public JArc getJArc() {
		return null;
	}
	
	public boolean hasNext() {
		return false;
	}
	
	public void next() {
		
	}
	public void setJarcIdx(int jarcIdx) {
		this.jarcIdx = jarcIdx;
	}
	public int getJarcIdx() {
		return jarcIdx;
	}
	public void setTargetLocIdx(int targetLocIdx) {
		this.targetLocIdx = targetLocIdx;
	}
	public int getTargetLocIdx() {
		return targetLocIdx;
	}	
}
