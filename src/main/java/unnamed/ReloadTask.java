package unnamed;

final class ReloadTask extends BackgroundTask {

    private final NavBrowserList2 panel;

    ReloadTask(NavBrowserList2 panel){
        this.panel = panel;
    }

    /**
     * Overrides run, so the work and its error handling happen here rather than in execute.
     */
    public final void run() {
        try {
            StringBuffer err=new StringBuffer();
            this.panel.showLoading();
            // Problems reported through err are shown, and the list is still populated afterwards.
            NavBrowserList2.setMapGroup(panel, MapGroup.loadAll(7, err));
            if(err.length()>0) {
                Log.showError("Fehlerhafte(r) Mapdescriptor(en) gefunden! "+err.toString());
            }
            NavBrowserList2.populate(panel, true);
        } catch(Exception e) {
            Log.showException("0066 Reload failed!", e);
        }
    }
}
