package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Runnable that rebuilds the NmsScreen list from NmsStore. Without a current position it loads
 * records with queryRecords(25, 32, ...) and offers the map, new, search, new-address, delete,
 * delete-all and backup commands. With a position it uses queryRecords(128, 32, ...) and, of these
 * commands, offers only send. Each entry becomes one row of subject and address with an icon
 * picked from its flags, and the finally block shows the current screen and calls clearBusy
 * whatever happened.
 */
final class NmsStoreLoader implements Runnable {
    private final NmsScreen screen;

    NmsStoreLoader(NmsScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            // Old rows are cleared first so a reload does not append duplicates.
            this.screen.deleteAll();
            if(NmsScreen.getCurrentPosition(this.screen) == null) {
            	NmsScreen.setEntries(this.screen, NmsStore.queryRecords(25, 32, null, false));
                // Each branch removes the other mode's commands, so switching modes leaves no
                // stale menu items; MIDP takes no action when a command to remove is absent or one
                // to add is already present.
                this.screen.removeCommand(NmsScreen.getSendCommand());
                this.screen.addCommand(NmsScreen.getShowMapCommand());
                this.screen.addCommand(NmsScreen.getNewCommand());
                this.screen.addCommand(NmsScreen.getSearchCommand());
                this.screen.addCommand(NmsScreen.getNewAddressCommand());
                this.screen.addCommand((NmsScreen.getDeleteCommand()));
                this.screen.addCommand(NmsScreen.getDeleteAllCommand());
                this.screen.addCommand(NmsScreen.getBackupCommand());
            } else {
            	NmsScreen.setEntries(this.screen, NmsStore.queryRecords(128, 32, null, false));
                this.screen.removeCommand(NmsScreen.getShowMapCommand());
                this.screen.removeCommand((NmsScreen.getNewCommand()));
                this.screen.removeCommand((NmsScreen.getSearchCommand()));
                this.screen.removeCommand((NmsScreen.getNewAddressCommand()));
                this.screen.removeCommand((NmsScreen.getDeleteCommand()));
                this.screen.removeCommand((NmsScreen.getDeleteAllCommand()));
                this.screen.removeCommand((NmsScreen.getBackupCommand()));
                this.screen.addCommand((NmsScreen.getSendCommand()));
            }

            // an empty store gets a default entry
            if(NmsScreen.getEntries(this.screen) == null || NmsScreen.getEntries(this.screen).length == 0) {
            	// The placeholder keeps the list non-empty, so the loop below draws at least one
            	// row.
            	NmsScreen.setEntries(this.screen, new NmsMessage[]{new NmsMessage("nav.example/service/nms.jsp", "nms@service", "", null,
                									(short)144, null)});
            }

            for(int i = 0; i < NmsScreen.getEntries(this.screen).length; ++i) {
                Image icon;
                // flag128 is checked before flag2: flag128 with flag256 gives a_TENMS, flag128
                // alone a_TNMS, then flag2 gives ae_NMS and anything else a_NMS.
                if(NmsScreen.getEntries(this.screen)[i].isFlag128()) {
                    if(NmsScreen.getEntries(this.screen)[i].isFlag256()) {
                        icon = IconLoader.loadIcon("a_TENMS.png");
                    } else {
                        icon = IconLoader.loadIcon("a_TNMS.png");
                    }
                } else if(NmsScreen.getEntries(this.screen)[i].isFlag2()) {
                    icon = IconLoader.loadIcon("ae_NMS.png");
                } else {
                    icon = IconLoader.loadIcon("a_NMS.png");
                }

                // Row text is subject, one space, then address, e.g. subject "Hi" and address
                // "x@y" give "Hi x@y".
                this.screen.append((new StringBuffer()).append(NmsScreen.getEntries(this.screen)[i].getSubject()).append(" ").append(NmsScreen.getEntries(this.screen)[i].getAddress()).toString(), icon);
            }
        } catch (Exception e) {
            // A failure is logged and shown; rows appended before it stay in the list.
            Log.logAndShowException("0077 Konnte NMS store nicht \u00f6ffnen", e);
        } finally {
            // Runs after success or failure, so the current screen is shown and clearBusy is
            // called with false in both cases.
            DisplayManager.getDisplayCanvas().show(NmsScreen.getCurrent());
            NmsScreen.clearBusy(this.screen, false);
        }

    }
}
