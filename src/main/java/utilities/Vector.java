package utilities;

public class Vector {

	private double[] vec = null; // the vector
	private int dim; // the length of the vector

	public Vector(int d) {
		dim = d;
		vec = new double[dim];
	}

	public Vector(Vector v) {
		dim = v.dim;
		vec = new double[dim];
		add(v);
	}

	public Vector(double... ds) {
		// vec is still null here and dim already equals ds.length, so set() takes its null branch
		// to allocate.
		dim = ds.length;
		set(ds);
	}

	// adds V to this vector
	public void add(Vector V) {
		// V must have at least dim entries. This holds for subtract and dot too.
		for (int i = 0; i < dim; i++) {
			vec[i] += V.val(i);
		}
	}

	// adds the array of doubles to this vector
	public void add(double... ds) {
		for (int i = 0; i < dim; i++) {
			// ds needs at least dim values. Any extra values are ignored.
			vec[i] += ds[i % dim];
		}
	}

	// subtracts V from this vector
	public void subtract(Vector V) {
		for (int i = 0; i < dim; i++) {
			vec[i] -= V.val(i);
		}
	}

	// returns the value at index i
	public double val(int i) {
		return vec[i];
	}

	// returns the dot product of this vector with V
	public double dot(Vector v) {
		double p = 0.0;
		for (int i = 0; i < dim; i++) {
			p += val(i) * v.val(i);
		}
		return p;
	}

	// computes the distance from this vector to V
	public double distanceTo(Vector v) {
		// This is |v - this|, e.g. from (0,0) to (3,4) gives 5.
		Vector x = new Vector(v);
		x.subtract(this);
		return x.mag();
	}

	// computes the magnitude of this vector
	public double mag() {
		return Math.sqrt(dot(this));
	}

	// sets the value at index i to d
	public void set(int i, double d) {
		vec[i] = d;
	}

	// sets the vector to the array of doubles
	public void set(double... ds) {
		// The vector resizes to ds's length and copies the values, so it never shares the caller's
		// array.
		if (dim != ds.length) {
			vec = new double[ds.length];
			dim = ds.length;
		}
		if (vec == null) {
			vec = new double[dim];
		}
		for (int i = 0; i < dim; i++) {
			vec[i] = ds[i];
		}
	}

	// sets the current vector to that of that vector
	public void set(Vector v) {
		set(v.vec);
	}

	// returns the vector of this multiplied by a scalar
	public Vector times(double d) {
		// This returns a new vector and leaves this one unchanged. timesEquals scales in place.
		Vector V = new Vector(dim);
		for (int i = 0; i < dim; i++) {
			V.set(i, vec[i] * d);
		}
		return V;
	}

	// multiplies this vector by the scalar
	public void timesEquals(double d) {
		for (int i = 0; i < dim; i++) {
			set(i, vec[i] * d);
		}
	}

	public String toCompactString() {
		char sep = ' ';
		String str = new String();
		int i = 0;
		// An empty vector throws at vec[0] below. "%06.4f" formats 0.25 as "0.2500".
		for (i = 0; i < vec.length - 1; i++) {
			str = str + (String.format("%06.4f", vec[i])) + sep;
		}
		str = str + (String.format("%06.4f", vec[i]));
		return str;
	}

	// returns a string value of this vector
	@Override
	public String toString() {
		String str = new String();
		for (int i = 0; i < vec.length; i++) {
			str = str + (String.format("%06.4f", vec[i])) + "\t";
		}
		return str;
	}

}
