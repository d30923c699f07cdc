package app.assetpacks;

/**
 * Lazily obtained reference to an object of type {@code T}.
 */
public interface Lazy<T> {
  /**
   * Returns the object, creating it on the first call if needed.
   */
  T get();
}
