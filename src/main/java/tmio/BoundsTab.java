/*
 * A Swing panel for editing the event-count bounds of a project's tanglegram: minimum
 * codivergences, maximum non-codivergence events, host switches, losses and parasite load, plus
 * whether the constraints combine with AND or OR. The constructor prepares the project's bounds,
 * builds one spinner and one "unbounded" checkbox per limit from them, and lays them out in a
 * grid. After that, the panel writes each user edit straight back into the project's JungleBounds
 * through its listener methods. copy and recordBounds push every spinner value at once into a
 * given or the project's bounds.
 */
package tmio;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import treemap.EventCount;
import treemap.JungleBounds;

public class BoundsTab extends JPanel implements ActionListener, ItemListener, ChangeListener {

	private static final long serialVersionUID = 4559827068821266730L;
	/**
	 * The project whose tanglegram limits seed the spinners and whose bounds the listeners update.
	 */
	private GUIProject proj;
	private JLabel labelNCEs;
	private JSpinner maxNumEvents = null;
	private JCheckBox eventsUnboundedCB = null;
	
	private JLabel labelCodivergences;
	private JSpinner minNumCodivs = null;
	private JCheckBox codivsUnboundedCB = null;
	
	private JLabel labelHostSwitches; 
	private JSpinner maxNumHostSwitches = null;
	private JCheckBox hostSwitchesUnboundedCB;
	
	private JLabel labelLosses = null; 
	private JSpinner maxNumLosses = null;
	private JCheckBox lossesUnboundedCB;
	
	private JLabel labelLoad; 
	private JSpinner maxParasiteLoad;
	private JCheckBox loadUnboundedCB;
	
	private ButtonGroup combineWithButtons;
	private JLabel combineWithLabel;
	private JRadioButton andButton;
	private JRadioButton orButton;
	
	
	/**
	 * The three project calls run before any bounds are read, because the spinners' values and
	 * limits below come from the tanglegram and from the prepared bounds.
	 */
	public BoundsTab(GUIProject pr) {
		// The panel stays hidden while it is assembled and is shown at the end of the constructor.
		setVisible(false);
		this.proj = pr;
		proj.getTanglegram().calcImages();
		proj.guessBounds();
		proj.legalizeBounds();
		JungleBounds bounds = pr.getBounds();
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		
		//Labels and other non-interactive elements on the left
		labelCodivergences = new JLabel("Min. codivergence events", SwingConstants.RIGHT);
		labelNCEs = new JLabel("Max. non-codivergence events");
		
		labelHostSwitches = new JLabel("Max. host switches", SwingConstants.RIGHT);
		labelLosses = new JLabel("Max. losses", SwingConstants.RIGHT);
		labelLoad = new JLabel("Max. parasite load", SwingConstants.RIGHT);
		combineWithLabel = new JLabel("Combine constraints using", SwingConstants.RIGHT);
		
		codivsUnboundedCB = new JCheckBox("[C] unbounded");
		codivsUnboundedCB.setMnemonic(KeyEvent.VK_C);
		codivsUnboundedCB.addItemListener(this);
		eventsUnboundedCB = new JCheckBox("[N] unbounded");
		eventsUnboundedCB.setMnemonic(KeyEvent.VK_N);
		eventsUnboundedCB.addItemListener(this);
		hostSwitchesUnboundedCB = new JCheckBox("[S] unbounded");
		hostSwitchesUnboundedCB.setMnemonic(KeyEvent.VK_S);
		hostSwitchesUnboundedCB.addItemListener(this);
		lossesUnboundedCB = new JCheckBox("[X] unbounded");
		lossesUnboundedCB.setMnemonic(KeyEvent.VK_X);
		lossesUnboundedCB.addItemListener(this);
		loadUnboundedCB = new JCheckBox("[L] unbounded");
		loadUnboundedCB.setMnemonic(KeyEvent.VK_L);
		loadUnboundedCB.addItemListener(this);
		
		
		//spinners on the right

		//max. number of non-codivergence events
		SpinnerModel modelNCEs =
			new SpinnerNumberModel(
								   bounds.getNumNCEs(), //Value,
								   0, //Min.
								   proj.getTanglegram().getUpperBoundNCE(), //Max.
								   1); //Step size
		maxNumEvents = new JSpinner(modelNCEs); 
		maxNumEvents.addChangeListener(this);

		//min. number of codivergence events
		SpinnerModel modelCEs =
			new SpinnerNumberModel(
					bounds.getNum(EventCount.CODIVERGENCE_EVENT), //Value,
					proj.getTanglegram().getLowerBound(EventCount.CODIVERGENCE_EVENT), //Min.
					proj.getTanglegram().getUpperBound(EventCount.CODIVERGENCE_EVENT), //Max.
					2); //Step size
		minNumCodivs = new JSpinner(modelCEs); 
		minNumCodivs.setToolTipText("Start with a very high number and work down.");
		minNumCodivs.addChangeListener(this);

		
		//max. number of host switches
		SpinnerModel modelHostSwitches =
			new SpinnerNumberModel(
					bounds.getNum(EventCount.HOSTSWITCH_EVENT), //Value,
					proj.getTanglegram().getLowerBound(EventCount.HOSTSWITCH_EVENT), //Min.
					proj.getTanglegram().getUpperBound(EventCount.HOSTSWITCH_EVENT), //Max.
					1); //Step size
		maxNumHostSwitches = new JSpinner(modelHostSwitches); 
		maxNumHostSwitches.setToolTipText("Start with a very low number and increase.");
		maxNumHostSwitches.addChangeListener(this);

		//maximum number of losses
		SpinnerModel modelLosses =
			new SpinnerNumberModel(
									bounds.getNum(EventCount.LOSS_EVENT), //Value,
									proj.getTanglegram().getLowerBound(EventCount.LOSS_EVENT), //Min.
									proj.getTanglegram().getUpperBound(EventCount.LOSS_EVENT), //Max.
									1); //Step size
		maxNumLosses = new JSpinner(modelLosses); 
		maxNumLosses.setToolTipText("A large value to begin with.");
		maxNumLosses.addChangeListener(this);
		
		//a spinner for max load
		SpinnerModel modelLoad =
			new SpinnerNumberModel(
									   bounds.getMaxLoad(), //Value,
									   1, //Min.
									   proj.getTanglegram().getP().getNumLeaves(), //Max 
									   1); //Step size
		maxParasiteLoad = new JSpinner(modelLoad);
		// This starts the spinner at the leaf count. The listener is attached only afterwards, so
		// this does not change the bounds' max load until the user edits it or copy or
		// recordBounds runs.
		maxParasiteLoad.setValue(pr.getTanglegram().getP().getNumLeaves());
		maxParasiteLoad.setToolTipText("A large number to begin with but it could go either way.");
		maxParasiteLoad.addChangeListener(this);
		
		//choice between AND and OR
		andButton = new JRadioButton("AND", bounds.getCombineWithAND());
		orButton = new JRadioButton("OR", !bounds.getCombineWithAND());
		andButton.addActionListener(this);
		orButton.addActionListener(this);
		combineWithButtons = new ButtonGroup();
		combineWithButtons.add(andButton);
		combineWithButtons.add(orButton);
		
		// The item listeners are already attached, so each box that changes to selected here fires
		// itemStateChanged and disables its spinner. Boxes left unselected fire nothing, and their
		// spinners keep the default enabled state.
		eventsUnboundedCB.setSelected(!bounds.isBoundByNCEs());
		codivsUnboundedCB.setSelected(!bounds.isBoundBy(EventCount.CODIVERGENCE_EVENT));
		hostSwitchesUnboundedCB.setSelected(!bounds.isBoundBy(EventCount.HOSTSWITCH_EVENT));
		lossesUnboundedCB.setSelected(!bounds.isBoundBy(EventCount.LOSS_EVENT));
		loadUnboundedCB.setSelected(!bounds.isBoundByLoad());
		
		// Column 0 holds right-aligned labels, column 1 the spinners and column 2 the checkboxes,
		// with one row per limit.
		gbc.anchor=GridBagConstraints.LINE_END;
		gbc.gridx = 0;
		gbc.gridy = 0;
		this.add(labelCodivergences, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		this.add(labelNCEs, gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		this.add(labelHostSwitches, gbc);
		gbc.gridx = 0;
		gbc.gridy = 3;
		this.add(labelLosses, gbc);
		gbc.gridx = 0;
		gbc.gridy = 4;
		this.add(labelLoad, gbc);
		gbc.gridx = 0;
		gbc.gridy = 5;
		this.add(combineWithLabel, gbc);

		
		//spinners
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=1;
		gbc.gridx = 1;
		gbc.gridy = 0;
		this.add(minNumCodivs, gbc);
		gbc.gridx = 2;
		gbc.gridy = 0;
		this.add(codivsUnboundedCB, gbc);

		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=1;
		gbc.gridx = 1;
		gbc.gridy = 1;
		this.add(maxNumEvents, gbc);
		gbc.gridx = 2;
		gbc.gridy = 1;
		this.add(eventsUnboundedCB, gbc);

		gbc.gridx = 1;
		gbc.gridy = 2;
		this.add(maxNumHostSwitches, gbc);
		gbc.gridx = 2;
		gbc.gridy = 2;
		this.add(hostSwitchesUnboundedCB, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 3;
		this.add(maxNumLosses, gbc);
		gbc.gridx = 2;
		gbc.gridy = 3;
		this.add(lossesUnboundedCB, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 4;
		this.add(maxParasiteLoad, gbc);
		gbc.gridx = 2;
		gbc.gridy = 4;
		this.add(loadUnboundedCB, gbc);
		
		// Row 5 puts AND in the spinner column and OR in the checkbox column.
		gbc.gridx = 1;
		gbc.gridy = 5;
		this.add(andButton, gbc);
		gbc.gridx = 2;
		this.add(orButton, gbc);
		
		setVisible(true);
	}

	/**
	 * Only the radio buttons register here, and each click sets the tanglegram bounds' AND flag.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == andButton)
			proj.getTanglegram().getBounds().setCombineWithAND(true);
		else if (o == orButton)
			proj.getTanglegram().getBounds().setCombineWithAND(false);
	}

	//copy bounds from pane into bounds
	
	public void copy(JungleBounds bounds) {

		// This writes every spinner value into the given bounds, along with the bound flags for
		// losses, host switches, codivergences and NCEs. The load flag and the AND/OR choice are
		// not written.
		bounds.setMaxLoad(((Number)maxParasiteLoad.getValue()).intValue());
		int ce = ((Number)minNumCodivs.getValue()).intValue();
		bounds.setNumCodivergenceEvents(ce);
		// Duplications take whatever the codivergences leave of 2·leaves−2. For example, 5
		// parasite leaves and ce = 3 give 10−2−3 = 5.
		bounds.setNumDuplicationEvents(proj.getTanglegram().getP().getNumLeaves()*2-2-ce);
		bounds.setNumHostSwitches(((Number)maxNumHostSwitches.getValue()).intValue());
		bounds.setNumLosses(((Number)maxNumLosses.getValue()).intValue());
		bounds.setNumNCEs(((Number)maxNumEvents.getValue()).intValue());

		bounds.setBoundBy(EventCount.LOSS_EVENT,  !lossesUnboundedCB.isSelected());
		bounds.setBoundBy(EventCount.HOSTSWITCH_EVENT,  !hostSwitchesUnboundedCB.isSelected());
		bounds.setBoundBy(EventCount.CODIVERGENCE_EVENT,  !codivsUnboundedCB.isSelected());
		bounds.setBoundByNCEs(!eventsUnboundedCB.isSelected());

}

	//also called on startup when the checkboxes are initialised
	public void itemStateChanged(ItemEvent e) {
		// A checkbox being selected means its limit is unbounded. The bound flag is therefore set
		// to the opposite, and the matching spinner is disabled while its limit is off.
		Object o = e.getItemSelectable();
		JungleBounds bounds = proj.getBounds();
		boolean on = e.getStateChange() == ItemEvent.SELECTED;

		if (o == loadUnboundedCB) {
			bounds.setBoundByLoad(!on);
			maxParasiteLoad.setEnabled(!on);
		} else if (o == lossesUnboundedCB) {
			bounds.setBoundBy(EventCount.LOSS_EVENT, !on);
			maxNumLosses.setEnabled(!on);
		} else if (o == hostSwitchesUnboundedCB) {
			bounds.setBoundBy(EventCount.HOSTSWITCH_EVENT, !on);
			maxNumHostSwitches.setEnabled(!on);
		} else if (o == codivsUnboundedCB) {
			bounds.setBoundBy(EventCount.CODIVERGENCE_EVENT, !on);
			minNumCodivs.setEnabled(!on);
		} else if (o == eventsUnboundedCB) {
			bounds.setBoundByNCEs(!on);
			maxNumEvents.setEnabled(!on);
		}
	}
	
	/**
	 *  Update the underlying constraints when any spinner's value changes
	 */
	
	public void stateChanged(ChangeEvent e) {
		// Each spinner change is written into the project's bounds at once and then logged, so the
		// bounds always follow the last edited value.
		Object o = e.getSource();
		JungleBounds bounds = proj.getBounds();
		if (o == maxNumEvents) {
			bounds.setNumNCEs(((Number)maxNumEvents.getValue()).intValue());
			TreeMap.Log("Max. non-codivergence events = " + bounds.getNumNCEs() + "\n");
		} else if (o == minNumCodivs) {
			int ce = ((Number)minNumCodivs.getValue()).intValue();
			bounds.setNumCodivergenceEvents(ce);
			// This uses the same rule as copy. Raising the minimum codivergences by 2 lowers the
			// maximum duplications by 2.
			bounds.setNumDuplicationEvents(proj.getTanglegram().getP().getNumLeaves()*2-2-ce);
			TreeMap.Log("Min. codivergence events = " + bounds.getNumCodivs() + "\n");
			TreeMap.Log("Max. duplication events = " + bounds.getNumDups() + "\n");
		} else if (o == maxNumHostSwitches) {
			bounds.setNumHostSwitches(((Number)maxNumHostSwitches.getValue()).intValue());
			TreeMap.Log("Max. host switches = " + bounds.getNumSwitches() + "\n");
		} else if (o == maxNumLosses) {
			bounds.setNumLosses(((Number)maxNumLosses.getValue()).intValue());
			TreeMap.Log("Max. losses = " + bounds.getNum(EventCount.LOSS_EVENT) + "\n");
		} else if (o == maxParasiteLoad) {
			bounds.setMaxLoad(((Number)maxParasiteLoad.getValue()).intValue());
			TreeMap.Log("Max. parasite load = " + bounds.getMaxLoad() + "\n");
		} else if (o == combineWithButtons) {
			TreeMap.Log("Combine constraints with AND or OR\n");
		}
	}

	
	/**
	 * This writes every spinner value and the AND/OR choice into the project's bounds, leaving the
	 * bound flags as they are.
	 */
	public void recordBounds() {
		JungleBounds bounds = proj.getBounds();
		bounds.setNumNCEs(((Number)maxNumEvents.getValue()).intValue());
		
		bounds.setNumCodivergenceEvents(((Number)minNumCodivs.getValue()).intValue());
		// Here the maximum duplications are the parasite tree's edge count minus the codivergence
		// minimum.
		bounds.setNumDuplicationEvents(proj.getTanglegram().getP().getNumEdges()-bounds.getNumCodivs());
		bounds.setNumHostSwitches(((Number)maxNumHostSwitches.getValue()).intValue());
		bounds.setNumLosses(((Number)maxNumLosses.getValue()).intValue());
		bounds.setMaxLoad(((Number)maxParasiteLoad.getValue()).intValue());
		bounds.setCombineWithAND(andButton.isSelected());
	}
	
}
