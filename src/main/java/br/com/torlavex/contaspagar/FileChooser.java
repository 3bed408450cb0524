/*
 * Lets the user browse folders in a list dialog and pick a file, reporting the pick to registered
 * listeners. loadDirectory fills items with the current directory's readable entries, with a "<--"
 * entry first for moving up, and createDialog shows them under currentDir as the title. Tapping a
 * directory reloads items and opens a fresh dialog, while tapping a file fires the file listeners.
 * In folder mode only directories are listed, and a button reports currentDir to the folder
 * listeners.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileChooser {
    private final Activity activity;
    /**
     * Directory whose listing is held in items; only loadDirectory sets it, and resolveChild
     * builds picked paths from it.
     */
    private File currentDir;
    private CallbackList<FileSelectListener> fileListeners = new CallbackList<FileChooser.FileSelectListener>();
    private CallbackList<FolderSelectListener> folderListeners = new CallbackList<FileChooser.FolderSelectListener>();
    private boolean folderMode;
    /**
     * Names shown in the dialog in list order, so a click index selects the entry directly.
     */
    private String[] items;

    public interface FileSelectListener {
        void onFileSelected(File file);
    }

    public interface FolderSelectListener {
        void onFolderSelected(File folder);
    }

    /**
     * Lowercase suffix compared with lowercased names, so "a.PDF" matches ".pdf"; null keeps every
     * readable file.
     */
    private String extensionFilter;

    private void notifyFileSelected(final File file) {
        fileListeners.fireEvent(new CallbackList.Callback<FileChooser.FileSelectListener>() {
            public void invoke(FileSelectListener listener) {
                listener.onFileSelected(file);
            }
        });
    }

    /**
     * The "<--" marker stands for the parent; any other name is taken as a child of currentDir.
     */
    private File resolveChild(String fileName) {
        if (fileName.equals("<--")) {
            return currentDir.getParentFile();
        }
        return new File(currentDir, fileName);
    }

    private void notifyFolderSelected(final File folder) {
        folderListeners
                .fireEvent(new CallbackList.Callback<FileChooser.FolderSelectListener>() {
                    public void invoke(FolderSelectListener listener) {
                        listener.onFolderSelected(folder);
                    }
                });
    }

    /**
     * Must run before createDialog, which takes its title from currentDir and its rows from items.
     * A directory that does not exist leaves items empty, without even the "<--" entry.
     */
    private void loadDirectory(File dir) {
        currentDir = dir;
        List<String> r = new ArrayList<String>();
        if (dir.exists()) {
            if (dir.getParentFile() != null) {
                r.add("<--");
            }
            String[] fileList = dir.list(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    boolean result = false;
                    File file = new File(dir, filename);
                    if (file.canRead()) {
                        if (folderMode) {
                            result = file.isDirectory();
                        } else {
                            // With no filter every readable name passes; otherwise it must end
                            // with the suffix, but directories pass either way so the user can
                            // still open them.
                            boolean endsWith = extensionFilter != null ? filename
                                    .toLowerCase().endsWith(extensionFilter)
                                    : true;
                            result = endsWith || file.isDirectory();
                        }
                    }
                    return result;
                }
            });
            // list() returns null when the directory cannot be read
            if (fileList != null) {
                for (String file : fileList) {
                    r.add(file);
                }
            }
        }
        items = r.toArray(new String[0]);
    }

    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentDir.getPath());
        if (folderMode) {
            builder.setPositiveButton("Select folder",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            notifyFolderSelected(currentDir);
                        }
                    });
        }
        // The builder keeps this items array, so a directory click reloads the list, closes this
        // dialog and builds a new one from the new items.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String fileName = items[which];
                File file = resolveChild(fileName);
                if (file.isDirectory()) {
                    loadDirectory(file);
                    dialog.cancel();
                    dialog.dismiss();
                    showDialog();
                } else {
                    notifyFileSelected(file);
                }
            }
        });
        return builder.show();
    }

    public FileChooser(Activity activity, File workingDirectory) {
        this.activity = activity;
        // A missing starting directory falls back to the external storage root.
        if (!workingDirectory.exists()) {
            workingDirectory = Environment.getExternalStorageDirectory();
        }
        loadDirectory(workingDirectory);
    }

    public void addFileListener(FileSelectListener listener) {
        fileListeners.add(listener);
    }

    /**
     * The filter is applied only when a directory is next loaded, and the constructor has already
     * listed the first one.
     */
    public void setExtensionFilter(String extension) {
        extensionFilter = extension != null ? extension.toLowerCase()
                : extension;
    }

    public void showDialog() {
        Dialog dialog = createDialog();
        dialog.show();
    }
}
