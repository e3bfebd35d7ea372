/*
 * Background search for PlaceSearchForm. execute turns the selected directory entry into a path,
 * queries a network or file store and stores the resulting cursor in the form. finish clears the
 * form's ticker and shows the hits, a no-match row or the error.
 */
package unnamed;

final class SearchTask extends BackgroundTask2 {
    private String path;
    private final String query;
    private final PlaceSearchForm form;
    
    SearchTask(PlaceSearchForm form, String query) {
        this.form = form;
        this.query = query;
    }

    public final void execute() {
        String label = (String) PlaceSearchForm.getDirectory(form).get(PlaceSearchForm.getDirectoryChoice(form).getSelectedIndex());
        // A slash is appended unless the entry already ends with one or with "pk"/"PK", e.g.
        // "a/places" becomes "a/places/".
        path = label.endsWith("/") || label.endsWith("pk") || label.endsWith("PK") ? label : label + "/";
        
        PlaceSearchForm form = this.form;
        String path = this.path, phrase = this.query;
        RecordIterator cursor;
        // Paths ending in "net", with or without a slash, use NetRecordStore; all others open a
        // FileRecordStore.
        if (path.endsWith("net") || path.endsWith("net/")) {
            NetRecordStore loader = new NetRecordStore();
            cursor = loader.fetchLocations(phrase);
        } else {
            FileRecordStore frs = FileRecordStore.open(path);
            cursor = frs.search(phrase);
        }
        
        PlaceSearchForm.setResultCursor(form, cursor);
    }

    public final void finish() {
        form.setTicker(null);

        // Show list of found entries to user
        if (error == null) {
            if (!PlaceSearchForm.getResultCursor(form).hasNext()) {
                PlaceSearchForm.getResultList(form).deleteAll();
                PlaceSearchForm.getResultList(form).append("Keine Treffer'" + query + "'", null);
                GuiMaster.getDisplayHolder().show(PlaceSearchForm.getResultList(form));
            } else {
                PlaceSearchForm.showResultsFrom(form, true);
            }
        } else {
            form.onDirectoryChosen();
            // path is still null if execute failed before setting it.
            if (path != null && (path.endsWith("net") || path.endsWith("net/"))) {
                Log.logAndShowException("Verbindungsfehler:", error);
            } else {
                Log.logAndShowException("Suchefehler:", error);
            }
        }
    }
}
