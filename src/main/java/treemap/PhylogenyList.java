package treemap;

import java.util.ArrayList;
import java.util.List;

/**
 * The trees of one kind (host or parasite) read from a file, in the order read, looked up by
 * their names.
 */
public class PhylogenyList {

	private List<Phylogeny> list = new ArrayList<Phylogeny>();

	public List<Phylogeny> getList() {
		return list;
	}

	/** The tree with this name, or null when there is none. */
	public Phylogeny get(String treeName) {
		for (Phylogeny T : list)
			if (T.getLabel() != null && T.getLabel().equals(treeName))
				return T;
		return null;
	}

	public boolean contains(String treeName) {
		return get(treeName) != null;
	}

	public void remove(String treeName) {
		Phylogeny T = get(treeName);
		if (T != null)
			list.remove(T);
	}

	public void add(Phylogeny T) {
		list.add(T);
	}
}
