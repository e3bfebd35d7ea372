/*
 * Dialog action that writes a resolved value into a field of its dialog. execute does nothing when
 * target names no field, or names a field that is not a ValidatedTextField.
 */
package unnamed;

final class SetTextAction extends DialogAction {
  private String target;
  private String value;

  public SetTextAction(final String title, final String target, final String value) {
    this.title = title;
    this.target = target;
    this.value = value;
  }

  public final void execute() {
    final FormField field;
    if ((field = this.dialog.findItem(this.target)) != null && field instanceof ValidatedTextField) {
      ((ValidatedTextField)field).setString(this.resolveValue(this.value));
    }

  }
}
