package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * The MIDlet as a user starts it: MicroEmulator (headless, memory record stores, a file system
 * root with the cards c/ and e/ in a fresh folder, Bluetooth on bluecove's in-process emulator)
 * starts NavBrowser from the JAD, and the test drives its screens through their own commands,
 * keys and menu lists. One phone a test JVM (surefire forks a JVM a test class).
 */
final class Phone {
    static final int FIRE = -5;
    private static Phone phone;
    private static javax.microedition.lcdui.Image screen;

    final File root;
    final NavBrowser browser;

    private Phone(File root, NavBrowser browser) {
        this.root = root;
        this.browser = browser;
    }

    /** Starts the MIDlet once for this JVM and goes through the first start to the map screen. */
    static synchronized Phone start() throws Exception {
        if (phone != null) {
            return phone;
        }
        boot();
        phone.waitFor("Karten Verzeichnis");
        phone.fire();
        phone.waitFor("Nutzungsbedingungen");
        phone.command("Zustimmen");
        phone.waitFor(GameScreen.class);
        return phone;
    }

    static String freePort() throws Exception {
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        return "" + free.getLocalPort();
    }

    /** Starts a class of the build (a stand-in) in its own JVM, with the test's class path. */
    static Process java(String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
        command.addAll(java.util.Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /** Reads the process's output up to the line that holds the text, which shows it is up; returns that line. */
    static String lineOf(Process process, String text) throws Exception {
        java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && line.indexOf(text) < 0) {
            // not up yet
        }
        return line;
    }

    /** Starts the MIDlet, which shows its first screen. */
    static Phone boot() throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        // bluecove's emulated stack runs its device registry inside this JVM, on a free port
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        System.setProperty("bluecove.emu.rmiRegistryPort", freePort());
        File root = File.createTempFile("phone", "");
        root.delete();
        new File(root, "c").mkdirs();
        new File(root, "e").mkdirs();
        return launch(root, null);
    }

    /**
     * Leaves through the MENU page's "Exit" and starts the MIDlet again on the same card and
     * record stores, as a user starting it a second time.
     */
    Phone restart() throws Exception {
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        home();
        choose("Exit");
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == browser; i++) {
            Thread.sleep(50);
        }
        // the exit's reset of the program's state (AppResetTask, queued) ends before the next start
        for (int i = 0; i < 100 && AppContext.instance != null; i++) {
            Thread.sleep(50);
        }
        if (AppContext.instance != null) {
            // MicroEmulator dropped it with the destroyed MIDlet (a phone starts on fresh state)
            fendelor.apps.navBrowser.NavBrowser.resetApp(false);
        }
        Thread.sleep(200);
        return launch(root, stores);
    }

    private static synchronized Phone launch(File root, RecordStoreManager stores) throws Exception {
        PhoneDisplay.install();
        Common emulator = new Common(PhoneDisplay.context);
        List params = new ArrayList();
        params.add("--usesystemclassloader");
        params.add("--rms");
        params.add("memory");
        params.add("--propertiesjad");
        params.add(new File("src/main/jad/NavBrowser.jad").getAbsolutePath());
        params.add(NavBrowser.class.getName());
        emulator.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (stores != null) {
            emulator.setRecordStoreManager(stores);
        }
        Map fs = new HashMap();
        fs.put("fsRoot", root.getAbsolutePath());
        emulator.registerImplementation("org.microemu.cldc.file.FileSystem", fs, false);
        emulator.initMIDlet(true);
        phone = new Phone(root, (NavBrowser) MIDletBridge.getCurrentMIDlet());
        return phone;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    /** Paints the shown screen, as the phone's display does; a splash works after its first paint. */
    static void paint() {
        if (screen == null) {
            screen = javax.microedition.lcdui.Image.createImage(240, 320);
        }
        display().paint(screen.getGraphics());
    }

    /** Waits up to ten seconds for a screen whose title holds the text. */
    Displayable waitFor(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null && d.getTitle() != null && d.getTitle().indexOf(title) >= 0) {
                return d;
            }
            paint();
            Thread.sleep(50);
        }
        throw new AssertionError("no screen \"" + title + "\", shown: " + describe(current()) + "\n" + text());
    }

    /** Waits up to ten seconds for a screen of the given class. */
    Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (type.isInstance(current())) {
                return current();
            }
            paint();
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + ", shown: " + describe(current()) + "\n" + text());
    }

    static String describe(Displayable d) {
        return d == null ? "nothing" : d.getClass().getName() + " \"" + d.getTitle() + "\"";
    }

    /**
     * Waits until the display has run what was queued before (a screen switch is queued, an
     * alert is not), as a user's next key comes after the screen shows.
     */
    static void settle() throws InterruptedException {
        deliver(() -> { });
    }

    /**
     * Runs a user's action on the display's event thread, where the phone delivers commands and
     * list choices, and waits up to five seconds for it.
     */
    static void deliver(final Runnable action) throws InterruptedException {
        final boolean[] done = new boolean[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            if (!done[0]) {
                done.wait(5000);
            }
        }
    }

    /** Runs the command with this label on the current screen, as its soft key would. */
    void command(String label) throws Exception {
        settle();
        Displayable d = current();
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                final CommandListener listener = (CommandListener) call(d, "getCommandListener");
                deliver(() -> listener.commandAction(c, d));
                return;
            }
        }
        throw new AssertionError("no command \"" + label + "\" on " + describe(d));
    }

    /** Closes the shown Alert with its first command, as its soft key would. */
    void dismiss() throws Exception {
        Displayable d = waitFor(javax.microedition.lcdui.Alert.class);
        Vector commands = (Vector) call(d, "getCommands");
        final CommandListener listener = (CommandListener) call(d, "getCommandListener");
        final Command c = commands.isEmpty() ? javax.microedition.lcdui.Alert.DISMISS_COMMAND : (Command) commands.elementAt(0);
        deliver(() -> listener.commandAction(c, d));
    }

    /** Chooses the row with this text on the current List. */
    void select(String text) throws Exception {
        final int index = row(text);
        final javax.microedition.lcdui.List shown = (javax.microedition.lcdui.List) current();
        Command select = (Command) field(javax.microedition.lcdui.List.class, shown, "selCommand");
        final Command c = select != null ? select : javax.microedition.lcdui.List.SELECT_COMMAND;
        final CommandListener listener = (CommandListener) call(shown, "getCommandListener");
        deliver(() -> {
            shown.setSelectedIndex(index, true);
            listener.commandAction(c, shown);
        });
    }

    /** Highlights the shown list's row that holds the text, as the cursor keys do. */
    void mark(String text) throws Exception {
        final int index = row(text);
        final javax.microedition.lcdui.List shown = (javax.microedition.lcdui.List) current();
        deliver(() -> shown.setSelectedIndex(index, true));
    }

    /** The index of the shown list's row that holds the text; a list still being filled gets up to ten seconds. */
    private int row(String text) throws Exception {
        settle();
        for (int n = 0; n < 200; n++) {
            javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
            for (int i = 0; i < list.size(); i++) {
                if (list.getString(i).indexOf(text) >= 0) {
                    return i;
                }
            }
            paint();
            Thread.sleep(50);
        }
        throw new AssertionError("no row \"" + text + "\" on " + describe(current()) + "\n" + text());
    }

    /** Types the text into the form's text field with this label. */
    void enter(String label, String text) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && label.equals(item.getLabel())) {
                ((TextField) item).setString(text);
                return;
            }
        }
        throw new AssertionError("no field \"" + label + "\" on " + describe(form));
    }

    /** Changes the form's text field with this label, as typing into it does. */
    void edit(String label, String text) throws Exception {
        enter(label, text);
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                final javax.microedition.lcdui.ItemStateListener listener = (javax.microedition.lcdui.ItemStateListener)
                        field(Form.class, form, "itemStateListener");
                final Item item = form.get(i);
                deliver(() -> listener.itemStateChanged(item));
                return;
            }
        }
    }

    /** Picks the option of the form's choice group with this label, as the pop-up would. */
    void pick(String label, String option) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof javax.microedition.lcdui.ChoiceGroup && label.equals(form.get(i).getLabel())) {
                javax.microedition.lcdui.ChoiceGroup group = (javax.microedition.lcdui.ChoiceGroup) form.get(i);
                for (int j = 0; j < group.size(); j++) {
                    if (option.equals(group.getString(j))) {
                        group.setSelectedIndex(j, true);
                        final javax.microedition.lcdui.ItemStateListener listener = (javax.microedition.lcdui.ItemStateListener)
                                field(Form.class, form, "itemStateListener");
                        if (listener != null) {
                            deliver(() -> listener.itemStateChanged(group));
                        }
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no choice \"" + label + "\" with \"" + option + "\" on " + describe(form));
    }

    /** The text a shown Alert, Form or List holds, for checking a message. */
    String text() {
        Displayable d = current();
        StringBuffer text = new StringBuffer(String.valueOf(d.getTitle()));
        if (d instanceof javax.microedition.lcdui.Alert) {
            text.append('\n').append(((javax.microedition.lcdui.Alert) d).getString());
        } else if (d instanceof Form) {
            for (int i = 0; i < ((Form) d).size(); i++) {
                Item item = ((Form) d).get(i);
                text.append('\n').append(item.getLabel()).append(": ").append(
                        item instanceof TextField ? ((TextField) item).getString()
                        : item instanceof javax.microedition.lcdui.StringItem
                        ? ((javax.microedition.lcdui.StringItem) item).getText()
                        : item instanceof javax.microedition.lcdui.ChoiceGroup
                                && ((javax.microedition.lcdui.ChoiceGroup) item).getSelectedIndex() >= 0
                        ? ((javax.microedition.lcdui.ChoiceGroup) item).getString(
                                ((javax.microedition.lcdui.ChoiceGroup) item).getSelectedIndex()) : "");
            }
        } else if (d instanceof javax.microedition.lcdui.List) {
            for (int i = 0; i < ((javax.microedition.lcdui.List) d).size(); i++) {
                text.append('\n').append(((javax.microedition.lcdui.List) d).getString(i));
            }
        }
        return text.toString();
    }

    void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(100);
    }

    void fire() throws InterruptedException {
        key(FIRE);
    }

    /**
     * Chooses the row with this label in one of the map screen's bottom bar pages (MENU, SUCHE,
     * ZOOM, TRACK, WP, NMS), or that row itself, as FIRE on the open page does.
     */
    void choose(Object label) throws Exception {
        settle();
        MainMenu bar = map().getToolbar();
        // a row that a task of the last step still adds gets up to ten seconds
        for (int n = 0; n < 200; n++) {
            MemberInfo[] pages = (MemberInfo[]) field(MenuPane.class, bar, "items");
            // the last page first: the NMS page's "NMS Verwaltung" before the MENU page's
            for (int p = pages.length - 1; p >= 0; p--) {
                if (pages[p].content instanceof ScrollableItemList) {
                    final ScrollableItemList list = (ScrollableItemList) pages[p].content;
                    for (int i = 0; i < list.getItemCount(); i++) {
                        final Widget row = list.getItem(i);
                        if (row instanceof MenuItem && (row == label || String.valueOf(((MenuItem) row).getLabel()).equals(label))) {
                            final int index = i;
                            deliver(() -> list.handle(true, row, index));
                            return;
                        }
                    }
                }
            }
            paint();
            Thread.sleep(50);
        }
        throw new AssertionError("no menu row \"" + label + "\"");
    }

    /** Back to the map screen, as the program shows it after a job. */
    void home() throws Exception {
        // a screen a background task of the last job still sets comes first
        for (int i = 0; i < 5 && !(current() instanceof GameScreen && i > 0); i++) {
            GuiMaster.getDisplayHolder().setScreen(map().getCanvas());
            settle();
            Thread.sleep(200);
            settle();
        }
        waitFor(GameScreen.class);
    }

    MapGuiLayer map() throws Exception {
        return (MapGuiLayer) field(NavBrowser.class, browser, "mapController");
    }

    File file(String path) {
        return new File(root, path);
    }

    /** Waits up to ten seconds for the file under the phone's file system root. */
    File waitForFile(String path) throws InterruptedException {
        for (int i = 0; i < 200 && !file(path).exists(); i++) {
            paint();
            Thread.sleep(50);
        }
        return file(path);
    }

    static Object call(Displayable d, String name) throws Exception {
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

    static Object field(Class type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
