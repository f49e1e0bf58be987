package utilities;

import java.util.Random;

//================================================================================
/**
 * Permutation represents a permutation as an ordered set of
 * integers. randomize() fills it with a random order of the
 * integers from 0 to n-1.
 */

public class Permutation {
   
   private int[] pi = null;
   /**
    * Static and unseeded, so it is shared by all instances and orders differ between runs.
    */
   private static Random rand = new Random();
   
   public Permutation(int n) {
      // Before randomize() every entry is 0, so get() returns 0 for every position.
      pi = new int[n];
      }
   
   public void randomize() { // make a new random permutation
      // Resets to 0..n-1 first, so each call reshuffles regardless of the previous order.
      for (int i = 0; i < pi.length; i++) pi[i] = i;
      for (int i = 0; i < pi.length; i++) {
         int x = i + rand.nextInt(pi.length - i);
         swap(i,x);
         }
      }
   
   public int get(int i) { 
      return pi[i]; 
      }
   
   private void swap(int x, int y) {
      int temp = pi[x];
      pi[x] = pi[y];
      pi[y] = temp;
      }
   }
