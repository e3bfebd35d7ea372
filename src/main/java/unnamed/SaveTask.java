package unnamed;

final class SaveTask implements Runnable {
  private final NmsEditForm form;

   SaveTask(NmsEditForm form) {
    this.form = form;
  }

   /**
    * The listener runs in finally, so it is told after both a successful save and a logged
    * failure.
    */
   public final void run() {
    try {
      NmsEditForm.getMessage(this.form).remainingChars();
    } catch (Exception e) {
      Log.logAndShowException("0080 NMS Save Error", e);
      return;
    } finally {
      NmsEditForm.getListener(this.form).execute();
    }

  }
}
