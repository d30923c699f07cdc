package app.filebrowser;

import java.util.HashMap;

/**
 * Holds the state a copy, move or delete shares with its dialogs; rootStates may be null.
 */
public class SearchParams
{
	public String sameRoot;
	public ScanResult scan;
	public boolean directAccess;
	public boolean aborted;
	public HashMap<String, String> rootStates;
}
