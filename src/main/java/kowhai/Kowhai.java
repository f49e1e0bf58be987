package kowhai;

/**
 * Static settings of the coevolution simulation: the number of cophylogenies to generate and
 * the model's rates (codivergence only, every leaf sampled, until set otherwise).
 */
public class Kowhai {

	/** number of cophylogenies a generate command asks for */
	public static int sampleSize = 1;

	/** the rates that coevolve commands set and the simulation reads */
	public static CoevolutionParameters CP = new CoevolutionParameters();

}
