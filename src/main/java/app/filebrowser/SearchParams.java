package app.filebrowser;

import java.util.HashMap;

/**
 * Holds the settings for a search; extras may be null.
 */
public class SearchParams
{
	public String query;
	public ScanResult filter;
	public boolean recursive;
	public boolean ignoreCase;
	public HashMap<String, String> extras;
}
