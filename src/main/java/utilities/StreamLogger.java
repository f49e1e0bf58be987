/*
 * Logger that stamps each message with the current date and time, in the default DateFormat style,
 * and prints it to the given PrintStream.
 */
package utilities;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

public class StreamLogger implements MacLogger {
    private PrintStream outStream;
    private DateFormat df; // a Date Formatter gotten by the factory
    
    public StreamLogger(PrintStream ostream) {
        outStream = ostream;
        df = DateFormat.getInstance();
        }
    
    public void log(String message) {
        // No newline is added, so consecutive messages run together unless they end with one.
        outStream.print(df.format(new Date()) + ": " + message);
        }
    
    public OutputStream getOutStream() { return outStream; }
    }
