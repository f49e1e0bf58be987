package treemap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import tmio.GUIProject;

/**
 * Static settings shared across the program.
 */
public class Global {

	/** Active tanglegrams */
	public static Map<String,Tanglegram> tangles = new HashMap<String,Tanglegram>();
	
	public static String welcomeMessage = "Welcome to TreeMap 3 -- now in Java!\n" +
			"Author: A. N. Other, Copyright 2010,2011\n" ;
	
	public static final String version = "3.0d";

	// MRU graph files
	public static ArrayList<String> recentProjects = null;
	
	public static final String settingsLocation = new String("~/.treemap.cfg"); 

	public static final boolean IS_HOST_TREE = true;
	public static final boolean IS_PARASITE_TREE = false;
	
	public static boolean _verbose = false;	// for determining, in general, whether to explain actions
	public static boolean _debugging = false;

	public static final char HOST_VERTEX_PREFIX = 'h';
	
	public static final char PARASITE_VERTEX_PREFIX = 'p';

	public static final String VIRTUAL_VERTEX_LABEL = "-";

	protected static Map<String,GUIProject> projects = new HashMap<String,GUIProject>();
	protected static String defaultHost = null;
	protected static String defaultParasite = null;
	
	
	
	// execution settings
	
	// weights for each type of event (total cost)
	protected static double codivergenceCost = 0.0;
	protected static double duplicationCost = 1.0;
	protected static double lossCost = 1.0;
	protected static double hostswitchCost = 3.0;
	
	protected static boolean _halt_immediately;
	
	public static Random rand;
	
	public static boolean _hostSwitchNeedsDuplication = false;

	private static boolean _commandline;

	public static boolean _silent = false;

	public static boolean _log_file = true;

	public static String inFile = null;

	
	/**
	 * Limits for a phylogeny vertex: at most two children and one parent.
	 */
	protected static final int MAX_PHYLOGENY_OUTDEGREE = 2; 
	protected static final int MAX_PHYLOGENY_INDEGREE = 1;

	
	public static final int EXPORT_MAP = 1;
	public static final int EXPORT_TANGLEGRAM = 2;
	public static final int EXPORT_ALL_MAPS = 3;
	

	public static boolean _showMatchingSubtrees = true;




	
	
	public static boolean getHaltImmediately() {
		return _halt_immediately;
	}


	
	/** 
	 * Returns a string representing the p-value, along with 
	 *   the upper and lower 95% confidence intervals from the 1.96 standard normal table value.
	*/
	public static String getpvalueString(int successes, int n)
	{
		int [] data = {successes, n};
		return getpvalueString(data);

	}
	
	

	/** 
	 * Returns a string representing the p-value, along with 
	 *   the upper and lower 95% confidence intervals from the 1.96 standard normal table value.
	 * The input data are [#successes, #trials]    
	 * */
	public static String getpvalueString(int[] sample) {
		
		
		// sample is [successes, trials]. Zero or negative trials return a message instead of
		// dividing.
		int n = sample[1];
		
		if (n <= 0)
			return "no significance value calculated";
		
		String s = "";
		
		s += "p = ";
		
		double p = ((double)sample[0]) / n;

		// Decimal places grow with the trial count: n = 100 gives 4 places and n = 1000 gives 5.
		int dp = (int)Math.log10(n) + 2;
		String str = Global.toSigFigs((float)p, dp);
		s += str;
		
		// calculate 95% confidence interval 
		// as a Wilson score interval.
		double z = 1.96; // the value of the normal table value for 95% confidence
				
		// center of the interval around the difference
		double shift = (z*z) / (2.0*n);
		double skew = (p*(1-p))/n;
		double determinant = skew + (z*z)/(4.0*n*n);
		double denominator = 1+(z*z)/n;
		// For 5 successes in 100 trials: p = 0.05, shift about 0.0192, determinant about 0.000571,
		// denominator about 1.0384, giving roughly [0.0215, 0.1118].
		double pmin = ((p + shift) - z * Math.sqrt(determinant)) / denominator;
		// Both bounds are clamped to [0, 1].
		pmin = Math.max(pmin, 0.0);
		pmin = Math.min(pmin, 1.0);
		double pmax = ((p + shift) + z * Math.sqrt(determinant)) / denominator;
		pmax = Math.max(pmax, 0.0);
		pmax = Math.min(pmax, 1.0);		
		
		str = " [" + Global.toSigFigs((float)pmin, dp) + ", " + Global.toSigFigs((float)pmax, dp) + "]";
		s += str;
					
		return s;
	}

	public static boolean isCommandline() {
		return _commandline;
	}


	public static String plural(int n) {
		return (n != 1 ? "s" : "");
	}



	/**
	 * Changes only Global's weight; EventCount.calcCost reads its own COST_ fields.
	 */
	public static void setCodivergenceCost(double d) {
		codivergenceCost = d;
	}




	public static void setCommandLine(boolean b) {
		_commandline = b;
	}




	public static void setDuplicationCost(double d) {
		duplicationCost = d;
	}




	public static void setHaltImmediately(boolean b) {
		_halt_immediately = b;
	}




	public static void setHostswitchCost(double d) {
		hostswitchCost = d;
	}




	public static void setLossCost(double d) {
		lossCost = d;
	}




	/**	 
	 * Gets a string representation of f with decimalPlaces decimal places 
	 * @param decimalPlaces */
	public static String toSigFigs(float f, int decimalPlaces)
	{
		// Truncates instead of rounding. Leading zeros keep the width: 0.0625 with 4 places gives
		// mantissa 625 and "0.0625".
		int radix = (int)f;
		float mantissa = f - radix;
		mantissa *= Math.pow(10, decimalPlaces);
		String padding = "";
		int n = Integer.toString((int)mantissa).length();
		for (int i=n; i<decimalPlaces; i++) 
			padding = padding + "0";
		String str = padding + Integer.toString((int)mantissa);
		return radix + "." + str;
	}

	
	public static void initialize() {
		// Debugging fixes the seed at 1 so that runs repeat exactly.
		if (_debugging)
			rand = new Random(1L);
		else
			rand = new Random();
	}

}
