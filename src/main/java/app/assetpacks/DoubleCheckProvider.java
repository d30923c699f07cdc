/*
 * Wraps a provider so that its value is computed once and then cached, using double-checked
 * locking on a volatile field. asLazy avoids wrapping an object that is already Lazy. get reads
 * without a lock on the fast path and only synchronizes while the cached instance is still the
 * sentinel.
 */
package app.assetpacks;

import java.util.Objects;

/**
 * Caches the first instance returned by the wrapped {@link Provider}.
 */
@SuppressWarnings("unchecked")
public final class DoubleCheckProvider<T> implements Provider, Lazy<T> {

  /**
   * A sentinel is used instead of null to mean "not computed yet", so a provider that returns null
   * is cached like any other value.
   */
  public static final Object UNINITIALIZED = new Object();
  public volatile Object instance = UNINITIALIZED;
  public volatile Provider<T> provider;

  public DoubleCheckProvider(Provider<T> provider) {
    this.provider = provider;
  }

  /**
   * Returns a {@link Lazy} for the given provider, reusing it if it already is one.
   */
  public static <P extends Provider<T>, T> Lazy<T> asLazy(P provider) {
    if (provider instanceof Lazy) {
      // already lazy, just return it
      return (Lazy<T>) provider;
    }
    return new DoubleCheckProvider<T>(Objects.requireNonNull(provider));
  }

  @Override // Lazy
  public final T get() {
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = provider.get();
          Object currentInstance = instance;
          // The lock is reentrant, so a provider whose get calls back into this object on the same
          // thread can store a value first. A differing result then signals a cycle.
          if (currentInstance != UNINITIALIZED && currentInstance != result) {
            String currentInstanceString = String.valueOf(currentInstance);
            String resultString = String.valueOf(result);
            throw new IllegalStateException(
                new StringBuilder(currentInstanceString.length() + 118 + resultString.length())
                    .append("Scoped provider was invoked recursively returning different results: ")
                    .append(currentInstanceString)
                    .append(" & ")
                    .append(resultString)
                    .append(". This is likely due to a circular dependency.")
                    .toString());
          }
          instance = result;
          // Dropping the provider lets it be collected. No later call reads it, because instance
          // no longer equals the sentinel.
          provider = null;
        }
      }
    }
    return (T) result;
  }
}
