package button;

/**
 * The extra download button of the init config ("dl_btn"): its label and the script it runs.
 */
public class DownloadButton {
    public String text;
    /**
     * Both fields are kept as given; neither is checked for null.
     */
    public String script;

    public DownloadButton(String name, String jsBtn) {
        text = name;
        script = jsBtn;
    }
}
