/*
 * Updates the label and icon of each map row in a NavBrowserList2, marking which map contains the
 * given position and which map is the selected entry.
 */
package unnamed;

final class RefreshEntriesTask implements Runnable {

    final private Coordinate position;
    final private NavBrowserList2 list;

    RefreshEntriesTask(NavBrowserList2 list, Coordinate pos) {
        this.list = list;
        this.position = pos;
    }

    /**
     * Rows are updated only when the list has exactly one more row than there are entries, for
     * example 3 entries and 4 rows. Entry i goes to row i+1, so row 0 is left unchanged.
     */
    public final void run() {
        // only refresh if the list holds all entries
            if((this.list.size()-1) == NavBrowserList2.getEntries(this.list).length){
            for(int index = 0; index < NavBrowserList2.getEntries(this.list).length; index++) {
                MapDescriptorBase entry = NavBrowserList2.getEntries(this.list)[index];
                boolean displayCenter = false;
                boolean isDefaultMap = entry.equals(this.list.getSelectedEntry());
                // With a null position, no map gets the center mark.
                if(this.position != null)
                    displayCenter = entry.containsPoint(this.position);
                this.list.set(index+1, entry.nickName, IconLoader.loadMapImage(displayCenter, isDefaultMap));
            }
        }
        
        
    }
}
