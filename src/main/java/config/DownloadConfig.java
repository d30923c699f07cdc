package config;

import java.util.HashMap;

/**
 * Download and web settings of the init config (HttpRequester's "http_cb_main" sets them; MainActivity resets them).
 */
public class DownloadConfig {
    /** Script run in the browser when a page has finished loading ("js_onload"). */
    public static String jsOnload;
    /** User agent of the browser and the downloads ("user_agent"); the WebView's own when null. */
    public static String userAgent;
    /** The WebView's default user agent. */
    public static String defaultUserAgent;
    /** Range parameter names "start<||>end" for downloads that send the range as URL parameters ("dl_by_get"). */
    public static String downloadByGet;
    /** Extra request headers of the downloads. */
    public static HashMap<String, String> headers;
    /**
     * 102400 = 100 × 1024. This field, like the others here, is static and not final, so changes
     * apply to later downloads.
     */
    public static int bufferSize = 102400;
    /** Bytes compared against the server when a partial file is resumed. */
    public static int partialMismatchedCompareSize = 4;
    /** Bytes cut off a partial file whose tail does not match the server. */
    public static long partialMismatchedTruncateSize = 5120L;
    /** Extra bytes cut off with the truncate size. */
    public static long rewindPadding = 0;
}
