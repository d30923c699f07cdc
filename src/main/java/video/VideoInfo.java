package video;

/**
 * The video shown by VideoDetailFragment: its JSON and the values read from it.
 */
public class VideoInfo {
    public Object json;
    public Object duration;
    public Object thumb;
    public Object videoId;
    public Object videoUrl;

    public VideoInfo(int unused) {
    }
}
