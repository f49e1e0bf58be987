package treemap;

import java.util.Set;

/**
 * Host-tree vertex with a load (its association count) and a chain length, both changed only
 * through these setters.
 */
public class Host extends Vertex {

	/** Sets of vertices of the corresponding parasites */ 
	public Set<Parasite> parasites;
	
	/** The chain length of this host. */
	private int chainLength;

	/**
	 * The number of associations this host has. 
	 */
	private int load; 	
	
	
	public Host(){}
	
	public Host(String s) {
		
		super(s);
	
	}


	public int getChainLength() {
		return chainLength;
	}


	public int getLoad() {
		return load;
	}

	public void incrementLoad()
	{
		load++;
	}
	
	/**
	 * Returns a fresh, unlabelled Host and copies nothing from this one.
	 */
	@Override
	public Vertex makeAnother() {
		return new Host();
	}

	/** 
	 *  Does not follow from the fact that this's location precedes jv's location
	 * 
	 */
	public boolean precedes(JVertex jv) {
		// Delegates to precedes on jv's location.
		return precedes(jv.getLoc());

	}
	public void setChainLength(int cl) {
		chainLength = cl;	
	}

	public void setLoad(int l) {
		this.load = l;
	}
	
}
