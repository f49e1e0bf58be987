/*
 * Swing panel with a labelled integer field that starts at the project's sample size and writes an
 * edited nonzero value back to the project when the user presses Enter.
 */
package tmio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SamplingTab extends JPanel implements ActionListener
{
	private GUIProject proj;
	private JFormattedTextField sampleSizeText=null;
	private JLabel labelSampleSize=new JLabel("Sample size");

	private static final long serialVersionUID = -4649641021505215170L;

	public SamplingTab(GUIProject pr){
		proj=pr;
		setLayout(new GridBagLayout());
		setVisible(false);
		add(labelSampleSize);
		// An Integer initial value makes the field parse integers, so the Number casts below hold.
		sampleSizeText=new JFormattedTextField(0);
		sampleSizeText.setValue(proj.getSampleSize());
		sampleSizeText.addActionListener(this);
		sampleSizeText.setPreferredSize(new Dimension(100,30));
		add(sampleSizeText);
		sampleSizeText.setToolTipText("Set the number of randomized samples to run here.");
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source==sampleSizeText){
			int n=((Number)sampleSizeText.getValue()).intValue();
			// Zero is ignored, leaving the project's size unchanged while the field still shows 0.
			if(n!=0)
				proj.setSampleSize(n);
		}
	}
	
	/**
	 * Reads the field rather than the project, so after an ignored 0 this returns 0.
	 */
	public int getSampleSize(){
		return ((Number)sampleSizeText.getValue()).intValue();
	}
	
	public void propertyChange(PropertyChangeEvent e) {		
		Object source = e.getSource();		
		if (source == sampleSizeText) {
			proj.setSampleSize(((Number)sampleSizeText.getValue()).intValue());
		}
	}
}
