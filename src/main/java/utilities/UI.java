package utilities;

import java.io.PrintStream;
import java.util.Date;

/**
 * This class is to be subclassed and implemented to give the program a UI. UIs have an interface for communicating with the user and logging progress of the program.
 */

public abstract class UI {

	/**
	 * This is set once at construction, so getDate() reports creation time, not the current time.
	 */
	protected Date date = new Date();
	/**
	 * This stays null until setOutputStream() is called.
	 */
	protected PrintStream outputStream = null;

	public Date getDate() {
		return date;
	}

	public String getDateString(){
		return date.toString();
	}

	/**
	 * logs the message
	 * @param message
	 * 		the string to log
	 */
	public abstract void Log(String message);

	public void setOutputStream(PrintStream outputStream){
		this.outputStream = outputStream;
	}

	public abstract PrintStream getOutputStream();
}
