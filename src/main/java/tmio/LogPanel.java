/*
 * Shows a read-only, word-wrapped text log in a scroll pane, starting with the global welcome
 * message. Each call to log appends text and moves the caret to the end, so the view follows the
 * newest output. The constructor logs a start line stamped with the date from TreeMap.tui.
 */
package tmio;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.PrintStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import treemap.Global;
import treemap.TreeMapException;

import utilities.MacLogger;

public class LogPanel extends JPanel implements MacLogger{
	private static final long serialVersionUID = -1969569758113100478L;
	protected static int fileMenuID;
	protected static int projectsMenuID;
	private JTextArea text = null;
	
	protected static PrintStream outStream;
	

	protected static int analysisMenuID;
	


	public LogPanel(){
		setLayout(new BorderLayout());
		setText(new JTextArea(Global.welcomeMessage));
		getText().setTabSize(3);
		getText().setLineWrap(true);
		getText().setEditable(false);
		getText().setWrapStyleWord(true);
		getText().setAutoscrolls(true);
		getText().setFont(new Font("Courier", Font.PLAIN, 10));
		
		JScrollPane sPane = new JScrollPane(getText());
		sPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		add(sPane, BorderLayout.CENTER);
		
		// Construction throws a TreeMapException unless TreeMap.tui and its date already exist, so
		// this panel has to be built after them.
		if (TreeMap.tui == null) throw new TreeMapException("fuckit1");
		if (TreeMap.tui.getDate() == null) throw new TreeMapException("fuckit2");
		log("TreeMap started " + TreeMap.tui.getDate().toString()+"\n");
	}
	
	public void log(String message){
		final JTextArea el = getText();
		// Text is appended as given, so callers supply their own line breaks, as the start message
		// does with its trailing newline.
		el.append(message);
		
		// Setting the caret to the document length keeps the last appended line scrolled into
		// view.
		el.setCaretPosition(getText().getDocument().getLength());
	}
	
	

	public PrintStream getOutStream(){
		return outStream;
	}

	public void setText(JTextArea text) {
		this.text = text;
	}


	public JTextArea getText() {
		return text;
	}


}
