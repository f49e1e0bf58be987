package utilities;

//============================================================================
/**
 * A partial ordering of PartiallyOrderable elements.
 */
public class PartialOrdering<T> {
   
   PartiallyOrderable T;
   
   /**
    * Delegates to x, so the answer follows x's precedes(), not y's.
    */
   public boolean precedes(PartiallyOrderable x, PartiallyOrderable y) {
      // Returns true if x precedes y.
      return x.precedes(y);
      }
   }
