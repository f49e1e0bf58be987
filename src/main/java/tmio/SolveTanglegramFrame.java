package tmio;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The window that solves a project's tanglegram: tabs for the bounds, the construction options
 * and the sampling, and one button. The button records the bounds and either solves the project
 * and shows its maps in the project's map pane and table, or (with the random process) tests the
 * significance of the solution against randomised copies and logs the p-value.
 */
public class SolveTanglegramFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final GUIProject proj;
	private final boolean useRandomProcess;
	private final BoundsTab boundsTab;
	private final SamplingTab samplingTab;
	private final JButton goButton;

	public SolveTanglegramFrame(GUIProject p, boolean useRandomProcess) {
		super((useRandomProcess ? "Estimate significance: " : "Solve the tanglegram: ") + p.getLabel());
		proj = p;
		this.useRandomProcess = useRandomProcess;

		boundsTab = new BoundsTab(p);
		samplingTab = new SamplingTab(p);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Bounds", boundsTab);
		tabs.addTab("Construction", new ConstructionTab());
		tabs.addTab("Sampling", samplingTab);
		if (useRandomProcess)
			tabs.setSelectedComponent(samplingTab);

		goButton = new JButton(useRandomProcess ? "Estimate significance" : "Solve");
		goButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(goButton);

		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(goButton);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}

	/** Records the bounds, then solves or tests, and closes the window. */
	public void actionPerformed(ActionEvent e) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			boundsTab.recordBounds();
			if (useRandomProcess) {
				// a field set to 0 leaves the project's sample size
				int n = samplingTab.getSampleSize();
				if (n > 0)
					proj.setSampleSize(n);
				float pValue = proj.test();
				TreeMap.Log("Significance of " + proj.getLabel() + " (" + proj.getSampleSize()
						+ " randomised samples): p = " + pValue + "\n");
			} else
				proj.solve();
			// the test solves the project too: either way its maps go into the panes
			proj.displayMaps();
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
		dispose();
	}
}
