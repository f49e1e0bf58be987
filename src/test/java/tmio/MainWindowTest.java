/*
 * Drives the running application window from JUnit by writing small nexus tanglegram files,
 * opening each as a GUIProject, then clicking real menu items and buttons and checking tabs,
 * menus, painted pixels and the log text. The temporary folder made by the class rule becomes
 * user.home before start() opens the frame, and the frame and its projects panel are static state
 * shared by every test, so tests measure tab counts relative to what earlier tests left. find()
 * walks component trees by type and button text. answer() and question() poll from outside the
 * event thread for the next modal dialog, because a modal dialog blocks whoever opened it until it
 * is answered.
 */
package tmio;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import displayoptions.PDO;
import treemap.Global;
import treemap.Project;
import treemap.Tanglegram;
import treemap.TreeMapException;
import treemap.Vertex;

/**
 * The main window, driven through the real frame, menus and panels (run under xvfb-run).
 */
public class MainWindowTest {

	/**
	 * As a class rule the folder exists before start() runs and is deleted only after all tests
	 * finish, so files and the fake home persist across tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** One crossing (a-B and b-A) that untangling removes; (c,d) on C is a trivial subtree. */
	static final String TGL = "#nexus\nbegin host;\n\ttree * H = ((A,B),C);\nend;\n"
			+ "begin parasite;\n\ttree * P = ((a,b),(c,d));\nend;\n"
			+ "begin distribution;\n\trange a : B, b : A, c : C, d : C ;\nend;\n";

	/**
	 * Replaced by startWindow() in the quit and no-project tests, so later tests drive whichever
	 * window was started last.
	 */
	static TreeMapFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the window starts, so whatever the application reads or writes under
		// user.home lands in the temporary folder.
		System.setProperty("user.home", tmp.getRoot().getPath());
		frame = startWindow();
	}

	static TreeMapFrame startWindow() throws Exception {
		TreeMap.main(new String[0]);
		Frame[] all = Frame.getFrames();
		// Relies on the window just created by main being last in the array; the cast fails if the
		// last frame is another type.
		return (TreeMapFrame) all[all.length - 1];
	}

	static File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// getBytes uses the default charset; the test texts are plain ASCII, so the bytes match
		// the string exactly, which the kept.tgl comparison later depends on.
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	static GUIProject open(String name) throws Exception {
		return open(name, TGL);
	}

	static GUIProject open(String name, String text) throws Exception {
		GUIProject p = new GUIProject(file(name, text));
		// Validating on the event thread lays out the new tab, so heights and screen positions are
		// set before tests read or paint them.
		SwingUtilities.invokeAndWait(() -> frame.validate());
		return p;
	}

	static ProjectsPanel panel() {
		return TreeMapFrame.getProjectsPanel();
	}

	static BufferedImage paint(Component c) throws Exception {
		// BufferedImage rejects a zero width or height, so a component not yet laid out (0 by 0)
		// gets a 1 by 1 image instead of an exception.
		BufferedImage img = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> c.paint(img.getGraphics()));
		return img;
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		// The items of a JMenu sit in its popup, not among its own children, so getMenuComponents
		// is needed to reach them.
		Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component k : kids) {
			// Depth first, the first match in component order wins; a null text matches any
			// instance, and a non-null text assumes the type is a button, since it is cast to
			// AbstractButton.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	static JMenuItem menuItem(String text) {
		return find(frame.getJMenuBar(), JMenuItem.class, text);
	}

	/** Answers the next modal dialog by pressing the named button. */
	static void answer(String button) {
		// Polls every 50 ms for at most 200 rounds, about ten seconds, then ends without clicking
		// anything.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						AbstractButton b = find((JDialog) w, AbstractButton.class, button);
						// a dialog posts the event that clears its answer while showing, under the tree
						// lock: waiting for the lock puts the click after that event
						if (b != null) { synchronized (w.getTreeLock()) { } SwingUtilities.invokeLater(b::doClick); return; }
					}
				// An interrupt ends the search quietly.
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		// Daemon, so a helper still waiting for a dialog that never came cannot keep the JVM
		// alive.
		t.setDaemon(true);
		t.start();
	}

	static String log() {
		return TreeMapFrame.getLogPanel().getText().getText();
	}

	@Test
	public void startOpensMainWindowWithLog() throws Exception {
		assertEquals("TreeMap 3", frame.getTitle());
		assertTrue(frame.isShowing());
		String[] menus = new String[frame.getJMenuBar().getMenuCount()];
		for (int i = 0; i < menus.length; i++) menus[i] = frame.getJMenuBar().getMenu(i).getText();
		assertArrayEquals(new String[] {"File", "Active projects", "Analysis", "Display options"}, menus);
		assertTrue(log().startsWith(Global.welcomeMessage));
		TreeMap.Log("logged to both\n");
		assertTrue(log().endsWith("logged to both\n"));
		// The log is also appended to TreeMapLogFile.txt in the working directory, not in the
		// temporary folder.
		assertTrue(new String(Files.readAllBytes(new File("TreeMapLogFile.txt").toPath())).contains("logged to both"));
	}

	@Test
	public void openTanglegramAddsTabMenuAndDrawing() throws Exception {
		// Counted first because earlier tests leave their tabs open on the shared panel.
		int tabs = panel().projectPanes.getTabCount();
		GUIProject p = open("opened.tgl");
		assertEquals(tabs + 1, panel().projectPanes.getTabCount());
		assertSame(p, panel().getActiveProject());
		assertEquals("opened", panel().projectPanes.getTitleAt(tabs));
		assertNotNull(find(TreeMapFrame.projectsMenu, JMenuItem.class, "opened"));
		// the key of "load it again?" is directory + file name
		assertTrue(panel().containsProject(tmp.getRoot().getPath() + File.separator + "opened.tgl"));
		assertFalse(panel().containsProject(tmp.getRoot().getPath() + File.separator + "other.tgl"));

		// the trees are drawn: every leaf has a place, the associations lie between them
		ProjectTab.TanglegramPanel tp = p.getTanglegramPane();
		// A height above 50 shows the pane was laid out, not left at its initial zero size.
		assertTrue(tp.getHeight() > 50);
		assertNotEquals(0, countInk(paint(tp)));
		Tanglegram t = p.getTanglegram();
		for (Vertex v : t.getH().getLeaves())
			assertTrue(tp.getHPanel().getScreenVertex(v).getYCoord() > 0);

		// a file without a parasite block ends in TreeMapException, with no tab
		File bad = file("bad.tgl", "#nexus\nbegin host;\n\ttree * H = ((A,B),C);\nend;\n");
		try {
			new GUIProject(bad);
			fail("no parasite tree, yet the project opened");
		} catch (TreeMapException e) {
			// The failed open must leave the tab count where the first open left it.
			assertEquals(tabs + 1, panel().projectPanes.getTabCount());
		}
	}

	@Test
	public void aLinkLeftAfterAParseErrorDoesNotStopThePainting() throws Exception {
		// the error in the treemap block comes after the distribution, before the links to missing
		// taxa are removed, so the link of c to the missing host Z stays
		GUIProject p = open("stray.tgl", TGL.replace("c : C", "c : Z")
				+ "begin treemap;\n\theuristic nstarts = x;\nend;\n");
		// Four links: a, b and d as in TGL, plus c still linked to the missing host Z.
		assertEquals(4, p.getTanglegram().getLeafAssociations().size());
		assertNotEquals(0, countInk(paint(p.getTanglegramPane())));
	}

	static int countInk(BufferedImage img) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) n++;
		return n;
	}

	@Test
	public void clickFlipsChildrenAndAltClickLogsSummary() throws Exception {
		GUIProject p = open("click.tgl");
		PhylogenyPanel hp = p.getTanglegramPane().getHPanel();
		paint(p.getTanglegramPane());
		// The parent of A is the (A,B) vertex, the one whose children are swapped.
		Vertex ab = p.getTanglegram().getH().getVertex("A").parent;
		Vertex first = ab.getChild(0);
		ScreenVertex sv = hp.getScreenVertex(ab);
		click(hp, sv, 0);
		// A plain click swaps the children; the Alt click that follows must not swap them back.
		assertNotSame(first, ab.getChild(0));
		click(hp, sv, InputEvent.ALT_DOWN_MASK);
		assertNotSame(first, ab.getChild(0)); // Alt only tells
		assertTrue(log().contains("Information: " + ab.printSummary()));
	}

	static void click(Component c, ScreenVertex sv, int modifiers) throws Exception {
		// A single click at the vertex's own screen coordinates, not a popup trigger, dispatched
		// on the event thread.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), modifiers, sv.getXCoord(), sv.getYCoord(), 1, false)));
	}

	@Test
	public void displayOptionsRedrawInEachStyle() throws Exception {
		// Branch lengths are added so that drawing to scale can differ from the other three
		// styles.
		GUIProject p = open("styles.tgl", TGL.replace("((A,B),C)", "((A:1,B:3):1,C:1)"));
		String[] items = {"curved", "elbows", "angles", "draw to scale"};
		int[] styles = {PDO.TREE_STYLE_CURVES, PDO.TREE_STYLE_ELBOWS, PDO.TREE_STYLE_ANGLES, PDO.TREE_STYLE_TO_SCALE};
		HashSet<Integer> drawings = new HashSet<Integer>();
		for (int i = 0; i < items.length; i++) {
			menuItem(items[i]).doClick();
			assertEquals(styles[i], p.getDisplayOpt().getTreeStyle());
			assertEquals(styles[i], p.getTanglegramPane().getHPanel().getDisplayOpt().getTreeStyle());
			assertEquals(styles[i], p.getTanglegramPane().getPPanel().getDisplayOpt().getTreeStyle());
			// Hashes the raw pixel array of each drawing; four distinct hashes in the set mean the
			// four styles painted four different images.
			drawings.add(Arrays.hashCode(((java.awt.image.DataBufferInt) paint(p.getTanglegramPane().getHPanel())
					.getRaster().getDataBuffer()).getData()));
		}
		assertTrue(p.getTanglegramPane().getHPanel().getDisplayOpt().drawToScale());
		assertEquals("each style draws differently", items.length, drawings.size());
	}

	@Test
	public void untangleAndCleanUpButtons() throws Exception {
		GUIProject p = open("tangled.tgl");
		// The a-B and b-A links of TGL give exactly one crossing.
		assertEquals(1, p.getNumCrossings());
		assertTrue(p.isPristine());
		find(p.getProjPane(), AbstractButton.class, "Untangle").doClick();
		assertEquals(0, p.getNumCrossings());
		assertFalse(p.isPristine());

		int tabs = panel().projectPanes.getTabCount();
		// Clean up writes its file next to the working directory, so the finally block removes it.
		File saved = new File("tangled.cleaned.tgl");
		try {
			find(p.getProjPane(), AbstractButton.class, "Clean up").doClick();
			assertEquals(tabs + 1, panel().projectPanes.getTabCount());
			GUIProject cleaned = panel().getActiveProject();
			assertNotSame(p, cleaned);
			// Three parasite leaves: a, b and the (c,d) subtree on C collapsed into one.
			assertEquals(3, cleaned.getTanglegram().getP().getNumLeaves());
			assertTrue(saved.exists());
		} finally {
			saved.delete();
		}
	}

	@Test
	public void closeAsksSavesAndRemovesTheRightTab() throws Exception {
		GUIProject first = open("first.tgl");
		GUIProject second = open("second.tgl");
		// Renamed so the save triggered by Close writes first-saved.tgl into the temporary folder.
		first.setName(new File(tmp.getRoot(), "first-saved").getPath());
		// Untangling changes the project, so Close must ask whether to save.
		first.untangle(-1);
		JTabbedPane tabs = panel().projectPanes;
		int n = tabs.getTabCount();
		// Assumes the project list and the tabs share indices, which the check after closing also
		// tests.
		tabs.setSelectedIndex(panel().currentProjects.indexOf(first));

		// Started before the click, because the modal question blocks doClick until it is
		// answered.
		answer("Yes");
		menuItem("Close").doClick();
		assertEquals(n - 1, tabs.getTabCount());
		assertFalse(panel().currentProjects.contains(first));
		assertTrue(panel().currentProjects.contains(second));
		assertEquals(panel().currentProjects.indexOf(second), tabs.indexOfTab("second"));

		// the saved file loads back to the same trees and links
		Project back = new Project(new File(tmp.getRoot(), "first-saved.tgl"));
		Tanglegram a = first.getTanglegram(), b = back.getTanglegram();
		assertEquals(a.getH().toString(), b.getH().toString());
		assertEquals(a.getP().toString(), b.getP().toString());
		assertEquals(new HashSet<Object>(a.getLeafAssociations().getTheLinks()),
				new HashSet<Object>(b.getLeafAssociations().getTheLinks()));
	}

	@Test
	public void quitSavesRecentProjectsForTheNextStart() throws Exception {
		open("recent.tgl");
		File f = new File(tmp.getRoot(), "recent.tgl");
		// Turns System.exit into a SecurityException carrying the status and allows every other
		// permission; the finally block removes it so later tests run normally.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			menuItem("Quit").doClick();
			fail("Quit did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Cleared so the recent list of the new window can only come from what Quit saved.
		Global.recentProjects = null;
		frame = startWindow();
		JMenu recent = find(frame.getJMenuBar(), JMenu.class, "Recent projects");
		assertNotNull(find(recent, JMenuItem.class, f.getAbsolutePath()));
	}

	@Test
	public void colourChooserMainChangesSampleColour() throws Exception {
		DisplayOptionChooser.main(new String[0]);
		// An empty task waits until events already queued, including showing the chooser, have
		// run.
		SwingUtilities.invokeAndWait(() -> {});
		DisplayOptionChooser doc = null;
		for (Frame w : Frame.getFrames())
			if (w.isShowing() && ((javax.swing.JFrame) w).getContentPane() instanceof DisplayOptionChooser)
				doc = (DisplayOptionChooser) ((javax.swing.JFrame) w).getContentPane();
		assertNotNull(doc);
		find(doc, JColorChooser.class, null).setColor(java.awt.Color.MAGENTA);
		// Setting the chooser's colour must recolour the sample title.
		assertEquals(java.awt.Color.MAGENTA, doc.title.getForeground());
		SwingUtilities.getWindowAncestor(doc).dispose();
	}

	@Test
	public void withNoProjectAnalysisAndDisplayAreOffAndCloseAndExportDoNothing() throws Exception {
		// A fresh window with no active project, so the Analysis and Display options menus start
		// disabled.
		frame = startWindow();
		assertFalse(TreeMapFrame.analysisMenu.isEnabled());
		assertFalse(TreeMapFrame.displayOptionsMenu.isEnabled());
		// the "curved" shortcut reaches no item of the disabled menu
		KeyEvent curved = new KeyEvent(panel(), KeyEvent.KEY_PRESSED, 0,
				InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED);
		// Alt+Shift+C is the shortcut of "curved"; passing means the key reaches no handler that
		// fails without a project.
		SwingUtilities.invokeAndWait(() -> panel().dispatchEvent(curved));
		// Each item is clicked with no project open and must return without throwing.
		for (String item : new String[] {"Close", "map", "tanglegram", "all maps"})
			menuItem(item).doClick();

		open("menus.tgl");
		assertTrue(TreeMapFrame.analysisMenu.isEnabled() && TreeMapFrame.displayOptionsMenu.isEnabled());
		menuItem("Close").doClick();
		assertFalse(TreeMapFrame.analysisMenu.isEnabled() || TreeMapFrame.displayOptionsMenu.isEnabled());
	}

	@Test
	public void closeSaysItSavesKeepsTheTabWhenSavingFailsAndOverwritesOnlyOnYes() throws Exception {
		GUIProject p = open("unsaved.tgl");
		// The directory "missing" does not exist, so saving fails and the tab must stay.
		p.setName(new File(tmp.getRoot(), "missing/unsaved").getPath());
		p.markChanged();
		// Queued rather than run here, since the modal question would block this thread;
		// question() then waits for it.
		SwingUtilities.invokeLater(menuItem("Close")::doClick);
		JOptionPane question = question("has been changed");
		String asked = String.valueOf(question.getMessage());
		SwingUtilities.invokeAndWait(find(question, AbstractButton.class, "Yes")::doClick);
		// Waits for the events triggered by Yes, including the failed save and its log line.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(asked, asked.contains("will be saved"));
		assertTrue(panel().currentProjects.contains(p));
		assertTrue(log(), log().contains("Cannot save"));

		// closing the window of "over-write it?" leaves the file as it was
		GUIProject kept = open("kept.tgl");
		kept.setName(new File(tmp.getRoot(), "kept").getPath());
		kept.markChanged();
		SwingUtilities.invokeLater(menuItem("Close")::doClick);
		SwingUtilities.invokeAndWait(find(question("has been changed"), AbstractButton.class, "Yes")::doClick);
		Window overwrite = SwingUtilities.getWindowAncestor(question("over-write"));
		// Closing the "over-write" dialog by its window is neither Yes nor No, and kept.tgl must
		// still hold the original TGL text.
		SwingUtilities.invokeAndWait(() -> overwrite.dispatchEvent(new WindowEvent(overwrite, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(TGL, new String(Files.readAllBytes(new File(tmp.getRoot(), "kept.tgl").toPath())));
	}

	/** The showing question whose message holds the given words, once it is asked. */
	static JOptionPane question(String words) throws InterruptedException {
		// Same ten-second polling as answer(); returning null then makes the caller's find fail
		// with a NullPointerException.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane q = find((JDialog) w, JOptionPane.class, null);
					synchronized (w.getTreeLock()) { } // as in answer()
					if (q != null && String.valueOf(q.getMessage()).contains(words)) return q;
				}
			Thread.sleep(50);
		}
		return null;
	}
}
