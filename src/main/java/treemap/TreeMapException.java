package treemap;

/**
 * The unchecked exception thrown when a tree, map or tanglegram is used in a way it cannot
 * support.
 */
public class TreeMapException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TreeMapException(String message) {
		super(message);
	}
}
