package treemap;

/**
 * A j-arc: the image of a parasite edge, from the j-vertex of the parent to that of the child.
 * It carries the events of that edge (see JVertex.countEvents).
 */
public class JArc extends Arc {

	private EventCount ec;

	/**
	 * The events are counted here, once: host and parasite trees do not change under a j-arc.
	 */
	public JArc(JVertex top, JVertex bottom) {
		super(top, bottom);
		ec = top.countEvents(bottom);
	}

	/** The label of the j-arc from top to bottom, the same as the Arc label "(top,bottom)". */
	public static String makeLabel(JVertex top, JVertex bottom) {
		return "(" + top.label + "," + bottom.label + ")";
	}

	public JVertex getTop() {
		return (JVertex) top;
	}

	public JVertex getBottom() {
		return (JVertex) bottom;
	}

	@Override
	public JVertex anc() {
		return (JVertex) top;
	}

	@Override
	public JVertex desc() {
		return (JVertex) bottom;
	}

	public EventCount getEC() {
		return ec;
	}

	/** True iff the bottom's host location is neither the top's nor below it. */
	public boolean isHostSwitch() {
		return !getTop().h.ancEq(getBottom().h);
	}
}
