package unnamed;

/**
 * Saves the field's text into the entry and into the preferences under helper.label.
 */
final class SaveTextAction extends BackgroundTask {

    private final PropertyTextField owner;

    SaveTextAction(PropertyTextField owner, String label) {
        super(label);
        this.owner = owner;
    }

    public final void execute() {
        try {
            String value = this.owner.getString();
            // Empty text is not saved.
            if (value.length() > 0) {
                this.owner.helper.entry.setValue(value);
                PropertyManager propertyManager = PropertyViewer.getPreferences(this.owner.owner);
                propertyManager.setProperty(this.owner.helper.label, value);
            }
        }
        catch (Exception localException) { }
    }
}
