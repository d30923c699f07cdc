/*
 * Finds the persisted document-tree grant for the storage root a path lies on, keyed by "saf_key"
 * plus the root's hash; without one it starts the system tree picker or first shows instructions
 * whose Proceed button calls back with openTree set. isWritable probes a folder by creating and
 * deleting a file.
 */
package app.filebrowser;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;
import java.io.IOException;

public class SafPermissions
{
	public static int pendingKeyHash = -1;
	public static String[] safRoots = new String[0];

	/**
	 * Returns the persisted tree URI saved for the storage root that starts path, or null. With
	 * existingOnly false and no match it either opens the tree picker or shows instructions first.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static Uri resolveSafUri(FileqwertFolderActivityQw activity, String path, boolean existingOnly, boolean openTree)
	{
		Uri result = null;
		String match = null;
		
		// The first root in safRoots that prefixes path wins, so their order matters when roots
		// nest.
		for(String root : safRoots) if(path.startsWith(root))
		{
			match = root;
			break;
		}

		if(match != null)
		{
			// Lowercasing and trimming make the preference key ignore case and surrounding spaces
			// of the root.
			int keyHash = match.toLowerCase().trim().hashCode();

			String saved = FileUtils.stringPref(activity, "saf_key" + keyHash, null);
			if(saved != null)
			{
				// A saved string only counts if its grant is still among the persisted
				// permissions; otherwise result stays null.
				for(UriPermission perm : activity.getContentResolver().getPersistedUriPermissions())
				{
					Uri uri = perm.getUri();
					
					if(saved.equalsIgnoreCase(uri.toString()))
					{
						result = uri;
						break;
					}
				}
			}
			
			if(!existingOnly && result == null)
			{
				if(openTree)
				{
					// The root's hash is stored before the picker starts with request code 42.
					pendingKeyHash = keyHash;

					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					intent.setPackage("com.android.documentsui");
					activity.startActivityForResult(intent, 42);
				}
				else
				{
					View root = LayoutInflater.from(activity).inflate(R.layout.fileqwert_saf_dia_qw, null);
						TextView instructions = root.findViewById(R.id.lxfm_saf_perm_instr);
						instructions.setText("On clicking the \"PROCEED\" button, a new documents window will open. On opening, do the following as instructed below -\n1. Navigate to the top right corner and click on the \"MORE OPTIONS\".\n2. Click on the \"SHOW SD CARD\" option to reveal all the storages mounted to your device.\n3. Then from left hand side, select the desired external SD card you wish to perform any operation on.\n4. Now,click on the \"SELECT SD CARD\" button at the bottom.");

					AlertDialog.Builder dia = new AlertDialog.Builder(activity).setView(root);
					dia.setPositiveButton("Proceed", new SafProceedListener(activity, path));
					dia.create().show();
				}
			}
		}

		// Null whenever no root matches or the picker or dialog was opened, since no grant exists
		// yet.
		return result;
	}

	public static boolean isWritable(String path)
	{
		if(path.startsWith(FileqwertFolderActivityQw.sdcardPath)) return true;

		File file = new File(path, ".test_file_ph");
		boolean writable = false;
		
		try
		{
			// If the probe name already exists, createNewFile returns false, so the folder reports
			// not writable.
			writable = file.createNewFile();
			if(writable) file.delete();
		}
		catch(IOException e)
		{}

		return writable;
	}
}
