/*
 * Base class for a partial order. Subclasses define only equivalence and precedence, and
 * comparability and orderInfo are built from those two, testing precedence in both directions.
 */
package utilities;

//============================================================================
/**
 * POderly is a simple partially orderable implementation.
 */
public abstract class POrderly implements PartiallyOrderable {
   /**
    * Returned by orderInfo when neither element precedes the other and they are not equivalent.
    */
   private final int NOT_COMPARABLE = -2;

   public abstract boolean isEquivalent(PartiallyOrderable y);
   public abstract boolean precedes(PartiallyOrderable y);
   
   public boolean isComparable(PartiallyOrderable y) {
      if (isEquivalent(y)) return true;
      if (precedes(y)) return true;
      if (y.precedes(this)) return true;
      return false;
      }
   
   /**
    * Precedence is tested before equivalence, so an element that both precedes and is equivalent
    * gives -1 rather than 0.
    */
   public int orderInfo(PartiallyOrderable y) {
      if (precedes(y)) return -1;
      if (y.precedes(this)) return +1;
      if (isEquivalent(y)) return 0;
      return NOT_COMPARABLE;
      }
   }
