package app.assetpacks;

/**
 * Supplies an object of type {@code T}.
 */
public interface Provider<T> {
  /**
   * Returns an instance of T on each call.
   */
  T get();
}
