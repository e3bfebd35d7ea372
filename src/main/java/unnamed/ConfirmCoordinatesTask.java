package unnamed;

/**
 * Validates the coordinates entered in the dialog and hides the dialog
 * if they are valid.
 */
final class ConfirmCoordinatesTask extends BackgroundTask {

    private final PointEditorCommands owner;

    ConfirmCoordinatesTask(PointEditorCommands owner, String message,
            boolean showWheel) {
        super(message, true);
        this.owner=owner;
    }

    ///////////////////////////// public functions ////////////////////////////////////

    public final void execute() {
        // On invalid input the dialog stays open, and validate has already shown the message.
        if (!CoordinateDialog.validate(owner.dialog))
            return;
        // coordinates valid, hide
        owner.dialog.hide();
    }
}
