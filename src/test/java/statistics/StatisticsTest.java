/*
 * Runs the significance tests with a command-line interface, a seeded Global.rand and System.out
 * captured in buf. file writes nexus text to a temporary file and returns its quoted path, which
 * parse hands to TMParser with the other arguments. Command-line and background tests are checked
 * by matching printed lines with regular expressions. The correlation, the link permutation, the
 * p-value text and Permutation are called directly on small inputs.
 */
package statistics;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tmio.CommandLineInterface;
import tmio.GUIProject;
import tmio.TMParser;
import tmio.TreeMap;

import treemap.Associations;
import treemap.Global;
import treemap.Link;
import treemap.Project;
import treemap.Tanglegram;

import utilities.Permutation;

/**
 * The significance tests: the command line's test by randomisation, the distance correlation
 * test run in the background, the correlation itself and the permutation of links.
 */
public class StatisticsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
	private PrintStream oldOut;

	/** Two identical trees with distinct branch lengths, every leaf linked to its twin */
	private static final String CONGRUENT = "begin host;\n tree * H = ((((A:1,B:2):1,C:3):1,D:4):1,((E:1,F:2):3,(G:5,H:6):1):2);\nend;\n"
			+ "begin parasite;\n tree * P = ((((a:1,b:2):1,c:3):1,d:4):1,((e:1,f:2):3,(g:5,h:6):1):2);\nend;\n"
			+ "begin distribution;\n range a : A, b : B, c : C, d : D, e : E, f : F, g : G, h : H;\nend;\n";

	@Before
	public void setUp() {
		TreeMap.tui = new CommandLineInterface();
		Global.setCommandLine(true);
		Global.initialize();
		// Seed 7 makes the randomised copies and permutations repeat from run to run.
		Global.rand = new Random(7);
		oldOut = System.out;
		System.setOut(new PrintStream(buf, true));
	}

	@After
	public void tearDown() {
		System.setOut(oldOut);
	}

	private String file(String text) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("#nexus\n" + text).getBytes());
		// Quoted, as the parser takes a path on the command line.
		return "\"" + f.getPath() + "\"";
	}

	private Project parse(String... args) throws IOException {
		// parse(null) returns the Project, so a test can check it against null.
		return new TMParser(args).parse(null);
	}

	@Test
	public void commandLineTestGivesSmallPValueOnCongruentTrees() throws IOException {
		String f = file(CONGRUENT);
		// hs 2 and hg 2 set the search starts and generations, n 10 the number of randomised
		// copies, and t runs the test.
		assertNotNull(parse("i", f, "hs", "2", "hg", "2", "n", "10", "t"));
		// Captures the count printed before "of 10 randomised copies", on a line that goes on to
		// "p = ".
		Matcher m = Pattern.compile("(?m)^(\\d+) of 10 randomised copies.*p = ").matcher(buf.toString());
		assertTrue(buf.toString(), m.find());
		// At most one of ten copies may score as well as the observed trees, since identical trees
		// should be significant.
		assertTrue(buf.toString(), Integer.parseInt(m.group(1)) <= 1);

		// Cleared so the next check sees only the second run's output.
		buf.reset();
		// With n 0 there are no copies, so no p-value is made.
		parse("i", f, "n", "0", "t");
		assertTrue(buf.toString(), buf.toString().contains("no significance value calculated"));
	}

	@Test
	public void distanceCorrelationOfCongruentTreesIsOneAndSignificant() throws Exception {
		Project proj = parse("i", file(CONGRUENT));
		Tanglegram tgl = proj.getTanglegram();
		GUIProject gp = new GUIProject(tgl);
		gp.setSampleSize(20);
		SignificanceTest test = new SignificanceTest(gp, new PatristicDistancesTest(tgl));
		test.setTestingSubtrees(true);
		// execute starts the test in the background and get blocks until it ends, so buf is
		// complete before it is read.
		test.execute();
		test.get();
		String out = buf.toString();
		// The host and parasite patristic distances are identical, so their correlation is exactly
		// 1.
		assertTrue(out, out.contains("r = 1.0"));
		assertTrue(out, Pattern.compile("(?m)^0 of 20 randomised copies").matcher(out).find());
		// the root's local value is the correlation over every association
		assertEquals(1.0, tgl.getP().getRoot().getStatisticValue(), 1e-6);
	}

	@Test
	public void distanceCorrelationOfTwoAssociationsCannotBeComputed() throws Exception {
		// With two leaves there is one distance per tree; a correlation of a single pair is
		// undefined, as pearsonCorrelation of one value is NaN below.
		Project proj = parse("i", file("begin host;\n tree * H = (A:1,B:2);\nend;\n"
				+ "begin parasite;\n tree * P = (a:1,b:2);\nend;\n"
				+ "begin distribution;\n range a : A, b : B;\nend;\n"));
		Tanglegram tgl = proj.getTanglegram();
		SignificanceTest test = new SignificanceTest(new GUIProject(tgl), new PatristicDistancesTest(tgl));
		test.setTestingSubtrees(true);
		test.execute();
		test.get();
		assertTrue(buf.toString(), buf.toString().contains("cannot be computed"));
	}

	@Test
	public void pearsonCorrelation() {
		float[] x = { 1, 2, 3, 4 };
		// y = 2x + 1 is a straight rising line, so r = 1.
		assertEquals(1.0, BasicStats.pearsonCorrelation(x, new float[] { 3, 5, 7, 9 }), 1e-9);
		assertEquals(-1.0, BasicStats.pearsonCorrelation(x, new float[] { 8, 6, 4, 2 }), 1e-9);
		// Deviations of x are -1.5, -0.5, 0.5, 1.5 and of y 1, -1, -1, 1; their products sum to
		// -1.5 + 0.5 - 0.5 + 1.5 = 0.
		assertEquals(0.0, BasicStats.pearsonCorrelation(x, new float[] { 1, -1, -1, 1 }), 1e-9);
		// A constant y has zero variance, so the ratio is NaN rather than a number.
		assertTrue(Double.isNaN(BasicStats.pearsonCorrelation(x, new float[] { 2, 2, 2, 2 })));
		assertTrue(Double.isNaN(BasicStats.pearsonCorrelation(new float[] { 1 }, new float[] { 2 })));
	}

	/** A parasite on two hosts must not lose a link to a duplicate when the hosts are permuted. */
	@Test
	public void permutationKeepsTheLinks() throws IOException {
		// a lives on A and B, so there are four links in all.
		Project proj = parse("i", file("begin host;\n tree * H = ((A,B),(C,D));\nend;\n"
				+ "begin parasite;\n tree * P = ((a,b),c);\nend;\n"
				+ "begin distribution;\n range a : A B, b : B, c : C;\nend;\n"));
		Tanglegram tgl = proj.getTanglegram();
		// Copied as a set so later comparisons ignore order.
		Set<Link> original = new HashSet<Link>(tgl.getLeafAssociations().getTheLinks());
		boolean moved = false;
		for (int i = 0; i < 20; i++) {
			Associations A = BasicStats.permuteLinks(tgl).getLeafAssociations();
			// Every permutation keeps all four links, and a keeps two distinct hosts.
			assertEquals(4, A.size());
			assertEquals(2, A.getRange("a").size());
			// Records whether any of the 20 permutations changed the links.
			moved |= !original.equals(new HashSet<Link>(A.getTheLinks()));
		}
		assertTrue(moved);
		// Permuting builds a new tanglegram; the original links stay as they were.
		assertEquals(original, new HashSet<Link>(tgl.getLeafAssociations().getTheLinks()));
	}

	/** The interval after the p-value is the 95% Wilson score interval. */
	@Test
	public void pValueIntervalIsTheWilsonScoreInterval() {
		// 5 of 100 gives p = 0.05 with its 95% interval in brackets.
		assertEquals("p = 0.0500 [0.0215, 0.1117]", Global.getpvalueString(5, 100));
		// With a count of 0 the numbers are printed to three places.
		assertEquals("p = 0.000 [0.000, 0.277]", Global.getpvalueString(0, 10));
	}

	/** Each order of three elements comes up equally often (one in six). */
	@Test
	public void permutationOrdersAreEquallyLikely() {
		Permutation pi = new Permutation(3);
		int[] count = new int[9];
		for (int i = 0; i < 60000; i++) {
			pi.randomize();
			// Indexes each order by its first two elements; k = 3·first + second covers 9 cells.
			count[3 * pi.get(0) + pi.get(1)]++;
		}
		for (int k = 0; k < 9; k++)
			assertEquals(k / 3 == k % 3 ? 0 : 10000, count[k], 600);
	}
}
