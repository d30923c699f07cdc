/*
 * Combines several behaviours in one class, selected by a kind fixed at construction. These
 * include a pair of load-job maps, a byte buffer with a data stream, a broadcast receiver holder,
 * a message shower, a signal-generation result callback, an extraction session check and a
 * provider that sets two asset-pack service states before returning a pack manager. Each
 * constructor fills primary and secondary, and each interface method casts them back. A method is
 * therefore only valid on an instance built by the matching constructor; on any other it fails
 * with a ClassCastException.
 */
package billing.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.appcompat.widget.l_2;

import com.google.android.gms.ads.internal.util.zzr;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaf;
import com.google.android.gms.ads.nonagon.signalgeneration.zzt;
import com.google.android.gms.internal.ads.m1_2;
import com.google.android.gms.internal.ads.y1_2;

import app.assetpacks.ComponentStates;
import app.assetpacks.Provider;
import app.util.CacheKeys;

import assetdelivery.ContextProvider;
import assetdelivery.PackManager;
import assetdelivery.SessionOperation;
import assetdelivery.SessionRecord;
import assetdelivery.SessionState;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;

import jobs.LoadJob;
import keys.CacheKey;

import org.json.JSONException;
import org.json.JSONObject;

import ads.AdsLog;
import app.tracking.FlagRegistry;
import app.tracking.Flags;
import ads.MessageHandler;
import ads.ResultCallback;
import ads.SignalCallback;

import billinglog.BillingLogger;

public final class MultiModeTask
implements MessageHandler,
ResultCallback,
SessionOperation,
Provider
{
    // Selects which of the merged behaviours this instance performs.
    public final int kind;

    /**
     * Holds a map (number constructor), the byte stream (kind 2), the context (kinds 0 and 3), the
     * session state (5), the signal callback (4) or the manager provider (6).
     */
    public final Object primary;

    /**
     * Holds the second map, the DataOutputStream, the receiver, the ad unit id, the bundle, the
     * generator or the context provider, matching primary.
     */
    public final Object secondary;

    /**
     * Any kind other than 2 gets two fresh maps, read back by getMap. Kind 2 gets a 512-byte
     * initial buffer with a DataOutputStream writing into it, so bytes written through secondary
     * collect in primary.
     */
    public MultiModeTask(int kind) {
        this.kind = kind;
        if (kind != 2) {
            primary = new HashMap();
            secondary = new HashMap();
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
            this.primary = stream;
            this.secondary = new DataOutputStream(stream);
        }
    }

    /**
     * Kind 0: the receiver is created with this instance as its first argument and kept in
     * secondary for unregisterReceiver.
     */
    public MultiModeTask(Context context, ServiceListener listener) {
        this.kind = 0;
        primary = context;
        secondary = new BillingReceiver(this, listener);
    }

    public MultiModeTask(Context context, String adUnitId) {
        this.kind = 3;
        primary = context;
        secondary = adUnitId;
    }

    public MultiModeTask(SessionState state, Bundle bundle) {
        this.kind = 5;
        primary = state;
        secondary = bundle;
    }

    /**
     * Kind 4 keeps the callback in primary and the generator in secondary, the reverse of the
     * parameter order.
     */
    public MultiModeTask(zzt generator, SignalCallback callback) {
        this.kind = 4;
        secondary = generator;
        primary = callback;
    }

    /**
     * Kind 6: get() casts secondary to ContextProvider, so the second provider must also implement
     * that interface.
     */
    public MultiModeTask(Provider managerProvider, Provider contextProvider) {
        this.kind = 6;
        primary = managerProvider;
        secondary = contextProvider;
    }

    @Override
    public void onRequestReceived(Object result) {
        zzaf info = (zzaf)result;
        FlagRegistry registry = FlagRegistry.instance;
        // The enabled flag is checked first. While it is off, even a null result is reported as an
        // error and no event is logged through l3.
        if (!registry.reader.get(Flags.QUERY_INFO_ENABLED).booleanValue()) {
            try {
                ((SignalCallback) this.primary).onError("QueryInfo generation has been disabled.");
                return;
            }
            catch (RemoteException e) {
                // The builder's extra capacity 39 is exactly the length of the disabled message
                // used as the prefix.
                String error = String.valueOf(e);
                int length = error.length();
                StringBuilder builder = new StringBuilder(length + 39);
                builder.append("QueryInfo generation has been disabled.");
                builder.append(error);
                AdsLog.warn(builder.toString());
                return;
            }
        }
        // A RemoteException from any callback below is logged with an empty message. When
        // onSuccess throws, the success event after it is not logged.
        try {
            // A null result counts as success with three nulls and is logged with request id -1.
            if (info == null) {
                ((SignalCallback)this.primary).onSuccess(null, null, null);
                zzt.l3((zzt)this.secondary, "sgs", "rid", "-1");
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(info.zzb);
            }
            catch (JSONException e) {
                AdsLog.info("Failed to create JSON object from the request string.");
                String error = String.valueOf(e);
                int length = error.length();
                StringBuilder builder = new StringBuilder(length + 33);
                builder.append("Internal error for request JSON: ");
                builder.append(error);
                ((SignalCallback)this.primary).onError(builder.toString());
                zzt.l3((zzt)this.secondary, "sgf", "sgf_reason", "request_invalid");
                return;
            }
            // optString returns the default for a missing key, so a missing request_id and an
            // empty one both end in the rid_missing failure.
            String requestId = json.optString("request_id", "");
            if (TextUtils.isEmpty(requestId)) {
                AdsLog.info("The request ID is empty in request JSON.");
                ((SignalCallback)this.primary).onError("Internal error: request ID is empty in request JSON.");
                zzt.l3((zzt)this.secondary, "sgf", "sgf_reason", "rid_missing");
                return;
            }
            // The raw request JSON is stored under its request id only when the flag is on, and
            // before the callback runs.
            if (registry.reader.get(Flags.STORE_SIGNAL_REQUESTS).booleanValue()) {
                ((zzt)this.secondary).r.zza(requestId, info.zzb);
            }
            ((SignalCallback)this.primary).onSuccess(info.zza, info.zzb, info.zzc);
            zzt.l3((zzt)this.secondary, "sgs", "rid", requestId);
            return;
        }
        catch (RemoteException e) {
            AdsLog.error("", e);
        }
    }

    @Override
    public Object get() {
        final int kind = this.kind;
        switch (kind) {
            // Used by kind 6. The manager is obtained first, so if the provider throws, the
            // component states are left unchanged. Both extraction services are then given state
            // 4, and the manager passes CacheKeys.requireNonNull before it is returned.
            default: {
                Object value = ((Provider)this.primary).get();
                Context context = ((ContextProvider)this.secondary).getContext();
                PackManager manager = (PackManager)value;
                ComponentStates.setEnabledState(context.getPackageManager(),
                        new ComponentName(context.getPackageName(), "com.google.android.play.core.assetpacks.AssetPackExtractionService"), 4);
                ComponentStates.setEnabledState(context.getPackageManager(),
                        new ComponentName(context.getPackageName(), "com.google.android.play.core.assetpacks.ExtractionForegroundService"), 4);
                CacheKeys.requireNonNull(manager);
                return manager;
            }
            case 5: {
                SessionState state = (SessionState)this.primary;
                Bundle bundle = (Bundle)this.secondary;
                state.getClass();
                // Bundle.getInt returns 0 for a missing key, so a bundle without session_id yields
                // TRUE just as id 0 does.
                int sessionId = bundle.getInt("session_id");
                if (sessionId == 0) {
                    return Boolean.TRUE;
                }
                Map<Integer, SessionRecord> sessions = state.sessions;
                Integer key = sessionId;
                // An id with no record also yields TRUE; for example, id 7 when sessions holds
                // only id 3.
                if (!sessions.containsKey(key)) {
                    return Boolean.TRUE;
                }
                SessionRecord record = state.sessions.get(key);
                // A recorded status of 6 yields FALSE whatever status the bundle carries.
                if (record.state.status == 6) {
                    return Boolean.FALSE;
                }
                // Otherwise the bundle's status, read under a key joined from "status" and the
                // bundle's key, is compared with the recorded status by l_2.c, and the negation of
                // that result is returned.
                int status = bundle.getInt(CacheKeys.joinKey("status", SessionState.bundleKey(bundle)));
                return Boolean.valueOf(!l_2.c(record.state.status, status));
            }
        }
    }

    @Override
    public void showMessage(String message) {
        zzs.zzc();
        zzr.zzN((Context)this.primary, (String)this.secondary, message);
    }

    /**
     * Kind 0: unregisters only while the receiver's flag says registered, then clears the flag. A
     * repeated call therefore logs a warning instead of reaching Context.unregisterReceiver, which
     * throws for a receiver that is not registered.
     */
    public void unregisterReceiver() {
        BillingReceiver receiver = (BillingReceiver)this.secondary;
        Context context = (Context)this.primary;
        if (receiver.registered) {
            context.unregisterReceiver((BillingReceiver)receiver.owner.secondary);
            receiver.registered = false;
            return ;
        }
        BillingLogger.warn("BillingBroadcastManager", "Receiver is not registered.");
    }

    /**
     * true selects the secondary map and false the primary. Only instances from the number
     * constructor with a kind other than 2 hold maps here; kind 2 would fail the cast.
     */
    public Map<CacheKey, LoadJob<?>> getMap(boolean secondaryMap) {
        Object map;
        if (secondaryMap) {
            map = this.secondary;
        } else {
            map = this.primary;
        }
        return (Map)map;
    }

    @Override
    public void onGenerationFailed(Throwable error) {
        String message = error.getMessage();
        y1_2 info = zzs.zzg();
        m1_2.d(info.e, info.f).a(error, "SignalGeneratorImpl.generateSignals");
        zzt.l3((zzt)this.secondary, "sgf", "sgf_reason", message);
        try {
            String text = String.valueOf(message);
            String report;
            if (text.length() == 0) {
                report = new String("Internal error. ");
            } else {
                report = "Internal error. ".concat(text);
            }
            ((SignalCallback)this.primary).onError(report);
            return;
        }
        catch (RemoteException e) {
            AdsLog.error("", e);
        }
    }
}
