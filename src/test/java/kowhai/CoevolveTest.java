/*
 * Checks the coevolution simulation two ways: by parsing a nexus file whose treemap block holds
 * generate and coevolve commands, and by calling CophylogenyInstance and
 * ParasitePhylogeny.coevolveOn directly. setUp resets the static state every test reads (the
 * interface, Global, Kowhai.CP and Kowhai.sampleSize) and sends System.out to buf so printed
 * messages can be checked. tearDown puts the stream back and resets the parameters. load joins a
 * given host tree with the fixed parasite tree and distribution, so file-based tests differ only
 * in the host and the commands.
 */
package kowhai;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tmio.CommandLineInterface;
import tmio.TMParser;
import tmio.TreeMap;
import treemap.EventCount;
import treemap.Global;
import treemap.Link;
import treemap.ParasitePhylogeny;
import treemap.Phylogeny;
import treemap.Project;
import treemap.Vertex;

/**
 * The coevolution simulation: the treemap block's generate / coevolve commands, read by TMParser
 * from a file, CophylogenyInstance, and the rules of ParasitePhylogeny.coevolveOn.
 */
public class CoevolveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gathers everything printed while System.out is redirected; tests read it with
	 * buf.toString().
	 */
	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
	/**
	 * Kept so tearDown can restore the stream that setUp replaces.
	 */
	private PrintStream oldOut;

	/**
	 * Five parasite leaves, none starred, so this tree is read as the only parasite tree.
	 */
	private static final String PARASITE = "begin parasite;\n tree P = (((a,b),c),(d,e));\nend;\n";
	/**
	 * Parasite leaves d and e share host D.
	 */
	private static final String RANGE = "begin distribution;\n range a : A, b : B, c : C, d : D, e : D;\nend;\n";

	@Before
	public void setUp() {
		TreeMap.tui = new CommandLineInterface();
		Global.setCommandLine(true);
		Global._debugging = true; // seeded
		Global.initialize();
		// Parameters are static, so a fresh object keeps one test's coevolve settings out of the
		// next.
		Kowhai.CP = new CoevolutionParameters();
		// sampleSize is static too; starting it at 1 lets generateNSetsTheSampleSize see its own
		// change.
		Kowhai.sampleSize = 1;
		oldOut = System.out;
		// Autoflush makes each println reach buf at once.
		System.setOut(new PrintStream(buf, true));
	}

	@After
	public void tearDown() {
		System.setOut(oldOut);
		Global._debugging = false;
		Kowhai.CP = new CoevolutionParameters();
	}

	/** Reads a file with the host tree given, PARASITE, RANGE and a treemap block of commands */
	private Project load(String host, String commands) throws IOException {
		File f = tmp.newFile();
		// The host tree is starred, so it is the active host; the treemap block comes last, after
		// the trees it acts on.
		Files.write(f.toPath(), ("#nexus\nbegin host;\n tree * H = " + host + ";\nend;\n" + PARASITE
				+ RANGE + "begin treemap;\n" + commands + "\nend;\n").getBytes());
		// Arguments as on a command line: "i" and the quoted path of the file to read.
		TMParser parser = new TMParser(new String[] { "i", "\"" + f.getPath() + "\"" });
		parser.parse();
		return parser.getProj();
	}

	@Test
	public void generateNSetsTheSampleSize() throws IOException {
		load("((A,B),(C,D))", "generate n 10;");
		assertEquals(10, Kowhai.sampleSize);
	}

	@Test
	public void codivergenceOnlyCopiesTheHostTreeAndSolveFindsOnlyCodivergences() throws IOException {
		// p_c 1.0 makes every event a codivergence and p_s 1.0 keeps every leaf, so the simulated
		// tree mirrors the host.
		Project proj = load("((A,B),(C,D))", "coevolve model p_c 1.0;\ncoevolve model p_s 1.0;\nsolve;");
		assertEquals(1.0, Kowhai.CP.getP_c(), 0);
		assertEquals("((A_1,B_1),(C_1,D_1))", proj.getActiveP().toString());
		// Each simulated leaf is named after its host with "_1" and linked back to that host.
		assertEquals("[(A_1,A), (B_1,B), (C_1,C), (D_1,D)]",
				proj.getTanglegram().getLeafAssociations().getTheLinks().toString());
		// The keys of the optimal maps are their event counts; one key with no duplications,
		// losses or switches means only codivergences were found.
		Set<EventCount> front = proj.getTanglegram().getPOpt().getTheMaps().keySet();
		assertEquals(1, front.size());
		EventCount ec = front.iterator().next();
		assertEquals(0, ec.getNumDups() + ec.getNumLosses() + ec.getNumSwitches());
	}

	@Test
	public void switchingAndDuplicationChangeTheTree() throws IOException {
		// On ((A,B),C) a switch can only go to the one other branch alive, so p_w = 1 swaps the
		// lineages below the root, then the two below h1.
		Project proj = load("((A,B),C)", "coevolve model p_w 1.0;");
		assertEquals(1.0, Kowhai.CP.getP_w(), 0);
		assertEquals("(C_1,(B_1,A_1))", proj.getActiveP().toString());

		// Without this reset p_w 1.0 would still apply to the second run.
		Kowhai.CP = new CoevolutionParameters();
		proj = load("((A,B),C)", "coevolve model r_d 2.0;");
		assertEquals(2.0, Kowhai.CP.getR_d(), 0);
		// Duplication at rate 2.0 gives more parasite leaves than the three hosts.
		assertTrue(proj.getActiveP().getNumLeaves() > 3);
		for (Link el : proj.getTanglegram().getLeafAssociations().getTheLinks())
			assertTrue(el.getP().startsWith(el.getH() + "_"));
	}

	@Test
	public void extinctionOfEveryLineageLeavesTheTreeAndSolveRuns() throws IOException {
		// Extinction rate 100 makes every lineage die out.
		Project proj = load("((A,B),(C,D))", "coevolve model r_e 100.0;\nsolve;");
		assertEquals(100.0, Kowhai.CP.getR_e(), 0);
		assertTrue(buf.toString().contains("Every parasite lineage went extinct"));
		// After extinction the parasite tree read from the file is left as the active one, with
		// its five RANGE links.
		assertEquals("(((a,b),c),(d,e))", proj.getActiveP().toString());
		assertEquals(5, proj.getTanglegram().getLeafAssociations().size());
	}

	@Test
	public void cophylogenyInstanceGrowsTheParasiteTreeOnTheHostTree() {
		CophylogenyInstance C = new CophylogenyInstance(2);
		assertEquals(2, C.getH().getNumLeaves());
		assertEquals(2, C.getP().getNumLeaves());

		C = new CophylogenyInstance(7);
		assertEquals(7, C.getH().getNumLeaves());
		// For 7 hosts the parasite tree is the host tree with each label such as x3 turned into
		// x3_1.
		assertEquals(C.getH().toString().replaceAll("(x\\d+)", "$1_1"), C.getP().toString());
	}

	@Test
	public void everyLeafIsLinkedToAHostLeafAndSamplingKeepsFewer() {
		Phylogeny H = new CophylogenyInstance(8).getH();
		int[] leaves = new int[2];
		for (int k = 0; k < 2; k++) {
			Global.initialize();
			ParasitePhylogeny P = new ParasitePhylogeny();
			P.setP_c(0.7);
			P.setR_d(1.0);
			P.setR_e(0.3);
			P.setP_w(0.3);
			// k = 0 keeps every leaf; k = 1 keeps each with probability 0.5.
			P.setP_s(k == 0 ? 1.0 : 0.5);
			for (int run = 0; run < 20; run++) {
				P.coevolveOn(H);
				for (Vertex p : P.getLeaves()) {
					// Every simulated leaf has exactly one host, and that host is a leaf of H.
					assertEquals(1, p.getAssociations().size());
					Vertex h = H.getVertex(p.getAssociations().get(0).getH());
					assertTrue(h != null && h.isLeaf());
				}
				// Leaf counts are summed over 20 runs per setting, so one unlucky run does not
				// decide the comparison.
				leaves[k] += P.getNumLeaves();
			}
		}
		assertTrue(leaves[1] < leaves[0]);
	}
}
