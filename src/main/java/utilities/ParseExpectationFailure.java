package utilities;

public class ParseExpectationFailure extends ParseException {

   private static final long serialVersionUID = 1L;

   public ParseExpectationFailure(String s) {
      super(s);
      }
   
   public ParseExpectationFailure(String[] options, Token t) {
      // Joins the options with single spaces and no trailing space: {"a","b"} gives "a b". Line
      // numbers of 0 or less, such as the default -1, are left out of the message.
      super("Expecting one of {" + String.join(" ", options) + "} here but got " + t
            + (t.getLineNumber() > 0 ? " on line " + t.getLineNumber() : ""));
      }
   
   public ParseExpectationFailure(String s, Token t) {
      super(s,t);
      // Printed in addition to the message the superclass constructor already prints.
      System.out.print("Expecting " + s + " here but got " + t);
      if (t.getLineNumber() > 0) System.out.print(" on line " + t.getLineNumber());
      System.out.println();
      }

   }
