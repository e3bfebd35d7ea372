/*
 * Dialog action that sends an SMS. execute resolves the text and the number with resolveValue and
 * passes them to SmsHandler.
 */
package unnamed;

final class SendSmsAction extends DialogAction {
  private String phoneNumber;
  private String smsText;

  public SendSmsAction(final String title, final String smsText, final String phoneNumber) {
    this.title = title;
    this.smsText = smsText;
    this.phoneNumber = phoneNumber;
    // The message names the setting and the program permissions the user should check.
    this.message = (new StringBuffer()).append("0166 ").append("Bitte stelle sicher, dass \"Einstellungen=>Kommunikation=>NMS verwenden\" auf ").append(" \"ein\" gesetzt ist, und dass die Programmrechte korrekt gesetzt sind.").toString();
  }

  /** Sent through the browser's NMS service; run() reports a failure with this action's message. */
  public final void execute() {
    SmsHandler.getInstance().sendText(this.resolveValue(this.smsText), this.resolveValue(this.phoneNumber), false);
  }
}
