package app.ads;

import org.json.JSONObject;

/**
 * The video shown by VideoDetailFragment: its JSON and the values read from it.
 */
public class VideoInfo {
    /**
     * The string fields stay null until assigned; nothing here reads json.
     */
    public JSONObject json;
    public String duration;
    public String thumb;
    public String videoId;
    public String videoUrl;
}
