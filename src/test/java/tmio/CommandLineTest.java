/*
 * Each test writes a nexus file into a temporary folder, splits a command string on spaces into
 * the arguments TMParser would get from the command line, and checks the Project it builds, the
 * static flags in Global or what was printed to buf. setUp sets up a command-line interface and
 * captures System.out. tearDown restores the stream and the Global flags that settingsCommands
 * changes, so they do not leak into later tests. Files are cut from HOST, PARASITE and RANGE, a
 * four-leaf pair with each parasite leaf on its own host.
 */
package tmio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import treemap.Global;
import treemap.JungleBounds;
import treemap.Project;
import utilities.TokenList;

/**
 * The command line: commands parsed by TMParser into a Project, as the
 * program's start joins them.
 */
public class CommandLineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
	private PrintStream oldOut;

	/**
	 * The star marks H as the active host tree.
	 */
	private static final String HOST = "begin host;\n tree * H = ((A,B),(C,D));\nend;\n";
	private static final String PARASITE = "begin parasite;\n tree P = ((a,b),(c,d));\nend;\n";
	private static final String RANGE = "begin distribution;\n range a : A, b : B, c : C, d : D;\nend;\n";

	@Before
	public void setUp() {
		TreeMap.tui = new CommandLineInterface();
		Global.setCommandLine(true);
		Global.initialize();
		oldOut = System.out;
		System.setOut(new PrintStream(buf, true));
	}

	@After
	public void tearDown() {
		System.setOut(oldOut);
		// The d, v, log false and q commands in settingsCommands change these statics, so their
		// defaults are put back here.
		Global._debugging = false;
		Global._verbose = false;
		Global._log_file = true;
		Global.setHaltImmediately(false);
	}

	/** Write a tanglegram file and return its path, quoted for the command line */
	private String file(String name, String text) throws IOException {
		// newFile with a name fails if that name already exists, so each test uses its own file
		// names.
		File f = tmp.newFile(name);
		Files.write(f.toPath(), ("#nexus\n" + text).getBytes());
		return "\"" + f.getPath() + "\"";
	}

	private Project run(String commands) throws IOException {
		// Each space-separated word becomes one argument; a null result from getProj means the
		// parser stopped.
		TMParser parser = new TMParser(commands.split(" "));
		parser.parse();
		return parser.getProj();
	}

	@Test
	public void loadReadsActiveTreesDistributionAndSkipsUnknownBlocks() throws IOException {
		// H2 is starred; neither parasite tree is, and the notes block is one the parser does not
		// know.
		String f = file("two.tgl",
				"begin host;\n tree H1 = ((A,B),(C,D));\n tree * H2 = (((A,B),C),D);\nend;\n"
				+ "begin notes; this block (is not read) ; end;\n"
				+ "begin parasite;\n tree P1 = ((a,b),(c,d));\n tree P2 = (a,(b,(c,d)));\nend;\n"
				+ RANGE);
		Project proj = run("i " + f);
		assertEquals("H2", proj.getActiveH().getLabel());
		// With no parasite tree starred, the first one, P1, is the active one.
		assertEquals("P1", proj.getActiveP().getLabel());
		assertTrue(proj.getHList().contains("H1") && proj.getPList().contains("P2"));
		assertEquals(4, proj.getTanglegram().getLeafAssociations().size());
		// The label is the file name without its .tgl ending.
		assertEquals("two", proj.getLabel());
		// The absolute path is put first in the recent projects list.
		assertEquals(new File(f.replace("\"", "")).getAbsolutePath(), Global.recentProjects.get(0));
	}

	@Test
	public void associationsNamingMissingTaxaAreRemovedAndListed() throws IOException {
		// x is not a parasite leaf and Z is not a host, so both links are dropped and listed.
		String f = file("missing.tgl", HOST + PARASITE
				+ "begin distribution;\n range a : A, b : B, c : C, d : D, x : A, a : Z;\nend;\n");
		Project proj = run("i " + f);
		assertEquals(4, proj.getTanglegram().getLeafAssociations().size());
		String out = buf.toString();
		assertTrue(out.contains("These will be removed"));
		assertTrue(out.contains("(x,A)") && out.contains("(a,Z)"));
	}

	@Test
	public void syntaxErrorIsLoggedAndTheProgramGoesOn() throws IOException {
		// The parasite tree is missing a closing parenthesis.
		String f = file("bad.tgl", HOST + "begin parasite;\n tree P = ((a,b),(c,d);\nend;\n" + RANGE);
		Project proj = run("i " + f + " hs 5");
		assertTrue(buf.toString().contains("Parse error"));
		assertNotNull(proj);
		// The host block read before the error is kept, and the hs 5 after the file still takes
		// effect.
		assertEquals("H", proj.getActiveH().getLabel());
		assertEquals(5, proj.getSearchStarts());
	}

	/**
	 * The test fails if a file that ends mid-block keeps the parser reading for 20 seconds.
	 */
	@Test(timeout = 20000)
	public void aFileCutShortEndsItsLastBlockAtTheLastToken() throws IOException {
		// reading stops on the last token, C, which is left out
		Project proj = run("i " + file("cut.tgl", HOST + PARASITE + "begin distribution;\n range a : A, b : B, c : C"));
		// Only a : A and b : B are kept, since the final C is dropped, giving 2 links.
		assertEquals(2, proj.getTanglegram().getLeafAssociations().size());
		// An unfinished unknown block at the end leaves the four earlier links.
		proj = run("i " + file("notes.tgl", HOST + PARASITE + RANGE + "begin notes;\n unfinished"));
		assertEquals(4, proj.getTanglegram().getLeafAssociations().size());
	}

	@Test
	public void settingsCommands() throws IOException {
		String f = file("set.tgl", HOST + PARASITE + RANGE);
		// The set bounds commands give losses 4, switches 1 and duplications 5, while ce and nce
		// set codivergences and non-codivergence events.
		Project proj = run("i " + f + " ce 2 nce 3 set bounds loss 4 set bounds hs 1 set bounds dup 5"
				+ " hs 5 hg 7 n 20 tib true fp true j h d nd terse v log false q");
		assertNotNull(proj);
		JungleBounds b = proj.getBounds();
		assertEquals(2, b.getNumCodivs());
		assertEquals(3, b.getNumNCEs());
		assertEquals(4, b.getNumLosses());
		assertEquals(1, b.getNumSwitches());
		assertEquals(5, b.getNumDups());
		// The bound on codivergences is echoed as printed text.
		assertTrue(buf.toString().contains("C >= 2"));
		assertEquals(5, proj.getSearchStarts());
		assertEquals(7, proj.getSearchGenerations());
		assertEquals(20, proj.getSampleSize());
		assertTrue(proj.getTanglegram().tighteningInitialBounds());
		assertTrue(proj.getTanglegram().localParetoFiltering());
		assertFalse(Global._debugging);
		assertTrue(Global._verbose);
		assertFalse(Global._log_file);
		assertTrue(Global.getHaltImmediately());
		// "v terse" turns verbose output off again.
		run("v terse");
		assertFalse(Global._verbose);
	}

	@Test
	public void treemapBlockBeforeTheTreesLeavesThemToBeRead() throws IOException {
		// The treemap block comes first, yet the trees after it are still read and nstarts still
		// sets the search starts.
		String f = file("first.tgl", "begin treemap;\n heuristic nstarts = 3;\nend;\n" + HOST + PARASITE + RANGE);
		Project proj = run("i " + f);
		assertEquals(3, proj.getSearchStarts());
		assertEquals("H", proj.getActiveH().getLabel());
		assertEquals(4, proj.getTanglegram().getLeafAssociations().size());
	}

	@Test
	public void readPrecedenceReadsNameColonNamePairs() throws IOException {
		TokenList tl = new TokenList();
		tl.tokenize(new String[] { "A : B C : D ;" });
		// Moves the read position back to the first token before reading.
		tl.reset();
		Map<String, String> prec = new HashMap<String, String>();
		new TMParser(tl).readPrecedence(prec);
		// Name : name pairs are read until the ";", so two entries result.
		assertEquals(2, prec.size());
		assertEquals("B", prec.get("A"));
		assertEquals("D", prec.get("C"));
	}

	@Test
	public void unknownTermPrintsUsageAndStops() throws IOException {
		// An unknown word prints the usage and returns no project.
		assertNull(run("hs 5 frobnicate hg 7"));
		assertTrue(buf.toString().contains(TreeMap.usage));
	}

	@Test
	public void treeDistancesBlockSetsTheDistanceMatrix() throws IOException {
		// A labelled distance matrix for tree H: the row gives the first leaf and the column the
		// second.
		String f = file("dist.tgl", HOST + PARASITE + RANGE
				+ "begin treedistances;\n tree H;\n A B C D\n"
				+ " A 0 2 5 6\n B 2 0 7 8\n C 5 7 0 3\n D 6 8 3 0\n ;\nend;\n");
		Project proj = run("i " + f);
		// Row B, column C holds 7.
		assertEquals(7.0, proj.getActiveH().getDistance("B", "C"), 1e-6);
		assertEquals(3.0, proj.getActiveH().getDistance("D", "C"), 1e-6);
	}
}
