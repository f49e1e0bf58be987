package treemap;

import utilities.Pair;

/**
 * An association between a parasite and a host, held by their labels: the parasite label first,
 * the host label second. Two links are equal when both labels are equal.
 */
public class Link extends Pair<String, String> {

	public Link(String parasiteLabel, String hostLabel) {
		super(parasiteLabel, hostLabel);
	}

	/** The parasite label. */
	public String getP() {
		return getFirst();
	}

	/** The host label. */
	public String getH() {
		return getSecond();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Link))
			return false;
		Link el = (Link) o;
		return java.util.Objects.equals(getP(), el.getP()) && java.util.Objects.equals(getH(), el.getH());
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(getP(), getH());
	}

	@Override
	public String toString() {
		return "(" + getP() + "," + getH() + ")";
	}
}
