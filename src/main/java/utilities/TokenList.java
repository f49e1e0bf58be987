package utilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is an iterable list of tokens. It uses a tokenizer to get the tokens from an inputSource
 */
public class TokenList {

	protected List<Token> toks;
	private ListIterator<Token> iter;
	public Token current = null; // the current token

	private int lineNum;

	public TokenList() {
		toks = new ArrayList<Token>();
		iter = toks.listIterator();	 	// to iterate over toks
		current = null;
	}

	/**
	 * move the iterator to the next token, set current to that
	 */
	public void advance() {
		// advance() throws NoSuchElementException past the last token. Iterators made before
		// tokenize added tokens throw ConcurrentModificationException, so call reset() after
		// tokenizing.
		current = iter.next();
	}

	/**
	 * @return true iff the current token is a boolean
	 */
	public boolean isBool() {
		// current is null until reset() or advance(), so calling this earlier throws
		// NullPointerException.
		if (current.getType() == Token.boolT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff the current token is a char
	 */
	public boolean isChar() {
		if (current.getType() == Token.charT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff the string is a character
	 */
	public boolean isChar(String s) {
		if (s.length() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff the current token is an int
	 */
	public boolean isInt() {
		if (current.getType() == Token.intT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff the current token is an int range
	 */
	public boolean isIntRange() {
		if (current.getType() == Token.intRangeT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff the string is an int
	 */
	public boolean isInt(String s) {
		// An optional sign followed by digits, e.g. "+7" or "-42".
		if (s.matches("(\\+|-)?[0-9]+")) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff the string is a real number
	 */
	public boolean isReal(String s) {
		if (s.matches("(\\+|-)?[0-9]+(\\.[0-9]+)?")) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff the current token is a string
	 */
	public boolean isString() {
		if (current.getType() == Token.stringT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff there are more tokens in the list
	 */
	public boolean hasNext() {
		return iter.hasNext();
	}

	/**
	 * @return true iff there is a next token and it is a bool
	 */
	public boolean hasNextBool() {
		// The type test is on current. hasNext() only reports whether more tokens follow it.
		if(hasNext() && current.type == Token.boolT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff there is a next token and it is a char
	 */
	public boolean hasNextChar() {
		if(hasNext() && current.type == Token.charT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff there is a next token and it is an int
	 */
	public boolean hasNextInt() {
		if(hasNext() && current.type == Token.intT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff there is a next token and it is an int range
	 */
	public boolean hasNextIntRange() {
		if(hasNext() && current.type == Token.intRangeT) {
			return true;
		}
		return false;
	}

	/**
	 * @return true iff there are previous tokens in the list
	 */
	public boolean hasPrevious() {
		return iter.hasPrevious();
	}

	/**
	 * @return true iff the current token is a real number
	 */
	public boolean isReal() {
		int ntype = current.getType();
		if (ntype == Token.floatT || ntype == Token.doubleT) {
			return true;
		}

		return false;
	}

	public int numTokens() {
		return toks.size();
	}

	/**
	 * previous() does not update current. Right after reset() it returns the same token as
	 * current.
	 */
	public Token previous() {
		return iter.previous();
	}

	/**
	 * resets the iterator to the first token
	 */
	public void reset() {
		// Afterwards current is the first token and the iterator is already past it, so the first
		// advance() moves to the second token.
		iter = toks.listIterator();
		if (iter.hasNext()) {
			current = iter.next();
		}
		else {
			current = null;
		}
	}

	/**
	 * reads all of the tokens from a filename and puts those tokens in the token list of this object.
	 * @param fname
	 * 		the filename to tokenize
	 */
	public void tokenize(String fname) throws IOException {
		// Unlike tokenize(File), failures here are printed and not rethrown. Any tokens added
		// before the failure stay in toks.
		try (FileReader fin = new FileReader(fname)) {
			BufferedReader bin = new BufferedReader(fin);
			tokenize(bin);
		}
		catch(NumberFormatException e) {
			System.out.println("Number format failure");
		}
		catch(FileNotFoundException e) {
			System.out.println("Sorry, I cannot find that file");
		}
	}

	/**
	 * tokenizes a file
	 * @param f the file to tokenize
	 */
	public void tokenize(File f) throws FileNotFoundException, IOException {
		try (FileReader fin = new FileReader(f)) {
			BufferedReader bin = new BufferedReader(fin);
			tokenize(bin);
		}
		catch(NumberFormatException e) {
			System.out.println("Number format failure");
			throw e;
		}
		catch(FileNotFoundException e) {
			System.out.println("Sorry, I cannot find that file");
			throw e;
		} catch (IOException e) {
			System.out.println("Sorry, I cannot open that file");
			throw e;
		}
	}

	/**
	 * reads all of the tokens from a String[] and puts those tokens in the token list of this object.
	 * @param args
	 * 		the string args to tokenize
	 */
	public void tokenize(String[] args) throws IOException {
		StringBuilder accum = new StringBuilder();
		int i;
		// args must be non-empty, or args[0] below is out of bounds. Elements are joined with
		// single spaces.
		for (i = 0; i < args.length - 1; i++) {
			accum.append(args[i]);
			accum.append(' ');
		}
		accum.append(args[i]);
		String str = accum.toString();

		// getBytes and InputStreamReader both use the platform default charset, so the text
		// decodes back unchanged.
		ByteArrayInputStream bins = new ByteArrayInputStream(str.getBytes());
		InputStreamReader insr = new InputStreamReader(bins);
		BufferedReader buf = new BufferedReader(insr);

		tokenize(buf);
	}

	/**
	 * reads all of the tokens and put them into the tokens variable of this class.
	 * @param bin
	 * 		the stream of characters to tokenize
	 */
	public void tokenize(BufferedReader bin) throws IOException {

		// read stuff
		StringBuilder w = new StringBuilder();
		Token t = new Token();
		char c = readChar(bin);
		int lineNum = 1;
		// read() gives -1 at end of stream, and the cast to char turns that into
		// Character.MAX_VALUE, so that value is what ends the loop.
		while (c != -1 && c != Character.MAX_VALUE) {
			// if newline, increment the line count
			if (c == '\n') {
				lineNum++;
			}

			// If the c is the line ignore char, then we ignore rest of line.
			if (c == Token.ignoreLine) {
				// make token a comment
				t.type = Token.commentT;
				// The rest of the line is read with readLine, so the whole comment becomes a
				// single commentT token.
				w.append(c); // get the ignoreLine char

				// read until the end of the line
				try {
					String line = bin.readLine();
					w.append(line);
					lineNum++; // readLine took the line break
					c = readChar(bin);
				} catch (IOException e) {
					e.printStackTrace();
				}
				t.set(w.toString());
			}

			// if we encounter a comment begin char, ignore stuff until the matching end char
			else if (c == Token.getBeginCommentChar()) {
				// make token a comment
				t.type = Token.commentT;
				int commentDepth = 1;
				w.append(c); // get the first comment begin char
				c = readChar(bin);
				// Depth counts nested begin/end chars, so begin, begin, end, end closes only at
				// the second end.
				while (commentDepth > 0 && c != Character.MAX_VALUE) {
					// keep reading characters
					w.append(c);
					if (c == '\n') {
						lineNum++;
					}
					// if we see another begin char, increment comment depth
					if (c == Token.getBeginCommentChar()) {
						commentDepth++;
					}
					// if we see an end char, decrement comment depth
					else if (c == Token.getEndCommentChar()) {
						commentDepth--;
					}
					c = readChar(bin);
				}
				t.set(w.toString());
			}

			// if we read a number, read up til the next non-number, treat that as an integer (or double?)
			else if (Character.isDigit(c)) {
				try {
					c = readNumber(w, t, c, bin);
				} catch(NumberFormatException e){
					// The message is rethrown with the line number so that callers can locate the
					// bad literal.
					throw new NumberFormatException(e.getMessage() + " on line " + lineNum);
				}
			}
			// handle when c is -
			else if(c == '-') {
				c = readChar(bin);
				// check for negative number
				if(Character.isDigit(c)) {
					w.append('-');
					try {
						c = readNumber(w, t, c, bin);
					} catch(NumberFormatException e){
						throw new NumberFormatException(e.getMessage() + " on line " + lineNum);
					}
				}
				else {
					w.append('-');
				}
			}
			// read up to the next non-letter, handle
			else if (isStringLetter(c) || c == '-' || c == '.' || c == '_') {
				while (isStringLetter(c) || Character.isDigit(c) || c == '-' || c == '.' || c == '_') {
					w.append(c);
					c = readChar(bin);
				}
				t.type = Token.stringT;
				t.set(w.toString());
			}
			// read up to the next "
			else if (isStringDelimeter(c)) {
				// Either ' or " opens and either closes, so the quotes need not match. The
				// delimiters are not kept in the text.
				c = readChar(bin); // skip the first "
				while (!isStringDelimeter(c) && c != Character.MAX_VALUE) {
					w.append(c);
					if (c == '\n') {
						lineNum++;
					}
					c = readChar(bin);
				}
				c = readChar(bin); // go to next char
				t.type = Token.stringT;
				t.set(w.toString());
			}
			else if (isWhitespace(c)) {
				c = readChar(bin);
			}
			else {
				t.type = Token.charT;
				t.set(c);
				c = readChar(bin); // go to the next character
			}

			// Unless this is not a good token, record the token and get a new one.
			if (t.type != Token.untypedT) {
				t.setLineNum(lineNum);
				toks.add(t);
				// A new Token is needed each time because toks keeps a reference to the one just
				// added.
				w = new StringBuilder();
				t = new Token();
			}
		}
	}



	/**
	 * Precond:
	 * 		c is a digit, possibly following a '-' read in before
	 * @param w
	 * @param t
	 * 			the token
	 * @param c
	 * 			the current character read
	 * @param bin
	 * 			the input stream
	 * @return
	 * 			the current character read
	 * @throws IOException
	 */
	private char readNumber(StringBuilder w, Token t, Character c, BufferedReader bin) throws IOException {
		// read until not a number
		w.append(c);
		c = readChar(bin);
		while(Character.isDigit(c)) {
			w.append(c);
			c = readChar(bin);
		}
		if(c == '-') {
			// we need to check the next character. if it is a digit, we need to make an IntRange
			bin.mark(1);
			char d = readChar(bin);
			bin.reset();
			if(Character.isDigit(d)) {
				c = readChar(bin);
				int start = Integer.parseInt(w.toString());
				w = new StringBuilder();
				while(Character.isDigit(c)) {
					w.append(c);
					c = readChar(bin);
				}
				t.type = Token.intRangeT;
				t.set(start, Integer.parseInt(w.toString()));
				return c;
			}
			t.type = Token.intT;
			t.set(Integer.parseInt(w.toString()));
		}
		// it is a real number
		else if(c == '.' || c == 'e' || c == 'E'){
			// "12." followed by a non-digit gives int 12, and the '.' is returned as the next
			// character, so "12.x" yields 12 and then the string ".x".
			if(c == '.') {
				bin.mark(1);
				char d = readChar(bin);
				bin.reset();
				if(!Character.isDigit(d)) {
					t.type = Token.intT;
					t.set(Integer.parseInt(w.toString()));
					return c;
				}
				w.append(c);
				c = readChar(bin);

				// read until there are no more digits
				while(Character.isDigit(c)) {
					w.append(c);
					c = readChar(bin);
				}
			}
			// check for an scientific notation
			if(c == 'e' || c == 'E') {
				// if the next character is either a - or a digit, we have scientific notation
				bin.mark(2);
				char d = readChar(bin);
				if(Character.isDigit(d) || d == '-') {
					// check for a negative number
					if(d == '-') {
						d = readChar(bin);
						if(!Character.isDigit(d)) {
							bin.reset();
							if(isInt(w.toString())) t.set(Integer.parseInt(w.toString()));
							else t.set(Double.parseDouble(w.toString()));
							return c;
						}
					}
					bin.reset();
					w.append(c);
					w.append(readChar(bin)); // the '-' or the first digit of the exponent
					c = readChar(bin);
					while(Character.isDigit(c)) {
						w.append(c);
						c = readChar(bin);
					}
					t.type = Token.doubleT;
					t.set(Double.parseDouble(w.toString()));
				}
				else {
					// not sicentific notation
					bin.reset();
					if(isInt(w.toString())) t.set(Integer.parseInt(w.toString()));
					else t.set(Double.parseDouble(w.toString()));
					return c;
				}
			}
			// no scientific notation
			else {
				// "3.25" becomes a doubleT token. floatT is never set here, though isReal()
				// accepts it.
				t.type = Token.doubleT;
				t.set(Double.parseDouble(w.toString()));
			}
		}
		// it must be an int
		else {
			t.type = Token.intT;
			t.set(Integer.parseInt(w.toString()));
		}
		return c;
	}

	/**
	 * reads the next character from bin and updates the lineNumber if necessary
	 * @param bin
	 * 			the reader of characters
	 * @return returns the next character read
	 */
	private char readChar(BufferedReader bin) {
		// If read fails, ' ' is returned, which tokenize skips as whitespace.
		char c = ' ';
		try {
			c = (char) bin.read();
			if (c == '\n' || c == '\r') {
				lineNum ++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return c;
	}

	public boolean isStringDelimeter(char c) {
		if (c == '"' || c == '\'') {
			return true;
		}
		return false;
	}

	public boolean isStringLetter(char c) {
		if (Character.isLetter(c)) {
			return true;
		}
		if (c == '_') {
			return true;
		}
		// '/' counts as a letter, so a path like a/b.txt reads as one string token.
		if (c == '/') {
			return true;
		}

		// add all other legal characters as needed
		return false;
	}

	public boolean isWhitespace(char c) {
		if (c == '\n' || c == '\r' || c == '\t' || c == ' ') {
			return true;
		}
		return false;
	}

	/**
	 * override this for testing etc
	 */
	@Override
	public String toString() {
		String s = "";
		for (Token t : toks) {
			s += t.toString() + "\n";
		}
		return s;
	}

}
