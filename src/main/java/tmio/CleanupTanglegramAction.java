/*
 * When triggered, this action builds a cleaned copy of a project's tanglegram. It removes empties,
 * adds vertices from both roots, collapses trivial matching and parasite subtrees, then resets and
 * recalculates internals. The result is registered as a new project named with a ".cleaned"
 * suffix, the cleaned trees are shown in its panes, and it is saved.
 */
package tmio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import treemap.ParasitePhylogeny;
import treemap.Phylogeny;
import treemap.Project;
import treemap.Tanglegram;

class CleanupTanglegramAction extends
		AbstractAction {

	private static final long serialVersionUID = 1L;
	private Project proj;

	public CleanupTanglegramAction(Project p) {
		proj = p;
	}
	
	public void actionPerformed(ActionEvent e) {
		Tanglegram tgl = new Tanglegram(proj.getTanglegram());
		tgl.removeEmpties();
		GUIProject cleanedProj = new GUIProject(tgl);
		cleanedProj.setName(proj.getLabel() + ".cleaned");
		Phylogeny H = tgl.getH();
		ParasitePhylogeny P = (ParasitePhylogeny) tgl.getP();
		H.addVertices(H.getRoot());
		P.addVertices(P.getRoot());
		// The leaf associations are logged before and after collapsing, so the log shows what the
		// collapse changed.
		TreeMap.Log(tgl.getLeafAssociations().toString());
		tgl.collapseTrivialMatchingSubtrees();
		tgl.collapseTrivialParasiteSubtrees();
		TreeMap.Log(tgl.getLeafAssociations().toString());
		// Internals are reset and then recalculated after collapsing, so they match the reshaped
		// trees.
		H.resetInternals();
		P.resetInternals();
		H.calcInternals();
		P.calcInternals();
		// The project is added to the projects panel before its panes receive the trees, and it is
		// saved only after that.
		TreeMapFrame.getProjectsPanel().addProject(cleanedProj);
		cleanedProj.getTanglegramPane().getHPanel().setPhylogeny(H);
		cleanedProj.getTanglegramPane().getPPanel().setPhylogeny(P);
		cleanedProj.save();
	}
}
