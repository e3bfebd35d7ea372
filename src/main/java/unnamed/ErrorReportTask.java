package unnamed;

final class ErrorReportTask extends BackgroundTask2 {
    final private String []msg;

    ErrorReportTask(final String[] strings) {
        msg = strings;
    }

    public final void execute() {
        // The report is stored in the array slot shared with the caller.
        msg[0] = Log.buildErrorReport();
    }

    public final void finish() {
        // A task failing without an error object is handed to the watchdog instead of showing a
        // dialog.
        if (error == null) Watchdog.handleFailure();
        else Log.logAndShowException("Fehler beim versenden!", error);
    }   
}
