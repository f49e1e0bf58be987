/*
 * Stores one cost for each of four event types (codivergence, duplication, loss, host switch),
 * with a getter and setter for each.
 */
package treemap;

public class EventCost {

	/**
	 * Each cost is 0.0 until its setter runs, and the setters store any double unchecked,
	 * including negative values.
	 */
	private double codivergenceCost;
	private double duplicationCost;
	private double lossCost;
	private double hostswitchCost;
	
	public double getCodivergenceCost() {
		return codivergenceCost;
	}
	public double getDuplicationCost() {
		return duplicationCost;
	}
	public double getHostswitchCost() {
		return hostswitchCost;
	}
	public double getLossCost() {
		return lossCost;
	}
	public void setCodivergenceCost(double c) {
		this.codivergenceCost = c;
	}
	public void setDuplicationCost(double d) {
		this.duplicationCost = d;
	}
	public void setHostswitchCost(double h) {
		this.hostswitchCost = h;
	}
	public void setLossCost(double l) {
		this.lossCost = l;
	}
	
}
