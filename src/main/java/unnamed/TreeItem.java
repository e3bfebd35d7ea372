package unnamed;

/**
 * A command that can be assigned to a key: it has a title, a description (subtitle) and an id
 * (kind). attach runs the item: a KeyBinding passes itself to its handler, and the handler
 * (NavBrowser, MapGuiLayer) performs the command the item stands for.
 */
public interface TreeItem {
    public Object attach(TreeItem item);

    public String getTitle();

    public String getSubtitle();

    public int getKind();
}
