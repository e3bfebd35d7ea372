package unnamed;

final class ReloadTask extends BackgroundTask {

    private final NavBrowserList2 panel;

    ReloadTask(NavBrowserList2 panel){
        this.panel = panel;
    }

    /**
     * The work and its error handling both happen here, so finish has no error to report.
     */
    public final void execute() {
        try {
            StringBuffer err=new StringBuffer();
            this.panel.showLoading();
            // Problems reported through err are shown, and the list is still populated afterwards.
            NavBrowserList2.setMapGroup(panel, MapAtlas.loadAll(7, err));
            if(err.length()>0) {
                Log.logErrorToConsole("Fehlerhafte(r) Mapdescriptor(en) gefunden! "+err.toString());
            }
            NavBrowserList2.populate(panel, true);
        } catch(Exception e) {
            Log.logAndShowException("0066 Reload failed!", e);
        }
    }
}
