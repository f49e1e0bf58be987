package treemap;

public class JungleBounds extends EventCount {
	// fields derived from EventCount: num, totalCost
	public static final int PARASITE_LOAD = 5;
	protected int numNCEs;
	protected int maxLoad;
	protected boolean combineWithAND;
	protected boolean ignoreWeaklyIncompatibleSwitches = false; // default: do not screen for weak compatibility;
	private boolean boundByNCEs = false;
	private boolean bindCost = false;
	private boolean bindLoad = false;
	private boolean[] bind = new boolean[NUM_EVENT_TYPES];
	
	/**
	 * By default only the codivergence count is bound, maxLoad is 1, and results are combined with
	 * AND.
	 */
	public JungleBounds() {
		numNCEs = 0;
		maxLoad = 1;
		totalCost = 0;
		combineWithAND = true;
		bindAll(false);
		setBoundBy(CODIVERGENCE_EVENT,true);
		setBoundByNCEs(false);
	}
	
	/**
	 * bindCost is not changed here.
	 */
	private void bindAll(boolean b) {
		for(int i=0; i < NUM_EVENT_TYPES; i++) 
			bind[i] = b;
		bindLoad = b;
		boundByNCEs = b;
	}
	
	public void calcNumNCEs() {
		numNCEs = super.getNumNCEs();
	}
	
	public void copyFrom(JungleBounds b) {
		super.copyFrom(b);
		this.numNCEs = b.numNCEs;
		this.maxLoad = b.maxLoad;
		this.combineWithAND = b.combineWithAND;
		this.ignoreWeaklyIncompatibleSwitches = b.ignoreWeaklyIncompatibleSwitches;
		this.boundByNCEs = b.boundByNCEs;
		this.bindCost = b.bindCost;
		this.bindLoad = b.bindLoad;
		for(int i=0; i < NUM_EVENT_TYPES; i++)
			this.bind[i] = b.bind[i];
	}
	
	/**
	 * Return {@code true} if the count of event type {@code e} is bound.
	 */
	public boolean isBoundBy(int e) {
		return bind[e];
		}
	
	/**
	 * Return false if some of the event types 1 to 3 is bound.
	 * @return true if none of these event types is bound
	 */
	public boolean isUnbound() {
		for(int i=1; i < NUM_EVENT_TYPES; i++)
			if(bind[i]) return false;
		return true;
	}
	
	/**
	 * A null count is always permitted. With _complete false, type 0 is skipped. In OR mode, a
	 * count passes if it meets any bound type exactly or better. The NCE bound is ignored in OR
	 * mode, and with no bound type set, nothing passes.
	 */
	public boolean permits(EventCount x, boolean _complete) {
		int start = 1;
		if(_complete) start = 0;
		if(x == null) return true;
		if(combineWithAND) {
			for(int i=start; i < NUM_EVENT_TYPES; i++) {
				if(isBoundBy(i) && dominates(i,x.getNum(i)))
					return false;
			}
			if(boundByNCEs && numNCEs < x.getNumNCEs())
				return false;
		} else {
			for(int i=start;i<NUM_EVENT_TYPES;i++) {
				if(isBoundBy(i) && (x.dominates(i,getNum(i)) || x.getNum(i)==getNum(i)))
					return true;
			}
			return false;
		}
		return true;
	}
	
	@Override 
	public boolean dominates(Pareto y) {
		if(y == null) return true;
		if(!(y instanceof EventCount)) 
			throw new TreeMapException("Cannot compare these two objects: both must be of type EventCount.");
		EventCount x = (EventCount) y;
		// Unbound means none of types 1 to 3 is bound. Type 0, cost and NCEs are not considered.
		if(isUnbound()) return false;
		if(combineWithAND) {
			for(int i=1; i < NUM_EVENT_TYPES; i++) {
				if(isBoundBy(i) && x.dominates(i,getNum(i)))
					return false;
			}
			if(bindCost && getCost() > x.getCost())
				return false;
			if(boundByNCEs && numNCEs > x.getNumNCEs())
				return false;
			if(isEquivalent(x)) return false;
			return true;
		} else {
			// only the first bound event type decides
			for(int i=1;i<NUM_EVENT_TYPES;i++) {
				if(isBoundBy(i))
					return dominates(i,x.getNum(i));
			}
			if(boundByNCEs && numNCEs < x.getNumNCEs())
				return true;
			if(isEquivalent(x)) return false;
			return true;
		}
	}
	
	/**
	 * Get maximum parasite load permitted per host vertex
	 * 
	 * @return maximum parasite load per host vertex
	 */
	public int getMaxLoad() { return maxLoad; }
	public void setMaxLoad(int m) { maxLoad = m; }
	
	@Override
	public int getNumNCEs() { return numNCEs; }
	
	/**
	 * Sets numCodivs, maxDups, maxSwitches
	 * @param c
	 * @param proj
	 */
	public void setNumCodivergenceEvents(int c, Project proj) {
		// Worked example with e = 10 edges and c = 3: maxDups = min(current D, 7). maxSwitches =
		// min(current S, 10/2 - 3), at most 2, and since that is below 5 the switch bound is set.
		// The switch cap uses integer division.
		setNumCodivergenceEvents(c);
		int e = proj.getActiveP().getNumEdges();
		bind[CODIVERGENCE_EVENT] = c > 0;
		int maxDups =  Math.min( getNum(DUPLICATION_EVENT), e - c);
		setNumDuplicationEvents(maxDups);
		// The |= keeps a bound that was already set, even when the new cap is not tighter.
		bind[DUPLICATION_EVENT] |= (maxDups < e);
		int maxSwitches = Math.min(getNum(HOSTSWITCH_EVENT), e/2 - c);
		setNumHostSwitches(maxSwitches);
		bind[HOSTSWITCH_EVENT] |= (maxSwitches < e/2);
	}

	/* Print a representation of the bounds */
	@Override
	public String toString() {
		String s = "";
		if(isBoundBy(DUPLICATION_EVENT)) s += "D <= "+getNumDups()+"; ";
		if(isBoundBy(CODIVERGENCE_EVENT)) s += "C >= "+getNumCodivs()+"; ";

		if(isBoundBy(HOSTSWITCH_EVENT)) s += "S <= "+getNumSwitches()+"; ";
		if(isBoundBy(LOSS_EVENT)) s += "L <= "+getNumLosses()+"; ";
		if(isBoundByNCEs()) s += "NCEs <= "+getNumNCEs()+"; ";
		if(isBoundByCost()) s += "Z <= "+getCost()+"; ";
		return s;
	}
	
	public boolean getCombineWithAND() {
		return combineWithAND;
	}
	
	public void setCombineWithAND(boolean b) {
		this.combineWithAND = b;
	}

	public boolean isBoundByNCEs() {
		return this.boundByNCEs;
	}
	
	/**
	 * Returns whether event count x matches these bounds on every bound count 
	 * (when combined with AND) or on some bound count (otherwise).
	 * @param x
	 * @return true if x is equivalent under these bounds
	 */
	@Override
	public boolean isEquivalent(EventCount x) {
		if(isUnbound()) return true;
		if(combineWithAND) {
			for(int i=1; i < NUM_EVENT_TYPES; i++) {
				if(isBoundBy(i) && getNum(i) != x.getNum(i))
					return false;
			}
			if(bindCost && getCost() != x.getCost()) 
				return false;
			if(boundByNCEs && numNCEs != x.getNumNCEs())
				return false;
			return true;
		} else {
			// In OR mode, matching any single bound count is enough.
			for(int i=1; i < NUM_EVENT_TYPES; i++) {
				if(isBoundBy(i) && getNum(i) == x.getNum(i))
					return true;
			}
			if(bindCost && getCost() == x.getCost())
				return true;
			if(boundByNCEs && numNCEs == x.getNumNCEs())
				return true;
			return false;
		}
	}

	public boolean isBoundByCost() {
		return bindCost;
	}
	
	public boolean isBoundByLoad() {
		return bindLoad;
	}
	
	public void setBoundByNCEs(boolean b) {
		boundByNCEs = b;
	}

	public void setBoundBy(int type, boolean b) {
		bind[type] = b;
	}

	public void setBoundByLoad(boolean b) {
		bindLoad = b;
	}
	
	/**
	 * Setting 0 also clears the NCE bound.
	 */
	public void setNumNCEs(int n) {
		numNCEs = n;
		boundByNCEs = (n > 0);		
	}

}
