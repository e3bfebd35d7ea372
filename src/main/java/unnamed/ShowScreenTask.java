package unnamed;

/**
 * Class ShowScreenTask notifies the current search form that its results are ready.
 */
final class ShowScreenTask implements Runnable {
	/**
	 *  Creates a new instance of class ShowScreenTask.
	 *
	 * @param  handler  the creating handler (not used).
	 */
	ShowScreenTask(final LocationSelectHandler handler) {
	}

	/**
	 *  Method run notifies the current search form.
	 */
	public final void run() {
		// Requires LocationSearchForm to have a current instance; the handler is never stored.
		LocationSearchForm.getCurrentInstance().onResultsReady();
	}
}
