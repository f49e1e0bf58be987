/*
 * Each constructor builds a Phylogeny from the host flag, a copy or a parsed string, then calls
 * makeIntoHostTree last.
 */
package treemap;

public class HostPhylogeny extends Phylogeny {

	public HostPhylogeny() {
		super(Global.IS_HOST_TREE);
		makeIntoHostTree();
		}

	public HostPhylogeny(Phylogeny T) {
		super(T);
		makeIntoHostTree();
	}

	public HostPhylogeny(String s) {
		super(Global.IS_HOST_TREE);
		this.readFromString(s);
		makeIntoHostTree();
	}
}
