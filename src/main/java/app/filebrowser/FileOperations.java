package app.filebrowser;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileAdapter;
import brivelin.app.lee.fileqwert.FileTransferHelper;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;
import brivelin.app.lee.fileqwert.FileqwertFolderActivitySearchQw;
import brivelin.app.lee.fileqwert.FolderClickListener;
import brivelin.app.lee.fileqwert.SelectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileOperations {

	//===============P&S/CUT/COPY TRANSFER==================//

	//starts the copy/move thread directly when a conflict option (0, 1 or 2) is already chosen, otherwise shows the conflict options dialog
   public static void transfer(final File targetDir, final FileAdapter listing, final String actionName, final int askMode, final Uri targetUri) {
	   final FileqwertFolderActivityQw activity = listing.activity;
	   boolean optionRemembered;
	   switch (FileqwertFolderActivityQw.copyMoveAction) {
		   case 0:
		   case 1:
		   case 2:
			   optionRemembered = true;
			   break;
	   	   default:
			   optionRemembered = false;
		   	   break;
	   }
	   // The options dialog is shown unless a remembered conflict option (0 replace, 1 keep both,
	   // 2 none) exists and askMode is not 1; otherwise the transfer starts at once
	   // with that option.
	   if (!optionRemembered || askMode == 1) {
		   String dialogTitleText = (actionName.endsWith("copy") ? "Copy" : "Move") + " Options";
		   View dialogView = LayoutInflater.from(activity).inflate(R.layout.fileqwert_cm_dia_qw, null);
		   TextView dialogTitle = dialogView.findViewById(R.id.lxfm_fol_act_cm_title);
		   dialogTitle.setText(dialogTitleText);
		   final CheckBox replace = dialogView.findViewById(R.id.lxfm_fol_act_cm_replace);
		   final CheckBox keep = dialogView.findViewById(R.id.lxfm_fol_act_cm_keep);
		   final CheckBox none = dialogView.findViewById(R.id.lxfm_fol_act_cm_none);
		   final CheckBox ask = dialogView.findViewById(R.id.lxfm_fol_act_cm_ask);
		   final CheckBox[] checkCm = new CheckBox[]{replace, keep, none};
		   switch (FileqwertFolderActivityQw.copyMoveAction) {
			   case 0:
				   replace.setChecked(true);
				   break;
			   case 1:
				   keep.setChecked(true);
				   break;
			   case 2:
				   none.setChecked(true);
				   break;
		   }
		   if (FileqwertFolderActivityQw.copyMoveAsk == 1) {
			   ask.setChecked(true);
		   }
		   AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(dialogView);
		   builder.setNegativeButton("Cancel", new CancelClickListener());
		   builder.setPositiveButton("Confirm", null);
		   final AlertDialog cmDialog = builder.create();
		   for (int i = 0; i < 3; i++) {
			   CheckBox chk = checkCm[i];
			   chk.setOnClickListener(new ConflictOptionListener(checkCm, activity, chk));
		   }
		   ask.setOnCheckedChangeListener(new CopyMoveAskListener(activity));
		   cmDialog.setOnShowListener(new CopyMoveDialogListener(cmDialog, checkCm, activity, targetDir, listing, actionName, targetUri));
		   cmDialog.show();
	   } else {
		   //conflict option already chosen: no dialog needed
		   SearchParams state = new SearchParams();
		   FileListUtils.ProgressDialog pd = new FileListUtils.ProgressDialog(activity, targetDir, actionName, state);
		   CopyTask task = new CopyTask(listing, pd, state);
		   //conflict option to apply to existing files
		   int cmAction = FileqwertFolderActivityQw.copyMoveAction;
		   boolean isMultiSelection = (actionName.equals("cp_copy") || actionName.equals("cp_move"));
		   //start transfer files thread
		   if (actionName.endsWith("copy")) {
			   task.multiSelect = isMultiSelection;
			   task.uri = targetUri;
			   task.copyMode = true;
			   task.targetDir = targetDir;
			   task.conflictPolicy = cmAction;
		   } else {
			   task.multiSelect = isMultiSelection;
			   task.uri = targetUri;
			   task.moveMode = true;
			   task.targetDir =  targetDir;
			   task.conflictPolicy = cmAction;
		   }
		   new Thread(task).start();
	   }
   }

	//=========COPY HANDLING====================//
   public static File uniqueFile(File dir, String name) {
	   File f;
	   // Null or blank names fall back to "file". A name with no dot gets an empty extension. A
	   // name like ".hidden" gets an empty base and yields "(1).hidden".
	   if (name == null || name.trim().equals("")) name = "file";
	   else name = name.trim();
	   String nameSoFar = name;
	   String extension = "";
	   int lastDot = name.lastIndexOf(".");
	   if (lastDot != -1) {
		   extension = nameSoFar.substring(lastDot);
		   nameSoFar = nameSoFar.substring(0, lastDot);
	   }
	   // A trailing "(n)" is stripped so numbering restarts from the base name. For example,
	   // "photo(2).jpg" becomes base "photo" and the first candidate is "photo(1).jpg".
	   nameSoFar = nameSoFar.replaceAll("\\(\\d*\\)$", "");
	   f = new File(dir, nameSoFar+"(1)"+extension);
	   if (!f.exists()) return f;
	   int i = 1;
	   // This counts up from (2) until a free name is found, so the result never names an existing
	   // file at the moment of the check.
	   while (f.exists()) {
		   i++;
		   f = new File(dir, nameSoFar+"("+i+")"+extension);
	   }
	   return f;
   }

	//true if the storage root holding path has less usable space than the file needs
   public static boolean isStorageInsufficient(String path, File file) {
	   File root = null;
	   for (String safRoot : SafPermissions.safRoots) {
		   if (path.startsWith(safRoot)) {
			   root = new File(safRoot);
			   break;
		   }
	   }
	   // Returns false when the path lies under none of the SAF roots, so space is only checked
	   // for known roots.
	   return root != null && root.getUsableSpace() < file.length();
   }

	public static class CopyTask implements Runnable {

		public FileqwertFolderActivityQw activity;
		public FileAdapter listing;
		public SearchParams state;
		public FileListUtils.ProgressDialog pd;
		public ArrayList<FileInfo> items;
		public ArrayList<File> addedFiles, createdFiles, removedFiles;
		public ArrayList<FileInfo> removedItems;
		public boolean multiSelect;
		public Uri uri;
		public File targetDir;
		public boolean copyMode, moveMode, deleteMode;
		public int conflictPolicy = -1;

		@Override
		public void run() {
			// This resets the worker to default priority before the file work starts.
			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
			final String currentPath = activity.getAbsoluteCurrentPath();
			//filter selected files before transfer when multi selection
			if (multiSelect) {
				final ArrayList<FileInfo> errorItems = new ArrayList<>();
				//moving into the folder the items already are in: transfer nothing and treat all pending items as failed
				if (moveMode && listing.pendingItems.get(0).file.getParent().equals(targetDir.getAbsolutePath())) {
					errorItems.addAll(listing.pendingItems);
					items = new ArrayList<>();
				}
				if (items == null) {
					final ArrayList<FileInfo> pasteItems = listing.pendingItems;
					File targetDir = this.targetDir;
					//conflict option 2 (none): skip items that already exist in targetDir
					if (conflictPolicy == 2) {
						// The loop runs backwards so removing an index does not shift items that
						// are still to be visited.
						for (int i = pasteItems.size() - 1; i > -1; i--) {
							FileInfo item = pasteItems.get(i);
							File src = item.file;
							File dest = new File(targetDir, src.getName());
							if (dest.exists()) {
								pasteItems.remove(i);
								errorItems.add(item);
							}
						}
					}
					items = pasteItems;
				}
				// Pending items are consumed here and cleared, so a second run cannot reuse them.
				listing.pendingItems = null;
				//restore those items which yielded duplicate error
				if (moveMode && errorItems.size() > 0) {
					// Failed move items are put back only if the listing has not reloaded since
					// the cut was made; otherwise the list no longer matches them.
					if (listing.reloadCount == activity.cutSource) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FileListUtils.restoreItems(listing, errorItems);
							}
						});
					}
				}
			} else {
				//moving into the current folder itself yields an empty list
				if (moveMode && currentPath != null && currentPath.equals(targetDir.getAbsolutePath())) {
					items = new ArrayList<>();
				} else {
					items = FileTransferHelper.filterSelected(listing, targetDir, conflictPolicy);
				}
			}
			//if items is empty after filter is applied
			if (items.size() < 1) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dialog.dismiss();
						if (listing.actionMode != null) {
							listing.actionMode.finish();
						}
						SelectionUtils.updateCountLabel(listing);
					}
				});
				return;
			}
			//init temp file collection before file transfer

			//for delete files
			if (deleteMode) {
				removedItems = new ArrayList<>();
			}
			//for copy/move
			if (copyMode || moveMode) {
				createdFiles = new ArrayList<>();
				if (!multiSelect) {
					//init addedFiles if target folder is current folder
					if (targetDir.getAbsolutePath().equals(activity.getCurrentPath()) &&
							//but not for search list
							!(activity instanceof FileqwertFolderActivitySearchQw)) {
						addedFiles = new ArrayList<>();
					}
					//init removedItems for move mode
					if (moveMode) {
						removedItems = new ArrayList<>();
					}
				} else {
					addedFiles = new ArrayList<>();
				}
			}
			//for move/delete: collect files that no longer exist afterwards
			if (deleteMode || moveMode) {
				removedFiles = new ArrayList<>();
				//if only one storage root available then no need to check device level storage state
				if (FileUtils.getStorageRoots(activity).size() == 1) {
					//and if moveMode then no need of querying source and target storage root
					if (moveMode) state.sameRoot = "yes";
					state.directAccess = true;
				}
				//if current folder is not search list
				if (currentPath!= null) {
					//check if source parent writable or not and query storage root(for move)
					File src = items.get(0).file;
					String srcParent = src.getParent();
					// state.sameRoot holds "yes" (same root), "no" (different roots) or "check"
					// (decide per file). It is read again when each item is moved.
					if (moveMode && state.sameRoot == null) state.sameRoot = FileOps.sameStorageRoot(srcParent, targetDir.getAbsolutePath()) ? "yes" : "no";
					if (!state.directAccess && SafPermissions.isWritable(srcParent) && (!moveMode || uri == null)) state.directAccess = true;
				} else {
					//storage roots are compared per file later
					if (moveMode) state.sameRoot = "check";
				}
				//determine deletable/writable roots
				if (!state.directAccess) {
					// Each SAF root maps to "normal", a persisted tree uri string, or "no_write".
					// Below API 21 there is no uri lookup, so a non-writable root is always
					// "no_write".
					for (String root : SafPermissions.safRoots) {
						if (state.rootStates == null) state.rootStates = new HashMap<>();
						String safState = "normal";//means all folders under this root are writable
						if (!SafPermissions.isWritable(root)) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								Uri uri = SafPermissions.resolveSafUri(activity, root, true, false);
								//safState will be stored uri if uri exist else "no_write"
								safState = (uri != null) ? uri.toString() : "no_write";
							} else {
								safState = "no_write";
							}
						}
						//root path is here key and safState is value
						state.rootStates.put(root, safState);
					}
					//enable directAccess only if every root is normal
					if (state.rootStates != null) {
						state.directAccess = true;
						for (String safState : state.rootStates.values()) {
							if (!safState.equals("normal")) {
								state.directAccess = false;
								break;
							}
						}
					}
				}
			}

			ScanResult filter = new ScanResult(false, true, true, true);
			for (FileInfo item : items) {
				File src = item.file;
				if (src.isDirectory()) {
					FileListUtils.listFilesRecursive(src, null, filter);
				} else {
					filter.fileCount++;
					filter.totalSize += src.length();
				}
			}
			state.scan = filter;
			if (filter.totalSize < 1) filter.totalSize = 1;//prevent divide by zero in timer task
			final String totalText = Formatter.formatFileSize(activity, filter.totalSize);
			//setup timer to auto update progress
			Timer timer = new Timer();
			// The first update comes after one second and then every second. Updates stop once the
			// task is cancelled through state.aborted.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (state.aborted) return;
					File targetFile = filter.currentFile;
					if (targetFile != null) {
						// Progress is the bytes already finished plus the current length of the
						// file being written. For example, 50 MB done plus 30 MB written of a 200
						// MB total gives 40%. The value is capped at 100 because the partial file
						// can outgrow the estimate.
						long totalDone = filter.doneSize + targetFile.length();
						final int value = Math.min(Math.round((totalDone / (filter.totalSize * 1f)) * 100), 100);
						final String s = value+"% | "+Formatter.formatFileSize(activity, totalDone)+"/"+totalText;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.percentText.setText(s);
								pd.progressBar.setProgress(value);
							}
						});
					}
				}
			}, 1000, 1000);
			ArrayList<File> errorList = new ArrayList<>();
			File dstFile = null;
			String errorMessage = null;
			for (FileInfo item : items) {
				if (state.aborted) break;
				File src = item.file;
				//if targetDir is not null then copy/move into targetDir and if null then recycle/delete the file
				if (targetDir != null) {
					// For delete, targetDir is null, so dstFile stays null and the conflict and
					// created-file checks below are skipped.
					dstFile = new File(targetDir, src.getName());
				}
				//set when an existing file is overwritten in place
				boolean replacedInPlace = false;
				//while pasting, if destFile exists
				if (dstFile != null && dstFile.exists()) {
					switch (conflictPolicy) {
						case 0:
							//replace in place when possible, otherwise generate newFile(1)
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && uri == null) {
								// This flag keeps an overwritten file from being inserted into the
								// list a second time further down.
								replacedInPlace = true;
							} else {
								dstFile = uniqueFile(targetDir, src.getName());
							}
							break;
						case 1:
							dstFile = uniqueFile(targetDir, src.getName());
							break;
					}
				}
				//begin copy/move/delete
				if (uri != null) {
					File destRoot = targetDir;
					boolean isCopyMode = copyMode;
					boolean isMoveMode = moveMode;
					boolean safMoveMode = false;//marker variable for move(recursive)-saf case
					boolean isDeleteMode = deleteMode;
					FileqwertFolderActivityQw act = activity;
					FileListUtils.ProgressDialog pdlg = pd;
					SearchParams params = state;
					File sourceFile = src;
					File targetRoot = dstFile;
					ArrayList<File> errors = errorList;
					if (isMoveMode) {
						// For "check", the storage root is compared for each file, because items
						// from a search list can come from different roots.
						if (params.sameRoot.equals("yes")) safMoveMode = true;
						else if (params.sameRoot.equals("no")) safMoveMode = false;//necessary
						else safMoveMode = FileOps.sameStorageRoot(sourceFile.getAbsolutePath(), destRoot.getAbsolutePath());
					}
					String safOperation = isMoveMode ? "Move" : "Copy";
					//if its a file, then simply copy/move/delete the file
					if (!sourceFile.isDirectory()) {
						FileOps.reportProgress(act, pdlg, sourceFile, targetRoot, params.scan);
						if (isCopyMode) {
							errorMessage = SafFileOps.copyToSaf(act, sourceFile, destRoot, uri, null, targetRoot.getName());
						} else if (isDeleteMode) {
							errorMessage = SafFileOps.deleteFromSaf(act, sourceFile, uri, null);
						} else if (isMoveMode) {
							errorMessage = FileOps.moveFileSafAware(act, sourceFile, destRoot, safMoveMode, uri, null, targetRoot.getName(), params);
						} else {
							errorMessage = null;
						}
						if (errorMessage != null) {
							errors.add(sourceFile);
							//check for a missing target folder or lack of space
							if (isCopyMode || isMoveMode) {
								if (!destRoot.exists()) errorMessage = "Target Folder Not Found";
								if (!errorMessage.equals("Target Folder Not Found")) {
									boolean storageInsufficient = FileOperations.isStorageInsufficient(destRoot.getAbsolutePath(), sourceFile);
									if (storageInsufficient) errorMessage = "Insufficient Storage";
								}
							}
						}
					} else {
						ArrayList<File> files = new ArrayList<>();
						FileListUtils.listFilesRecursive(sourceFile, files, null);
						//for cut & paste
						if (isCopyMode || isMoveMode) {
							String sourceName = targetRoot.getName();
							if (isMoveMode) {
								// Moving deletes sources as it goes, so the listing is walked in
								// reverse.
								Collections.reverse(files);//reverse it because for move, source files are deleted
							}
							errorMessage = null;
							for (File file : files) {
								if (params.aborted) break;
								//dest must be recomputed while iterating
								String sub = file.getAbsolutePath().replaceFirst("(?i)^"+Pattern.quote(sourceFile.getAbsolutePath()), Matcher.quoteReplacement(sourceName));
								File dest = new File(destRoot, sub);
								Uri docDest = null;
								if (dest.exists()) {
									//existing folder: resolve its document uri
									docDest = SafFileOps.toDocumentUri(uri, dest);
								} else{
									//collect dest and its missing ancestors
									ArrayList<File> parents = new ArrayList<>();
									parents.add(dest);
									File parent = dest.getParentFile();
									while (parent != null && !parent.exists()) {
										parents.add(parent);
										parent = parent.getParentFile();
									}
									//reverse list because while creating docDest we should start creating from first ancestor
									if (parents.size() > 1) Collections.reverse(parents);
									for (File dir : parents) {
										Uri parentDoc = SafFileOps.toDocumentUri(uri, dir.getParentFile());
										docDest = null;
										if (parentDoc != null) {
											//mandatory try catch block for createDocument method
											try {
												docDest = DocumentsContract.createDocument(act.getContentResolver(), parentDoc, "vnd.android.document/directory", dir.getName());
											} catch (FileNotFoundException e) {
												docDest = null;
											}
										}
										// Creation stops at the first folder that fails. A null
										// docDest then marks this entry as failed.
										if (docDest == null) break;
									}
								}
								if (docDest != null) {
									if (isCopyMode) {
										errorMessage = FileOps.copyDirectoryContentsSaf(act, file, destRoot, dest, uri, docDest, errors, pdlg, params, false, false);
									} else {
										errorMessage = FileOps.copyDirectoryContentsSaf(act, file, destRoot, dest, uri, docDest, errors, pdlg, params, true, safMoveMode);
										if (!params.aborted && errorMessage == null) FileOps.deleteWithPolicy(act, file, params.rootStates);
									}
									if (errorMessage != null) {
										// Only a missing target or a full disk ends this folder
										// early; other errors let the remaining entries continue.
										if (errorMessage.equals("Target Folder Not Found") || errorMessage.equals("Insufficient Storage")) break;//break from inner for loop
									}
								} else {
									//mark child folder uri creation failure
									errorMessage = "Error: [SAF CM]"+safOperation+" child folder uri creation failure";
									errors.add(file);
								}
							}
						//for delete
						} else if (isDeleteMode) {
							//sort folders before deleting them one by one
							Collections.sort(files, new PathLengthComparator(false));
							errorMessage = null;
							folders:
							for (File file : files) {
								if (params.aborted) break;
								//delete the files directly inside this folder
								File[] subs = file.listFiles();
								if (subs != null) {
									for (File sub : subs) {
										if (params.aborted) break folders;
										if (!sub.isDirectory()) {
											FileOps.reportProgress(act, pdlg, sub, targetRoot, params.scan);
											errorMessage = SafFileOps.deleteFromSaf(act, sub, uri, null);
											if (errorMessage != null) {
												errors.add(sub);
												// After the first failed child the folder itself is
												// not deleted; both are recorded as errors.
												break;
											}
										}
									}
								}
								//delete the folder itself if no child file failed, otherwise add this folder to error list
								if (errorMessage == null) {
									errorMessage = SafFileOps.deleteFromSaf(act, file, uri, null);
									if (errorMessage == null) continue;
								}
								errors.add(file);
								break;//if delete operation yielded any error then break the main iteration loop
							}
						} else {
							errorMessage = null;
						}
					}
				} else {
					File sourceFile = src;
					File targetFile = dstFile;
					boolean isDeleteMode = deleteMode;
					FileqwertFolderActivityQw act = activity;
					if (isDeleteMode) {
						SearchParams params = state;
						if (!params.directAccess) {
							FileOps.deleteWithPolicy(act, sourceFile, params.rootStates);
						} else {
							errorMessage = FileOps.transferFiles(sourceFile, targetFile, targetDir, errorList, copyMode, moveMode, deleteMode, act, pd, params);
						}
					} else {
						errorMessage = FileOps.transferFiles(sourceFile, targetFile, targetDir, errorList, copyMode, moveMode, deleteMode, act, pd, state);
					}
				}
				//source no longer exists: it was moved or deleted
				if (removedFiles != null && (!src.exists())) {
					removedFiles.add(src);
					if (removedItems != null) removedItems.add(item);
				}
				if (createdFiles != null && dstFile != null && dstFile.exists()) {
					createdFiles.add(dstFile);
					if (addedFiles != null && !replacedInPlace) {
						addedFiles.add(dstFile);
					}
				}
				// A missing target folder or insufficient storage aborts the whole batch, since
				// every later item would fail the same way.
				if (errorMessage != null && (copyMode || moveMode)) {
					if (errorMessage.equals("Target Folder Not Found") || errorMessage.equals("Insufficient Storage")) {
						break;
					}
				}
			}
			// The timer is stopped before the final UI update so no late progress text overwrites
			// the result.
			timer.purge();
			timer.cancel();
			final String lastErrorMessage = errorMessage;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//remove moved/deleted items from the list
					if (removedItems != null) {
						FileListUtils.removeItems(listing, removedItems);
					}
					if (addedFiles != null) {
						int position = FileListUtils.countVisibleItems(activity);
						for (File file : addedFiles) {
							final FileInfo item = FileUtils.newFileItem(activity, file);
							item.inserted = true;
							listing.insertItem(item, position, null);
						}
						listing.notifyItemRangeInserted(position, addedFiles.size());
						if (position < 2) activity.fileList.scrollToPosition(0);
					}
					pd.dialog.dismiss();
					if (listing.actionMode != null) {
						listing.actionMode.finish();
					}
					SelectionUtils.updateCountLabel(listing);
					if (!state.aborted) {
						// A delete with no errors closes silently; copy, move and failed deletes
						// show a summary.
						if (!deleteMode || !errorList.isEmpty()) {
							//if target dir is same as current dir then don't show done summary dialog
							if (targetDir != null && targetDir.getAbsolutePath().equals(activity.getCurrentPath())) return;
							String message = deleteMode ? "deleted" : moveMode ? "moved" : copyMode ? "copied" : "";
							View dialogView = LayoutInflater.from(activity).inflate(R.layout.fileqwert_cmd_done_qw, null);
							TextView doneTitle = dialogView.findViewById(R.id.lxfm_cmd_dia_done_title);
							TextView doneText = dialogView.findViewById(R.id.lxfm_cmd_dia_done_text);
							Button viewTarget = dialogView.findViewById(R.id.lxfm_cmd_dia_done_ok);
							TextView divider = dialogView.findViewById(R.id.lxfm_cmd_dia_done_or);
							Button viewSources = dialogView.findViewById(R.id.lxfm_cmd_dia_done_no);
							//no target folder (delete): hide the view target button
							if (targetDir == null) {
								viewTarget.setVisibility(View.GONE);
								divider.setVisibility(View.GONE);
							}
							if (lastErrorMessage != null){
								if (lastErrorMessage.equalsIgnoreCase("Target Folder Not Found")) {
									viewTarget.setVisibility(View.GONE);
									divider.setVisibility(View.GONE);
									viewSources.setVisibility(View.GONE);
								} else if (lastErrorMessage.equalsIgnoreCase("Insufficient Storage")) {
									divider.setVisibility(View.GONE);
									viewSources.setVisibility(View.GONE);
								}
							}
							if (errorList.isEmpty()) {
								divider.setVisibility(View.GONE);
								viewSources.setVisibility(View.GONE);
							}
							AlertDialog.Builder doneBuilder = new AlertDialog.Builder(activity).setView(dialogView);
							doneBuilder.setCancelable(false);
							doneBuilder.setNegativeButton("dismiss", new DismissClickListener());
							final AlertDialog doneDialog = doneBuilder.create();
							// Click listeners are attached only to buttons that stayed visible.
							if (viewSources.getVisibility() != View.GONE) {
								viewSources.setOnClickListener(new UnsupportedFilesClickListener(doneDialog, activity, errorList, message));
								viewSources.setText("View files not "+ message);
							}
							if (viewTarget.getVisibility() != View.GONE) {
								viewTarget.setOnClickListener(new FolderClickListener(doneDialog, targetDir, activity));
							}
							// The title and message depend only on whether any file failed. The
							// last error text is appended when one was set.
							doneTitle.setText(errorList.isEmpty() ? "✓ SUCCESS" : "SOME ERROR OCCURED");
							String messageText = (errorList.isEmpty() ? "Files successfully " : "Some files not ") + message + ".";
							messageText = (lastErrorMessage != null) ? messageText+"\n\nERROR : "+lastErrorMessage+"." : messageText;
							doneText.setText(messageText);
							doneDialog.show();
						}
					}
				}
			});
			// This runs on the worker thread after the UI update is posted. It adds scanned files
			// that vanished during the operation, so the media scan also covers nested files.
			if (removedFiles != null && filter.files != null) {
				for (File f : filter.files) {
					if (!f.exists()) removedFiles.add(f);
				}
			}
			// The media scan runs on the shared pool so that created and removed files are
			// reindexed without blocking this thread.
			new TransferMediaScanTask(activity, createdFiles, removedFiles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		//constructor for CopyTask
		public CopyTask(FileAdapter listing, FileListUtils.ProgressDialog pd, SearchParams state) {
			this.activity = listing.activity;
			this.listing = listing;
			this.pd = pd;
			this.state = state;
		}
	}
}
