package unnamed;

/**
 * The key assignment component ("KeyAssign"): a phone key can be given one of the commands that
 * the host offers as KeyBinding (GPS on/off, map on/off, place search, ...). The assignment of a
 * key code is kept in the property "key.<code>" as the id of the command, edited in the settings
 * group "Tastenbelegung"; MapGuiLayer finds this
 * component in the host's list by its name and asks map(keyCode) before handling a key itself.
 */
public final class KeyAssign implements IntMapper {

    public static NavContext host = null;
    public static KeyAssign instance = null;

    public KeyAssign(NavContext host) {
        KeyAssign.host = host;
        KeyAssign.instance = this;
        // The assignments are a settings group of their own ("Tastenbelegung"): one number field
        // per phone key 0-9, * and #, holding the id of its command (0: none). The field's help
        // lists the commands the host offers.
        StringBuffer help = new StringBuffer("0 keiner");
        for (int i = 0; i < KeyBinding.count(); i++) {
            help.append(", ").append(KeyBinding.get(i).getKind()).append(' ').append(KeyBinding.get(i).getTitle());
        }
        int group = ((Integer) host.getSettings().register("Tastenbelegung", null, null, null)).intValue();
        String keys = "0123456789*#";
        for (int i = 0; i < keys.length(); i++) {
            PropertyManager.getInstance().defineProperty("key." + (int) keys.charAt(i), "0",
                    new PropertyInfo(group, 3, 2, help.toString(), null, "Taste " + keys.charAt(i), null));
        }
    }

    /**
     * Runs the command assigned to the key and returns its id, or 0 when the key has none.
     */
    public final int map(int keyCode) {
        int commandId = PropertyManager.getInstance().getPropertyInt2("key." + keyCode);
        if (commandId == 0) {
            return 0;
        }
        TreeItem command = KeyBinding.findByCode(commandId);
        if (command == null) {
            return 0;
        }
        command.attach(command);
        return commandId;
    }

    public final String toString() {
        return "KeyAssign";
    }

    /** Any object whose toString() is "KeyAssign" counts as equal. */
    public final boolean equals(Object object) {
        return object != null && toString().equals(object.toString());
    }

    public final int hashCode() {
        return toString().hashCode();
    }
}
