package concurrency;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

import tmio.GUIProject;
import tmio.TreeMap;

/**
 * This little class extends SwingWorker &lt;Void, Void&gt; to implement certain methods which are to be defined
 * in the "background" task in subclasses. Several actions in TreeMap are initiated from methods within
 * this package, which can take awhile to complete, which therefore need to be run in separate (background)
 * threads so that the GUI does not hang.
 * 
 */
public abstract class TreeMapTask extends SwingWorker<Void, Void> implements PropertyChangeListener {

    /**
     * Package-visible so subclasses in this package can reach the project. It is set only by the
     * constructor.
     */
    GUIProject proj;

    /**
     * Constructor for this class.
     * @param p the Project
     */
    public TreeMapTask(GUIProject p) {
        super();
        proj = p;
    }
    
    /*
     * This method must be implemented by the subclass.
     */
    public abstract void actionPerformed(ActionEvent evt);


    /**
     * This is where the work performed in the background thread is defined. Any code that should be run in a separate
     * thread is to be placed here. It overrides SwingWorker's doInBackground, which is called from execute.
     * In this version, we just sleep.
     * 
     * @return null
     * @throws Exception
     * 
     * @see javax.swing.SwingWorker#doInBackground()    
     */
    @Override
	protected Void doInBackground() throws Exception {
        //Initialize progress property.
        setProgress(0);
        
        try {
        	// The pause runs on the worker thread, so the GUI stays responsive for the half
        	// second.
        	Thread.sleep(500);
        } catch (InterruptedException e) {
        	// interruption simply ends the wait
        }
        // With SwingWorker<Void, Void> there is no result, so null is the only possible return.
        return null;
    }

    /**
     * This is what is done at the end of the background task. It simply logs a message in the log panel.
     * 
     */
    @Override
    protected void done() {
        // SwingWorker calls this on the event dispatch thread once doInBackground returns or
        // throws. Subclasses that override done() without calling super skip this log line.
        TreeMap.Log("TreeMap Task is complete.\n");
    }    
}
