package app.ads;

import org.json.JSONObject;

/**
 * Holder for a promotion's label, detail text and its source JSON.
 */
public class VideoItem {
	public String label;
	public String detail;
	public JSONObject json;
}
