package unnamed;

/**
 * A settings item that writes its shown value back to its property. PropertyViewer calls save on
 * every item state change, so a change is stored at once.
 */
public interface Editable {
    public void save();
}
