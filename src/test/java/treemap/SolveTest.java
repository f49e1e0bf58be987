package treemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import heuristics.MoveJArcPerturbation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tmio.CommandLineInterface;
import tmio.TMParser;
import tmio.TreeMap;

/**
 * The solve commands of the command line (heuristic search, show, bounds, exact jungle) and the
 * rules they rest on: events per j-arc, the Pareto front, the perturbation's candidates.
 */
public class SolveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Project proj;

	private static final String CONGRUENT = "((A,B),(C,D))", CONGRUENT_P = "((a,b),(c,d))",
			CONGRUENT_LINKS = "a : A, b : B, c : C, d : D";
	/** c cannot follow a without a switch or losses */
	private static final String SWITCH = "((A,B),C)", SWITCH_P = "((a,c),b)", SWITCH_LINKS = "a : A, b : B, c : C";

	private String file(String name, String h, String p, String links) throws Exception {
		File f = tmp.newFile(name + ".tgl");
		Files.writeString(f.toPath(), "#nexus\nbegin host;\n\ttree * H = " + h + ";\nend;\n"
				+ "begin parasite;\n\ttree * P = " + p + ";\nend;\n"
				+ "begin distribution;\n\trange " + links + " ;\nend;\n");
		return f.getPath();
	}

	/** Runs the command line as TreeMap.main does and returns what it printed. */
	private String run(String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			TreeMap.tui = new CommandLineInterface();
			Global.setCommandLine(true);
			Global.initialize();
			Global.rand = new Random(7);
			TMParser parser = new TMParser(args);
			parser.parse();
			proj = parser.getProj();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	private List<EventCount> front() {
		return new ArrayList<EventCount>(proj.getTanglegram().getPOpt().getTheMaps().keySet());
	}

	@Test
	public void congruentTreesGiveOneAllCodivergenceCount() throws Exception {
		String out = run("i", file("cong", CONGRUENT, CONGRUENT_P, CONGRUENT_LINKS), "solve");
		assertEquals(1, front().size());
		assertEquals("C:6, D:0, S:0, L:0, N:0", front().get(0).easyParseString());
		assertTrue(out, out.contains("Map#1: C:6, D:0, S:0, L:0"));
		assertTrue(out, out.contains("p1 @ h1") && out.contains("a @ A"));
	}

	@Test
	public void incongruentTreesKeepValidMapsAndASwitch() throws Exception {
		run("i", file("sw", SWITCH, SWITCH_P, SWITCH_LINKS), "solve");
		boolean _switch = false;
		for (CophyMap m : proj.getTanglegram().getPOpt().toArray()) {
			m.check();
			EventCount ec = m.getEventCount();
			assertEquals(4, ec.getNumCodivs() + ec.getNumDups());
			assertTrue(ec.getNumCodivs() < 4);
			_switch |= ec.getNumSwitches() >= 1;
		}
		assertTrue(_switch);
	}

	@Test
	public void aParasiteWithoutHostIsLeftOutOfTheSearch() throws Exception {
		String out = run("i", file("miss", CONGRUENT, "((a,b),(c,x))", "a : A, b : B, c : C"), "solve");
		assertFalse(front().isEmpty());
		assertTrue(out, out.contains("Map#1: C:4, D:0, S:0, L:1"));
	}

	@Test
	public void showCommandsListTheKeptMaps() throws Exception {
		String out = run("i", file("sw", SWITCH, SWITCH_P, SWITCH_LINKS), "solve", "show", "maps",
				"show", "map", "0", "show", "map", "99", "show", "table");
		int n = proj.getTanglegram().getPOpt().toArray().size();
		assertTrue(out, out.contains("Newick format: ((A,B),C)"));
		assertTrue(out, out.contains("No such map: choose index in range [0, " + (n - 1) + "]."));
		assertTrue(out, out.matches("(?s).*count +C +D +S +L +NCE +maps\\s+0 +2 +2 .*"));
	}

	/** Two parasites on D cannot codiverge there: at most 4 codivergences, whatever the search finds. */
	@Test
	public void aCodivergenceSendsTheChildrenDownDifferentSubtrees() throws Exception {
		run("i", file("two", CONGRUENT, "(((a,b),c),(d,e))", "a : A, b : B, c : C, d : D, e : D"), "hs", "30", "solve");
		assertFalse(front().isEmpty());
		for (EventCount ec : front())
			assertTrue(ec.toString(), ec.getNumCodivs() <= 4);
	}

	@Test
	public void boundsFilterTheKeptMaps() throws Exception {
		String f = file("sw", SWITCH, SWITCH_P, SWITCH_LINKS);
		run("i", f, "set", "bounds", "nce", "3", "solve");
		assertFalse(front().isEmpty());
		for (EventCount ec : front())
			assertTrue(ec.getNumNCEs() <= 3);
		run("i", f, "set", "bounds", "loss", "0", "solve");
		assertFalse(front().isEmpty());
		for (EventCount ec : front())
			assertEquals(0, ec.getNumLosses());
		String out = run("i", f, "set", "bounds", "ce", "3", "solve");
		assertTrue(front().isEmpty());
		assertTrue(out, out.contains("No maps within the bounds were found"));
	}

	@Test
	public void exactMethodWritesTheJungleAsDot() throws Exception {
		run("i", file("sw", SWITCH, SWITCH_P, SWITCH_LINKS), "j");
		proj.getTanglegram().setLabel(new File(tmp.getRoot(), "sw").getPath());
		proj.solve();
		String dot = Files.readString(new File(tmp.getRoot(), "swJungle.dot").toPath());
		assertTrue(dot, dot.startsWith("digraph jungle {"));
		// the leaves, the codivergence of a and c at h0 and the root on the arc above it
		assertTrue(dot, dot.contains("\"p1@h0\" -> \"a@A\";") && dot.contains("\"p0@(-,h0)\" -> \"p1@h0\";"));
		assertTrue(dot, dot.trim().endsWith("}"));
	}

	/** The j-arc of host tree ((A,B),C) from parasite q at location from to child at to. */
	private EventCount ec(String q, String from, String child, String to) {
		Tanglegram t = proj.getTanglegram();
		JVertex u = t.ensureJVertex((Parasite) t.getP().getVertex(q), t.getH().getLocation(from));
		JVertex v = t.ensureJVertex((Parasite) t.getP().getVertex(child), t.getH().getLocation(to));
		JArc a = t.ensureJArc(u, v);
		assertEquals(a.getEC().getNumSwitches() == 1, a.isHostSwitch());
		return a.getEC();
	}

	@Test
	public void eachJArcCountsItsEvents() throws Exception {
		run("i", file("sw", SWITCH, SWITCH_P, SWITCH_LINKS));
		// codivergence at h0, lost once in h1 on the way to A
		assertEquals("C:1, D:0, S:0, L:1, N:1", ec("p1", "h0", "a", "A").easyParseString());
		assertEquals("C:1, D:0, S:0, L:0, N:0", ec("p1", "h0", "c", "C").easyParseString());
		// duplication on the arc above h1, lost once in h1
		assertEquals("C:0, D:1, S:0, L:1, N:2", ec("p1", "(h0,h1)", "a", "A").easyParseString());
		// duplication above the root, passing h0 and h1
		assertEquals("C:0, D:1, S:0, L:2, N:3", ec("p0", "(-,h0)", "b", "B").easyParseString());
		// duplication on (h1,A), one copy switching to C
		assertEquals("C:0, D:1, S:1, L:0, N:2", ec("p1", "(h1,A)", "c", "C").easyParseString());
	}

	/** A map of its own j-vertex at host leaf h, with the given counts. */
	private CophyMap map(String h, int c, int d, int s, int l) {
		Tanglegram t = proj.getTanglegram();
		CophyMap m = new CophyMap(t.ensureJVertex((Parasite) t.getP().getRoot(), t.getH().getLocation(h)));
		m.add(m.getRoot());
		m.getEventCount().setNumCodivergenceEvents(c);
		m.getEventCount().setNumDuplicationEvents(d);
		m.getEventCount().setNumHostSwitches(s);
		m.getEventCount().setNumLosses(l);
		return m;
	}

	@Test
	public void paretoFrontKeepsOnlyNonDominatedCounts() throws Exception {
		run("i", file("big", "((((((A,B),C),D),E),F),G)", "(a,b)", "a : A, b : B"));
		ParetoFront F = new ParetoFront();
		CophyMap a = map("A", 2, 2, 0, 3), b = map("B", 2, 2, 1, 0), c = map("C", 2, 2, 1, 1), d = map("D", 2, 2, 0, 1);
		assertTrue(F.add(a));
		assertTrue(F.add(b));
		assertFalse(F.add(c)); // b dominates it
		assertTrue(F.add(d)); // dominates a, which goes
		assertFalse(F.add(d)); // already kept
		assertEquals(2, F.getTheMaps().size());
		assertEquals(List.of(d, b), F.toArray()); // fewer switches first
		F.forceAdd(List.of(c));
		assertEquals(3, F.getTheMaps().size());
	}

	@Test
	public void candidateLocationsNeverMakeATimeTraveller() throws Exception {
		run("i", file("big", "(((A,B),(C,D)),((E,F),(G,(I,J))))", "(((a,b),(c,(d,k))),(((e,f),g),((i,j),l)))",
				"a : A, b : B, c : C, d : D, k : E, e : E, f : F, g : G, i : I, j : J, l : A"));
		Tanglegram t = proj.getTanglegram();
		List<CophyMap> maps = new ArrayList<CophyMap>();
		maps.add(t.getReconciledTree());
		for (int i = 0; i < 40; i++)
			maps.add(t.getRandomMap());
		boolean _stem = false;
		for (CophyMap m : maps)
			for (JVertex o : m.getJVertices().values()) {
				if (o.isLeaf()) continue;
				MoveJArcPerturbation p = new MoveJArcPerturbation(m, o);
				JVertex alpha = m.getParent(o);
				while (p.hasNext()) {
					p.next();
					Location ell = p.getTarget();
					assertTrue(alpha == null || !ell.isAncestralTo(alpha.getLoc()));
					// a parent on a host vertex (codivergence) keeps o below it
					assertTrue(alpha == null || alpha.getType() != 1 || alpha.getLoc().isAncestralTo(ell));
					for (JVertex c : m.getChildren(o))
						assertFalse(c.getLoc().isAncestralTo(ell) || (c.getType() == 1 && c.getLoc() == ell));
					// the stem arc, listed after the vertex above it, is still a candidate
					_stem |= alpha != null && alpha.getLoc() == ell && ell == t.getH().getRoot().getPar();
				}
			}
		assertTrue(_stem);
	}

	/** Tightened bounds and the clean-up's cut of single-host subtrees pass over parasites with no host. */
	@Test
	public void hostlessParasitesAreSkippedByTheBoundsAndTheCleanUp() throws Exception {
		run("i", file("none", CONGRUENT, "(((x,a),b),((y,z),(c,d)))", "a : A, b : B, c : C, d : D"), "tib", "true", "solve");
		assertFalse(front().isEmpty());
		Tanglegram t = proj.getTanglegram();
		t.collapseTrivialMatchingSubtrees();
		t.collapseTrivialParasiteSubtrees();
		assertNotNull(t.getP().getVertex("y"));
	}

	/** perturb with no perturbation moves a random j-arc, and unperturb puts the arcs back. */
	@Test
	public void perturbWithoutAPerturbationCanBeUndone() throws Exception {
		run("i", file("sw", SWITCH, SWITCH_P, SWITCH_LINKS));
		Tanglegram t = proj.getTanglegram();
		CophyMap m = t.getReconciledTree();
		Set<String> arcs = new HashSet<String>(m.getJArcs().keySet());
		boolean moved = false;
		for (int i = 0; i < 10; i++)
			if (m.perturb(new Jungle(t), null)) {
				moved = true;
				m.unperturb();
				assertEquals(arcs, m.getJArcs().keySet());
			}
		assertTrue(moved);
	}

	/** A j-arc with losses becomes a chain of dummies: its top keeps the dummy, not the old bottom. */
	@Test
	public void dummiesTakeTheBottomsPlaceUnderTheTop() throws Exception {
		run("i", file("loss", "(((A,B),C),(D,(E,F)))", "(((a,e),c),((d,b),f))", "a : A, b : B, c : C, d : D, e : E, f : F"), "solve");
		int losses = 0;
		for (CophyMap m : proj.getTanglegram().getPOpt().toArray()) {
			List<JArc> L = new ArrayList<JArc>();
			for (JArc a : m.getJArcs().values())
				if (a.getEC().getNumLosses() > 0) L.add(a);
			m.insertDummyJVertices();
			for (JArc a : L) {
				assertFalse(a.toString(), a.getTop().getChildren().contains(a.getBottom()));
				losses++;
			}
		}
		assertTrue(losses > 0);
	}

	/** Setting the codivergences keeps a switch bound that is already tighter. */
	@Test
	public void settingCodivergencesKeepsATighterSwitchBound() throws Exception {
		run("i", file("big", "((((A,B),C),D),(((E,F),G),H))", "((((a,b),c),d),(((e,f),g),h))",
				"a : A, b : B, c : C, d : D, e : E, f : F, g : G, h : H"));
		JungleBounds b = new JungleBounds();
		b.setNumDuplicationEvents(14);
		b.setNumHostSwitches(1);
		b.setBoundBy(EventCount.HOSTSWITCH_EVENT, true);
		b.setNumCodivergenceEvents(1, proj);
		assertEquals(1, b.getNumSwitches());
		assertTrue(b.isBoundBy(EventCount.HOSTSWITCH_EVENT));
	}

	/** show lists the maps of the latest solve, not those of an earlier one. */
	@Test
	public void showListsTheMapsOfTheLatestSolve() throws Exception {
		String out = run("i", file("sw", SWITCH, SWITCH_P, SWITCH_LINKS), "solve", "show", "map", "0",
				"set", "bounds", "loss", "0", "solve", "show", "maps");
		String shown = out.substring(out.lastIndexOf("Newick format:"));
		assertTrue(out, shown.contains(", L:0,"));
		assertFalse(out, shown.matches("(?s).*, L:[1-9].*"));
	}
}
