package treemap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds parasite-host Links in insertion order. phi (parasite to hosts) and invPhi (host to
 * parasites) are per-label caches built from theLinks.
 */
public class Associations {

	protected Map<String, Set<String>> phi = null;
	protected Map<String, Set<String>> invPhi = null;
	protected ArrayList<Link> theLinks;
	
	
	/**
	 * 
	 * This constructor creates an "empty" Associations object.
	 */
	public Associations()
	{
		initialize();
	}
	
	/** The number of Link objects currently present. */
	public int size()
	{
		return (theLinks != null ? theLinks.size() : 0);
	}

	/** The ith link */
	public Link get(int i)
	{
		return theLinks.get(i);
	}
	
	public String toString()
	{
		String str = "";
		for (Link a : theLinks)
				str = str + a + "\n";
			
		return str;
	}

	
	public ArrayList<Link> getTheLinks()
	{
		return theLinks;
	}
	
	/**
	 * Shares assoc's Link objects but not its phi or invPhi caches, which are rebuilt when asked
	 * for.
	 */
	public Associations(Associations assoc)
	{
		initialize();
		theLinks.addAll(assoc.theLinks);
	}
	
	/**
	 * Rebuilds both maps from scratch. Links (p1,h2) and (p1,h1) give phi p1 -> {h1,h2}; TreeSet
	 * keeps labels sorted.
	 */
	public void calcRanges() {
		
		phi = new HashMap<String, Set<String>>();
		invPhi = new HashMap<String, Set<String>>();
		
		String p;
		String h; 
		
		for (Link el : theLinks)
		{
			p = el.getP();
			h = el.getH();
			
			// add host to parasite's range
			if (phi.containsKey(p))
				phi.get(p).add(h);
			else
			{
				Set<String> range = new TreeSet<String>();
				range.add(h);
				phi.put(p, range);
			}

			
			// add parasite to host's infections 
			if (invPhi.containsKey(h))
				invPhi.get(h).add(p);
			else
			{
				Set<String> infections = new TreeSet<String>();
				infections.add(p);
				invPhi.put(h, infections);
			}
			
		}
		
	}


	public int numAssociations() {
		
		return theLinks.size(); 
	}

	
	/**
	 * Creates a copy if this Associations object. 
	 */
	@Override
	public Associations clone() {
		Associations A = new Associations();
		A.theLinks.addAll(this.theLinks);
		return A;
	}


	public Object copy() {
		return null;
	}


	/**
	 * Returns the set of all labels of hosts that a given parasite infects.
	 * phi(plabel)
	 * 
	 * @param plabel
	 */
	public Set<String> getRange(String plabel) {

		if (phi == null)
			phi = new HashMap<String, Set<String>>();
		
		// Once a label's range is cached, later link or unlink calls do not change it. A label
		// with no links caches an empty set.
		Set<String> range = phi.get(plabel);
		if (range == null)
		{
			range = new TreeSet<String>();
			for (Link el : theLinks)
				if (el.getP().equals(plabel))
					range.add(el.getH());
			phi.put(plabel, range);
			return range;
		}
		else
			return range;
	}



	/**
	 * Returns the set of all parasite labels of parasites that infect a given host. 
	 * inv_phi(hlabel)
	 *   
	 * @param hlabel
	 */
	public Set<String> getInfections(String hlabel) {
		
		if (invPhi == null)
			invPhi = new HashMap<String, Set<String>>();

		Set<String> infections = invPhi.get(hlabel);
		if (infections == null)
		{
			infections = new TreeSet<String>();
			for (Link el : theLinks)
				if (el.getH().equals(hlabel))
					infections.add(el.getP());
			invPhi.put(hlabel, infections);
			return infections;
		}
		else
			return infections;
		
	}


	/** Initializes (or re-initializes) this Associations object. */
	public void initialize()
	{
		theLinks = new ArrayList<Link>();
	}

	
	/** Associates parasite p with the host h */
	public Link link(Vertex p, Vertex h)
	{
		Link el = link(p.getLabel(), h.getLabel());
		p.addAssociation(el);
		return el;
	}
	
	

	/** Associates the parasite labelled parasiteLabel
	 * 	with the host labelled hostLabel */
	public Link link(String parasiteLabel, String hostLabel) {

		// Duplicates are found by Link equality. A repeated pair returns the new, unstored Link,
		// which is equal to the stored one.
		Link el = new Link(parasiteLabel, hostLabel);
		
		// if link already exists, then don't do anything.
		if (theLinks.contains(el))
			return el;
		
		theLinks.add(el);
		
		return el;
	}


	/**
	 * Unsafely inserts a range for a parasite without checking if the parasite currently exists.
	 * If a parasite does not already exist, then it is created on insertion. 
	 */
	public void put(String p, Set<String> r) {
		// Pairs already present are skipped, and an empty r adds nothing.
		for (String h : r)
			link(p, h);
	}

	
	/** Disassociates parasite p and host h */
	public void unlink(Vertex p, Vertex h)
	{
		unlink(p.getLabel(), h.getLabel());
	}
	
	/** Disassociates the parasite and host with labels parasiteLabel and hostLabel, respectively */
	public void unlink(String parasiteLabel, String hostLabel) {
		
		Link el = new Link(parasiteLabel, hostLabel);
		// Removes the first equal Link; an absent pair changes nothing.
		theLinks.remove(el);
	}

	

	public boolean hasMultipleHosts(Vertex p) {
		return hasMultipleHosts(p.getLabel());
	}


	private boolean hasMultipleHosts(String p) {
		int count = 0;
		for (Link el : theLinks)
			if (el.getP().equals(p))
				count++;
			// This runs once, after the loop has counted every link for p.
			if (count > 1)
				return true;
		return false;
	}

	public boolean hasMultipleParasites(Vertex h) {
		return hasMultipleParasites(h.getLabel());
	}

	private boolean hasMultipleParasites(String h) {
		int count = 0;
		for (Link el : theLinks)
			if (el.getH().equals(h))
				count++;
			// This runs once, after the loop has counted every link for h.
			if (count > 1)
				return true;
		return false;
	}

	
	public Set<String> getHostsOf(Vertex p)
	{
		return getRange(p.getLabel());
	}

	/** Returns the hosts that the parasite p infects. */
	public Set<String> getRangeOf(Vertex p)
	{
		// Builds every range on first use, and again when p's range is not yet cached (getRange
		// caches one label at a time). Returns null for a parasite with no links unless getRange
		// already cached an empty set for it.
		if (phi == null || !phi.containsKey(p.getLabel()))
		{
			phi = new HashMap<String,Set<String>>();
			calcRanges();
		}
		return phi.get(p.getLabel());
	}


	public Map<String, Set<String>> getPhi() {
		return phi;
	}
	
}
