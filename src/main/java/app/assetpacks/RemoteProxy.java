/*
 * Base for binder client proxies: it holds the remote binder and the interface descriptor, hands
 * out parcels pre-stamped with that descriptor, and sends them as one-way transactions, recycling
 * each parcel afterwards.
 */
package app.assetpacks;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class RemoteProxy implements IInterface {
  public final IBinder binder;
  public final String descriptor;

  public RemoteProxy(IBinder object, String descriptor) {
    this.binder = object;
    this.descriptor = descriptor;
  }

  public final Parcel obtainParcel() {
    var parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  public final void transactAndRecycle(int code, Parcel data) {
    try {
      try {
        // One-way call, no reply is read.
        binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
      } finally {
        // The parcel is recycled whether transact succeeds or throws, so callers must not use it
        // after this call.
        data.recycle();
      }
    } catch (Throwable thrown) {
      // transact declares the checked RemoteException, and sneakyThrow rethrows it unchanged so
      // this method need not declare it.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
