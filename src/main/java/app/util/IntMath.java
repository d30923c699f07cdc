/*
 * Adds four ints with plain int arithmetic, overflow wrapping silently.
 */
package app.util;

public final class IntMath {
   public static int sum(int first, int second, int third, int fourth) {
      return first + second + third + fourth;
   }
}
