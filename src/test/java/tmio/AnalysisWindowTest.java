package tmio;

import static org.junit.Assert.*;
import static tmio.MainWindowTest.find;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import displayoptions.PDO;
import treemap.CophyMap;
import treemap.EventCount;
import treemap.Parasite;
import treemap.Phylogeny;
import treemap.Vertex;

/**
 * The window's analysis (solve frame, map pane and table, significance, PDF export) and the
 * tree drawing, driven through the real frame and menus (run under xvfb-run).
 */
public class AnalysisWindowTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Timed trees: the leaf C ends nearer the root than A. */
	static final String TGL = "#nexus\nbegin host;\n\ttree * H = ((A:1,B:1):2,(C:1,(D:1,E:1):1):1);\nend;\n"
			+ "begin parasite;\n\ttree * P = ((a:1,b:1):1,((c:1,d:1):1,e:1):1);\nend;\n"
			+ "begin distribution;\n\trange a : A, b : B, c : C, d : D, e : E ;\nend;\n";

	static TreeMapFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		frame = MainWindowTest.startWindow();
	}

	static GUIProject open(String name) throws Exception {
		return open(name, TGL);
	}

	static GUIProject open(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		GUIProject p = new GUIProject(f);
		SwingUtilities.invokeAndWait(() -> frame.validate());
		return p;
	}

	static void click(AbstractButton b) throws Exception {
		assertNotNull(b);
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Picks the menu item, which opens a SolveTanglegramFrame, and returns that frame. */
	static SolveTanglegramFrame solveFrame(String item) throws Exception {
		click(find(frame.getJMenuBar(), JMenuItem.class, item));
		for (Frame f : Frame.getFrames())
			if (f instanceof SolveTanglegramFrame && f.isShowing()) return (SolveTanglegramFrame) f;
		fail("no solve frame");
		return null;
	}

	static BufferedImage paint(Component c) throws Exception {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> { c.setSize(400, 300); c.paint(img.getGraphics()); });
		return img;
	}

	static boolean has(BufferedImage img, Color col) {
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == col.getRGB()) return true;
		return false;
	}

	@Test
	public void solveShowsEveryMapInPaneAndTable() throws Exception {
		GUIProject p = open("solve.tgl");
		SolveTanglegramFrame f = solveFrame("Solve the tanglegram");
		click(find(f, AbstractButton.class, "Solve"));
		assertFalse(f.isDisplayable());

		ArrayList<CophyMap> maps = p.getMaps();
		assertFalse(maps.isEmpty());
		SummaryTablePanel table = find(p.getProjPane(), SummaryTablePanel.class, null);
		List<String> rows = new ArrayList<>(), counts = new ArrayList<>();
		for (int i = 0; i < table.table.getRowCount(); i++)
			rows.add(table.table.getValueAt(i, 1) + " " + table.table.getValueAt(i, 2) + " "
					+ table.table.getValueAt(i, 3) + " " + table.table.getValueAt(i, 4));
		for (CophyMap m : maps) {
			EventCount ec = m.getEventCount();
			counts.add(ec.getNumCodivs() + " " + ec.getNumDups() + " " + ec.getNumLosses() + " " + ec.getNumSwitches());
		}
		Collections.sort(rows);
		Collections.sort(counts);
		assertEquals(counts, rows);
		paint(table);

		MapPanel pane = p.getMapPane();
		String firstDrawing = null;
		for (CophyMap m : maps) {
			SwingUtilities.invokeAndWait(() -> pane.setMap(m));
			assertTrue(has(paint(pane), GUI.getHostColour()));
			if (firstDrawing == null) firstDrawing = hostPlaces(pane, p);
		}
		// Down steps to another map, Up back again
		CophyMap first = pane.getMap();
		press(pane, KeyEvent.VK_DOWN);
		assertEquals(maps.size() > 1, first != pane.getMap());
		press(pane, KeyEvent.VK_UP);
		assertSame(first, pane.getMap());
		// map 1, drawn again after the others, is laid out from its own ranks
		SwingUtilities.invokeAndWait(() -> pane.setMap(maps.get(0)));
		assertEquals(firstDrawing, hostPlaces(pane, p));
	}

	@Test
	public void mapPaneKeysAndEmptyTable() throws Exception {
		GUIProject p = open("keys.tgl");
		// the empty table, with its start-up rows, paints
		paint(find(p.getProjPane(), SummaryTablePanel.class, null));
		SwingUtilities.invokeAndWait(() -> { p.solve(); p.displayMaps(); });
		MapPanel pane = p.getMapPane();
		Vertex root = p.getTanglegram().getH().getRoot();
		paint(pane);
		// the stem above the host root starts at the left padding, level with the root
		ScreenVertex stem = pane.getScreenVertex(root.getVertexAbove());
		assertEquals(GUI.windowPadding, stem.getXCoord());
		assertEquals(pane.getScreenVertex(root).getYCoord(), stem.getYCoord());
		// P redraws the map without adding it to the pane's maps again: Up still steps to the last map
		press(pane, KeyEvent.VK_UP);
		CophyMap last = pane.getMap();
		press(pane, KeyEvent.VK_DOWN);
		press(pane, KeyEvent.VK_P);
		press(pane, KeyEvent.VK_UP);
		assertSame(last, pane.getMap());
		// Ctrl+Plus up to the largest text moves the heading down with it: nothing is cut at the top
		for (int i = 0; i < 12; i++)
			press(pane, KeyEvent.VK_PLUS, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(40, pane.getDisplayOpt().getFontSize());
		BufferedImage img = paint(pane);
		for (int x = 0; x < img.getWidth(); x++)
			assertEquals("ink at the top edge, x=" + x, Color.white.getRGB(), img.getRGB(x, 0));
	}

	@Test
	public void mapsOfACleanedTanglegramAreDrawnOnItsHosts() throws Exception {
		// e has no host, so the maps are found on a cleaned copy of the trees
		GUIProject p = open("cleaned.tgl", TGL.replace("e : E", "e : Z"));
		SwingUtilities.invokeAndWait(() -> { p.solve(); p.displayMaps(); });
		MapPanel pane = p.getMapPane();
		paint(pane);
		CophyMap m = pane.getMap();
		assertNotSame(p.getTanglegram().getH(), m.getH());
		// the parasite leaf a is drawn in its host A's band, from A down to B, not apart from the host tree
		int ya = m.getSV().get(m.getJVertexWithParasite((Parasite) m.getP().getVertex("a"))).getYCoord();
		int yA = pane.getScreenVertex(m.getH().getVertex("A")).getYCoord();
		int yB = pane.getScreenVertex(m.getH().getVertex("B")).getYCoord();
		assertTrue(ya + " " + yA + " " + yB, yA <= ya && ya < yB);
	}

	static void press(MapPanel pane, int key, int modifiers) throws Exception {
		KeyEvent e = new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener l : pane.getKeyListeners())
				l.keyPressed(e);
		});
	}

	/** Paints the pane at 400x300 and reads its host places in one event-thread task, so that no
	 * repaint by the window at its own size comes between. */
	static String hostPlaces(MapPanel pane, GUIProject p) throws Exception {
		StringBuilder s = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			pane.setSize(400, 300);
			pane.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
			for (Vertex h : p.getTanglegram().getH().getVertices())
				s.append(h.getLabel() + "=" + pane.getScreenVertex(h).getXCoord() + "," + pane.getScreenVertex(h).getYCoord() + " ");
		});
		return s.toString();
	}

	/** Delivers a key press as the window does, to the pane's registered key listeners. */
	static void press(MapPanel pane, int key) throws Exception {
		press(pane, key, 0);
	}

	@Test
	public void significanceUsesTheSampleSizeAndLogsThePValue() throws Exception {
		GUIProject p = open("significance.tgl");
		SolveTanglegramFrame f = solveFrame("estimate significance");
		JFormattedTextField n = find(find(f, SamplingTab.class, null), JFormattedTextField.class, null);
		SwingUtilities.invokeAndWait(() -> n.setValue(4));
		int before = TreeMapFrame.getLogPanel().getText().getText().length();
		click(find(f, AbstractButton.class, "Estimate significance"));
		assertEquals(4, p.getSampleSize());
		String log = TreeMapFrame.getLogPanel().getText().getText().substring(before);
		assertTrue(log, log.contains("p = "));
		// the observed solution's maps are shown too
		if (p.hasAnalysis()) assertTrue(has(paint(p.getMapPane()), GUI.getHostColour()));
	}

	@Test
	public void exportsWritePdfsAndRefuseWithoutMaps() throws Exception {
		GUIProject p = open("export.tgl");
		String label = p.getLabel();
		PrintStream out = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		System.setOut(new PrintStream(said, true));
		try {
			click(find(frame.getJMenuBar(), JMenuItem.class, "map"));
		} finally {
			System.setOut(out);
		}
		assertTrue(said.toString().contains("No map to export!"));

		SwingUtilities.invokeAndWait(() -> { p.solve(); p.displayMaps(); });
		List<File> files = new ArrayList<>();
		files.add(new File(label + "map" + p.getMapPane().getMap().getMapNumber() + ".pdf"));
		files.add(new File(label + ".pdf"));
		for (CophyMap m : p.getMaps())
			files.add(new File(label + "map" + m.getMapNumber() + ".pdf"));
		try {
			for (String item : new String[] { "map", "tanglegram", "all maps" })
				click(find(frame.getJMenuBar(), JMenuItem.class, item));
			for (File pdf : files) {
				assertTrue(pdf.getName(), pdf.exists());
				byte[] b = Files.readAllBytes(pdf.toPath());
				assertEquals(pdf.getName(), "%PDF", new String(b, 0, 4));
			}
		} finally {
			for (File pdf : files) pdf.delete();
		}
	}

	@Test
	public void treesAreLaidOutAndDrawnInEveryStyle() throws Exception {
		GUIProject p = open("draw.tgl");
		PhylogenyPanel host = (PhylogenyPanel) p.getHostPhylogenyPane();
		PhylogenyPanel para = (PhylogenyPanel) p.getParasitePhylogenyPane();
		Phylogeny H = host.getPhylogeny();
		for (int style = PDO.TREE_STYLE_CURVES; style <= PDO.TREE_STYLE_TO_SCALE; style++) {
			host.getDisplayOpt().setTreeStyle(style);
			para.getDisplayOpt().setTreeStyle(style);
			assertTrue(has(paint(host), GUI.getHostColour()));
			assertTrue(has(paint(para), GUI.getParasiteColour()));
			int rootX = host.getScreenVertex(H.getRoot()).getXCoord();
			int ax = host.getScreenVertex(H.getVertex("A")).getXCoord();
			int cx = host.getScreenVertex(H.getVertex("C")).getXCoord();
			assertTrue(rootX < cx && cx <= ax);
			// only to scale does the shorter path to C end short of A
			assertEquals(style == PDO.TREE_STYLE_TO_SCALE, cx < ax);
		}
		// the leaves go down the panel in drawing order, and flipping the root reverses them
		assertTrue(y(host, H, "A") < y(host, H, "B") && y(host, H, "B") < y(host, H, "C"));
		H.getRoot().toggle();
		paint(host);
		assertTrue(y(host, H, "A") > y(host, H, "C"));
		// the parasite tree grows from the right
		Phylogeny P = para.getPhylogeny();
		Vertex a = P.getVertex("a");
		assertTrue(para.getScreenVertex(P.getRoot()).getXCoord() > para.getScreenVertex(a).getXCoord());
	}

	static int y(GraphPanel pan, Phylogeny T, String leaf) {
		return pan.getScreenVertex(T.getVertex(leaf)).getYCoord();
	}

	@Test
	public void boundsAndSampleSizeEditsReachTheProject() throws Exception {
		GUIProject p = open("edits.tgl");
		SolveTanglegramFrame f = solveFrame("Solve the tanglegram");
		try {
			// a step of the codivergence spinner goes into the bounds at once
			JSpinner ce = find(find(f, BoundsTab.class, null), JSpinner.class, null);
			Object v = ce.getNextValue() != null ? ce.getNextValue() : ce.getPreviousValue();
			SwingUtilities.invokeAndWait(() -> ce.setValue(v));
			assertEquals(v, p.getBounds().getNumCodivs());

			// the sample field starts at the project's size, and Enter hands a new one over
			JFormattedTextField n = find(find(f, SamplingTab.class, null), JFormattedTextField.class, null);
			assertEquals(p.getSampleSize(), ((Number) n.getValue()).intValue());
			SwingUtilities.invokeAndWait(() -> {
				n.setText("7");
				try {
					n.commitEdit();
				} catch (ParseException e) {
					throw new AssertionError(e);
				}
				n.postActionEvent();
			});
			assertEquals(7, p.getSampleSize());
		} finally {
			f.dispose();
		}
	}

	@Test
	public void distanceCorrelationLeavesTheWindowFreeAndLogsWhenDone() throws Exception {
		File file = new File(tmp.getRoot(), "correlation.tgl");
		Files.write(file.toPath(), TGL.getBytes());
		CountDownLatch go = new CountDownLatch(1);
		// the significance test reads the sample size in the background: it waits here until the
		// window has been seen to be free
		new GUIProject(file) {
			@Override
			public int getSampleSize() {
				if (!SwingUtilities.isEventDispatchThread())
					try { go.await(); } catch (InterruptedException e) { }
				return 5;
			}
		};
		int before = TreeMapFrame.getLogPanel().getText().getText().length();
		SwingUtilities.invokeLater(find(frame.getJMenuBar(), JMenuItem.class, "Distance Correlations")::doClick);
		FutureTask<Void> free = new FutureTask<>(() -> null);
		SwingUtilities.invokeLater(free);
		try {
			free.get(5, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			fail("the window waits for the test to finish");
		} finally {
			go.countDown();
		}
		String log = "";
		for (int i = 0; i < 200 && !log.contains("Completed: "); i++) {
			Thread.sleep(50);
			log = TreeMapFrame.getLogPanel().getText().getText().substring(before);
		}
		assertTrue(log, log.contains("of 5 randomised copies") && log.contains("Completed: "));
	}
}
