package app.ads;

import org.json.JSONObject;

/**
 * Holder for a listed video's thumbnail, duration text and its source JSON.
 */
public class VideoItem {
	/**
	 * No logic here; every field stays null until assigned.
	 */
	public String thumb;
	public String duration;
	public JSONObject json;
}
