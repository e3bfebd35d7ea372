package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Manages Log-Files: LogFiles contain date info, are limited to a certain
 * maximum size, and old Log messages are moved to a backup file.
 */
public final class Log {
    private static String logFileName = null;

    /**
     * Output goes to the console until setLogFile is called.
     */
    private static PrintStream logStream = System.out;

    private static boolean consoleEnabled = true;

    private static int logLevel = 31;

    private static FileConnection logFile = null;

    private static FileConnection nmeaFile = null;

    private static PrintStream nmeaStream = null;

    private static Object logLock = new Object();

    public static void setLogFile(final String file) {
        logFileName = file;
        // Clearing the stream makes the next writeLog open the file lazily.
        logStream = null;
    }

    private static String backupFileName(final String filename) {
        int p;
        // Everything from the first dot on is replaced, e.g. "log.2.txt" becomes "log.bak". A name
        // starting with a dot just gets ".bak" appended.
        if ((p = filename.indexOf('.')) > 0)
            return filename.substring(0, p) + ".bak";
        return filename + ".bak";
    }

    /**
     * Open LogFile named <code>file_name</code>, creating it if missing.
     * 
     * If the file exceeds a max. size, it is renamed to a backup file and a
     * new file is created.
     * 
     * @param file_name
     *            URL of the log file.
     * @return {@link FileConnection}
     * @throws IOException
     *             in case of error. Must be caught.
     */
    private static FileConnection openLogFile(final String file_name) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(file_name,
                Connector.READ_WRITE);
        // Files larger than 500 KiB (512000 bytes) are rotated into the backup file.
        if (!fc.exists())
            fc.create();
        else if (fc.fileSize() > 500 * 1024) {
            // LogFile getting larger, prune old messages!
            // This is done using a backup file.
            FileConnection fc_bak = (FileConnection) Connector.open(
                    backupFileName(file_name), Connector.READ_WRITE);
            try {
                // An existing backup is deleted first so the rename does not collide with it.
                if (fc_bak.exists()) {
                    fc_bak.delete();
                    fc_bak.close();
                }
                // rename takes a bare name, so the backup name is built from getName, not from the
                // URL.
                fc.rename(backupFileName(fc.getName()));
                // Open new original LogFile
                fc.close(); // prevent exclusive use!
                // Reopening by URL gives a handle on the now-missing original, which is created
                // empty.
                fc = (FileConnection) Connector.open(file_name,
                        Connector.READ_WRITE);
                if (!fc.exists()) fc.create();
            } catch (Exception ex) {
                // Failed to rename old logfile: ignored.
            } finally {
                IoUtils.closeQuietly(fc_bak);
            }
        }
        return fc;
    }

    /**
     * If <code>logStream</code> is <code>null</code>: Open the configured log
     * file.
     */
    private static void openLogStream() {
        // This is an unsynchronized fast path; the check is repeated under the lock below.
        if (logStream != null) return;
        if (logFileName == null) return; // No log file configured

        // This must be synchronized to prevent duplicate opening of the log
        // file!
        synchronized (logLock) {
            if (logStream != null) return; // This was opened by another thread

            String log_file_name = logFileName;
            try {
                logFile = openLogFile(log_file_name);
                // Opening at the current file size appends instead of overwriting.
                OutputStream os = logFile.openOutputStream(logFile.fileSize()); // Appending!
                logStream = new PrintStream(os);
            } catch (Exception ex) {
                // On failure logStream stays null, so each later writeLog tries to open the file
                // again.
                Dialogs.showBackDialog("ERROR", "setLogFile failed: " + ex + "("
                        + log_file_name + ")");
            }
        }
    }

    public static void setNmeaLogFile(final String file) {
        // This local shadows the field. Null only closes the current NMEA log.
        final String logFileName = file;
        try {
            // The previous NMEA stream and file are always closed before a new one is opened.
            if (nmeaStream != null) {
                try {
                    nmeaStream.close();
                } catch (Exception e) {
                    // Ignore failure
                }
                nmeaStream = null;
            }
            if (nmeaFile != null) {
                try {
                    nmeaFile.close();
                } catch (Exception e) {
                    // Ignore failure
                }
                nmeaFile = null;
            }
            if (logFileName != null) {
                nmeaFile = openLogFile(logFileName);
                nmeaStream = new PrintStream(nmeaFile.openOutputStream(nmeaFile
                        .fileSize()));
            }
        } catch (Exception ex) {
            Dialogs.showBackDialog("ERROR", "setNmeaLogFile failed: " + ex
                    + "(" + file + ")");
        }
    }

    public static void writeLog(final String text) {
        if (logStream == null) openLogStream();
        if (logStream != null) {
            logStream.println(text);
            logStream.flush();
        }
        // On a write error all logs, including the NMEA log, are closed and the main log is
        // reopened.
        if (logStream != null && logStream.checkError()) {
            closeLogs();
            openLogStream();
        }
    }
    
    public static String buildErrorReport() {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("------------- Fehler Informationen -------------");
        errorMessage.append("<br>\n");
        errorMessage.append(AppInfo.describeVersion());
        try{
            // The logs are closed so the file can be read whole. The next writeLog reopens the
            // main log, but the NMEA log stays closed.
            closeLogs();
            // Only the last 200 lines of the log go into the report.
            Vector lines = FileTask.readLastLines(logFileName, 200);
            for (int i = 0; i < lines.size(); i++) {
                errorMessage.append(lines.elementAt(i));
                errorMessage.append("<br>\n");
            }
        }catch(final Exception e){
            errorMessage.append(e.toString());
        }
        return errorMessage.toString();
    }

    public static void sendErrorReport() {
        // The one-element array receives the report built by the background task.
        final String msg[] = new String[1];
        TaskExecutor.execute(new ErrorReportTask(msg));
    }
    
    public static void logError(final String text) {
        writeLog("ERROR    " + DateUtil.formatDateTime(new Date()) + " "
                + text);
    }

    /**
     * Log an error with some message and traceback information.
     * 
     * @param txt
     *            Some meaningful error message to identify the problem and/or
     *            users action.
     * @param t
     */
    public static void logException(final String txt, final Throwable t) {
        // A null throwable adds no extra text.
        String t_info = (t != null ? "\n" + "(" + t.toString() + ": "
                + t.getMessage() + ") " + describeThrowable(t) : "");
        writeLog("ERROR    " + DateUtil.formatDateTime(new Date()) + " "
                + txt + t_info);
    }

    /**
     * Returns "throwable==null" for a missing throwable, otherwise an empty
     * string.
     */
    public static String describeThrowable(final Throwable e) {
        if (e == null) return "throwable==null";
        String err_txt = "";
        return err_txt;
    }

    public static void logErrorToConsole(final String text) {
        logError(text);
        if (consoleEnabled) {
            // Without a current display no dialog is shown; the error is still logged.
            if (GuiMaster.getCurrentScreen() == null) return;
            String err = text;
            int p;
            // A "(class ...)" part is cut from the dialog text, together with the character before
            // it, but the closing parenthesis is kept. For example "Bad (class X) here" becomes
            // "Bad) here". p > 0 keeps p - 1 valid.
            if ((p = err.indexOf("(class")) > 0) {
                int e_p = err.indexOf(")", p);
                if (e_p >= 0) err = err.substring(0, p - 1)
                        + err.substring(e_p);
            }
            Dialogs.showBackDialog("ERR", err);
        }
    }

    public static void logAndShowException(String errMsg, final Throwable ex) {
        logAndShowError(errMsg, ex, true);
    }
    
    public static void logAndShowError(String errMsg, final Throwable ex, boolean backAfterClose) {
        logException(errMsg, ex);
        if (consoleEnabled) {
            if (GuiMaster.getCurrentScreen() == null) return;
            String log_msg = "";
            String message;
            // Only a non-blank exception message is appended to the dialog.
            if (ex != null)
                if ((message = ex.getMessage()) != null
                        && message.trim().length() > 0)
                    log_msg = "\n\n" + "(" + message + ")";
            if(backAfterClose) Dialogs.showBackDialog("Fehler", errMsg + log_msg);
            else Dialogs.showConfirm("Fehler", errMsg + log_msg);
        }
    }

    public static void logFormattedError(final String formatPattern,
            final String[] params, final Throwable t) {
        String log_msg = PathUtil.interleave(formatPattern, params);
        logAndShowException(log_msg, t);
    }

    public static void logInfo(final String txt, final int level) {
        // The message is logged only when level is at most logLevel, which is 31 by default.
        if (!(logLevel >= level)) return;
        writeLog("INFO(" + level + ") " + DateUtil.formatDateTime(new Date())
                + " " + txt);
    }

    public static void writeNmeaLog(final String text) {
        if (nmeaStream != null) {
            nmeaStream.println(text);
            nmeaStream.flush();
        }
    }
    
    public static boolean isNmeaLogOpen(){
        if(nmeaStream!=null) return true;
        return false;
    }
    
    public static void closeLogs() {
        // System.out is never closed.
        if (logStream != null && logStream != System.out) {
            logStream.close();
            logStream = null;
        }
        if (logFile != null){
            try{
                logFile.close();
            } catch(Exception ex){
                // Ignore file-close errors ...
            }
        }
        // This also closes the NMEA log.
        setNmeaLogFile(null);
    }
}
