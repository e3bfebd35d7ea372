package unnamed;

/**
 * Told by the statistic settings form that the settings changed, so the shown controls are
 * rebuilt.
 */
public interface PageListener {
    public void refreshControls();
}
