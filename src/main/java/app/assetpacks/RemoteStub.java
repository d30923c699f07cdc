/*
 * Server-side binder base: onTransact hands system codes to Binder, checks the interface token on
 * call codes, and passes everything else on to onTransactInternal for subclasses to override.
 */
package app.assetpacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
  public RemoteStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  // Subclasses handle the transaction codes.
  public boolean onTransactInternal(int code, Parcel data, Parcel reply, int flags) {
    throw null;
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // System transactions carry no interface token, so they go to Binder first and fall through
    // only if Binder does not handle them.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      // enforceInterface throws SecurityException when the caller's token differs from this stub's
      // descriptor.
      data.enforceInterface(getInterfaceDescriptor());
    }
    return onTransactInternal(code, data, reply, flags);
  }
}
