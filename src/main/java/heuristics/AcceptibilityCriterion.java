package heuristics;

/**
 * The specifies the contract public boolean isAcceptable() which verifies whether some
 * factor or measure should be considered when optimizing a tanglegram.
 *
 */
public interface AcceptibilityCriterion {
	
	/**
	 * Returns true when this factor should count while optimizing a tanglegram.
	 */
	public boolean isAcceptable();

}
