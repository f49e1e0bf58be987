package utilities;

import java.io.OutputStream;

/**
 * Loggers take messages through log() and expose an OutputStream through getOutStream().
 */
public abstract interface MacLogger {
    public abstract void log(String message);
    public abstract OutputStream getOutStream();
    }
