package treemap;

/**
 * Per-event probabilities summarising a map: codivergence, duplication, loss, host switch and
 * extinction. Event types 0 to 3 follow the EventCount numbering.
 */
public class ProbabilisticModel {

	private double[] prob = new double[EventCount.NUM_EVENT_TYPES];
	private double pe;

	/**
	 * @param pc codivergence, @param pd duplication, @param px loss, @param pw host switch,
	 * @param pe extinction
	 */
	public ProbabilisticModel(double pc, double pd, double px, double pw, double pe) {
		prob[EventCount.CODIVERGENCE_EVENT] = pc;
		prob[EventCount.DUPLICATION_EVENT] = pd;
		prob[EventCount.LOSS_EVENT] = px;
		prob[EventCount.HOSTSWITCH_EVENT] = pw;
		this.pe = pe;
	}

	/**
	 * The probability of an event type 0 to 3 (codivergence, duplication, loss, host switch).
	 */
	public double getProb(int eventType) {
		return prob[eventType];
	}
}
