/*
 * Contract for loggers: log receives a message and getOutStream exposes the underlying stream.
 */
package utilities;

import java.io.OutputStream;

public interface MacLogger {
    public void log(String message);
    public OutputStream getOutStream();
    }
