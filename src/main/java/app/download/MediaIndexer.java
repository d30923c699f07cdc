package app.download;

import android.content.Context;
import android.net.Uri;

/**
 * Keeps the media index in step with deleted files.
 */
public class MediaIndexer {

    /**
     * Removes the MediaStore row of a deleted file; a null uri (never scanned) is skipped.
     */
    public static void removeEntry(Context context, Uri uri) {
        if (uri != null) {
            try {
                // With no selection, the row addressed by uri itself is deleted. The deleted count
                // is ignored and any failure is swallowed, so callers learn nothing either way.
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                // the row is already gone or not ours to delete
            }
        }
    }
}
