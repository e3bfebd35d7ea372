package unnamed;

/**
 * Told when a property of PropertyManager changes.
 */
public interface SettingListener {

    void onSettingChanged(String key);
}
