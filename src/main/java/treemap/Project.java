package treemap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tmio.TMParser;

/**
 * A <code>Project</code> holds one tanglegram, the lists of host and parasite
 * trees read with it, and the settings used to solve and test it (search
 * starts and generations, sample size, solution method).
 */
public class Project {

	protected Tanglegram tgl;
	protected TMParser parser;
	protected String projectName;

	protected PhylogenyList hList = new PhylogenyList();
	protected PhylogenyList pList = new PhylogenyList();
	private String fullPath = null;

	/** 0 = exact (jungle), 1 = heuristic */
	private int solutionMethod = Tanglegram.SOLVE_WITH_HEURISTIC;
	private int searchStarts = 10;
	private int searchGenerations = 20;
	private int sampleSize = 100;

	/**
	 * Create a project with an empty tanglegram.
	 */
	public Project() {
		tgl = new Tanglegram();
		// the tanglegram reads its (still empty) trees and associations from this project
		tgl.setProject(this);
	}

	/**
	 * Create a project from a tanglegram file: the file is parsed into this
	 * project, and its name (without directory and extension) becomes the label.
	 */
	public Project(File f) throws IOException {
		this();
		if (!f.canRead())
			throw new FileNotFoundException("Cannot read the tanglegram file " + f);
		parser = new TMParser(f.getPath());
		setFullPath(f.getPath());
		parser.readTangleFile(this);
	}

	/**
	 * Create a project around an existing tanglegram.
	 */
	public Project(Tanglegram t) {
		tgl = t;
		tgl.proj = this;
		if (t.getH() != null) hList.add(t.getH());
		if (t.getP() != null) pList.add(t.getP());
		projectName = t.getLabel();
	}

	public Tanglegram getTanglegram() {
		return tgl;
	}

	public void setTanglegram(Tanglegram t) {
		tgl = t;
	}

	public Phylogeny getActiveH() {
		return tgl.getH();
	}

	public ParasitePhylogeny getActiveP() {
		return (ParasitePhylogeny) tgl.getP();
	}

	public PhylogenyList getHList() {
		return hList;
	}

	public PhylogenyList getPList() {
		return pList;
	}

	public Phylogeny getHostPhylogeny(String name) {
		return hList.get(name);
	}

	public Phylogeny getParasitePhylogeny(String name) {
		return pList.get(name);
	}

	public String getLabel() {
		return projectName != null ? projectName : tgl.getLabel();
	}

	public String getFullPath() {
		return fullPath;
	}

	/**
	 * Record the file this project comes from: the file name without directory
	 * and extension becomes the label, and the path goes to the front of the
	 * recent projects.
	 */
	public void setFullPath(String path) {
		fullPath = path;
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) name = name.substring(0, dot);
		tgl.setLabel(name);
		projectName = name;

		if (Global.recentProjects == null)
			Global.recentProjects = new ArrayList<String>();
		String abs = new File(path).getAbsolutePath();
		Global.recentProjects.remove(abs);
		Global.recentProjects.add(0, abs);
	}

	public ArrayList<CophyMap> getMaps() {
		return tgl.getMapArray();
	}

	public void setMaps(ArrayList<CophyMap> L) {
		tgl.setMaps(L);
	}

	public boolean hasAnalysis() {
		return tgl.hasMaps();
	}

	public JungleBounds getBounds() {
		return tgl.getBounds();
	}

	/**
	 * Keep every bound inside the range the bounds tab allows for this
	 * tanglegram.
	 */
	public void legalizeBounds() {
		JungleBounds b = getBounds();
		if (b == null) {
			b = new JungleBounds();
			tgl.setBounds(b);
		}
		int nce = tgl.getUpperBoundNCE();
		if (b.getNumNCEs() > nce) b.setNumNCEs(nce);
		if (b.getNumNCEs() < 0) b.setNumNCEs(0);
		for (int e : new int[] { EventCount.CODIVERGENCE_EVENT, EventCount.LOSS_EVENT, EventCount.HOSTSWITCH_EVENT }) {
			int lo = tgl.getLowerBound(e), hi = tgl.getUpperBound(e);
			if (b.getNum(e) > hi) b.setNum(e, hi);
			if (b.getNum(e) < lo) b.setNum(e, lo);
		}
		int maxLoad = tgl.getP().getNumLeaves();
		if (b.getMaxLoad() > maxLoad) b.setMaxLoad(maxLoad);
		if (b.getMaxLoad() < 1) b.setMaxLoad(1);
	}

	public void showMaps(PrintStream out) {
		tgl.showMaps(out);
	}

	public void showMap(PrintStream out, int i) {
		tgl.showMap(out, i);
	}

	/**
	 * The Pareto-optimal event counts found so far.
	 */
	public String getEventCounts() {
		return tgl.printPOpt();
	}

	/**
	 * Solve the tanglegram by the chosen method: the jungle (exact) or the
	 * heuristic search.
	 */
	public void solve() {
		if (solutionMethod == Tanglegram.SOLVE_WITH_JUNGLE)
			makeJungle();
		else
			tgl.solve();
	}

	public Jungle makeJungle() {
		return tgl.makeJungle();
	}

	/**
	 * A copy of the tanglegram without parasite leaves that have no host, with
	 * the vertices left with one child removed, in a new project with this
	 * project's settings.
	 */
	public Tanglegram makeCleanedTanglegram() {
		Tanglegram t = new Tanglegram(tgl);
		t.setLabel(getLabel() + ".cleaned");
		Set<String> linked = new HashSet<String>();
		for (Link el : t.getLeafAssociations().getTheLinks())
			linked.add(el.getP());
		Phylogeny P = t.getP();
		boolean _cut = true;
		// a parent left without children is a leaf without host in its turn
		while (_cut) {
			_cut = false;
			for (Vertex v : P.getRoot().getDescendantLeaves())
				if (v.parent != null && !linked.contains(v.getLabel())) {
					v.parent.children.remove(v);
					v.parent = null;
					v.par = null;
					_cut = true;
				}
		}
		t.removeEmpties();
		withSettingsOf(t);
		return t;
	}

	/** A new project around t with this project's settings and a copy of its bounds. */
	private Project withSettingsOf(Tanglegram t) {
		Project pr = new Project(t);
		pr.setSolutionMethod(solutionMethod);
		pr.searchStarts = searchStarts;
		pr.searchGenerations = searchGenerations;
		pr.sampleSize = sampleSize;
		if (getBounds() != null) {
			JungleBounds b = new JungleBounds();
			b.copyFrom(getBounds());
			t.setBounds(b);
		}
		t.setTighteningInitialBounds(tgl.tighteningInitialBounds());
		t.setLocalParetoFiltering(tgl.localParetoFiltering());
		return pr;
	}

	/**
	 * Test the solution for significance by randomisation: the tanglegram is solved, then the
	 * sample size of copies whose parasite-to-host links are randomly permuted; a copy succeeds
	 * when its best map has at least as many codivergences as the best observed map. The p-value
	 * (successes / sample size) is logged and returned; NaN when no value could be calculated.
	 */
	public float test() {
		solve();
		int observed = bestCodivergences(tgl);
		if (observed < 0) {
			tmio.TreeMap.Log("No maps within the bounds were found: no significance value calculated.\n");
			return Float.NaN;
		}
		tmio.TreeMap.Log("Observed: " + observed + " codivergences at best.\n");
		int n = sampleSize;
		if (n <= 0) {
			tmio.TreeMap.Log("Sample size " + n + ": " + Global.getpvalueString(0, n) + ".\n");
			return Float.NaN;
		}

		int successes = 0;
		boolean silent = Global._silent;
		Global._silent = true;
		try {
			for (int i = 0; i < n; i++) {
				Tanglegram copy = new Tanglegram(statistics.BasicStats.permuteLinks(tgl));
				// the copy is solved in a project of its own with this project's settings
				withSettingsOf(copy).solve();
				if (bestCodivergences(copy) >= observed)
					successes++;
			}
		} finally {
			Global._silent = silent;
		}
		tmio.TreeMap.Log(successes + " of " + n + " randomised copies have at least " + observed
				+ " codivergences: " + Global.getpvalueString(successes, n) + "\n");
		return (float) successes / n;
	}

	/** The most codivergences of any map found for t, or -1 when there is none. */
	private int bestCodivergences(Tanglegram t) {
		int best = -1;
		for (CophyMap map : t.getMapArray())
			best = Math.max(best, map.getEventCount().getNumCodivs());
		return best;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public void setSampleSize(int n) {
		sampleSize = n;
	}

	public int getSearchStarts() {
		return searchStarts;
	}

	public void setSearchStarts(int n) {
		searchStarts = n;
	}

	public int getSearchGenerations() {
		return searchGenerations;
	}

	public void setSearchGenerations(int n) {
		searchGenerations = n;
	}

	public void setLocalParetoFiltering(boolean b) {
		tgl.setLocalParetoFiltering(b);
	}

	public void setSolutionMethod(int m) {
		solutionMethod = m;
		tgl.setSolveUsing(m);
	}
}
