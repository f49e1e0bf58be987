/*
 * Holds one parsed value tagged with a type code, along with a serial number and a source line
 * number. Each setter stores its value in the matching public field and sets type to match. Parser
 * reads type and the value fields directly, and toString describes the token from them. Static
 * settings hold the comment characters and are shared by every token.
 */
package utilities;

//===============================================================
/**
 * Tokens are objects used by Parser to parse commands
 * into objects.
 */

public class Token {

   // Public static int token types
   public static final int untypedT = 0;
   /**
    * Codes stored in type. Only the value field that matches the code is meaningful; for example,
    * intT uses i and intRangeT uses start and end.
    */
   public static final int charT = 1;      // char
   public static final int intT = 2;       // int
   public static final int floatT = 3;     // float
   public static final int doubleT = 4;    // double
   public static final int stringT = 5;    // String
   public static final int boolT = 6;      // boolean
   /**
    * Comment tokens keep their text in s, as toString shows.
    */
   public static final int commentT = 7;   // comment string
   public static final int intRangeT = 8;  // range of integers [start,end]

   protected static char ignoreLine = '%'; // char that indicates rest of line is a comment

   /**
    * These delimiters are static, so changing them through the setters affects every token at
    * once.
    */
   private static char beginCommentChar = '[';
   private static char endCommentChar = ']';
   
   private int tokNum;       // serial number of this token
   /**
    * Counts every Token created. The constructor pre-increments it, so the first token gets #1.
    */
   private static int tokNumCount = 0;
   
   public int type;
   public int i;
   public int start,end;  // start and end values for an integer range
   public boolean b;
   public char c;
   public float f;
   public double d;
   public String s;

   private int linenumber = -1; // -1 indicates no line number was assigned

   public Token() {
      type = untypedT;
      tokNum = ++tokNumCount;
      }
   
   //======================================================================
   /**
    * Returns an enumerated Token type value. 
    */
   public int getType() {
      return type;
      } 
   
   /**
    * Unlike the other setters, this sets only s and leaves type unchanged, so a string or comment
    * token needs type assigned separately.
    */
   public void set(String str) {
      s = str;
      }
   
   public void set(char ch)  {
      c = ch;
      type = charT;
      }
   
   public void set(int x) {
      i = x;
      type = intT;
      }

   /**
    * Stores both bounds of an integer range; x is not required to be at most y.
    */
   public void set(int x, int y) {
      start = x; end = y;
      type = intRangeT;
      }
   
   public void set(float x) {
      f = x;
      type = floatT;
      }

   public void set(double x) {
      d = x;
      type = doubleT;
      }
   
   public void set(boolean x) {
      b = x;
      type = boolT;
      }

   /**
    * Example: the third token created, set to 42, prints "#3 type=i 42". A type code outside the
    * known ones adds nothing after "type=".
    */
   public String toString() {
      String result = new String("#" + tokNum + " type=");
      switch (type) {
         case untypedT:
            result += "untyped";
            break;
         case charT:
            result += "c '" + c + "'";
            break;
         case intT:
            result += "i " + i;
            break;
         case floatT:
            result += "f " + f;
            break;
         case doubleT:
            result += "d " + d;
            break;
         case stringT:
            result += "s " + s;
            break;
         case boolT:
            result += "b " + b;
            break;
         case commentT:
            result += "comment \"" + s + "\"";
            break;
         case intRangeT:
            result += "range " + start + " - " + end;
            break;
         }
      return result;
      }

   
   public void setLineNum(int n) { linenumber = n; }
   
   public int getLineNumber() { return linenumber; }

   public static void setBeginCommentChar(char beginCommentChar) {
      Token.beginCommentChar = beginCommentChar;
      }

   public static char getBeginCommentChar() {
      return beginCommentChar;
      }
   
   public static void setEndCommentChar(char endCommentChar) {
      Token.endCommentChar = endCommentChar;
      }
   
   public static char getEndCommentChar() {
      return endCommentChar;
      }
   
   }
