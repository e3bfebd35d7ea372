package unnamed;

final class EditValueAction extends BackgroundTask {
    private final PropertyTextField owner;

    EditValueAction(PropertyTextField owner, String label) {
        super(label);
        this.owner = owner;
    }

    public final void execute() {
        // Prefills the dialog with the field's current text. Entry type 3 selects input mode 2,
        // and everything else uses mode 0. The text is limited to 128 characters.
        final MenuEntryCommands helper = this.owner.helper;
        String value = this.owner.getString();
        int mode = 0;
        if (helper.entry != null) {
            if (helper.entry.type == 3) {
                mode = 2;
            }
        }
        final TextInputForm dialog = new TextInputForm("Neuer Wert", "Name", value, 128, mode);
        dialog.getResult();
        String result = dialog.getResult2();
        // A null result changes nothing. Otherwise the new value goes to the entry if there is
        // one, then to the field, then to the preferences under helper.label.
        if (result != null) {
            if (this.owner.helper.entry != null) {
                this.owner.helper.entry.setValue(result);
            }
            this.owner.setString(result);
            PropertyManager propertyManager = PropertyViewer.getPreferences(this.owner.owner);
            propertyManager.setProperty(this.owner.helper.label, result);
        }
    }
}
