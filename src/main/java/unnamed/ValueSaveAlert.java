/*
 * Background task that reads the field's current text and stores it under the field's property
 * name. It does so only when the field has property info and the text is non-empty and passes
 * validation, and it checks for a needed restart first.
 */
package unnamed;

final class ValueSaveAlert extends BackgroundTask {
    private final EditTextField owner;
    
    ValueSaveAlert(EditTextField owner, String message) {
        super(message);
        this.owner = owner;
    }
    
    public final void execute() {
        String value = owner.getString();
        if(owner.handler.info != null) {
            // Empty text is never stored here, whereas RenameDialog has no length test.
            if(value.length() > 0) {
                if(owner.handler.info.validate(value)) {
                    PropertyViewer.checkRestartRequired(EditTextField.getApp(owner), owner.handler.name, value);
                    PropertyViewer.getPreferences(EditTextField.getApp(owner)).setProperty(owner.handler.name, value);
                }
            }
        }
    }
}
