package tmio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import treemap.Global;

import utilities.UI;

/**
 * The start of the program. With arguments it is the command-line program,
 * which parses the arguments as commands; with none it opens the main window.
 * It also gives every class the active user interface and its log.
 */
public class TreeMap {

	/** The active user interface: a GUI or a CommandLineInterface */
	public static UI tui;

	/** The command summary, printed for a term the command line does not know */
	public static String usage =
		"Usage: java tmio.TreeMap [command ...]    (no command opens the window)\n"
		+ "Commands:\n"
		+ "  i FILE            load a tanglegram file (also: infile, load, <)\n"
		+ "  solve             find the Pareto-optimal maps\n"
		+ "  show maps | show map N | show table\n"
		+ "  t                 test the significance of the solution (also: test)\n"
		+ "  j | h             solve by the exact jungle method | by the heuristic (default)\n"
		+ "  ce N              bound: at least N codivergences (creates the bounds)\n"
		+ "  nce N             bound: at most N non-codivergence events\n"
		+ "  set bounds ce|dup|hs|loss|nce N\n"
		+ "  tib true|false    tighten the initial bounds\n"
		+ "  fp true|false     local Pareto filtering\n"
		+ "  hs N              heuristic search starts\n"
		+ "  hg N              heuristic search generations\n"
		+ "  n N               sample size for the significance test\n"
		+ "  d | nd            debugging on | off\n"
		+ "  v | terse         verbose | terse output\n"
		+ "  log true|false    keep a log file\n"
		+ "  q                 quit\n";

	public static void main(String[] args) throws IOException {
		loadConfig();
		if (args.length > 0) {
			tui = new CommandLineInterface();
			Global.setCommandLine(true);
			Global.initialize();
			TMParser parser = new TMParser(args);
			parser.parse();
			if (parser.getProj() == null)
				System.exit(1);
		} else {
			tui = new GUI();
			Global.initialize();
			GUI.setMainPageCoordinates(GUI.recMain.x, GUI.recMain.y, GUI.recMain.width, GUI.recMain.height);
			new TreeMapFrame();
		}
	}

	public static void Log(String msg) {
		if (tui == null)
			System.out.print(msg);
		else
			tui.Log(msg);
	}

	/** Debugging output: to standard error, only when debugging */
	public static void Err(String msg) {
		if (!Global._debugging) return;
		System.err.print(msg.endsWith("\n") ? msg : msg + "\n");
	}

	public static GUI getGUI() {
		return tui instanceof GUI ? (GUI) tui : null;
	}

	private static File settingsFile() {
		String s = Global.settingsLocation;
		if (s.startsWith("~")) s = System.getProperty("user.home") + s.substring(1);
		return new File(s);
	}

	/** Write the recent projects, one path a line, to the settings file */
	public static void saveConfig() {
		try (PrintWriter out = new PrintWriter(settingsFile())) {
			if (Global.recentProjects != null)
				for (String s : Global.recentProjects)
					out.println(s);
		} catch (IOException e) {
			System.err.println("Cannot save the settings: " + e.getMessage());
		}
	}

	/** Read the recent projects back from the settings file */
	static void loadConfig() {
		Global.recentProjects = new ArrayList<String>();
		File f = settingsFile();
		if (!f.canRead()) return;
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String s;
			while ((s = in.readLine()) != null)
				if (!s.isEmpty()) Global.recentProjects.add(s);
		} catch (IOException e) {
			System.err.println("Cannot read the settings: " + e.getMessage());
		}
	}
}
