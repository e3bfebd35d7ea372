package unnamed;

/**
 * Owner of a property description (PropertySpec): told the key of the property when its value
 * changed, and applies it. The same listener as SettingListener under the older name.
 */
public interface MessageSink extends SettingListener {
}
