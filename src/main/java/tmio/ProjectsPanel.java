package tmio;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The main window's pane of open projects: one tab (a {@link ProjectTab}) per project. The list
 * of projects is kept in step with the tab indices, so tab i shows currentProjects.get(i).
 */
public class ProjectsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** One tab per open project. */
	JTabbedPane projectPanes;

	/** The open projects, in tab order. */
	List<GUIProject> currentProjects;

	public ProjectsPanel() {
		super(new BorderLayout());
		projectPanes = new JTabbedPane();
		currentProjects = new ArrayList<GUIProject>();
		add(projectPanes, BorderLayout.CENTER);
	}

	/**
	 * The project whose tab is selected, or null when no project is open.
	 */
	public GUIProject getActiveProject() {
		int idx = projectPanes.getSelectedIndex();
		if (idx < 0 || idx >= currentProjects.size()) return null;
		return currentProjects.get(idx);
	}

	/**
	 * Builds the project's tab, labelled by the project's label, and selects it. The tab is made
	 * before anything is added, so a project that cannot be shown leaves no tab behind.
	 */
	public void addProject(GUIProject p) {
		ProjectTab tab = new ProjectTab(p);
		p.setProjPane(tab);
		currentProjects.add(p);
		projectPanes.addTab(p.getLabel(), tab);
		projectPanes.setSelectedIndex(projectPanes.getTabCount() - 1);
	}

	/**
	 * Whether a project read from the given file (directory + file name) is open.
	 */
	public boolean containsProject(String path) {
		File f = new File(path).getAbsoluteFile();
		for (GUIProject p : currentProjects) {
			if (p.getFullPath() != null && new File(p.getFullPath()).getAbsoluteFile().equals(f))
				return true;
		}
		return false;
	}
}
