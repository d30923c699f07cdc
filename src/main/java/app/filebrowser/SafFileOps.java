package app.filebrowser;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.regex.Pattern;

public class SafFileOps {
    // maps a file under one of the known storage roots onto a document uri of the given tree
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Uri toDocumentUri(Uri treeUri, File file) {
        // The relative path after the matched root is appended directly to the tree's document id.
        // Example: root /r, file /r/Music/a.mp3 and tree id T give document id TMusic/a.mp3, since
        // one separator after the root is removed.
        String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
        String inputPath = file.getAbsolutePath();
        String documentId = null;
        for (String root : SafPermissions.safRoots) {
            String pattern = "(?i)^" + Pattern.quote(root);
            // The match ignores case, and the first matching root in array order is used.
            if (inputPath.matches(pattern + ".*")) {
                String relativePath = inputPath.replaceFirst(pattern + File.separator + "?", "");
                documentId = treeDocumentId + relativePath;
                break;
            }
        }
        if (documentId == null) return null;
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    }

    /**
     * Creates a new document named fileName in the target folder, then streams child's bytes into
     * it. The target folder uri is derived from newDir when not passed in. The MIME type comes
     * from the file name, falling back to application/octet-stream.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String copyToSaf(FileqwertFolderActivityQw activity, File child, File newDir, Uri treeUri, Uri expectedTargetUri, String fileName) {
        if (expectedTargetUri == null) {
            expectedTargetUri = toDocumentUri(treeUri, newDir);
            if (expectedTargetUri == null) {
                return "Error: [COPY SAF]Target folder uri is null";
            }
        }
        String ext = FileUtils.getMimeType(child.getName());
        String mime = (ext != null) ? ext : "application/octet-stream";
        FileInputStream inputStream;
        FileOutputStream outputStream;
        ParcelFileDescriptor pfd;
        FileChannel in;
        FileChannel out;
        try {
            Uri newFile = DocumentsContract.createDocument(activity.getContentResolver(), expectedTargetUri, mime, fileName);
            if (newFile == null) return "Error : [SAF COPY]New doc creation failed.";
            pfd = activity.getContentResolver().openFileDescriptor(newFile, "w");
            int count = -1;
            // A null descriptor is retried with no delay between attempts: count runs from 0 to
            // 11, so there are up to 13 opens in all.
            while (pfd == null) {
                count++;
                pfd = activity.getContentResolver().openFileDescriptor(newFile, "w");
                if (count > 10) break;
            }
            if (pfd == null) return "Error: [SAF COPY]ParcelFileDescriptor is null";
            inputStream = new FileInputStream(child);
            outputStream = new FileOutputStream(pfd.getFileDescriptor());
            in = inputStream.getChannel();
            out = outputStream.getChannel();
        } catch (FileNotFoundException e) {
            // A FileNotFoundException from createDocument, openFileDescriptor or the
            // FileInputStream all end here; a document created before the failure is not removed.
            return "Error : [SAF COPY]File not found.";
        }
        String result = null;
        boolean closeFailed = false;
        try {
            in.transferTo(0, child.length(), out);
        }  catch (IOException e)  {
            e.printStackTrace();
            result = "Error : [SAF COPY]Main IO Exception.";
        } finally {
            // The close order is input, output, then descriptor. A close failure takes precedence
            // over any copy error in the returned message.
            try {
                inputStream.close();
                outputStream.close();
                pfd.close();
            }catch (IOException e) {
                e.printStackTrace();
                closeFailed = true;
            }
        }
        if (closeFailed) return "Error :[SAF COPY]Stream Closing IO Exception.";
        return result;
    }

    /**
     * Deletes the document that file maps to inside treeUri. It reports a null uri, a false return
     * from deleteDocument, or a FileNotFoundException as distinct error strings.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String deleteFromSaf(FileqwertFolderActivityQw activity, File file, Uri treeUri, Uri safTarget) {
        String ret = null;
        Uri documentUri = toDocumentUri(treeUri, file);
        if (documentUri == null) return "Error: [DELETE SAF]Doc uri is null";
        try {
            boolean res = DocumentsContract.deleteDocument(activity.getContentResolver(), documentUri);
            if (res) {
                ret = null;
            } else {
                ret = "Error: [SAF DELETE] File cannot be deleted";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "Error: [SAF DELETE] File not found exception";
        }
        return ret;
    }
}
