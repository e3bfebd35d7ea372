/*
 * Chains the dialogs held by a LicenseDialogParser. Each finished dialog reports to this callback,
 * and result 0 advances the index and starts the next dialog. After the last dialog it reports 0,
 * with the shared properties, to the outer listener.
 */
package unnamed;

final class DialogStepCallback implements ResultListener {
  private final PropertyMap properties;
  private final ResultListener listener;
  private final LicenseDialogParser parser;

  DialogStepCallback(final LicenseDialogParser parser, final ResultListener listener, final PropertyMap properties) {
    this.parser = parser;
    this.listener = listener;
    this.properties = properties;
  }

  public final void onResult(final int result, final PropertyMap values) {
    switch (result) {
    case 0:
      LicenseDialogParser.nextIndex(this.parser);
      if (LicenseDialogParser.getIndex(this.parser) < LicenseDialogParser.getDialogs(this.parser).size()) {
        this.parser.processDialog(this.listener, this.properties);
      } else {
        this.listener.onResult(0, this.properties);
      }

      return;
    // Results 1 and 2 stop the chain and forward the dialog's own values instead of the shared
    // map.
    case 1:
      this.listener.onResult(1, values);
      return;
    case 2:
      this.listener.onResult(2, values);
    default:
    }
  }
}
