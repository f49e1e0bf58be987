package displayoptions;

/**
 * A stub for a class that will collect various display preferences.
 *
 */
public class DisplayOptions {
}
