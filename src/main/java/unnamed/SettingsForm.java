package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Form for choosing the activity and the statistic values which are shown in
 * the statistic panel.
 */
public final class SettingsForm
        extends Form implements Runnable, CommandListener, ItemStateListener {

    private Command backCommand = null;

    /** List of optional statistics in the form. */
    private FlagChoiceGroup flagGroup = null;

    /** Items which can be listed inside the form. */
    private Object[] items = null;

    /**
     * True while a LoadingTask loop runs; cleared when the form is left.
     */
    private boolean loading = false;

    private SettingsForm self = null;

    /**
     * Connected owner, which will be updates if the statistic settings have
     * changed.
     */
    private PageListener owner = null;

    /** Screen, where to return after leaving this screen for the last time. */
    private Object returnTo = null;

    private StatisticsService state = null;

    /**
     * Creates a new SettingsForm.
     *
     * @param title Title of the form.
     * @param owner Owner which is refreshed when the form is left.
     * @param returnTo Screen where to switch on leaving the form (can be a
     * Displayable or DisplayHolder instance).
     */
    public SettingsForm(String title, PageListener owner, Object returnTo) {

        super(title);

        // initialise default settings and items
        this.backCommand = new Command("Zurück", Command.BACK, 1);

        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setItemStateListener(this);

        // The values, names and flags must share order and length, because commandAction maps flag
        // n to items[n].
        this.items = StatisticsManager.getInstance().getValues(2);
        String[] names = StatisticsManager.getInstance().getNames(2);
        boolean[] states = StatisticsManager.getInstance().getActiveFlags();

        ChoiceGroup activity = new ChoiceGroup("Aktivität", ChoiceGroup.POPUP);
        activity.append("Wandern", IconLoader.loadIconNoScale("wandern.png"));
        activity.append("Biken", IconLoader.loadIconNoScale("rad.png"));

        // Replaces the listener set above, since a Form keeps only one item state listener.
        this.setItemStateListener(new ActivityItemListener(this));
        // activityLevel indexes the two entries, so it must be 0 or 1.
        activity.setSelectedIndex(Settings.getInstance().activityLevel, true);

        this.append(activity);

        this.flagGroup = new FlagChoiceGroup(names, states);

        this.append(this.flagGroup);

        this.self = this;
        this.owner = owner;
        this.returnTo = returnTo;

        this.state = StatisticsManager.getInstance();
    }

    /**
     * Does nothing.
     *
     * @param item The item where the state has changed.
     */
    public final void itemStateChanged(Item item) {
    }

    /**
     * Processes back command duties.
     *
     * @param cmd The command which should be processed.
     * @param disp The screen which shows the command.
     */
    public final void commandAction(Command cmd, Displayable disp) {

        // "Zurück" command
        if (cmd == this.backCommand) {
            // activate all options which have been chosen
            boolean[] current = this.flagGroup.getSelectedFlags2();

            // Every statistic is explicitly activated or deactivated, not only the changed ones.
            for (int n = 0; n < current.length; n++) {
                if (current[n]) {
                    // activate the depending entry
                    this.state.activate(
                            ((Statistic) this.items[n]).getId());
                } else {
                    // deactivate
                    this.state.deactivate(
                            ((Statistic) this.items[n]).getId());
                }
            }

            // only update the statistic panel
            this.owner.refreshControls();
            // Stops the LoadingTask loop after its current sleep.
            this.loading = false;

            SettingsForm sf = this;

            ScreenManager hold = GuiMaster.getDisplayHolder();

            if (hold.currentScreen != null) {
                hold.currentScreen.setTicker(null);
            }

            sf.loading = false;
            // switch back to the previous screen
            GuiMaster.getDisplayHolder().setScreen(sf.returnTo);
        }
    }

    /**
     * Shows the form and starts the loading task if it is not yet running.
     */
    public final void startLoading() {
        // display the form immediately
        GuiMaster.getDisplayHolder().setScreen(this);

        // Guards against starting a second loading thread.
        if (this.loading == false) {
            this.loading = true;
            new Thread(new LoadingTask(this)).start();
        }
    }

    /**
     * Collects the value texts of the attached statistic items and shows them in the flag group.
     */
    public final void run() {
        // Executed on the display thread through callSerially from LoadingTask.
        String[] statusTexts = new String[this.items.length];

        for (int n = 0; n < statusTexts.length; n++) {
            statusTexts[n] = ((Statistic) this.items[n]).getValueText();
        }

        FlagChoiceGroup me = this.flagGroup;

        me.reset(statusTexts);
    }

    /**
     * Accessor used by LoadingTask to poll the loading flag.
     */
    static boolean isLoading(SettingsForm sf) {
        SettingsForm sform = sf;
        return sform.loading;
    }

    static SettingsForm getForm(SettingsForm sf) {
        return sf.self;
    }
}
