/*
 * Pair of Float values ordered by the first value, with ties broken by the second.
 */
package utilities;

//==============================================================

public class NumPair extends Pair<Float,Float> implements Comparable<NumPair> 
    {
    public NumPair(Float f, Float y) {
        super(f,y);
        }
    
    /**
     * Pairs sort on lexical proirity of first then second
     */
    public int compareTo(NumPair p) {
        // Example: (1,5) against (1,2) ties on the first value, so the seconds decide and the
        // result is positive.
        return getFirst().equals(p.getFirst())?
               getSecond().compareTo(p.getSecond()) :
               getFirst().compareTo(p.getFirst());
        }
    }
