/*
 * Background task whose execute asks the owner's view to confirm a reset, passing the view's
 * preferences and the owner's label.
 */
package unnamed;

final class PropertyRefreshTask extends BackgroundTask{

    private final MenuEntryCommands owner;

    PropertyRefreshTask(MenuEntryCommands owner) {
        super();
        this.owner = owner;
    }

    public final void execute() {
        // ask user for confirmation
        owner.view.confirmReset(PropertyViewer.getPreferences(owner.view), owner.label);
    }
}
