package app.util;

public final class StringAppender4 {
   /**
    * Leaves the result in the builder; nothing is returned.
    */
   public static void joinFour(StringBuilder builder, String first, String second, String third, String fourth) {
      builder.append(first);
      builder.append(second);
      builder.append(third);
      builder.append(fourth);
   }
}
