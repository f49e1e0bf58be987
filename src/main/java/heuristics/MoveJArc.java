package heuristics;

import treemap.JArc;

/**
 * A MoveJArc object represents a type of perturbation in the <b>heuristics</b> package.
 * It provides a Java Bean with just one set and get method for the data of
 * the j-arc to be moved to some other location in a target (host) phylogeny. 
 *
 */
public class MoveJArc extends Perturbation {
	
	/**
	 * Set the (new) data for this perturbation type, at the same time enforcing a type check. 
	 * @param o Object to replace the <i>Object data</i> internal 
	 * data attribute. It is only stored if it is a <b>JArc</b> instance. 
	 */
	public void setData(Object o) {
		// A value that is not a JArc, including null, is ignored, and the previous data stays in
		// place.
		if (o instanceof JArc) {
			this.data = o;
		}	
	}

	public boolean hasNext() {
		return false;
	}
	
	
	
}
