package concurrency;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import tmio.GUIProject;

/**
 * This little class extends TreeMapTask to define a SwingWorker task to be run in a background thread for
 * computing the space over which a Tanglegram is to be drawn. For very large trees, this may take a noticable 
 * amount of time to compute.
 *
 */
public class MakeJungleTask extends TreeMapTask {

	public MakeJungleTask(GUIProject proj) {
		super(proj);
	}
	
	public void actionPerformed(ActionEvent evt) {
	}

	/**
	 * Copies the new value of any observed property into this task's progress. The cast fails with
	 * ClassCastException unless the value is an Integer.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		int prog = (Integer) evt.getNewValue();
		setProgress(prog);	
	}
	
    @Override
    public void done() {

        // SwingWorker runs this on the event dispatch thread after the background work ends.
        // Progress is reset to 0 so the next run starts clean.
        Toolkit.getDefaultToolkit().beep();
        setProgress(0);               
    }
}
