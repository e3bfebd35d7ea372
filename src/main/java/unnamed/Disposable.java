package unnamed;

/**
 * A component that frees its resources when disposed.
 */
public interface Disposable {
    public void dispose();
}
