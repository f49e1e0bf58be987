package utilities;

public interface PartiallyOrderable {
   //========================================================================
   /**
    * PartiallyOrderable is an interface for objects that can be compared
    * under a partial ordering. orderInfo() returns both ordering and
    * equivalence info.
    */
   
   public boolean isComparable(PartiallyOrderable p);
   public boolean isEquivalent(PartiallyOrderable p);
   public boolean precedes(PartiallyOrderable p);
   /**
    * In POrderly: -1 if this precedes p, +1 if p precedes this, 0 if equivalent, otherwise -2.
    */
   public int orderInfo(PartiallyOrderable p);
   }
