package verify;

/**
 * Flag of the browser's one-time package check (NavigationWebViewClient.onPageStarted): true once
 * the check has run in this process.
 */
public class PackageVerifier {
    /**
     * Static, so it starts false in each new process.
     */
    public static boolean VERBOSE;
}
