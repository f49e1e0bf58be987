package statistics;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import concurrency.TreeMapTask;

import tmio.GUIProject;
import tmio.TreeMap;

import treemap.Global;
import treemap.Link;
import treemap.Tanglegram;

/**
 * A background task that tests the correlation of patristic distances for significance: the
 * observed correlation is compared with those of the project's sample size of copies whose
 * parasite-to-host links are randomly permuted. The p-value is the share of copies whose
 * correlation is at least the observed one.
 */
public class SignificanceTest extends TreeMapTask {

	private GUIProject project;
	private PatristicDistancesTest measure;
	private boolean _testingSubtrees = false;

	public SignificanceTest(GUIProject proj, PatristicDistancesTest measure) {
		super(proj);
		this.project = proj;
		this.measure = measure;
	}

	/** If true, each vertex is also given its local correlation (Tanglegram.calcApproximateCongruence). */
	public void setTestingSubtrees(boolean b) {
		_testingSubtrees = b;
	}

	public void actionPerformed(ActionEvent evt) {
	}

	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	protected Void doInBackground() throws Exception {
		setProgress(0);
		Tanglegram tgl = measure.getTanglegram();
		double r = (Double) measure.value();
		if (Double.isNaN(r)) {
			TreeMap.Log("The distance correlation cannot be computed: it needs at least three associations"
					+ " and distances that are not all equal.\n");
		} else {
			TreeMap.Log("Correlation of patristic distances: r = " + r + "\n");
			int n = project.getSampleSize();
			int successes = 0;
			for (int i = 0; i < n; i++) {
				Tanglegram copy = BasicStats.permuteLinks(tgl);
				double ri = (Double) new PatristicDistancesTest(copy).value();
				if (ri >= r)
					successes++;
				setProgress((100 * (i + 1)) / n);
			}
			if (n > 0)
				TreeMap.Log(successes + " of " + n + " randomised copies correlate at least as well: "
						+ Global.getpvalueString(successes, n) + "\n");
			else
				TreeMap.Log("Sample size " + n + ": " + Global.getpvalueString(0, n) + ".\n");
		}
		if (_testingSubtrees) {
			// The local values gather the links kept on the leaves; a tanglegram read from a file
			// has them only in its associations, so they are put on the leaves first.
			for (Link el : tgl.getLeafAssociations().getTheLinks()) {
				tgl.getP().getVertex(el.getP()).addAssociation(el);
				tgl.getH().getVertex(el.getH()).addAssociation(el);
			}
			tgl.calcApproximateCongruence();
			TreeMap.Log("Each vertex now carries the correlation over the associations below it.\n");
		}
		return null;
	}
}
