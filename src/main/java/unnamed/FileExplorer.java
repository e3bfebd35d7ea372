/*
 * Abstract file browser built on a FileDialog list: show() builds the list with the commands that
 * the option bits allow, and a background task fills it from currentPath. At the root it lists
 * device roots plus persisted extra roots; elsewhere it lists one directory's entries. Selecting a
 * directory or the parent entry changes currentPath and rebuilds the list, while selecting a file
 * calls onFileSelected and Back calls onBack, both supplied by subclasses. Delete, create, rename
 * and paste go through dialogs or name forms whose listeners and background tasks reach this
 * class's state through its static accessors, then rebuild the list.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class FileExplorer implements CommandListener {
    private static final Command backCommand = GuiMaster.backCommand;
    private static final Command selectCommand = new Command("Auswahl", 4, 2);
    private static final Command deleteCommand = new Command("Löschen", 8, 10);
    private static final Command createDirCommand = new Command("Erzeuge", 8, 11);
    private static final Command renameCommand = new Command("Umbenennen", 8, 12);
    private static final Command copyCommand = new Command("Kopieren", 8, 13);
    private static final Command cutCommand = new Command("Ausschneiden", 8, 14);
    private static final Command pasteCommand = new Command("Einfügen", 8, 15);
    private static final Command addRootCommand = new Command("Root hinzufügen", 1, 16);
    private static final Command removeRootsCommand = new Command("Alle Roots entfernen", 1, 17);
    /**
     * True when the clipboard entry came from Cut, so the next paste deletes the source and
     * empties the clipboard.
     */
    private boolean clipboardCut = false;
    /**
     * Single file held by Copy or Cut; while it is set and bit 4 is on, each rebuild adds the
     * Paste command.
     */
    private FileEntry clipboardEntry = null;
    private String currentPath = null;
    /**
     * Suffixes a file name must end with to be listed; null lists every file.
     */
    private String[] extensions = null;
    private FileDialog fileList = null;
    private int loadGeneration = 0;

    /**
     * Last task started by loadDirAsync, kept so the next load can cancel it.
     */
    private BackgroundTask loadTask = null;

    /**
     * Handed out by getSelf so listeners and tasks can call back into this explorer.
     */
    private FileExplorer self = this;

    /* Bit flags: 1 browse directories, 2 delete, 4 copy/cut/paste, 8 create directory, 16 rename, 32 pick a directory. */
    private int options = 0;

    /**
     * Optional; its removeFragment shortens names in the delete and rename prompts, RenameFileTask
     * rejoins the fragment, and file items receive it when added.
     */
    TrackDetailFormatter nameMapper;

    /**
     * Path most recently passed to onFileSelected.
     */
    private String selectedPath = null;
    private String title = null;

    public abstract void onBack();

    public abstract void onFileSelected(String path);

    public FileExplorer(String title, String path, int options, String[] extensions) {
        this(title, path, options, extensions, null);
    }

    public FileExplorer(String title, String path, int options, String[] extensions, TrackDetailFormatter nameMapper) {
        this.title = title;
        if (!path.endsWith("/")) {
            path = new StringBuffer().append(path).append("/").toString();
        }
        this.currentPath = path;
        this.options = options;
        this.extensions = extensions;
        this.nameMapper = nameMapper;
    }

    /**
     * Compares the lower-cased name against each extension exactly as given, so only lower-case
     * extensions can match; an empty array rejects every file.
     */
    private boolean matchesExtension(String name) {
        if (this.extensions == null) {
            return true;
        }
        for (int i = 0; i < this.extensions.length; i++) {
            if (name.toLowerCase().endsWith(this.extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * With reload it builds a new FileDialog with Back, Select and the commands enabled by the
     * option bits, then fills it asynchronously through DirLoadTask, which also shows it. Without
     * reload it only redisplays the existing list, and does nothing if none was built yet.
     */
    private void refresh(boolean reload) {
        if (reload) {
            if (this.title == null) {
                this.title = "Explorer";
            }
            FileDialog fileDialog = new FileDialog(this.title, 3);
            this.fileList = fileDialog;
            fileDialog.addCommand(backCommand);
            if ((this.options & 2) != 0) {
                this.fileList.addCommand(deleteCommand);
            }
            if ((this.options & 16) != 0) {
                this.fileList.addCommand(renameCommand);
            }
            if ((this.options & 8) != 0) {
                this.fileList.addCommand(createDirCommand);
            }
            if ((this.options & 4) != 0) {
                this.fileList.addCommand(copyCommand);
                this.fileList.addCommand(cutCommand);
                // Paste appears only while a clipboard entry exists, which is why Copy and Cut
                // rebuild the list.
                if (this.clipboardEntry != null) {
                    this.fileList.addCommand(pasteCommand);
                }
            }
            this.fileList.setSelectCommand(selectCommand);
            this.fileList.setCommandListener(this);
            TaskExecutor.execute(new DirLoadTask(this));
            return;
        }
        if (this.fileList != null) {
            GuiMaster.getDisplayHolder().setCurrent(this.fileList);
        }
    }

    public final void show() {
        refresh(true);
    }

    public void commandAction(Command command, Displayable displayable) {
        String[] str;
        // The selection is read up front; the Back and root commands ignore it, and the rest look
        // up the item's FileEntry and do nothing when the item has none.
        final int index = this.fileList.getSelectedIndex();
        if (command == backCommand) {
            onBack();
        } else if (command == removeRootsCommand) {
            try {
                // An empty property drops every extra root; the list is then emptied and reloaded
                // so only device roots remain.
                PropertyManager.getInstance().setProperty("AdditionalRoots", "");
            } catch (Exception e) {
                Log.logException("cleanAdditionalRoots", e);
            }
            this.fileList.deleteAll();
            loadDirAsync();
        } else if (command == addRootCommand) {
            // AddRootForm stores the new root and triggers the reload itself.
            NameForm nf = new AddRootForm(this, "Root hinzufügen", "Pfad", "", 255, 0);
            nf.show();
        } else {
            Object data = this.fileList.getItemData(index);
            if (!(data instanceof FileEntry)) {
                return;
            }
            if (command == selectCommand) {
                try {
                    FileEntry fe = (FileEntry) data;
                    switch (fe.type) {
                        case 1:
                            // Navigation works only with bit 1; otherwise selecting the entry does
                            // nothing.
                            if ((this.options & 1) != 0) {
                                String path = fe.path;
                                int lastSlash = path.lastIndexOf(47, path.length() - 2);
                                if (lastSlash != -1) {
                                    this.currentPath = path.substring(0, lastSlash + 1);
                                    refresh(true);
                                    return;
                                }
                                // With no earlier slash there is no parent; the error is only
                                // logged and the list stays as it is.
                                Log.logError("Parent: load null!");
                                return;
                            }
                            return;
                        case 2:
                            if ((this.options & 1) != 0) {
                                this.currentPath = fe.path;
                                refresh(true);
                                return;
                            }
                            return;
                        case 3:
                            // Type 3 covers plain files and the pick-this-directory entry; either
                            // path goes to the subclass.
                            this.selectedPath = fe.path;
                            onFileSelected(this.selectedPath);
                            return;
                        default:
                            return;
                    }
                } catch (Exception e2) {
                    Log.logException("onItemSelected", e2);
                }
            } else {
                FileEntry fi = (FileEntry) data;
                if (command == deleteCommand) {
                    String name = fi.name;
                    if (this.nameMapper != null) {
                        name = this.nameMapper.removeFragment(name);
                    }
                    // Only directories and files can be deleted, and the parent entry is ignored.
                    // The question names the entry with its fragment removed, and
                    // DeleteConfirmListener carries the entry on to the delete task.
                    if (fi.type == 2 || fi.type == 3) {
                        String[] deleteArgs = new String[1];
                        str = deleteArgs;
                        deleteArgs[0] = name;
                        Dialogs.showYesNo("Frage", PathUtil.interleave("Willst du \"@\" wirklich löschen?", str), new DeleteConfirmListener(this, fi));
                    }
                } else if (command == createDirCommand) {
                    // The directory is created inside currentPath whatever item is selected,
                    // though some item with a FileEntry must be selected to get here.
                    NameForm nd = new CreateDirForm(this, "Erzuge Directory", "Name", "");
                    nd.show();
                } else if (command == copyCommand || command == cutCommand) {
                    boolean isCut = command == cutCommand;
                    // Directories are refused with a console message; a file goes on the
                    // clipboard, followed by a rebuild so Paste shows up.
                    if (fi.type == 2) {
                        Log.logErrorToConsole("0037 This operation is currently not supported for directories!");
                    } else if (fi.type == 3) {
                        this.clipboardEntry = fi;
                        this.clipboardCut = isCut;
                        refresh(true);
                    }
                } else if (command == pasteCommand) {
                    String dir = this.currentPath;
                    final String newPath = new StringBuffer().append(dir).append(this.clipboardEntry.name).toString();
                    String[] pasteArgs = new String[1];
                    str = pasteArgs;
                    pasteArgs[0] = newPath;
                    Dialogs.showYesNo("Frage", PathUtil.interleave("Datei \"@\" existiert bereits!\n\nÜberschreiben?", str), new PasteConfirmListener(this, newPath));
                } else if (command == renameCommand) {
                    // The prompt shows the name with the mapper's fragment removed; RenameFileTask
                    // adds the fragment back to the typed name.
                    String displayName = fi.name;
                    if (this.nameMapper != null) {
                        displayName = this.nameMapper.removeFragment(displayName);
                    }
                    NameForm nf2 = new RenameForm(this, "Umbenennen", "Neuer Name", displayName, fi);
                    nf2.show();
                }
            }
        }
    }

    /**
     * Every load bumps loadGeneration; a listing loop in loadDirSync2 that finds a newer
     * generation stops, so a superseded load adds no more items.
     */
    private void loadDirAsync() {
        // Any failure while cancelling is ignored so the new load still starts.
        if (this.loadTask != null) {
            if (this.loadTask.isRunning()) {
                try {
                    this.loadTask.cancel();
                } catch (Exception e) {
                }
            }
        }
        this.loadGeneration++;
        // Unlike show(), this reuses the current list without clearing it, so callers empty it
        // first.
        this.loadTask = new LoadDirAsyncTask(this, new StringBuffer().append("loadDirAsync: ").append(this.currentPath).toString(), true);
        this.loadTask.start();
    }

    /**
     * Fills fe.fileList in place from currentPath, reading the path and generation once at entry;
     * items are appended without clearing the list.
     */
    static void loadDirSync2(FileExplorer fe) throws Exception {
        FileConnection fc = null;
        String path = fe.currentPath;
        int generation = fe.loadGeneration;
        try {
            try {
                // Root commands are removed first and re-added only for the root listing, so they
                // do not linger after entering a directory.
                fe.fileList.removeCommand(addRootCommand);
                fe.fileList.removeCommand(removeRootsCommand);
                if (path == null || path.equals("file:///") || path.equals("file://") || path.length() == 0) {
                    fe.fileList.addCommand(addRootCommand);
                    fe.fileList.addCommand(removeRootsCommand);
                    Enumeration drives = FileSystemRegistry.listRoots();
                    while (drives.hasMoreElements()) {
                        String drive = drives.nextElement().toString();
                        fe.fileList.addItem(drive, IconLoader.loadIcon("drive.png"), new FileEntry(fe, 2, new StringBuffer().append("file:///").append(drive).toString(), null), null);
                    }
                    String[] rootsList = getAdditionalRoots();
                    for (int i = 0; i < rootsList.length; i++) {
                        String root = rootsList[i];
                        if (root.trim().length() > 8) {
                            if (!root.endsWith("/")) {
                                root = new StringBuffer().append(root).append("/").toString();
                            }
                            fe.fileList.addItem(root.substring(8), IconLoader.loadIcon("drive.png"), new FileEntry(fe, 2, root, null), null);
                        }
                    }
                } else {
                    // A missing or non-directory path raises a GpsException, which the catch below
                    // wraps again as the 0042 error.
                    fc = (FileConnection) Connector.open(path, 1);
                    if (!fc.exists()) {
                        throw new GpsException("0041 \"@\" does not exist!", path);
                    } else if (!fc.isDirectory()) {
                        throw new GpsException("0040 \"@\" is not a directory!", path);
                    } else {
                        // Once the pick-directory entry is added, hasDirs is true and plain files
                        // are left out, so only the directory itself can be chosen.
                        boolean hasDirs = false;
                        if ((fe.options & 1) != 0) {
                            fe.fileList.addItem("..", IconLoader.loadIcon("up.png"), new FileEntry(fe, 1, path, null), null);
                        }
                        if ((fe.options & 32) != 0) {
                            // This type 3 entry carries the directory's own path, so selecting it
                            // reports the directory through onFileSelected.
                            fe.fileList.addItem(new StringBuffer().append("Verzeichnis wählen \"").append(path).append("\"").toString(), IconLoader.loadIcon("dot.png"), new FileEntry(fe, 3, path, path), fe.nameMapper);
                            hasDirs = true;
                        }
                        String path2 = path;
                        // Each sorted name is opened as its own connection to tell directories
                        // from files.
                        Object[] list = FileTask.listSorted(fc, "*", true, FileTask.defaultComparator);
                        for (int i2 = 0; i2 < list.length; i2++) {
                            String fn = list[i2].toString();
                            FileConnection conn = (FileConnection) Connector.open(new StringBuffer().append(path2).append(fn).toString(), 1);
                            // Subdirectories are listed only with bit 1. Files must pass the
                            // extension filter, and names ending in ".trk" get the track icon.
                            if (conn.isDirectory()) {
                                if ((fe.options & 1) != 0) {
                                    fe.fileList.addItem(conn.getName(), IconLoader.loadIcon("directory.png"), new FileEntry(fe, 2, conn.getURL(), fn), null);
                                }
                            } else if (!hasDirs && fe.matchesExtension(fn)) {
                                String icname = conn.getName();
                                fe.fileList.addItem(conn.getName(), icname.endsWith(".trk") ? IconLoader.loadIcon("track.png") : IconLoader.loadIcon("file.png"), new FileEntry(fe, 3, conn.getURL(), fn), fe.nameMapper);
                            }
                            conn.close();
                            // The check comes after close, so the entry's connection is released
                            // before the loop stops.
                            if (fe.loadGeneration != generation) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Every failure, including the two checks above, is logged and rethrown as one
                // GpsException carrying the path, with the cause's text appended to the message.
                Exception e2 = e;
                Log.logException("loadDirSync() ", e2);
                e2.printStackTrace();
                throw new GpsException(new StringBuffer().append("0042 Opening directory \"@\" failed!").append(e2.toString()).toString(), path);
            }
        } finally {
            // This runs even on failure: the first item is selected only when the list has more
            // than one item, and the directory connection is closed.
            if (fe.fileList.size() > 1) {
                fe.fileList.setSelectedIndex(0, true);
            }
            if (fc != null) {
                fc.close();
            }
        }
    }

    /**
     * Splits the stored roots string into entries; a missing property or any error gives an empty
     * array.
     */
    private static String[] getAdditionalRoots() {
        String[] split;
        try {
            String str = PropertyManager.getInstance().getProperty("AdditionalRoots");
            System.out.println(new StringBuffer().append("rootsStr: ").append(str).toString());
            if (str != null) {
                split = PathUtil.split(str, 64, 99);
            } else {
                split = new String[0];
            }
            return split;
        } catch (Exception e) {
            Log.logException("getAdditionalRoots", e);
            return new String[0];
        }
    }

    /**
     * The path is first proven writable by creating and then deleting a testdir below it. If that
     * probe fails, the user sees the error and nothing is stored; otherwise the path plus an "@"
     * separator is appended to the stored string.
     */
    static void addAdditionalRoot(String path) {
        try {
            try {
                // Probe that the new root is writable.
                String testDir = PathUtil.joinPath(path, "testdir");
                FileTask.createDirectory(testDir);
                FileTask.delete(testDir);
            } catch (Exception e) {
                Log.logAndShowException(new StringBuffer().append("Auf \"").append(path).append("\" kann nicht geschrieben werden!").toString(), e);
                return;
            }
            String diri = PropertyManager.getInstance().getProperty("AdditionalRoots");
            if (diri == null || diri.indexOf(path) < 0) {
                PropertyManager.getInstance().setProperty("AdditionalRoots", new StringBuffer().append(diri != null ? diri : "").append(path).append("@").toString());
            }
        } catch (Exception e2) {
            Log.logException("cleanAdditionalRoots", e2);
        }
    }

    /**
     * These static bridges let the forms, listeners and tasks reach private state and methods.
     */
    static FileDialog getList(FileExplorer fe) {
        return fe.fileList;
    }

    static void reloadDirAsync(FileExplorer fe) {
        fe.loadDirAsync();
    }

    static FileExplorer getSelf(FileExplorer fe) {
        return fe.self;
    }

    /**
     * Passes reload straight to refresh: true rebuilds and reloads, false only redisplays.
     */
    static void setListVisible(FileExplorer fe, boolean reload) {
        fe.refresh(reload);
    }

    static String getCurrentPath(FileExplorer fe) {
        return fe.currentPath;
    }

    static FileEntry getClipboardEntry(FileExplorer fe) {
        return fe.clipboardEntry;
    }

    static boolean isClipboardCut(FileExplorer fe) {
        return fe.clipboardCut;
    }

    /**
     * Stores whatever entry is given; PasteFileTask passes null to empty the clipboard after a
     * cut.
     */
    static FileEntry clearClipboardEntry(FileExplorer fe, FileEntry entry) {
        fe.clipboardEntry = entry;
        return entry;
    }

    /**
     * Sets the cut flag to the given value and returns it.
     */
    static boolean resetClipboardCut(FileExplorer fe, boolean cut) {
        fe.clipboardCut = cut;
        return cut;
    }
}
