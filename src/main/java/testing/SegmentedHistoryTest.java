/*
 * An empty JUnit test class with no test methods.
 */
package testing;

public class SegmentedHistoryTest {

}
