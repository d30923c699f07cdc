/*
 * Appends strings in argument order to a caller's StringBuilder; joinThree returns the builder's
 * whole text, earlier content included, and joinFour returns nothing, serving CacheKeys.joinKey3.
 */
package app.util;

public final class StringAppender {
   public static String joinThree(StringBuilder builder, String first, String second, String third) {
      builder.append(first);
      builder.append(second);
      builder.append(third);
      return builder.toString();
   }

   public static void joinFour(StringBuilder builder, String first, String second, String third, String fourth) {
      builder.append(first);
      builder.append(second);
      builder.append(third);
      builder.append(fourth);
   }
}
