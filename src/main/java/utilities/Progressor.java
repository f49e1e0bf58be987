package utilities;

import java.io.PrintStream;

import javax.swing.JTextArea;

//==========================================================================
/**
 * Progressor is a simple progress bar for text output on PrintStreams
 * such as System.out or on a JTextArea. It is meant to be simple and clean. 
 */
public class Progressor {
   
   private PrintStream os;
   private String label;
   private JTextArea text;
   private int barlength;
   private int n;     // size of work set n-size
   private float p;   // fraction of the work done (==count/n)
   private int count; // discrete count of the work done.
   
   //------------------------------------------------------------
   /**
    * Series of constructors allowing Progressor to be sent to an
    * arbitrary PrintStream or different text components.
    */
   public Progressor(PrintStream ps, String str, int nn) {
      os = ps;
      initialize(str, nn);
      }
   
   public Progressor(JTextArea txt, String str, int nn) {
      text = txt;
      initialize(str, nn);
      }
   
   private void caretToEnd() {
      if (text != null) text.setCaretPosition(text.getDocument().getLength());
      }

   public void decr(int i) {
      setCount(count - i);
      println();
      refill();
      }
   
   public void flush() {
      if (os != null) os.flush();
      if (text != null) caretToEnd();
      }
   
   public int getCount() { return count; }
   
   public String getLabel() { return label; }
   
   public int getNumDots() { 
      // With count 25, n 100 and barlength 50, this gives 12 dots (12.5 truncated).
      float q = (float)count/n;
      return (int) (barlength * q); 
      }
      
   public void incr(char ch) { incr(1, ch); }
   
   /**
    * Increments the count by i and prints ch once for each position
    * of the progress bar newly reached.
    */
   public void incr(int i, char ch) {
      
      // Only marks between the old and new truncated positions print. With n=200 and barlength 50,
      // each incr(1) adds 0.25, so a mark appears every fourth call.
      float q = (float)(count+i)/n;
      int x = (int)(barlength * p);
      int y = (int)(barlength * q);

      while (x < y) {
         print(ch);
         x++;
         }
      flush();
      // Updated after printing, so the next call continues from where this one stopped.
      p = q;
      count += i;
      }
   
   void initialize(String str, int i) {
      setLabel(str);
      setN(i);
      setCount(0);
      // The bar is never longer than the work count or 50. A work set of 10 gives a 10-mark bar,
      // one mark per unit.
      setBarLength(Math.min(i,50)); // default max length is 50
      p = 0f;
      }
   
   void print(char ch) {
      if (os != null) os.print(ch);
      if (text != null) { text.append(""+ch); caretToEnd(); }
      }
  
   void print(String s) {
      if (os != null) os.print(s);
      if (text != null) { text.append(s); caretToEnd(); }
      }
   
   void println() {
      if (os != null) os.println();
      if (text != null) { text.append("\n"); caretToEnd(); }
      }

   void println(String s) {
      if (os != null) os.println(s);
      if (text != null) text.append(s + "\n");
      }
   
   /**
    * Reprints the bar up to the current fraction of work done, for
    * instance after cutting progress back with decr().
    */
   void refill() {
      int y = (int)(barlength * p);
      for (int x = 0; x < y; x++) print("*");
      flush();
      }

   public void reset() { setCount(0); }
   
   /**
    * Resize allows you to change the number of events that define
    * completetion of an event. This is useful, e.g. in sorting, where
    * the total number of comparisons is not known in advance. As long
    * as you make sure that the number of steps staring at 0 reaches,
    * at least as large a number as you reset to with resize, this will 
    * should work.
    */
   public void resize(int nn) {
      // The count restarts at 0, but marks already printed stay on the output.
      setN(nn);
      setCount(0);
      }
   
   public void setBarLength(int bl) {
      barlength = bl; 
      // reset() zeroes the count, so changing the bar length discards recorded progress.
      reset();
      }

   void setCount(int i) { count = i; p = (float)i/n; }  
   
   public void setLabel(String st) { label = st; }
 
   void setN(int i) { n = i; }
  
   public void setText(JTextArea t) { text = t; }
   
   public void showScale() {
      print("|- " + getLabel() + ' ');
      int x = getLabel().length();
      // The scale line is barlength+1 characters wide. With barlength 50 and label "sort": 3 + 4 +
      // 1 + 42 dashes + 1. Labels of barlength-4 or more get no dashes.
      while (x < barlength - 4) { print("-"); x++; }
      println("|");
      }

   public void stop() { println(" done"); }
  }
