package unnamed;

/**
 * The PC connection feature. Its switch is a boolean setting under its name in the "Plugins" group
 * (flag 128), enabled giving the default; while it is on, a SocketServer serves the phone's files
 * on port 1521 (see SocketConnectionHandler).
 */
public final class PcConnectFeature implements SettingListener {

    public final String name;
    public final boolean enabled;
    private SocketServer server;

    public PcConnectFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        PropertyManager.getInstance().defineProperty(name, enabled ? "true" : "false",
                new PropertyInfo(128, 2, 0, "", null, this));
        onSettingChanged(name);
    }

    /** Starts the server when the switch is on and none runs, stops it when the switch is off. */
    public final void onSettingChanged(String key) {
        if (PropertyManager.getInstance().getPropertyBoolean(name)) {
            if (server == null) {
                server = new SocketServer();
                server.start2(new Logger(1521, name, null));
            }
        } else if (server != null) {
            server.stop2();
            server = null;
        }
    }
}
