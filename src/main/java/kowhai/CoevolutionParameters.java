package kowhai;

/**
 * The rates of the coevolution model by which a parasite tree is grown down a host tree:
 * codivergence probability p_c at each host divergence, duplication rate r_d and extinction rate
 * r_e along host branches, host switch probability p_w per duplication, and sampling probability
 * p_s for each surviving parasite leaf.
 */
public class CoevolutionParameters {

	/** probability that a parasite lineage codiverges at a host divergence */
	private double p_c = 1.0;
	/** duplication rate per unit of host branch length */
	private double r_d = 0.0;
	/** probability that each surviving parasite leaf is kept */
	private double p_s = 1.0;
	/** extinction rate per unit of host branch length */
	private double r_e = 0.0;
	/** probability that a new parasite lineage switches to another host lineage */
	private double p_w = 0.0;

	public double getP_c() {
		return p_c;
	}

	public void setP_c(double p_c) {
		this.p_c = p_c;
	}

	public double getR_d() {
		return r_d;
	}

	public void setR_d(double r_d) {
		this.r_d = r_d;
	}

	public double getP_s() {
		return p_s;
	}

	public void setP_s(double p_s) {
		this.p_s = p_s;
	}

	public double getR_e() {
		return r_e;
	}

	public void setR_e(double r_e) {
		this.r_e = r_e;
	}

	public double getP_w() {
		return p_w;
	}

	public void setP_w(double p_w) {
		this.p_w = p_w;
	}

}
