package treemap;

import statistics.TanglegramQualityMeasure;

import utilities.PartiallyOrderable;

/**
 * Counts the codivergences, duplications, losses and host switches of one reconstruction and
 * compares counts by Pareto dominance.
 */
public class EventCount extends TanglegramQualityMeasure implements Pareto {

	protected static boolean _terse = false;

	// weights for each type of event (total cost)
	protected static double COST_CODIVERGENCE = 0;
	protected static double COST_DUPLICATION = 1;
	protected static double COST_LOSS = 1;
	protected static double COST_HOSTSWITCH = 1;

	/* ENUM list of execution event types */
	public final static int CODIVERGENCE_EVENT = 0;
	public final static int DUPLICATION_EVENT = 1;
	public final static int LOSS_EVENT = 2;
	public final static int HOSTSWITCH_EVENT = 3;
	public final static int FAILURE_TO_DIVERGE_EVENT = 4;
	public final static int SAMPLING_FAILURE_EVENT = 5;
	/**
	 * num holds only indices 0 to 3. Event types 4 and 5 are not stored in num.
	 */
	public final static int NUM_EVENT_TYPES = 4; // counted separately for now


	// if true, then a (weakly) incompatible arrangement was found
	protected boolean _weaklyIncompatible = false; // weak orders of descendants
	

	// list of events occured, together with their multiplicity
	protected int[] num = new int[NUM_EVENT_TYPES];
	
	// cost of all events so far
	protected float totalCost;

	
	
	public EventCount()
	{
		for (int i=0; i<NUM_EVENT_TYPES; i++)
			num[i] = 0;
	}
	


	/**
	 * Copies only the counts; _weaklyIncompatible stays false and totalCost stays 0.
	 */
	public EventCount(EventCount ec) {
		super();
		for (int i=0; i<NUM_EVENT_TYPES; i++)
			num[i] = ec.num[i];
	}



	/**
	 * Weighted sum using this class's static COST_ weights. With 3 codivergences, 2 duplications,
	 * 1 switch and 1 loss: 3*0 + 2 + 1 + 1 = 4.
	 */
	public void calcCost() {
		this.totalCost = 0;		
		totalCost += num[CODIVERGENCE_EVENT] * COST_CODIVERGENCE;
		totalCost += num[DUPLICATION_EVENT] * COST_DUPLICATION;
		totalCost += num[HOSTSWITCH_EVENT] * COST_HOSTSWITCH;
		totalCost += num[LOSS_EVENT] * COST_LOSS;
	}


	/**
	 * A null argument leaves the counts unchanged; the incompatibility flag is never merged.
	 */
	public void add(EventCount ec) {
		
		// it may be possible that ec is null
		if (ec == null)
			return;
		
		for (int i=0; i < NUM_EVENT_TYPES; i++)
			num[i] += ec.getNum(i);
	}


	/**
	 * eventtype must be below NUM_EVENT_TYPES.
	 */
	public void addNum(int eventtype, int n) {
		num[eventtype] += n;
	}
	public void addNum(int eventtype) {
		addNum(eventtype, 1);
	}


	/** Sets all numbers to zero. */
	public void clear() {
		for (int i=0;i<NUM_EVENT_TYPES; i++)
			num[i] = 0;
		_weaklyIncompatible = false;
	}


	/**
	 * Clones the array, so later changes to either object do not affect the other. The flag and
	 * cost are not copied.
	 */
	public void copyFrom(EventCount eventCount)
	{
		this.num = eventCount.num.clone();
	}


	public boolean dominates(Pareto p) {
		return false;
	}


	/**
	 * Sets codivergences to 1 and duplications to 0 or vice versa
	 * 	as specified by the input parameter.
	 * 
	 * @param b : if true, then codivergent = true; else duplication = true.
	 */
	public void setCodivergent(boolean b)
	{
		// Only codivergence and duplication counts change.
		num[CODIVERGENCE_EVENT] = (b ? 1 : 0);
		num[DUPLICATION_EVENT] = (b ? 0 : 1);
	}

	/**
	 * Detects Pareto domination for various quality measures,
	 * such as "x codivergences dominate y codivergences" 
	 * 
	 * @param eventType
	 * @param n
	 */
	public boolean dominates(int eventType, int n) {

		// Domination is strict here. Codivergences must exceed n, while the three other costed
		// types must be below n; any other type never dominates.
		switch (eventType)
		{
			// more codivergences is better
			case CODIVERGENCE_EVENT:
				if (getNum(eventType) > n)
					return true;
				else
					return false;			
			// fewer of these is better
			case DUPLICATION_EVENT:
			case LOSS_EVENT:
			case HOSTSWITCH_EVENT:
				if (getNum(eventType) < n)
					return true;
				else
					return false;
			default:
				return false;
		}
	}




	
	
	public boolean dominates(EventCount x) {
				
		// A null rival is always dominated.
		if (x == null) return true;
		
		/** maximize # codivergences */
		if (getNumCodivs() < x.getNumCodivs())
			return false;

		/** minimize # duplications	 */
		if (getNumDups() > x.getNumDups()) 
			return false;

		// minimize # losses
		// it may be the case that one, but not both,
		// requires a sampling failure event,
		// and in this case, the number of losses is about the same.
		if (this.numLossesGreaterThan(x))
			return false;
			
		/** minimize # switches	 */
		if (getNumSwitches() > x.getNumSwitches()) 
			return false;

		/** minimize cost	 */
		if (getCost() > x.getCost())
			return false;

		// Every earlier measure must be at least as good as x's before this tie-break on the
		// non-codivergence total is reached.
		if (getNumNCEs() > x.getNumNCEs())
			return false;
		
		// if equivalent, then don't count as a dominance.
		if (this.isEquivalent(x))
			return false;

		// otherwise, this Pareto dominates x.
		return true;
	}

	

	/**
	 * Recomputes the cost from the current counts, so a count changed since the last call is
	 * never missed.
	 */
	public float getCost() {
		calcCost();
		return totalCost;
	}


	public int getNum(int eventtype) {
		return num[eventtype];
	}


	public int getNumCodivs() {
		return num[CODIVERGENCE_EVENT];
	}


	public int getNumDups() {
		return num[DUPLICATION_EVENT];
	}


	public int getNumLosses() {
		return num[LOSS_EVENT];
	}
	
	public int getNumNCEs()
	{
		return getNumDups() + getNumSwitches() + getNumLosses();
	}


	public int getNumSwitches() {
		return num[HOSTSWITCH_EVENT];
	}




	public int orderInfo(PartiallyOrderable y) {
		return 0;
	}

	public boolean isComparable(PartiallyOrderable y)
	{
		if (orderInfo(y) < -1)
		{
			return false;
		}
		else
			return true;
			
	}

	public boolean isEmpty()
	{
		// A flagged count is never empty, even with all counts zero.
		if (_weaklyIncompatible) return false;
		
		for (int i=0; i < NUM_EVENT_TYPES; i++)
			if (getNum(i) != 0)
				return false;
		return true;
	}
	
	public boolean isEquivalent(EventCount x) {
		
		// Flagged counts are never equivalent, even to themselves.
		if (_weaklyIncompatible || x._weaklyIncompatible)
			return false;

		for (int i=0; i < NUM_EVENT_TYPES; i++)
			if (getNum(i) != x.getNum(i))
				return false;
		return true;
	}


	/**
	 * Gives one loss of slack to the flagged side. Flagged 3 versus unflagged 3: 4 > 3, so true.
	 * Unflagged 4 versus flagged 3: 4 > 4, so false.
	 */
	public boolean numLossesGreaterThan(EventCount y) {
		
		// if only one of the two had a sampling failure event, 
		//	that event might account for any difference in losses.
		if (_weaklyIncompatible)
		{
			if (y._weaklyIncompatible)
				return false; // number of losses should not count anyway;
			else
			{
				if ((getNumLosses() + 1) > y.getNumLosses())
					return true;
				else
					return false;
			}
		}
		else
		{
			if (y._weaklyIncompatible)
			{
				if (getNumLosses() > (y.getNumLosses() + 1))
					return true;
				else
					return false;
				
			}
			else
			// if both are strongly compatible,
			// just count the number of losses.
			{ 
				if (getNumLosses() > y.getNumLosses())
					return true;
				else
					return false;
			}
		}
		
	}





	/**
	 * Returns a new object and leaves both inputs unchanged; the flag is not carried over.
	 */
	public EventCount plus(EventCount ec) {
		EventCount tempEC = new EventCount();
		for (int i=0; i<NUM_EVENT_TYPES; i++)
			tempEC.num[i] = this.num[i] + ec.getNum(i);
		return tempEC;
	}



	public void setNum(int eventtype, int n) {
		num[eventtype] = n;
	}



	public void setNumCodivergenceEvents(int c) {
		setNum(CODIVERGENCE_EVENT, c);
	}


	public void setNumDuplicationEvents(int d) {
		setNum(DUPLICATION_EVENT, d);
	}


	public void setNumHostSwitches(int i) {
		setNum(HOSTSWITCH_EVENT, i);
	}
	
	public void setNumLosses(int numLosses) {
		setNum(LOSS_EVENT, numLosses);
	}
	public void setSwitched(boolean b)
	{
		num[HOSTSWITCH_EVENT] = (b ? 1 : 0);
	}
	
	
	
	/**
	 * A count appears only when above 1, followed by its symbol. For example 2 codivergences, 1
	 * duplication and 3 losses give "2*o3+".
	 */
	private String terseString() {
		String s = "";
		int n = getNumCodivs();
		
		if (n > 1)
			s += n;
		if (n >=1 )
			s+= "*";
		
		n = getNumDups();
		if (n > 1)
			s += n;
		if (n >= 1)
			s+= "o";
		
		n = getNumSwitches();
		if (n > 1)
			s += n;
		if (n >= 1)
			s+= "^";

		n = getNumLosses();
		if (n > 1)
			s += n;
		if (n >= 1)
			s+= "+";
		
		
		return s;
		
	}


	public String toString() {
		return _terse ? terseString() : easyParseString();
	}


	public String easyParseString() {
		String s = "";
		s += "C:" + getNumCodivs() + ", ";
		s += "D:" + getNumDups() + ", ";
		s += "S:" + getNumSwitches() + ", ";
		s += "L:" + getNumLosses() + ", ";
		s += "N:" + getNumNCEs();
		return s;
	}
	
	public String verboseString() {
		String s = "";
		int n;
		
		n = getNumCodivs();
		if (n > 0)
			s += n + " Codivergence" + Global.plural(n) + " ";
		
		n = getNumDups();
		if (n > 0)
			s += n + " Duplication" + Global.plural(n) + " ";		

		n = getNumSwitches();
		if (n > 0)
			s += n + " Host switch" + (n != 1 ? "es" : "") + " ";

		n = getNumLosses();
		if (n > 0)
			s += n + " Loss" + (n != 1 ? "es" : "");

		
		return s;

	}

	@Override
	public Object value() {
		return this;
	}
	
	public void setValue(Object obj) {
		// do nothing
	}



	/**
	 * Hashes only the counts, matching equals, which also ignores the flag and cost.
	 */
	@Override
	public int hashCode() {
		return terseString().hashCode();
	}



	@Override
	public boolean equals(Object o) {
		if (o instanceof EventCount)
		{
			EventCount e = (EventCount)o;
			for (int i=0; i<NUM_EVENT_TYPES; i++)
				if (num[i] != e.getNum(i))
					return false;
			return true;
		}
		else
			return false;
	}

}
