/*
 * Client-side binder proxy for an asset-module service: each method packs its arguments into a
 * parcel and sends it as a one-way transaction under its own fixed code. RemoteProxy supplies the
 * parcel, already stamped with the interface descriptor, then sends and recycles it, so no method
 * reads a reply. Every method writes in one fixed order that the receiving side must read back the
 * same way: the package name, any typed list, each bundle preceded by an int 1, and the callback
 * binder last.
 */
package app.assetpacks;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public final class AssetModuleServiceProxy extends RemoteProxy implements AssetModuleService {
  @Override
  public final void notifySessionStarted(String packageName, Bundle bundle, ChunkCallback iAssetModuleServiceCallback) {
    Parcel data = obtainParcel();
    data.writeString(packageName);
    int marker = BundleParcels.marker;
    // The int 1 marks a present bundle ahead of its contents, the usual layout for a parcelable
    // argument. The bundle is not null-checked, so passing null throws NullPointerException at
    // writeToParcel.
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    // The callback is cast to IBinder, so the ChunkCallback passed in must itself be a binder
    // object, or the cast throws ClassCastException.
    data.writeStrongBinder((IBinder) iAssetModuleServiceCallback);
    // Each method uses its own transaction code, which must match the code the service side
    // dispatches on for this operation.
    transactAndRecycle(5, data);
  }

  @Override
  public final void requestExtractChunk(
          String packageName,
          Bundle bundle,
          Bundle bundle2,
          ChunkCallback iAssetModuleServiceCallback) {
    Parcel data = obtainParcel();
    data.writeString(packageName);
    int marker = BundleParcels.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    // The second bundle gets its own presence flag, and the two bundles follow the argument order.
    data.writeInt(1);
    bundle2.writeToParcel(data, 0);
    data.writeStrongBinder((IBinder) iAssetModuleServiceCallback);
    transactAndRecycle(9, data);
  }

  @Override
  public final void cancelDownload(String packageName, Bundle bundle, ChunkCallback cb) {
    Parcel data = obtainParcel();
    data.writeString(packageName);
    int marker = BundleParcels.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    data.writeStrongBinder((IBinder) cb);
    transactAndRecycle(10, data);
  }

  @Override
  public final void notifyChunksTransferred(String packageName, List<Bundle> list, Bundle bundle, ChunkCallback iAssetModuleServiceCallback) {
    Parcel data = obtainParcel();
    data.writeString(packageName);
    // writeTypedList writes the element count and then each bundle, so the receiver reads the list
    // before the single bundle that follows.
    data.writeTypedList(list);
    int marker = BundleParcels.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    data.writeStrongBinder((IBinder) iAssetModuleServiceCallback);
    transactAndRecycle(14, data);
  }

  @Override
  public final void startExtraction(String str, Bundle bundle, Bundle bundle2, ChunkCallback callback) {
    Parcel data = obtainParcel();
    data.writeString(str);
    int marker = BundleParcels.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    data.writeInt(1);
    bundle2.writeToParcel(data, 0);
    data.writeStrongBinder((IBinder) callback);
    transactAndRecycle(11, data);
  }

  @Override
  public final void reportChunkError(String str, Bundle bundle, Bundle bundle2, ChunkCallback callback) {
    Parcel data = obtainParcel();
    data.writeString(str);
    int marker = BundleParcels.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    data.writeInt(1);
    bundle2.writeToParcel(data, 0);
    data.writeStrongBinder((IBinder) callback);
    transactAndRecycle(6, data);
  }

  @Override
  public final void requestDownloadStatus(String str, Bundle bundle, Bundle bundle2, ChunkCallback callback) {
    Parcel data = obtainParcel();
    data.writeString(str);
    int marker = BundleParcels.marker;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    data.writeInt(1);
    bundle2.writeToParcel(data, 0);
    data.writeStrongBinder((IBinder) callback);
    transactAndRecycle(7, data);
  }

  /**
   * obtainParcel writes this descriptor as the interface token of every call, and a stub that
   * enforces it, as RemoteStub does, rejects a parcel whose token differs.
   */
  public AssetModuleServiceProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
  }
}
