package brivelin.app.lee;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Country of the SIM, the network and the locale (null when unknown), and the dialogs of the init config.
 */
public class RegionUtils {
    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without telephony the result is null, and an empty ISO code is also turned into null.
        return tm == null ? null : emptyToNull(tm.getSimCountryIso());
    }

    public static String getNetworkCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : emptyToNull(tm.getNetworkCountryIso());
    }

    public static String getLocaleCountry(Context context) {
        // Only the first locale of the configuration is used; an empty country gives null.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return emptyToNull(locale.getCountry());
    }

    private static String emptyToNull(String s) {
        // The value is also trimmed, so " us " gives "us" and "  " gives null.
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    /**
     * A dialog of the init config: keys title, text, image, url, ok, cancel, highlight.
     */
    public static App.DialogConfig parseDialogInfo(JSONObject o, int id, int type) {
        // Note the argument order: text comes after ok, not after title. A missing key gives null.
        App.DialogConfig conf = new App.DialogConfig(type, o.optString("title", null), o.optString("image", null),
                o.optString("url", null), o.optString("ok", null), o.optString("text", null),
                o.optString("cancel", null), id);
        // Highlighting stays off unless the config sets it.
        conf.highlightTitle = o.optBoolean("highlight", false);
        return conf;
    }
}
