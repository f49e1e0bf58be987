/*
 * Unchecked exception for parse errors. Each constructor also prints a message to System.out, and
 * an attached Token adds its line number to getMessage().
 */
package utilities;

//==========================================================================
/**
 * ParseException
 */

public class ParseException  extends RuntimeException {
    
   private static final long serialVersionUID = 1L;
   private Token tok;

   public ParseException() {
      System.out.println("General parse exception: no details available." +
            "Please contact the author for help!");
      }

   public ParseException(String s) { 
	   super(s);
	   System.out.println("Error message: " + s);
      }
        
   /**
    * t must not be null, since its line number is read for the printed message.
    */
   public ParseException(String s, Token t) { 
       super(s); 
       tok = t;
       System.out.println("Error message: " + s + t + 
                  ", at line number #" + t.getLineNumber());
       }
   
   public String getMessage() {
      if (tok != null) 
         return super.getMessage() + ", around line number #" + tok.getLineNumber();
      return super.getMessage();
      }
   }
