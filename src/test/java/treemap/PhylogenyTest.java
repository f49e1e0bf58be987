package treemap;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tmio.CommandLineInterface;
import tmio.TMParser;
import tmio.TreeMap;

/**
 * The tree rules the command line rests on: Newick in and out, the locations of a tree and
 * their order, depths, heights and distances, toggling, and cutting and clearing vertices.
 */
public class PhylogenyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Project load(String host, String parasite) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("#nexus\nbegin host;\n tree * H = " + host + ";\nend;\n"
				+ "begin parasite;\n tree * P = " + parasite + ";\nend;\n").getBytes());
		TreeMap.tui = new CommandLineInterface();
		Global.setCommandLine(true);
		Global.initialize();
		TMParser parser = new TMParser(new String[] { "i", "\"" + f.getPath() + "\"" });
		parser.parse();
		return parser.getProj();
	}

	private static Set<Vertex> vertices(Phylogeny T, String... labels) {
		Set<Vertex> S = new HashSet<Vertex>();
		for (String s : labels)
			S.add(T.getVertex(s));
		return S;
	}

	/** What toString writes (and GUIProject.save stores) TMParser reads back unchanged. */
	@Test
	public void newickRoundTripThroughTheFileReader() throws IOException {
		Project proj = load("((A:1,B:2.5):0.5,C:3)", "((a,b),c)");
		Phylogeny H = proj.getActiveH(), P = proj.getActiveP();
		assertEquals("((A:1,B:2.5):0.5,C:3)", H.toString());
		assertEquals("((a,b),c)", P.toString());
		assertTrue(H.hasTiming());
		assertFalse(P.hasTiming());
		assertTrue(H.getVertex("h1") instanceof Host);
		assertTrue(P.getVertex("p1") instanceof Parasite);

		Project again = load(H.toString(), P.toString());
		assertEquals(H.toString(), again.getActiveH().toString());
		assertEquals(P.toString(), again.getActiveP().toString());
		assertEquals(2.5f, again.getActiveH().getVertex("B").getBranchLength(), 0);

		assertEquals("((A,B),C)", new Phylogeny("((A,B)x,C);").toString());
		Phylogeny copy = new HostPhylogeny(new Phylogeny("((A:1,B:5):1,C:1)"));
		assertEquals("((A:1,B:5):1,C:1)", copy.toString());
		assertTrue(copy.getVertex("B") instanceof Host && copy.getRoot().getVertexAbove() instanceof Host);
	}

	/** Every vertex and arc, plus the virtual vertex and arc above the root, and their order. */
	@Test
	public void locationsAncestryAndMRCA() {
		Phylogeny H = new HostPhylogeny("((A,B),C)");
		assertEquals(new HashSet<String>(Arrays.asList("A", "B", "C", "h0", "h1", "(h0,h1)", "(h1,A)",
				"(h1,B)", "(h0,C)", Global.VIRTUAL_VERTEX_LABEL, "(-,h0)")), H.getLocations().keySet());
		Vertex root = H.getRoot(), v = root.getVertexAbove();
		assertTrue(v instanceof Host);
		assertEquals(Global.VIRTUAL_VERTEX_LABEL, v.getLabel());
		assertTrue(root.isRoot());
		assertNull(H.getVertex(Global.VIRTUAL_VERTEX_LABEL));
		assertEquals(5, H.getVertices().size());

		// the climb CophyMap makes to place dummies: vertex above, up to the virtual vertex
		Vertex A = H.getVertex("A");
		assertSame(H.getVertex("h1"), A.getVertexAbove());
		assertSame(root, H.getLocation("(h0,h1)").getVertexAbove());
		assertNull(v.getVertexAbove());

		Location h1 = H.getLocation("h1"), arc = H.getLocation("(h0,h1)");
		assertTrue(arc.isAncestralTo(h1) && arc.isAncestralTo(A) && h1.isAncestralTo(A));
		assertFalse(h1.isAncestralTo(h1) || A.isAncestralTo(h1) || h1.isAncestralTo(H.getVertex("C")));
		assertTrue(h1.ancEq(h1));
		assertEquals(1, arc.compareTo(A));
		assertEquals(-1, A.compareTo(arc));

		assertSame(h1, H.getMRCA(vertices(H, "A", "B")));
		assertSame(root, H.getMRCA(vertices(H, "A", "C")));
		assertSame(A, H.getMRCA(vertices(H, "A")));
		assertSame(arc, Location.getMRCA(new HashSet<Location>(Arrays.asList(arc, A))));
		assertSame(root.getPar(), Location.getMRCA(new HashSet<Location>(Arrays.asList(root.getPar(), arc))));
	}

	@Test
	public void depthsHeightsAgeAndDistances() {
		Phylogeny H = new HostPhylogeny("((A:1,B:2):0.5,C:3)");
		H.calcDepths();
		H.calcHeights();
		assertEquals(0, H.getRoot().getDepth());
		assertEquals(2, H.getVertex("A").getDepth());
		assertEquals(2, H.getHeight());
		assertEquals(3.0, H.getAge(), 1e-6);
		H.getRoot().getVertexAbove().setDepth(0);
		H.getRoot().getVertexAbove().calcChildDepths();
		assertEquals(3, H.getVertex("A").getDepth());

		H.ensureDistances(true);
		assertEquals(3.0, H.getDistance("A", "B"), 1e-6);
		assertEquals(4.5, H.getDistance("A", "C"), 1e-6);
		assertEquals(0.0, H.getDistance("C", "C"), 1e-6);
		H.ensureDistances(false);
		assertEquals(2.0, H.getDistance("A", "B"), 1e-6);
		assertEquals(3.0, H.getDistance("A", "C"), 1e-6);
		assertEquals(1.0, H.getDistance("A", "h1"), 1e-6);

		// a matrix takes precedence: rows and columns are the leaves left to right
		H.setDistanceMatrix(new float[][] { { 0, 7, 8 }, { 7, 0, 9 }, { 8, 9, 0 } });
		assertEquals(9.0, H.getDistance("C", "B"), 1e-6);
		assertEquals(1.0, H.getDistance("A", "h1"), 1e-6);
	}

	@Test
	public void toggleSwapsChildrenAndLeftLeafCounts() {
		Phylogeny T = new Phylogeny("((A,B),C)");
		T.recalcNumLeftLeaves();
		assertEquals(0, T.getVertex("A").getNumLeftLeaves());
		assertEquals(2, T.getVertex("C").getNumLeftLeaves());
		T.getRoot().toggle();
		T.recalcNumLeftLeaves();
		assertEquals("(C,(A,B))", T.toString());
		assertEquals(1, T.getVertex("A").getNumLeftLeaves());
		assertEquals(1, T.getVertex("p1").getNumLeftLeaves());
		assertEquals(0, T.getVertex("C").getNumLeftLeaves());
		T.getRoot().toggle();
		assertEquals("((A,B),C)", T.toString());
	}

	@Test
	public void cutSubtreeAndClearTrivialVertices() {
		Phylogeny T = new Phylogeny("((A,B),C)");
		T.cutSubtree(T.getVertex("p1"));
		assertEquals("(p1,C)", T.toString());
		assertTrue(T.getVertex("p1").isLeaf());
		assertNull(T.getVertex("A"));
		assertNull(T.getLocation("(p1,A)"));
		assertEquals(2, T.getNumLeaves());
		assertEquals(3, T.getVertices().size());

		T = new Phylogeny("((A:1,(B:2):3):1,(C:1):1)");
		T.clearTrivialVertices();
		assertEquals("((A:1,B:5):1,C:2)", T.toString());
		assertNotNull(T.getLocation("(p1,B)"));
		assertNull(T.getVertex("p2"));
		assertEquals(5, T.getVertices().size());
	}

	/** The text printAllMaps and showMap give: one vertex a line, indented by depth. */
	@Test
	public void compressTraverseWrite() {
		Phylogeny T = new Phylogeny("((a,b),c)");
		assertEquals("p0\n\tp1\n\t\ta\n\t\tb\n\tc\n", T.compressTraverseWrite('\t', null));
		java.util.Map<String, String> at = new java.util.HashMap<String, String>();
		at.put("a", "A");
		assertEquals("p0\n p1\n  a @ A\n  b\n c\n", T.compressTraverseWrite(' ', at));
	}

	/** A range looked up by label does not hide the ranges of the other parasites. */
	@Test
	public void rangeOfAParasiteAfterAnotherWasLookedUp() {
		Associations A = new Associations();
		A.link("a", "A");
		A.link("b", "B");
		A.link("b", "C");
		assertEquals(new HashSet<String>(Arrays.asList("A")), A.getRange("a"));
		assertEquals(new HashSet<String>(Arrays.asList("B", "C")), A.getRangeOf(new Vertex("b")));
	}

	/** Ancestor and descendant are comparable, and so is a vertex with itself; siblings are not. */
	@Test
	public void ancestorsAreComparable() {
		Phylogeny H = new HostPhylogeny("((A,B),C)");
		Vertex root = H.getRoot(), A = H.getVertex("A");
		assertTrue(root.isComparable(A) && A.isComparable(root) && A.isComparable(A));
		assertFalse(A.isComparable(H.getVertex("C")));
	}

	/** Exponents and minus signs in branch lengths; a comment left open runs to the end of the file. */
	@Test(timeout = 20000)
	public void fileReaderReadsSignedExponentNumbersAndAnOpenComment() throws IOException {
		Project proj = load("((A:1.5e2,B:2.5E-1):1e-3,C:-3)", "((a,b),c)[ left open");
		Phylogeny H = proj.getActiveH();
		assertEquals(150f, H.getVertex("A").getBranchLength(), 0);
		assertEquals(0.25f, H.getVertex("B").getBranchLength(), 0);
		assertEquals(0.001f, H.getVertex("h1").getBranchLength(), 0);
		assertEquals(-3f, H.getVertex("C").getBranchLength(), 0);
		assertEquals("((a,b),c)", proj.getActiveP().toString());
	}

	/** A line or a vector that the input ends inside stops at the last token. */
	@Test(timeout = 20000)
	public void parserStopsAtTheEndOfTheInput() throws IOException {
		TMParser p = new TMParser(new String[] { "line a b" });
		p.getTL().reset();
		assertEquals("ab", p.getLine());
		p = new TMParser(new String[] { "(1 2.5" });
		p.getTL().reset();
		try {
			p.getVector();
			fail("a vector without ')' was read");
		} catch (utilities.ParseException e) {
		}
	}
}
