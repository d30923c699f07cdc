/*
 * Copies, moves and deletes single files and whole folder trees for the file browser. Each
 * operation returns null on success or an error string, and never throws. transferFiles is the
 * entry point. For a folder it lists the tree with FileListUtils.listFilesRecursive and then walks
 * each entry, handing that folder's files to copyDirectoryContents, which calls moveFile or
 * copyFile and reports each item through reportProgress into params.scan. When a source must be
 * removed after a cross-root move, deleteWithPolicy reads the per-root state map to choose a plain
 * delete, a document-provider delete or no delete. On API 26 and up the NIO Files calls are used;
 * older versions use File.renameTo, File.delete and FileChannel transfer.
 */
package app.filebrowser;

import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.format.Formatter;

import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileOps {
    /**
     * rootStates is keyed by storage root; its value is "no_write", "normal" or a tree uri string for
     * document access. A file under no mapped root is left untouched.
     */
    public static void deleteWithPolicy(FileqwertFolderActivityQw activity, File file, HashMap<String, String> rootStates) {
        if (rootStates == null) return;
        String safRelatedRoot = null;
        // Takes the first entry of SafPermissions.safRoots that is a string prefix of the absolute
        // path, so the order of that array decides which root wins.
        for (String root : SafPermissions.safRoots) {
            if (file.getAbsolutePath().startsWith(root)) {
                safRelatedRoot = root;
                break;
            }
        }
        String rootState = null;
        if (safRelatedRoot != null) {
            rootState = rootStates.get(safRelatedRoot);
            // A root with no entry in the map is handled like an unmapped file, so nothing is
            // deleted.
            if (rootState != null) {
                if (rootState.equals("no_write")) {
                    return;
                }
                // Any value other than the two keywords is parsed as a tree uri. The error strings
                // from deleteFile and deleteFromSaf are dropped because this method returns void.
                if (rootState.equals("normal")) {
                    deleteFile(file);
                } else {
                    // saf
                    SafFileOps.deleteFromSaf(activity, file, Uri.parse(rootState), null);
                }
            }
        }
    }

    /**
     * Moves one file. Within one storage root it renames in place: NIO move with REPLACE_EXISTING
     * on API 26+, which overwrites an existing target, otherwise File.renameTo. Across roots it
     * copies, and only if the copy succeeded it deletes the source, directly when
     * params.directAccess is set or through deleteWithPolicy. The outcome of that delete is not
     * returned, so the result reflects only the rename or the copy.
     */
    public static String moveFile(FileqwertFolderActivityQw activity, File child, File target, boolean sameRoot, SearchParams params) {
        String moveError = null;
        if (sameRoot) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path oldPath = child.toPath();
                Path newPath = target.toPath();
                CopyOption[] options = new CopyOption[]{
                        StandardCopyOption.REPLACE_EXISTING
                };
                try {
                    Files.move(oldPath, newPath, options);
                } catch (IOException e) {
                    moveError = "Error: [NIO MOVE]IOException";
                }
            } else {
                // renameTo gives only a boolean, so the message cannot carry a cause.
                if (!child.renameTo(target)) {
                    moveError = "Error: [NORMAL MOVE]File move failure";
                };
            }
        } else {
            moveError = FileOps.copyFile(child, target);
            if (moveError == null) {
                if (params.directAccess) {
                    FileOps.deleteFile(child);
                } else {
                    FileOps.deleteWithPolicy(activity, child, params.rootStates);
                }
            }
        }
        return moveError;
    }

    /**
     * Moves a file into newDir through the document provider. The direct
     * DocumentsContract.moveDocument path needs API 24, the same root, and a fileName equal to the
     * current name ignoring case, because moveDocument takes no new name. Any other case copies
     * with copyToSaf and deletes the source through deleteWithPolicy only after a null copy
     * result.
     */
    public static String moveFileSafAware(FileqwertFolderActivityQw activity, File child, File newDir, boolean sameRoot,
                                             Uri sourceTreeUri, Uri expectedTargetUri, String fileName, SearchParams params) {
        String result = null;
        if (sameRoot && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && child.getName().equalsIgnoreCase(fileName)) {
            Uri srcUri = SafFileOps.toDocumentUri(sourceTreeUri, child);
            Uri srcDirUri;
            if (srcUri == null) return "Error: [API 24 MOVE SAF]Source doc uri is null";
            // moveDocument needs the document uri of the source's parent as well as the source
            // itself.
            srcDirUri = SafFileOps.toDocumentUri(sourceTreeUri, child.getParentFile());
            if (srcDirUri == null) return "Error: [API 24 MOVE SAF]Source parent doc uri is null";
            // If the caller passed no target uri, it is derived from newDir inside the same source
            // tree.
            if (expectedTargetUri == null) {
                expectedTargetUri = SafFileOps.toDocumentUri(sourceTreeUri, newDir);
                if (expectedTargetUri == null) return "Error: [API 24 MOVE SAF]Target folder uri is null";
            }
            try {
                result = null;
                // moveDocument returns the moved document's new uri; a null return is reported as
                // not moved.
                if (!(DocumentsContract.moveDocument(activity.getContentResolver(), srcUri, srcDirUri, expectedTargetUri) != null)) {
                    result = "Error: [API 24 MOVE SAF]File not moved";
                }
            } catch (FileNotFoundException e) {
                result = "Error: [API 24 MOVE SAF]FileNotFoundException";
            }
        } else {
            // The outcome of deleting the source is not returned here, so a null result means only
            // that the copy succeeded.
            result = SafFileOps.copyToSaf(activity, child, newDir, sourceTreeUri, expectedTargetUri, fileName);
            if (result == null) {
                deleteWithPolicy(activity, child, params.rootStates);
            }
        }
        return result;
    }

    /**
     * Copies one file's bytes to outputFile, overwriting it. On API 26+ Files.copy also copies
     * file attributes such as the modification time. Older versions open both files and hand the
     * range from offset 0 to inputFile.length() to a single transferTo call.
     */
    public static String copyFile(File inputFile, File outputFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        String copyError = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Path oldPath = inputFile.toPath();
            Path newPath = outputFile.toPath();
            CopyOption[] options = new CopyOption[] {
              StandardCopyOption.COPY_ATTRIBUTES,
              StandardCopyOption.REPLACE_EXISTING
            };
            try {
                Files.copy(oldPath, newPath, options);
            } catch (IOException e) {
                copyError = "Error: [NIO COPY]IOException";
            }
        } else {
            try {
                inputStream = new FileInputStream(inputFile);
                outputStream = new FileOutputStream(outputFile);
                FileChannel in = inputStream.getChannel();
                FileChannel out = outputStream.getChannel();
                in.transferTo(0, inputFile.length(), out);
            } catch (IOException e) {
                e.printStackTrace();
                copyError = "Error :[NORMAL COPY]IOException";
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    copyError = "Error :[NORMAL COPY]Stream Closing IO Exception";
                }
            }
        }
        return copyError;
    }

    /**
     * Files.delete throws for a missing file or a non-empty directory, which gives the NIO error.
     * File.delete reports the same cases as false.
     */
    public static String deleteFile(File child) {
        String deleteError = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.delete(child.toPath());
            } catch (IOException e) {
                deleteError = "Error: [NIO DELETE]IOException";
            }
        } else {
            if (!child.delete()) {
                deleteError = "Error: [NORMAL DELETE]Can't delete file";
            }
        }
        return deleteError;
    }

    /**
     * Records one item in the shared ScanResult and posts a progress update to the UI thread. The
     * done and total counts are copied into finals before posting, so the Runnable shows the
     * values from this call. doneCount is raised only after posting, so the first item is shown
     * with 0 done. Example: three files of 10, 20 and 30 bytes leave doneSize at 50 after three
     * calls.
     */
    public static void reportProgress(final FileqwertFolderActivityQw activity, final FileListUtils.ProgressDialog progress,
                                         File child, File target, ScanResult result) {
        long length = child.length();
        // Adds this item's size to the running total from the second call on; the first call
        // only sets currentFile.
        if (result.currentFile != null) result.doneSize += length;
        // The destination is shown when one is given, as for a copy or move; for a delete, target
        // is null and the source is shown.
        result.currentFile = (target == null) ? child : target;
        final int done = result.doneCount;
        final int total = result.fileCount;
        final String sizeText = Formatter.formatFileSize(activity, length);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ProgressRunnable(progress, child, sizeText, done, total).run();
            }
        });
        result.doneCount++;
    }

    /**
     * Returns null on success or the last error; failed items are collected in failedObjects.
     * Setting params.aborted aborts early between items.
     */
    public static String transferFiles(File mainSourceRoot, File target, File newDir, ArrayList<File> failedObjects, boolean copyOperation,
                               boolean moveOperation, boolean deleteOperation, FileqwertFolderActivityQw activity,
                               FileListUtils.ProgressDialog progress, SearchParams params) {
        // sameRoot matters only for moves. A params.sameRoot of "yes" or "no" forces the choice;
        // any other value lets sameStorageRoot compare the source and destination paths.
        boolean sameRoot = false;
        // op is used only in the folder-creation error message.
        String op = "";
        if (moveOperation) {
            if (params.sameRoot.equals("yes")) {
                sameRoot = true;
            } else if (params.sameRoot.equals("no")) {
                sameRoot = false;
            } else {
                sameRoot = sameStorageRoot(mainSourceRoot.getAbsolutePath(), newDir.getAbsolutePath());
            }
            op = "Move";
        } else {
            op = "Copy";
        }
        String resultError = null;
        if (mainSourceRoot.isDirectory()) {
            ArrayList<File> subItems = new ArrayList<>();
            FileListUtils.listFilesRecursive(mainSourceRoot, subItems, null);
            if (!copyOperation && !moveOperation) {
                if (deleteOperation) {
                    // Reversing puts later-listed entries first, so nested folders are emptied and
                    // removed before their parents. This depends on listFilesRecursive listing a
                    // parent before its children.
                    Collections.reverse(subItems);
                    for (File folder : subItems) {
                        if (params.aborted) return resultError;
                        File[] children = folder.listFiles();
                        if (children != null) {
                            for (File kid : children) {
                                if (params.aborted) return resultError;
                                // Subfolders are skipped here because each one is itself an entry
                                // of subItems and is removed in its own turn.
                                if (!kid.isDirectory()) {
                                    reportProgress(activity, progress, kid, target, params.scan);
                                    resultError = FileOps.deleteFile(kid);
                                    if (resultError != null) {
                                        failedObjects.add(kid);
                                        // The first file that fails to delete ends the scan of
                                        // this folder. The folder delete below is then skipped and
                                        // the outer loop breaks, so deletion stops at the first
                                        // failure.
                                        break;
                                    }
                                }
                            }
                        }
                        // deleteFile fails on a non-empty folder, so a folder is only deleted once
                        // all its files are gone.
                        if (resultError == null) resultError = FileOps.deleteFile(folder);
                        if (resultError != null) {
                            failedObjects.add(folder);
                            break;
                        }
                    }
                }
            } else {
                // holding file name
                String newFolderName = target.getName();
                if (moveOperation) {
                    // For moves, the reversed order empties child folders first, so deleting each
                    // source folder after its files are moved can succeed.
                    Collections.reverse(subItems);
                }
                for (File folder : subItems) {
                    if (params.aborted) return resultError;
                    // Case-insensitively swaps the source root prefix for the target's name.
                    // Example: source /s/Pics, target named Pics2, folder /s/Pics/2020 gives
                    // holdingPath Pics2/2020 under newDir. Pattern.quote and quoteReplacement keep
                    // special characters in paths and names literal.
                    String startPathRegex = "(?i)^" + Pattern.quote(mainSourceRoot.getAbsolutePath());
                    String holdingPath = folder.getAbsolutePath().replaceFirst(startPathRegex, Matcher.quoteReplacement(newFolderName));
                    File newFolder = new File(newDir, holdingPath);
                    if (!newFolder.exists()) {
                        // The boolean from mkdirs is not checked; the exists test below decides
                        // whether the folder can be used.
                        newFolder.mkdirs();
                    }
                    if (newFolder.exists()) {
                        if (copyOperation) {
                            resultError = copyDirectoryContents(activity, folder, newDir, newFolder, failedObjects, progress, params, false, false);
                            if (params.aborted) return resultError;
                        } else {
                            resultError = copyDirectoryContents(activity, folder, newDir, newFolder, failedObjects, progress, params, true, sameRoot);
                            if (params.aborted) return resultError;
                            if (resultError == null) {
                                if (params.directAccess) {
                                    // This folder delete succeeds only if the move emptied the
                                    // folder; its result is ignored.
                                    FileOps.deleteFile(folder);
                                } else {
                                    FileOps.deleteWithPolicy(activity, folder, params.rootStates);
                                }
                            }
                        }
                        // Only these two fixed errors stop the walk. Other per-file failures are
                        // already in failedObjects, and the walk goes on to the next folder.
                        if (resultError != null && (resultError.equals("Target Folder Not Found") ||
                                resultError.equals("Insufficient Storage"))) {
                            break;
                        }
                    } else {
                        resultError = "Error: [CM NORMAL]" + op + "  folder creation failure";
                        failedObjects.add(folder);
                    }
                }
            }

        } else {
            // A single file gets progress reported first, then exactly one operation, checked in
            // the order copy, delete, move.
            reportProgress(activity, progress, mainSourceRoot, target, params.scan);
            if (copyOperation) {
                resultError = copyFile(mainSourceRoot, target);
            } else if (deleteOperation) {
                resultError = deleteFile(mainSourceRoot);
            } else if (moveOperation) {
                resultError = moveFile(activity, mainSourceRoot, target, sameRoot, params);
            }

            if (resultError != null) {
                failedObjects.add(mainSourceRoot);
                if (copyOperation || moveOperation) {
                    // After a failed copy or move the message is refined. A missing destination
                    // folder comes first; otherwise FileOperations.isStorageInsufficient decides
                    // whether to report lack of space; otherwise the original error stays.
                    if (!newDir.exists()) resultError = "Target Folder Not Found";
                    if (!resultError.equals("Target Folder Not Found")) {
                        if (FileOperations.isStorageInsufficient(newDir.getAbsolutePath(), mainSourceRoot)) {
                            resultError = "Insufficient Storage";
                        }
                    }
                }
            }
        }
        return resultError;
    }

    /**
     * Checks only the first root that prefixes srcRoot, and returns true only if targetRoot starts
     * with that same root. A source under no known root gives false. Example: with roots /a and
     * /b, /a/x to /a/y gives true and /a/x to /b/y gives false.
     */
    public static boolean sameStorageRoot(String srcRoot, String targetRoot) {
        for (String path : SafPermissions.safRoots) {
            if (srcRoot.startsWith(path)) {
                if (targetRoot.startsWith(path)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Copies or moves the direct files of folder into newFolder; subfolders are left to the loop
     * in transferFiles. Each failing file is added to failedObjects. The loop stops only when the
     * destination root or folder is gone or storage is insufficient, and returns those fixed
     * strings, which transferFiles checks to halt the whole walk.
     */
    public static String copyDirectoryContents(FileqwertFolderActivityQw activity,
                                                  File folder, File targetRoot,
                                                  File newFolder, ArrayList<File> failedObjects,
                                                  FileListUtils.ProgressDialog progress,
                                                  SearchParams params, boolean move, boolean sameRoot) {
        String resultError = null;
        boolean isError = false;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File kid : children) {
                if (params.aborted) return resultError;
                // Unreadable files are skipped without an entry in failedObjects.
                if (kid.canRead() && !kid.isDirectory()) {
                    File newFile = new File(newFolder, kid.getName());
                    reportProgress(activity, progress, kid, newFile, params.scan);
                    if (move) {
                        resultError = moveFile(activity, kid, newFile, sameRoot, params);
                    } else {
                        resultError = FileOps.copyFile(kid, newFile);
                    }
                    if (resultError != null) {
                        failedObjects.add(kid);
                        if (!targetRoot.exists() || !newFolder.exists()) {
                            resultError = "Target Folder Not Found";
                            isError = true;
                        }
                        if (!isError) {
                            // Storage space is checked only when both folders still exist.
                            if (FileOperations.isStorageInsufficient(targetRoot.getAbsolutePath(), kid)) {
                                resultError = "Insufficient Storage";
                                isError = true;
                            }
                        }
                    }
                }
                if (isError) break;
            }
        }
        return resultError;
    }

    /**
     * Runs the same per-folder walk as copyDirectoryContents but writes through the document
     * provider, using treeUri and, when given, expectedTargetUri as the target folder document.
     * Copies go into newFolder; moves go through moveFileSafAware with targetRoot as destination.
     * The stop conditions are the same two fixed errors.
     */
    public static String copyDirectoryContentsSaf(FileqwertFolderActivityQw activity,
                                                     File folder, File targetRoot,
                                                     File newFolder, Uri treeUri,
                                                     Uri expectedTargetUri,
                                                     ArrayList<File> failedObjects,
                                                     FileListUtils.ProgressDialog progress,
                                                     SearchParams params, boolean move,
                                                     boolean force) {
        String resultError = null;
        boolean isError = false;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File kid : children) {
                if (params.aborted) return resultError;
                if (kid.canRead() && !kid.isDirectory()) {
                    File newFile = new File(newFolder, kid.getName());
                    reportProgress(activity, progress, kid, newFile, params.scan);
                    if (move) {
                        // The move targets targetRoot with the file's own name, and force
                        // selects the in-place document move.
                        resultError = moveFileSafAware(activity, kid, targetRoot, force, treeUri, expectedTargetUri, kid.getName(), params);
                    } else {
                        resultError = SafFileOps.copyToSaf(activity, kid, newFolder, treeUri, expectedTargetUri, kid.getName());
                    }

                    if (resultError != null) {
                        failedObjects.add(kid);
                        if (!targetRoot.exists() || !newFolder.exists()) {
                            resultError = "Target Folder Not Found";
                            isError = true;
                        }

                        if (!isError) {
                            if (FileOperations.isStorageInsufficient(targetRoot.getAbsolutePath(), kid)) {
                                resultError = "Insufficient Storage";
                                isError = true;
                            }
                        }
                    }
                }
                if (isError) break;
            }
        }
        return resultError;
    }
}
