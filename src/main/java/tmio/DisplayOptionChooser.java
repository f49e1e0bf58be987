package tmio;

import displayoptions.PDO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import treemap.Global;

/**
 * Panel with a sample label and a colour chooser. Picking a colour sets the text colour of the
 * given display options.
 */
public class DisplayOptionChooser extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	protected JColorChooser cc;
	protected JPanel miniHostTree;

	protected JLabel title = new JLabel(
			"Display colour chooser", JLabel.CENTER);

	protected PhylogenyDisplayOptions opt;

	public DisplayOptionChooser(PhylogenyDisplayOptions opt) {
		super(new BorderLayout());
		this.opt = opt;

		// title label
		
		title.setForeground(opt.textColor);
		title.setBackground(Color.white);
		title.setOpaque(true);
		title.setFont(opt.getFont());
		title.setPreferredSize(new Dimension(100, 65));

		// embed in banner panel

		JPanel bannerPanel = new JPanel(new BorderLayout());
		bannerPanel.add(title, BorderLayout.CENTER);
		bannerPanel.setBorder(BorderFactory.createTitledBorder("Display Options"));

		// set up colour chooser
		
		cc = new JColorChooser(title.getForeground());
		// Every new pick reaches stateChanged. The chooser opens on opt.textColor, which it takes
		// from the title's foreground.
		cc.getSelectionModel().addChangeListener(this);
		cc.setBorder(BorderFactory.createTitledBorder("Choose Text Coloor"));
		
		// pack into single panel

		add(bannerPanel, BorderLayout.CENTER);
		add(cc, BorderLayout.PAGE_END);
	}

	/**
	 * Runs on each selection change: the title previews the colour and opt stores it.
	 */
	public void stateChanged(ChangeEvent e) {
		Color newCol = cc.getColor();
		title.setForeground(newCol);
		opt.setTextColor(newCol);
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event dispatch thread.
	 */
	private static void createAndShowGUI() {
		JFrame frame = new JFrame("ColorChooserDemo");
		// Closing this frame exits the JVM, which suits only the standalone demo started from
		// main.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		int fontSize=10;
		Font labelFont = new Font("Arial", Font.PLAIN, fontSize);
		PhylogenyDisplayOptions opts = new PhylogenyDisplayOptions(Global._debugging,PDO.SHOW_LEAVES_FALSE,PDO.SHOW_VIRTUAL_FALSE,PDO.DRAW_LEFT_TO_RIGHT,PDO.TREE_STYLE_CURVES,PDO.XSCALE_SPARSELY,PDO.dARC_COLOUR,
				PDO.dTEXT_COLOUR,labelFont, 0, 0);

		// Create and set up the content pane.
		JComponent newContentPane = new DisplayOptionChooser(opts);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setContentPane(newContentPane);

		// Display the window.
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		// Schedule a job for the event dispatch thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}
}
