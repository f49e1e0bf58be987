package utilities;

import java.io.IOException;
import java.util.ArrayList;

//===================================================================================
/**
 * Parser is a parser and command interpreter that works on the tokens
 * of a TokenList.
 */
public class Parser {
   protected String infilename; // Parser's infilename, can be changed
   /**
    * Null after the no-argument constructor. Every method that reads current() then throws
    * NullPointerException until setTL() is called. The null guards below only cover a null current
    * token.
    */
   private TokenList TL;
   // set to true to ignore token case.
   protected static boolean _ignoreCase = true;

   //========================================================================
   /**
    * Constructors
    */
   public Parser() { setTL(null); }

   public Parser(TokenList tl) { setTL(tl); }

   /**
    * A tokenizing failure is passed on to the caller.
    */
   public Parser(String[] args) throws IOException {
      setTL(new TokenList());
      getTL().tokenize(args);
      }

   //========================================================================
   /**
    * Advances to the next token. If the current token is a comment, all
    * consecutive comment tokens are skipped. WARNING: This method can
    * take you to the end of the Token stream, so make sure to guard
    * subsequent calls to advance() with hasNext()
    */
   public void advance() {
      // A non-comment token moves at most one step. On the last token advance() does nothing, so
      // loops that only call advance() never see the stream end. A comment skips its whole run,
      // stopping on the first non-comment or the last token.
      if (current().getType() == Token.commentT) // current token is a comment
         while (getTL().hasNext() && current().getType() == Token.commentT)
            getTL().advance();
      else if (getTL().hasNext())
         getTL().advance();
      }

   /**
    * Moves only when the current token is a comment. On any other token it does nothing.
    */
   public void retreat() {
      if (current().getType() == Token.commentT) // current token is a comment
         while (getTL().hasPrevious() && current().getType() == Token.commentT)
            getTL().previous();
      }

   //========================================================================
   /**
    * assignx() methods assume the thing assigned to is followed by an
    * '='. assignx() methods should leave the current token at the
    * last token of the object assigned (last of x, last of the Vector,
    * etc...
    */
   public boolean assignNextBoolean() {
      // Steps off the name, then skips an optional '='. Because ignore(char) goes through
      // hasNext(char), an '=' that is the last token is not skipped.
      advance();
      ignore('=');
      return getBoolean();
      }
   
   public double assignNextDouble() {
      advance();
      ignore('=');
      return getDouble();
      }

   public float assignNextFloat() {
      advance();
      ignore('=');
      return getFloat();
      }
   
   public int assignNextInt() {
      advance();
      ignore('=');
      return getInt();
      }

   public String assignNextString() {
      advance();
      ignore('=');
      return getString();
      }

   public Vector assignNextVector() {
      advance();
      ignore('=');
      return getVector();
      }
   
   //========================================================================
   /**
    * Returns the current token from the TokenList
    */
   public Token current() {
      return getTL().current;
      }
   
   //========================================================================
   /**
    * Returns true iff the current token is the character ch, or a string
    * token equal to ch as compared by eq().
    */
   public boolean currentIs(char ch) {
      // Matches a charT token or a one-character string token. With _ignoreCase set, 'A' also
      // matches "a".
      if (current().type == Token.charT &&
          current().c == ch)
         return true;
      else {
         // If there is a single character string here, go with that
         String charText = new String();
         charText += ch;
         return (current().type == Token.stringT && eq(charText,current().s));
         }
      }

   //========================================================================
   /**
    * Returns true iff the current token is the integer i.
    */
   public boolean currentIs(int i) {
      // Only intT tokens match, so a double token 1.0 is not equal to 1.
      if (current().type == Token.intT &&
          current().i == i) return true;
      else return false;
      }
   
   //========================================================================
   /**
    * Returns true iff the current token is equal to the String s,
    * as compared by eq().
    */
   public boolean currentIs(String s) {
      // A one-character s also matches a charT token, checked below.
      if (current() == null) return false; // guard against null;
      if (current().type == Token.stringT &&
          eq(current().s, s)) 
         return true;
      // There could be a token of type 'charT' with length()==1 so check that too
      if (s.length() == 1 && current().type == Token.charT &&
          eq(String.valueOf(current().c), s)) 
         return true;
      return false;
      }

   //========================================================================
   public boolean currentIs(String ...strings) {
      // Returns true if the current token is any of the String args
      if (current() == null) return false; // guard against null;
      for (String s:strings)
         if (currentIs(s)) return true;
      return false;
      }
   
   //========================================================================
   /**
    * Returns true iff the current token matches the regular expression
    * regex.
    */
   public boolean currentMatches(String regex) {
      // Tokens whose s field was never set hold null here, and this throws NullPointerException.
      return current().s.matches(regex);
      }
  
   //========================================================================
   public void eat(char ch) {
      // Eats the passed character, if it can be eaten.
      expect(ch);
      advance();
      }

   //========================================================================
   /**
    * Eats the current token if it equals s and advances. Throws a
    * ParseException if the current token cannot be eaten.
    */
   public void eat(String s) {
      // expect() compares only the token's s field. A charT token therefore fails here even though
      // currentIs(s) would accept it.
      expect(s);
      advance();
      }

   //========================================================================
   public void eat(String ...ss) {
      //========================================================================
      // Eats the passed option if it is the current input token.
      // Throws an exception if the current token is not contained in the list ss.
      
      int nstrings = ss.length;
      // Options are tried in order and the first match is consumed. With no match, a
      // ParseExpectationFailure naming the options is thrown.
      for (int i = 0; i < nstrings; i++) {
         if (currentIs(ss[i])) {
            // Current is one of the options, so eat and return
            advance();
            return;
            }
         }  // end of for loop - nothing eaten here!
      //=============================================================
      throw new ParseExpectationFailure(ss, getTL().current);
      
      }

   //========================================================================
   public static boolean eq(String s1, String s2) {
      // Returns true if s1 equals s2, ignoring case when _ignoreCase is set.
      if (_ignoreCase) // default case is true
         return s1.equalsIgnoreCase(s2);
      else
         return s1.equals(s2);
      }
   
   //========================================================================
   public void expect(char ch) {
      // Throws an Error if the current token is not 'ch' and returns
      // nothing if it is 'ch'.
      if (!currentIs(ch))
         throw new ParseException("Expecting " + ch + " here but got '" + getTL().current.c + "'",
               current());
      }

   //========================================================================
   public void expect(String s) {
      // Throws an Error if the current string is not 's' and returns
      // nothing if it is 's', as compared by eq().
      if (!eq(s, getTL().current.s))
         throw new ParseException("Expecting " + s + " here but got '" + getTL().current.s + "'",
               current());
      }

   //========================================================================
   /**
    * All getters assume the current token is the first token of the thing
    * being gotten. getx() methods should leave the current token
    * at the last token of the object got (last of x, last of the Vector, etc...
    */

   public boolean getBoolean() {
      // Returns a boolean from the input stream, interpreting the tokens
      // 'true', 'yes', 't', 'y' and '1' as 'true'. 
      // Leaves the current token as the last of the boolean 'value'
      ignore('=');
      // currentIs('t') and currentIs('y') also accept one-character strings, and with _ignoreCase
      // "TRUE" or "Y" count too. Anything else, including a missing value, gives false, not an
      // error.
      if (currentIs(1) || currentIs('t') || currentIs('y') ||
            currentIs("true","yes"))
         return true;
      else
         return false;
      }

   //========================================================================
   public double getDouble() {
      // Returns the double held by the current token.
      // Leaves current token as the last token of the 'double'.
      double d;
      // Int and float tokens widen to double without loss.
      if (current().type == Token.doubleT)
         d = current().d;
      else if (current().type == Token.intT)
         d = current().i;
      else if (current().type == Token.floatT)
         d = current().f;
      else
         throw new ParseException("Expecting a double here but got nothing I could use", current());
      return d;
      }

   //========================================================================
   public double[] getDoubleArray() {
      // Expects a vector of doubles terminated in parentheses.
      eat('(');
      // The current token must be '('. Every element must be an int, float or double token.
      ArrayList<Double> vec = new ArrayList<Double>();
      // "(" followed directly by ")" yields an empty array. Without a ")" the loop stops on the
      // last token and eat(')') below reports it.
      while (!currentIs(')') && hasNext()) {
         vec.add(Double.valueOf(getDouble()));
         advance();
         }
      double[] v = new double[vec.size()];
      for (int i = 0; i < vec.size(); i++) v[i] = vec.get(i);
      // Unlike the scalar getters, this leaves the current token after ')', not on it.
      eat(')');
      return v;
      }

   //========================================================================
   public float getFloat() {
      // Returns the float held by the current token.
      // Leaves the current token as the last of the float constant and 
      // throws a ParseException if the token is not convertable to a float.
      float f;
      // Narrowing loses precision. An int also rounds: 16777217 becomes 16777216.0f.
      if (current().type == Token.floatT)
         f = current().f;
      else if (current().type == Token.doubleT)
         f = (float)current().d;
      else if (current().type == Token.intT)
         return current().i;
      else
         throw new ParseException("Expecting a float here but got nothing I could use", current());
      return f;
      }

   //========================================================================
   public int getInt() {
      // No conversion, so a double token 3.0 is rejected.
      if (current().type == Token.intT)
         return current().i;
      else
         throw new ParseException("Expecting an integer here but got nothing I could use", current());
      }

   //========================================================================
   public Token getIntRange() {
      if (current().type == Token.intRangeT)
         return current();
      else
         throw new ParseException("Expecting an integer range here but got nothing I could use", 
               current());
      }
   
   //========================================================================
   /**
    * Concatenates the following tokens as a String until the current
    * token is a new line or the last token. WARNING: advances the input
    * stream to the new line token.
    */
   public String getLine() {
      // nextString() advances first, so the current token is not included. A "\n" held as a charT
      // also ends the loop.
      String s = "";
      while (!currentIs("\n") && hasNext()) s += nextString();
      return s;
      }

   //========================================================================
   public String getString() {
      // this is really a String constructor that builds a string from 
      // all valid tokens
      String s = "";
      // floatT, boolT, commentT and intRangeT tokens are rejected. A double is rendered by
      // Double.toString, so 2.0 gives "2.0".
      if (current().type == Token.stringT) {
         s = current().s;
         return s;
         } 
      else if (current().type == Token.charT) {
         s += current().c;
         return s;
         }
      else if (current().type == Token.intT) {
         s += Integer.toString(current().i);
         return s;
         }
      else if (current().type == Token.doubleT) {
         s += Double.toString(current().d);
         return s;
         }
      else throw new ParseException("Expecting a string here but got: " + 
            current(), current());
      }
         
   //========================================================================
   public TokenList getTL() {
      return TL;
      }
   //========================================================================
   /**
    * Returns next Vector retrieved from the *current* input stream.
    * The current token has to be the opening parenthesis of the vector.
    * If the vector reads correctly, the current token is advanced past
    * the closing parenthesis.
    */
   public Vector getVector() {
      return new Vector(getDoubleArray());
      }

   //========================================================================
   /**
    * WARNING: returns false if the next input token is null
    */
   public boolean hasNext() {
      return getTL().hasNext();
      } 

   //========================================================================
   public boolean hasNext(char ch) {
      // Returns true if there is a next token and the current token
      // is equal to the passed character.
      if (!hasNext()) return false;
      // Checks the current token, but returns false on the last token even when it matches ch.
      if (current().type == Token.charT && current().c == ch) return true;
      return false;
      }

   //========================================================================
   public boolean hasNext(double d) {
      // Returns true if there is a next token and the current token
      // is equal to the passed double.
      if (!hasNext()) return false;
      // Exact == comparison. intT and floatT tokens never match.
      if (current().type == Token.doubleT && current().d == d) return true;
      return false;
      }

   //========================================================================
   public boolean hasNext(float f) {
      // Returns true if there is a next token and the current token
      // is equal to the passed float.
      if (!hasNext()) return false;
      if (current().type == Token.floatT && current().f == f) return true;
      return false;
      }

   //========================================================================
   public boolean hasNext(int i) {
      // Returns true if there is a next token and the current token
      // is equal to the passed integer.
      if (!hasNext()) return false;
      if (current().type == Token.intT && current().i == i) return true;
      return false;
      }

   //========================================================================
   public void ignore(char ch) {
      // advances ignoring token if it is ch or returns if it isn't.
      // Does not report any kind of parsing error    
      if (hasNext(ch)) advance();
      }

   //========================================================================
   public void ignore(String s) {
      // advances ignoring token if it is s or returns if it isn't.
      // Does not report any kind of parsing error
      if (currentIs(s)) advance();
      }

   //========================================================================
   public void ignore(String ...ss) {
      // advances ignoring tokens if any of them is the current token.
      for (String s : ss)
         if (currentIs(s)) { advance(); return; }
      }
   
   //========================================================================
   public boolean isBool() {
      // Guards only a null current token. A null TokenList still throws.
      if (current() == null) return false; // guard against null;
      if (current().type == Token.boolT) return true;
      return false;
      }
   
   //========================================================================
   public boolean isChar() {
      if (current() == null) return false; // guard against null;
      if (current().type == Token.charT) return true;
      return false;
      }
   
   //========================================================================
   public boolean isDouble() {
      if (current() == null) return false; // guard against null;
      if (current().type == Token.doubleT) return true;
      return false;
      }
   
   //========================================================================
   public boolean isInt() {
      if (current() == null) return false; // guard against null;
      if (current().type == Token.intT) return true;
      return false;
      }

   //========================================================================
   public boolean isNumber() {
      // returns true if current token a Double or an Integer
      if (isDouble() || isInt()) return true;
      else return false;
      }

   //========================================================================
   public boolean isIntRange() {
      if (current() == null) return false; // guard against null;
      if (current().type == Token.intRangeT) return true;
      return false;
      }

   //========================================================================
   public boolean isComment() {
      if (current() == null) return false; // guard against null;
      if (current().type == Token.commentT) return true;
      return false;
      }
   
   //========================================================================
   public boolean isString() {
      if (current() == null) return false; // guard against null;
      if (current().type == Token.stringT) return true;
      return false;
      }
   
   //========================================================================
   public String nextString() {
      // Advances the current token and returns it as a string.
      advance();
      // At the end of the stream advance() does not move, so the last token is returned again.
      return getString();
      }

   //========================================================================
   public void skipTo(String s) {
      // Advances until the current token is the string s or the end
      // of the token stream is reached.
      while ((current().type != Token.stringT) ||
             (current().type == Token.stringT && !eq(current().s,s)))
         if (hasNext()) advance();
         else break;
      }
   
   //========================================================================
   public void setTL(TokenList tL) {
      TL = tL;
      }
   }
