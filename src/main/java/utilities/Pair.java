package utilities;

/**
 * An ordered pair of two values, the first of type A and the second of type B.
 */
public class Pair<A, B> {

	protected A first;
	protected B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
