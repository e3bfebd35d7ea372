/*
 * Cursor over a linked chain of records in a FileRecordStore, matched against a key with
 * TextCompare.compareIgnoringNewlines. The constructor walks forward from the start record and
 * stops on the first equal name, setting exact, or leaves cursor null. updateMatch rechecks cursor
 * and lastNode against the key and drops either one that no longer matches. findMatch steps back
 * from lastNode and, at the head of its chain, reads the record at the store's prevOffset and
 * follows it to the last node.
 */
package unnamed;

public final class SearchCursor {
    private String key;
    public LinkedRecord cursor;
    public LinkedRecord lastNode;
    public LinkedRecord firstNode;
    public final FileRecordStore tree;
    public boolean exact;
    public boolean nextExact;

    public SearchCursor(FileRecordStore tree, LinkedRecord start, String key) {
        this.tree = tree;
        this.key = key;
        this.cursor = start;
        // A null start leaves the cursor empty with both match flags false.
        if(this.cursor == null) {
            this.exact = false;
            this.nextExact = false;
        } else {
            // records are sorted by key, so stop once past the key
            while(this.cursor != null) {
                LinkedRecord node;
                int comparison;
                if((comparison = TextCompare.compareIgnoringNewlines((node = this.cursor).name, key)) == 0) {
                    this.exact = true;
                    return;
                }

                // A name that sorts after the key ends the search with cursor null and exact still
                // false.
                if(comparison > 0) {
                    this.cursor = null;
                    return;
                }

                this.cursor = this.cursor.next;
            }

        }
    }

    public void updateMatch() {
        LinkedRecord node;
        if(this.cursor != null && TextCompare.compareIgnoringNewlines((node = this.cursor).name, this.key) == 0) {
            this.exact = true;
        } else {
            this.cursor = null;
            this.exact = false;
        }

        // lastNode and nextExact are kept in step: a node that no longer matches is dropped and
        // its flag cleared.
        if(this.lastNode != null && TextCompare.compareIgnoringNewlines((node = this.lastNode).name, this.key) == 0) {
            this.nextExact = true;
        } else {
            this.lastNode = null;
            this.nextExact = false;
        }

    }

    public LinkedRecord findMatch() {
        LinkedRecord record;
        // lastNode must be set before this call, or reading previous throws a
        // NullPointerException.
        if((record = this.lastNode.previous) == null && this.tree.prevOffset != -1) {
            // With prevOffset -1 there is no earlier record and null is returned; otherwise the
            // loop walks to the tail of the chain read from that offset.
            for(record = FileRecordStore.readRecordFrom(this.tree, this.tree.prevOffset); record.next != null; record = record.next) {
                ;
            }
        }

        return record;
    }
}
