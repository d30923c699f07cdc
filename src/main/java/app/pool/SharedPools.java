/*
 * Exposes one static ObjectPool, built with argument 8, shared app-wide.
 */
package app.pool;

import pooling.ObjectPool;

public final class SharedPools {
   public static final ObjectPool sharedPool = new ObjectPool(8);
}
