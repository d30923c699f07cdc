/*
 * Packs many small deferred actions into one Runnable. Each constructor stores a kind number and
 * two operands, and run() switches on the kind to perform the matching action: billing error
 * logging, ad listener callbacks, web view loads, queue inserts and the asset extraction loop
 * among them. Operands are stored as Object and cast back in run(). Constructors do not all use
 * the same field order, so a new kind must read first and second exactly as its constructor filled
 * them. Kind 21 is handled by the switch's default branch, which would also receive any kind
 * without a case.
 */
package billing.client;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzm;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.internal.ads.c2_2;
import com.google.android.gms.internal.ads.c7_2;
import com.google.android.gms.internal.ads.e5_2;
import com.google.android.gms.internal.ads.i1_2;
import com.google.android.gms.internal.ads.k2_2;
import com.google.android.gms.internal.ads.l2_2;
import com.google.android.gms.internal.ads.p2_2;
import com.google.android.gms.internal.ads.p4_2;
import com.google.android.gms.internal.ads.t1_2;
import com.google.android.gms.internal.ads.t4_2;
import com.google.android.gms.internal.ads.v0_2;
import com.google.android.gms.internal.ads.y5_2;
import com.google.android.gms.internal.ads.zzbxt;

import assetdelivery.ChunkExtractTask;
import assetdelivery.ExtractionException;
import assetdelivery.ExtractionTrigger;
import assetdelivery.ExtractorLoop;
import assetdelivery.PackCleanupTask;
import assetdelivery.PackTaskHandler;
import assetdelivery.PackUpdateTask;
import assetdelivery.PackVerifyTask;
import assetdelivery.SessionState;
import assetdelivery.SliceMergeTask;
import assetdelivery.SliceVerifyTask;

import billinglog.BillingLogger;

import decoding.DecodeStats;
import deliverytasks.ExtractionTask;
import dispatch.MultiHandler;
import events.EventDispatcher;
import markers.ConstructorMarker;
import runners.DelegatingRunnable;
import tasks.FailureListenerEntry;
import tasks.TaskState;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

import ads.ByteData;
import ads.ByteOutput;
import ads.CallbackDispatcher;
import ads.ErrorForwarder;
import ads.ErrorReporter;
import ads.EventListener;
import ads.EventSink;
import ads.EventWebView;
import ads.FailureHandler;
import ads.FastFailureFuture;
import ads.ImageMessage;
import ads.ListenerEvent;
import ads.LoadError;
import ads.LoadListener;
import ads.LoaderHost;
import ads.MessageBuilder;
import ads.PlatformInfo;
import ads.QueuedRequest;
import ads.RendererListener;
import ads.ReportMessage;
import ads.RequestQueue;
import ads.ResultCallback;
import ads.TrackRegistry;

/**
 * All three fields are final and set only in the constructors, so an instance can be handed to
 * another thread once built, and every run() reads the same operands.
 */
public final class DispatchRunnable
implements Runnable {
    // Selects which of the merged tasks run() performs.
    public final int kind;

    /**
     * First operand. For most kinds it is the target object, but for kinds 0, 2, 3, 5, 16, 18 and
     * 19 it holds the data item instead: the exception, owner, value, parcel, request or task
     * state.
     */
    public final Object first;

    /**
     * Second operand. For kinds 0, 2, 3, 5, 16, 18 and 19 it holds the target object instead of
     * the data item.
     */
    public final Object second;

    /**
     * Kind 4: run() loads the html into the view's h field as text/html in UTF-8.
     */
    public DispatchRunnable(v0_2 view, String html) {
        this.kind = 4;
        this.first = view;
        this.second = html;
    }

    /**
     * Kind 5 stores the overlay in second and the parcel in first, the reverse of the parameter
     * order.
     */
    public DispatchRunnable(zzbxt overlay, AdOverlayInfoParcel parcel) {
        this.kind = 5;
        this.second = overlay;
        this.first = parcel;
    }

    /**
     * Kind 13: the marker is not stored. Its only effect is to give this constructor a signature
     * distinct from kind 12's, so run() reaches the listener through e5_2 instead of t4_2.
     */
    public DispatchRunnable(i1_2 owner, LoadError error, ConstructorMarker marker) {
        this.kind = 13;
        this.first = owner;
        this.second = error;
    }

    /**
     * Kind 12: run() reaches the failure listener through the owner's k field cast to t4_2.
     */
    public DispatchRunnable(i1_2 owner, LoadError error) {
        this.kind = 12;
        this.first = owner;
        this.second = error;
    }

    /**
     * Kind 6: run() encodes the bitmap and attaches it to the recorder's report.
     */
    public DispatchRunnable(t1_2 recorder, Bitmap bitmap) {
        this.kind = 6;
        this.first = recorder;
        this.second = bitmap;
    }

    /**
     * Kind 9: run() sends the JSON to the view under a fixed event name.
     */
    public DispatchRunnable(l2_2 view, JSONObject data) {
        this.kind = 9;
        this.first = view;
        this.second = data;
    }

    /**
     * Kind 8: run() dispatches the params through the player's h field.
     */
    public DispatchRunnable(p2_2 player, Map params) {
        this.kind = 8;
        this.first = player;
        this.second = params;
    }

    /**
     * Kind 21, handled by the default branch of run().
     */
    public DispatchRunnable(PackTaskHandler handler, PackVerifyTask task) {
        this.kind = 21;
        this.first = handler;
        this.second = task;
    }

    /**
     * Kind 20: run() checks the session described by the bundle and may start the extractor loop.
     */
    public DispatchRunnable(ExtractionTrigger trigger, Bundle bundle) {
        this.kind = 20;
        this.first = trigger;
        this.second = bundle;
    }

    /**
     * Kind 1: run() hands the event to the handler's target listener.
     */
    public DispatchRunnable(MultiHandler handler, ListenerEvent event) {
        this.kind = 1;
        this.first = handler;
        this.second = event;
    }

    /**
     * Kind 18 stores the dispatcher in second and the error in first, the reverse of the parameter
     * order.
     */
    public DispatchRunnable(EventDispatcher dispatcher, Exception error) {
        this.kind = 18;
        this.second = dispatcher;
        this.first = error;
    }

    /**
     * Kind 17: run() passes the stats to the dispatcher's listener.
     */
    public DispatchRunnable(EventDispatcher dispatcher, DecodeStats stats) {
        this.kind = 17;
        this.first = dispatcher;
        this.second = stats;
    }

    /**
     * Kind 3 stores the handler in second and the value in first; run() performs nothing for it.
     */
    public DispatchRunnable(MultiHandler handler, String value) {
        this.kind = 3;
        this.second = handler;
        this.first = value;
    }

    /**
     * Kind 15: run() reads the future and reports either its value or its failure to the callback.
     */
    public DispatchRunnable(Future future, ResultCallback callback) {
        this.kind = 15;
        this.first = future;
        this.second = callback;
    }

    /**
     * Kind 16 stores the queue in second and the request in first.
     */
    public DispatchRunnable(RequestQueue queue, QueuedRequest request) {
        this.kind = 16;
        this.second = queue;
        this.first = request;
    }

    /**
     * Kind 2 stores the registry in second and the owner in first.
     */
    public DispatchRunnable(TrackRegistry registry, i1_2 owner) {
        int kind = 2;
        this.kind = kind;
        this.second = registry;
        this.first = owner;
    }

    /**
     * Kind 19 stores the entry in second and the task state in first.
     */
    public DispatchRunnable(FailureListenerEntry entry, TaskState task) {
        this.kind = 19;
        this.second = entry;
        this.first = task;
    }

    /**
     * Kind 7: run() dispatches the params as an event on the web view.
     */
    public DispatchRunnable(EventWebView view, Map params) {
        this.kind = 7;
        this.first = view;
        this.second = params;
    }

    /**
     * Kind 10: run() reposts the payload onto the dispatcher's executor.
     */
    public DispatchRunnable(CallbackDispatcher dispatcher, c2_2 payload) {
        this.kind = 10;
        this.first = dispatcher;
        this.second = payload;
    }

    /**
     * Kind 11: run() reaches the failure listener through the host's delegate.
     */
    public DispatchRunnable(LoaderHost host, LoadError error) {
        this.kind = 11;
        this.first = host;
        this.second = error;
    }

    /**
     * Kind 0 stores the holder in second and the exception in first.
     */
    public DispatchRunnable(BillingClientHolder holder, Exception error) {
        this.kind = 0;
        this.second = holder;
        this.first = error;
    }

    /**
     * Kind 14: run() loads the url into the web view.
     */
    public DispatchRunnable(WebView view, String url) {
        this.kind = 14;
        this.first = view;
        this.second = url;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Used only by kind 2's loop over the registry entries.
        int index = 0;
        switch (kind) {
            // Reached by kind 21. It passes the verify task's pack name, version and size to the
            // handler's delegate.
            default: {
                PackTaskHandler handler = (PackTaskHandler)this.first;
                PackVerifyTask task = (PackVerifyTask)this.second;
                handler.delegate.process((String)task.packName, task.version, task.size);
                return;
            }
            case 20: {
                ExtractionTrigger trigger = (ExtractionTrigger)this.first;
                Bundle bundle = (Bundle)this.second;
                SessionState state = trigger.sessionState;
                // The session check decides whether extraction runs at all. A false result returns
                // without touching the loop.
                if ((Boolean)state.execute(new MultiHandler(state, bundle))) {
                    ExtractorLoop loop = trigger.extractorLoop;
                    loop.getClass();
                    TaggedLogger log = ExtractorLoop.LOG;
                    log.info("Run extractor loop");
                    // compareAndSet lets only one thread run the loop at a time. A trigger that
                    // arrives while the loop is running only logs a warning.
                    if (loop.looping.compareAndSet(false, true)) {
                        while (true) {
                            // task is reset to null each pass, so a failed next() falls through to
                            // the break below. An ExtractionException therefore ends the loop
                            // instead of retrying.
                            ExtractionTask task = null;
                            try {
                                task = loop.taskQueue.next();
                            }
                            catch (ExtractionException e) {
                                ExtractorLoop.LOG.error("Error while getting next extraction task: %s", e.getMessage());
                                // Only a non-negative session id is reported as failed and passed
                                // to handleError; with id -1, for example, the error is only
                                // logged.
                                if (e.sessionId >= 0) {
                                    loop.serviceProvider.get().notifySessionFailed(e.sessionId);
                                    loop.handleError(e.sessionId, e);
                                }
                            }
                            if (task == null) {
                                break;
                            }
                            // Each task is matched against the six handled types in order. After a
                            // handled task, continue polls the next one; an unknown type is logged
                            // and skipped.
                            try {
                                if (task instanceof ChunkExtractTask) {
                                    loop.chunkExtractor.handle((ChunkExtractTask)task);
                                    continue;
                                }
                                if (task instanceof SliceVerifyTask) {
                                    loop.sliceVerifier.handle((SliceVerifyTask)task);
                                    continue;
                                }
                                if (task instanceof SliceMergeTask) {
                                    loop.sliceMerger.handle((SliceMergeTask)task);
                                    continue;
                                }
                                if (task instanceof PackVerifyTask) {
                                    loop.packVerifier.handle((PackVerifyTask)task);
                                    continue;
                                }
                                if (task instanceof PackUpdateTask) {
                                    loop.packUpdater.handle((PackUpdateTask)task);
                                    continue;
                                }
                                if (task instanceof PackCleanupTask) {
                                    loop.packCleaner.handle((PackCleanupTask)task);
                                    continue;
                                }
                                ExtractorLoop.LOG.error("Unknown task type: %s", task.getClass().getName());
                            }
                            catch (Exception e) {
                                // A failing handler marks only that task's session as failed, and
                                // the loop goes on with the next task.
                                ExtractorLoop.LOG.error("Error during extraction task: %s", e.getMessage());
                                loop.serviceProvider.get().notifySessionFailed(task.sessionId);
                                loop.handleError(task.sessionId, e);
                            }
                        }
                        // Reset once the queue yields no task, so a later trigger can start the
                        // loop again.
                        loop.looping.set(false);
                        return;
                    }
                    log.warn("runLoop already looping; return");
                }
                return;
            }
            case 19: {
                // The entry's lock is held for the whole delivery, and the task's lock is taken
                // inside it only to read the exception, so the lock order is entry, then task.
                synchronized (((FailureListenerEntry)this.second).lock) {
                    FailureListenerEntry entry = (FailureListenerEntry)this.second;
                    if (entry.listener != null) {
                        FailureHandler handler = entry.listener;
                        TaskState task = (TaskState)this.first;
                        Exception exception;
                        synchronized (task.lock) {
                            exception = task.exception;
                        }
                        ErrorForwarder forwarder = (ErrorForwarder)handler.target;
                        forwarder.getClass();
                        // Re-sets the thread's interrupt flag for an InterruptedException, so the
                        // interruption is not lost when the exception is only reported.
                        if (exception instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                        }
                        ((ErrorReporter)forwarder.reporter).report(2025, -1L, exception);
                    }
                    return;
                }
            }
            case 18: {
                EventDispatcher dispatcher = (EventDispatcher)this.second;
                Exception error = (Exception)this.first;
                RendererListener listener = (RendererListener)dispatcher.listener;
                int sdkVersion = PlatformInfo.sdkVersion;
                listener.onError(error);
                return;
            }
            case 17: {
                EventDispatcher dispatcher = (EventDispatcher)this.first;
                DecodeStats stats = (DecodeStats)this.second;
                RendererListener listener = (RendererListener)dispatcher.listener;
                int sdkVersion = PlatformInfo.sdkVersion;
                listener.onStats(stats);
                return;
            }
            // put can throw InterruptedException while waiting. In that case the request is not
            // queued and the interrupt flag is restored.
            case 16: {
                try {
                    ((RequestQueue)this.second).queue.put((QueuedRequest)this.first);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            case 15: {
                Future future = (Future)this.first;
                Throwable failure;
                ResultCallback callback;
                // A FastFailureFuture that already holds a failure is reported at once, without
                // reading the future. Otherwise the value is obtained through c7_2.x.
                if (!(future instanceof FastFailureFuture) || (failure = ((FastFailureFuture)future).getFailure()) == null) {
                    Object value;
                    // An ExecutionException is unwrapped so the callback receives the task's own
                    // cause. A RuntimeException or Error thrown while reading is passed on as it
                    // is, and success goes to onRequestReceived.
                    try {
                        value = c7_2.x((Future)this.first);
                    }
                    catch (ExecutionException e) {
                        callback = (ResultCallback)this.second;
                        failure = e.getCause();
                        callback.onGenerationFailed(failure);
                        return;
                    }
                    catch (RuntimeException e) {
                        failure = e;
                        callback = (ResultCallback)this.second;
                        callback.onGenerationFailed(failure);
                        return;
                    }
                    catch (Error e) {
                        failure = e;
                        callback = (ResultCallback)this.second;
                        callback.onGenerationFailed(failure);
                        return;
                    }
                    ((ResultCallback)this.second).onRequestReceived(value);
                    return;
                }
                callback = (ResultCallback)this.second;
                callback.onGenerationFailed(failure);
                return;
            }
            case 14: {
                ((WebView)this.first).loadUrl((String)this.second);
                return;
            }
            // Same path as kind 12, except that the owner's k field is cast to e5_2 and its e
            // field is the listener.
            case 13: {
                i1_2 owner = (i1_2)this.first;
                LoadError error = (LoadError)this.second;
                ((e5_2)owner.k).e.onAdFailed(error);
                return;
            }
            case 12: {
                i1_2 owner = (i1_2)this.first;
                LoadError error = (LoadError)this.second;
                ((t4_2)owner.k).d.onAdFailed(error);
                return;
            }
            // The listener is found three steps away: host.delegate as p4_2, its d field, then
            // that object's k field.
            case 11: {
                LoaderHost host = (LoaderHost)this.first;
                LoadError error = (LoadError)this.second;
                ((LoadListener)((p4_2)host.delegate).d.k).onAdFailed(error);
                return;
            }
            // The payload is not handled on this thread. It is wrapped in a DelegatingRunnable and
            // handed to the dispatcher's own executor.
            case 10: {
                CallbackDispatcher dispatcher = (CallbackDispatcher)this.first;
                c2_2 payload = (c2_2)this.second;
                dispatcher.executor.execute(new DelegatingRunnable(dispatcher, payload));
                return;
            }
            // Sends the active-view JSON under the event name AFMA_updateActiveView through the
            // view's A method.
            case 9: {
                ((l2_2)this.first).A("AFMA_updateActiveView", (JSONObject)this.second);
                return;
            }
            case 8: {
                p2_2 player = (p2_2)this.first;
                Map params = (Map)this.second;
                player.h.dispatch("pubVideoCmd", params);
                return;
            }
            case 7: {
                EventSink sink = (EventWebView)this.first;
                Map params = (Map)this.second;
                int unused = k2_2.C;
                sink.dispatch("onGcacheInfoEvent", params);
                return;
            }
            case 6: {
                t1_2 recorder = (t1_2)this.first;
                Bitmap bitmap = (Bitmap)this.second;
                recorder.getClass();
                ByteData empty = ByteData.EMPTY;
                ByteOutput output = new ByteOutput(128);
                // PNG is lossless, so Bitmap.compress ignores the quality argument 0. The whole
                // image is encoded into output before the lock is taken, which keeps the locked
                // section short.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
                // The image message is built and attached under recorder.h, so concurrent kind-6
                // runs on the same recorder update the report one at a time.
                synchronized (recorder.h) {
                    MessageBuilder report = recorder.a;
                    MessageBuilder image = ImageMessage.newBuilder();
                    ByteData data = output.toBytes();
                    // Every mutation is preceded by this check: a builder that has already built
                    // calls copyOnWrite and clears the flag before its instance is written.
                    if (image.built) {
                        image.copyOnWrite();
                        image.built = false;
                    }
                    ImageMessage.setImageData((ImageMessage)image.instance, data);
                    if (image.built) {
                        image.copyOnWrite();
                        image.built = false;
                    }
                    ImageMessage.applyDefaults((ImageMessage)image.instance);
                    if (image.built) {
                        image.copyOnWrite();
                        image.built = false;
                    }
                    ImageMessage.applyExtraDefaults((ImageMessage)image.instance);
                    ImageMessage message = (ImageMessage)image.build();
                    // The same check guards the report builder before its image is replaced.
                    if (report.built) {
                        report.copyOnWrite();
                        report.built = false;
                    }
                    ReportMessage.setImage((ReportMessage)report.instance, message);
                    return;
                }
            }
            case 5: {
                zzs.zzb();
                zzm.zza(((zzbxt)this.second).a, (AdOverlayInfoParcel)this.first, true);
                return;
            }
            // Ends with break rather than return; nothing follows the switch, so the effect is the
            // same.
            case 4: {
                v0_2 view = (v0_2)this.first;
                String html = (String)this.second;
                view.h.loadData(html, "text/html", "UTF-8");
                break;
            }
            case 3:
                // Nothing is performed for this kind.
                break;
            // Calls f() on the owner first, then on every registry entry by position. size is read
            // once, so entries added during the loop are not visited.
            case 2: {
                ((i1_2)this.first).f();
                int size = ((TrackRegistry)this.second).entries.size();
                for (; index < size; index++) {
                    ((TrackRegistry)this.second).entries.valueAt(index).f();
                }
                return;
            }
            case 1: {
                MultiHandler handler = (MultiHandler)this.first;
                ListenerEvent event = (ListenerEvent)this.second;
                EventListener listener = (EventListener)handler.target;
                int sdkVersion = PlatformInfo.sdkVersion;
                listener.onEvent(event);
                return;
            }
            case 0: {
                // String.valueOf gives "null" for a null exception. The builder's extra capacity
                // 32 is exactly the length of the prefix "Error acknowledge purchase; ex: ".
                String error = String.valueOf((Exception)this.first);
                int length = error.length();
                BillingLogger.warn("BillingClient",
                        new StringBuilder(length + 32).append("Error acknowledge purchase; ex: ").append(error).toString());
                BillingClientImpl client = (BillingClientImpl)((BillingClientHolder)this.second).client;
                BillingResult result = BillingConstants.ERROR_RESULT;
                client.getClass();
                return;
            }
        }
    }

    /**
     * Only kind 15 gets a custom description, built from this class's simple name and the
     * callback; every other kind uses Object.toString.
     */
    @Override
    public final String toString() {
        int kind = this.kind;
        if (kind == 15) {
            i1_2 helper = new i1_2(DispatchRunnable.class.getSimpleName(), 2);
            ResultCallback callback = (ResultCallback)this.second;
            y5_2 entry = new y5_2();
            ((y5_2)helper.k).b = entry;
            helper.k = entry;
            entry.a = callback;
            return helper.toString();
        }
        return super.toString();
    }
}
