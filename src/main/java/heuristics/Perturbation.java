package heuristics;

import java.util.Map;

import treemap.JArc;
import treemap.JVertex;

/**
 * <p>A Perturbation is a class containing action code for perturbation to be used 
 * in a heuristics search on a parsimonious tanglegram. C.f. some state on which to 
 * carry out some kind of change, called a <b>Perturbation</b>, which applied to the
 * current state neighbouring (or <i>adjacent</i>) states to evaluate.</p> 
 * <p>When iterating over some set of elementary moves which transform a given state,
 * the Strategy design pattern can be used. Here, by extending the programming contract
 * described by this class, and overriding the methods defined here, skeletal class
 * elements of such a <b>Strategy</b> have been constructed.</p>
 * 
 *
 */
public abstract class Perturbation {
	
	/**
	 * Package-visible, and written only by setOldRoot in this class.
	 */
	JVertex oldRoot;

	/**
	 * Holder for a Map of added (or removed) arcs.
	 */
	private Map<String, JArc> arcs = null;
	
	/**
	 * Subclasses keep their payload here. It stays null until a subclass's setData stores
	 * something.
	 */
	protected Object data;
	
	/**
	 * Set the (new) data for this perturbation type. 
	 * @param data Object to replace the <i>Object data</i> internal data attribute. 
	 */
	public abstract void setData(Object data);
	
	/**
	 * Get the data (returns an Object cast) for this perturbation type. 
	 * @return the Object data currently being stored
	 */
	public Object getData() {
		return this.data;
	}
	
	/**
	 * Set the Map of added arcs.
	 * @param added a Map from labels of arcs added to the JArc objects so labelled which 
	 * are added to a Map M
	 */
	public void setArcs(Map<String, JArc> added) {
		// Only the reference is stored, so later changes the caller makes to the map show through
		// getArcs.
		arcs = added;
	}

	/**
	 * Return the Map of added (or removed) arcs by a perturbation.
	 * @return the Map of arcs added (or removed) from a Map
	 */
	public Map<String, JArc> getArcs() {
		return arcs;
	}

	/**
	 * record the old root so that it can be replaced later if the perturbation is to 
	 * be undone
	 * @param r the current root
	 */
	public void setOldRoot(JVertex r) {
		oldRoot = r;
	}

	/**
	 * retrieve the old root so that it can be replaced if the perturbation is to 
	 * be undone
	 * @return the old root
	 */
	public JVertex getOldRoot() {
		return oldRoot;
	}
	
	/**
	 * Lets a search loop step through a subclass's moves until this returns false.
	 */
	public abstract boolean hasNext();
	
}
