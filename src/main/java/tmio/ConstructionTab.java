/*
 * A hidden panel that lays out four construction-option checkboxes in a row, and the caller must
 * make it visible.
 */
package tmio;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ConstructionTab extends JPanel implements ActionListener {
	private static final long serialVersionUID = 7476962631057994511L;

	public ConstructionTab() {
		this.setVisible(false);
		this.setLayout(new FlowLayout());
		
		// The checkboxes are held only in locals, so their state cannot be read from this panel
		// later.
		JCheckBox ParetoFilterCB = new JCheckBox("Keep Pareto-optimal maps only");
		JCheckBox FastAndFuriousCB = new JCheckBox("Fast and Furious");
		JCheckBox SaveReconstructionsCB = new JCheckBox("Save all reconstructions");
		JCheckBox SaveJungleStatsCB = new JCheckBox("Save jungle statistics");
		
		this.add(ParetoFilterCB);
		this.add(FastAndFuriousCB);
		this.add(SaveReconstructionsCB);
		this.add(SaveJungleStatsCB);
		
		// All four checkboxes report to this panel's actionPerformed, and that method has an empty
		// body, so toggling any of them changes no state.
		ParetoFilterCB.addActionListener(this);
		FastAndFuriousCB.addActionListener(this);
		SaveReconstructionsCB.addActionListener(this);
		SaveJungleStatsCB.addActionListener(this);
		

	}

	public void actionPerformed(ActionEvent e) {
		
	}
}
