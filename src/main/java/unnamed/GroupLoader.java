package unnamed;

/**
 * Takes the row chosen in a map group's list as the group's map: the atlas's current index is set
 * to it, so that asMapDescriptor() returns that entry, and the list keeps the row focused.
 */
final class GroupLoader extends BackgroundTask {

    private final TrackListCallback owner;
    private final int position;

    /** The group shown in the list; null when the list shows no group. */
    private final MapAtlas group;

    GroupLoader(TrackListCallback owner, int position, MapAtlas group) {
        super("Kartengruppe laden fehlgeschlagen!");
        this.owner = owner;
        this.position = position;
        this.group = group;
    }

    public final void execute() {
        if (group != null && position >= 0 && position < group.getMaps().length) {
            group.setIndex(position);
        }
    }

    public final void finish() {
        super.finish();
        owner.setFocusIndex(position);
    }
}
