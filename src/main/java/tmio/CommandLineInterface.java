package tmio;

import java.io.PrintStream;

import utilities.UI;

/**
 * A UI that sends all log output to standard output.
 */
public class CommandLineInterface extends UI {

	@Override
	public void Log(String message) {
		// print adds no newline, so callers end their own messages with one.
		System.out.print(message);
	}

	@Override
	public PrintStream getOutputStream() {
		return System.out;
	}

}
