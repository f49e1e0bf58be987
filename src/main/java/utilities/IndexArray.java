package utilities;

//====================================================================================
/**
 * IndexArray implements an array of array indices, each with its own
 * maximum.
 */

public class IndexArray
    {
    /**
     * Exclusive upper bound for each position: next() keeps idx[i] within 0..max[i]-1.
     */
    private int[] max;
    private int[] idx;
    private int size;

    public IndexArray(int s) {
        size = s;
        max = new int[size];
        idx = new int[size];
        for (int i = 0; i < size; i++) idx[i] = 0;
        }
    
    //-----------------------------------------------------------------------
    /**
     * Creates an index array with one position per argument. The maxima
     * are set separately with setMaxima() or setMaximum().
     */
    public IndexArray(int ...idx) {
        size = idx.length;
        max = new int[size];
        this.idx = new int[size];
        for (int i = 0; i < size; i++) this.idx[i] = 0;
        }
    
    /**
     * True only when every position is 0. That is both the start state and the state after next()
     * wraps past the last combination.
     */
    public boolean finished() {
        for (int i = 0; i < size; i++)
            if (idx[i] > 0) return false; 
        return true;
        }
    
    /**
     * Returns the index at position i.
     */
    public int get(int i) { return idx[i]; }
    
    /**
     * Advances to the next array element index, wrapping back to 0
     * in all positions after the last one.
     */
    public void next() {
        // Position 0 varies fastest, like an odometer. With maxima {2,3}, (1,0) advances to (0,1).
        // A maximum of 0 or 1 keeps that position at 0.
        for (int i = 0; i < size; i++) {
            if (idx[i] < max[i] - 1) { idx[i]++; return; }
            else idx[i] = 0;
            }
        }
    
    /**
     * Sets the maxima of the leading positions to the given integers.
     */
    public void setMaxima(int ...maxima) { 
        // Positions past maxima.length keep their old maxima. Passing more maxima than positions
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < maxima.length; i++) max[i] = maxima[i]; 
        }
    
    public void setMaximum(int pos, int m) { max[pos] = m; }
    
    public void start() {
        for (int i = 0; i < size; i++) idx[i] = 0;
        }
    }
