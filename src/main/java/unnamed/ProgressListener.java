package unnamed;

/**
 * Interface for receiving download progress callbacks
 */
public interface ProgressListener {

    /**
     * Called when download progress changes
     * @param percent the download progress percentage (0-100)
     */
    void onProgress(int percent);
}
