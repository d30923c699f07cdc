package app.assetpacks;

/**
 * A {@link Provider} that forwards to a delegate assigned after construction.
 */
public final class DelegatingProvider<T> implements Provider<T> {
  /**
   * Must be set before the first get(), or get() throws.
   */
  public Provider<T> delegate;

  @Override
  public final T get() {
    // A call made before the delegate is wired fails here instead of with a null dereference.
    if (delegate == null) {
      throw new IllegalStateException();
    }
    return delegate.get();
  }
}
