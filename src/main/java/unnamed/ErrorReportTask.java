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
        // The source has no destination for the built report (msg[0]); only a failure is shown.
        if (error != null) Log.logAndShowException("Fehler beim versenden!", error);
    }   
}
