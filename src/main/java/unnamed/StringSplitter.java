package unnamed;

/**
 * PathUtil whose {key} placeholders are resolved by getMessage(key). The static text and path
 * helpers are PathUtil's.
 */
public abstract class StringSplitter extends PathUtil {

    public abstract String getMessage(String key);

    public final String resolve(String key) {
        return getMessage(key);
    }

    /** Replaces each {key} in text by getMessage(key); null stays null. */
    public final String resolveValue(String text) {
        return text == null ? null : substitute(text);
    }

    /** Replaces each {key} in text by getMessage(key); null stays null. */
    public final String formatMessage(String text) {
        return text == null ? null : substitute(text);
    }
}
