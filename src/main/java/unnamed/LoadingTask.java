package unnamed;

/**
 * Repeatedly schedules the form's run method on the display thread while the
 * form is loading.
 */
public final class LoadingTask
        implements Runnable {

    private final SettingsForm form;

    public LoadingTask(SettingsForm form) {
        this.form = form;
    }

    public final void run() {
        // Polls every 1.5 s until the form clears its loading flag.
        while (SettingsForm.isLoading(this.form)) {
            ScreenManager me = GuiMaster.getDisplayHolder();

            // Skips scheduling while no display exists, but keeps polling.
            if (me != null && me.display != null) {
                me.display.callSerially(SettingsForm.getForm(this.form));

            }
            try {
                Thread.sleep(1500l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
