package utilities;

public class ParseExpectationFailure extends ParseException {

   private static final long serialVersionUID = 1L;

   public ParseExpectationFailure(String s) {
      super(s);
      }
   
   /**
    * This constructor never returns normally. It always throws a plain ParseException carrying the
    * built message.
    */
   public ParseExpectationFailure(String[] options, Token t) {
      //=======================================================================
      // Copy all the options, separated by a space.
      //=======================================================================
      StringBuilder accum = new StringBuilder();
      int i;
      // Joins the options with single spaces and no trailing space: {"a","b"} gives "a b". An
      // empty array throws ArrayIndexOutOfBoundsException at the append below.
      for (i = 0; i < options.length - 1; i++) { accum.append(options[i]); accum.append(' '); }
      accum.append(options[i]);
      String expected = accum.toString();
      String msg = "";
      msg += "Expecting one of {" + expected + "} here but got " + t;
      // Line numbers of 0 or less, such as the default -1, are left out of the message.
      if (t.getLineNumber() > 0) msg += " on line " + t.getLineNumber();
      throw new ParseException(msg);
      }
   
   public ParseExpectationFailure(String s, Token t) {
      super(s,t);
      // Printed in addition to the message the superclass constructor already prints.
      System.out.print("Expecting " + s + " here but got " + t);
      if (t.getLineNumber() > 0) System.out.print(" on line " + t.getLineNumber());
      System.out.println();
      }

   }
