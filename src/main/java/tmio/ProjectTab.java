package tmio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import displayoptions.PDO;

import treemap.CophyMap;
import treemap.Phylogeny;
import treemap.TreeMapException;

/**
 * The tab of one open project: the tanglegram on top (host tree, association lines, parasite
 * tree), and below it the map pane and the summary table of the maps, which stay empty until the
 * project is solved. The tab also carries the Untangle and Clean up buttons.
 */
public class ProjectTab extends JPanel {

	private static final long serialVersionUID = 1L;

	private GUIProject proj;
	private TanglegramPanel tanglePane;
	private MapPanel mapPane;
	private SummaryTablePanel summaryTable;

	/**
	 * The tanglegram of a project: the host tree drawn left to right, the associations between
	 * the leaves (with the leaf labels), and the parasite tree mirrored on the right.
	 */
	public static class TanglegramPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private GUIProject proj;
		private PhylogenyPanel hPanel;
		private PhylogenyPanel pPanel;
		private AssociationsPanel aPanel;

		public TanglegramPanel(GUIProject p) {
			super(new GridBagLayout());
			proj = p;
			Phylogeny H = p.getTanglegram().getH();
			Phylogeny P = p.getTanglegram().getP();
			if (H == null || P == null)
				throw new TreeMapException("the tanglegram needs both a host and a parasite tree");
			setBackground(Color.white);

			hPanel = makeTreePanel(p, H);
			pPanel = makeTreePanel(p, P);
			aPanel = new AssociationsPanel(p);
			aPanel.setPreferredSize(new Dimension(1, 1));

			// The associations panel reads the screen coordinates that the tree panels compute
			// while painting, so it is added first: Swing paints the first child last.
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			c.gridy = 0;
			c.gridx = 1;
			add(aPanel, c);
			c.gridx = 0;
			add(hPanel, c);
			c.gridx = 2;
			add(pPanel, c);
		}

		/**
		 * A tree panel (with its own copy of the display options, see GraphPanel.initialize); a
		 * click on one of its vertices redraws the whole tanglegram.
		 */
		private PhylogenyPanel makeTreePanel(GUIProject p, Phylogeny T) {
			PhylogenyPanel panel = new PhylogenyPanel(p, T);
			panel.setPreferredSize(new Dimension(1, 1));
			panel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					TanglegramPanel.this.repaint();
				}
			});
			return panel;
		}

		public PhylogenyPanel getHPanel() {
			return hPanel;
		}

		public PhylogenyPanel getPPanel() {
			return pPanel;
		}

		public GraphPanel getHostPanel() {
			return hPanel;
		}

		public GraphPanel getParasitePanel() {
			return pPanel;
		}

		public AssociationsPanel getAssociationsPanel() {
			return aPanel;
		}

		/**
		 * Sets the tree style (0 curved, 1 elbows, 2 angled, 3 hybrid, 4 to scale) of the
		 * tanglegram and of both tree panels, and redraws.
		 */
		public void setTreeStyle(int style) {
			for (PhylogenyDisplayOptions opt : new PhylogenyDisplayOptions[] {
					proj.getDisplayOpt(), hPanel.getDisplayOpt(), pPanel.getDisplayOpt() }) {
				opt.setTreeStyle(style);
				opt.setDrawToScale(style == PDO.TREE_STYLE_TO_SCALE);
			}
			repaint();
		}
	}

	public ProjectTab(GUIProject p) {
		super(new BorderLayout());
		proj = p;
		tanglePane = new TanglegramPanel(p);
		mapPane = new MapPanel(p);
		mapPane.setFocusable(true);
		summaryTable = new SummaryTablePanel();

		JSplitPane analysisPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapPane, summaryTable);
		analysisPane.setResizeWeight(.6);
		// the tanglegram takes most of the room until the project is solved
		tanglePane.setPreferredSize(new Dimension(600, 400));
		analysisPane.setPreferredSize(new Dimension(600, 100));
		mapPane.setPreferredSize(new Dimension(400, 100));
		summaryTable.setPreferredSize(new Dimension(200, 100));
		JSplitPane mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tanglePane, analysisPane);
		mainPane.setResizeWeight(.6);
		mainPane.setOneTouchExpandable(true);
		add(mainPane, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton untangle = new JButton("Untangle");
		untangle.setToolTipText("Flip internal vertices to reduce the number of crossing associations");
		untangle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proj.untangle(-1);
				tanglePane.repaint();
			}
		});
		JButton cleanup = new JButton("Clean up");
		cleanup.setToolTipText("Open a copy with the trivial matching subtrees collapsed");
		cleanup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new CleanupTanglegramAction(proj).actionPerformed(e);
				// the action opens the cleaned copy in a new, selected tab
				TreeMapFrame.projectsMenu.add(TreeMapFrame.getProjectsPanel().getActiveProject().getLabel());
			}
		});
		buttons.add(untangle);
		buttons.add(cleanup);
		add(buttons, BorderLayout.NORTH);
	}

	/**
	 * Puts the maps into the map pane (showing the first) and into the summary table.
	 */
	public void putMapsInPanes(ArrayList<CophyMap> maps) {
		summaryTable.setMaps(maps);
		if (!maps.isEmpty()) mapPane.setMaps(maps);
		mapPane.repaint();
	}

	public GraphPanel getHPanel() {
		return tanglePane.getHPanel();
	}

	public GraphPanel getPPanel() {
		return tanglePane.getPPanel();
	}

	public MapPanel getMapPane() {
		return mapPane;
	}

	public TanglegramPanel getTanglePane() {
		return tanglePane;
	}

	/**
	 * Sets the tree style of the tanglegram (0 curved, 1 elbows, 2 angled, 3 hybrid, 4 to scale)
	 * and redraws it.
	 */
	public void setTreeStyle(int style) {
		tanglePane.setTreeStyle(style);
	}
}
