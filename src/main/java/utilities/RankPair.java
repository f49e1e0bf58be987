package utilities;

//==============================================================

public class RankPair extends Pair<NumPair, NumPair> implements Comparable<Pair<NumPair,NumPair>> 
   {
   /**
    * Static, so it is shared by all RankPairs. Every constructor sets it back to true, so set it
    * to false after building the pairs and before sorting.
    */
   public static boolean _sortByFirst;
   
   public RankPair(NumPair a, NumPair b) {
      super(a,b);
      _sortByFirst = true;
      }
   
   /**
    * Pairs sort on the first element if _sortByFirst is set, otherwise
    * on the second.
    */
   public int compareTo(Pair<NumPair, NumPair> o) {
      // Both branches delegate to NumPair's first-then-second ordering.
      return _sortByFirst? getFirst().compareTo(o.getFirst()) :
                 getSecond().compareTo(o.getSecond());
      }
   }
