package tj.adad.lama.async_tasks.async_task_manager;

/**
 * Receives progress text and a dismiss signal from a LamaJsonResponseHandler.
 */
public interface IProgressTracker {

	/**
	 * Called when the progress bar needs its message updated.
	 * 
	 * @param message
	 *            The new message the progress bar should display
	 */
	public void onProgress(String message);

	/**
	 * Called when the progress bar should be dismissed.
	 */
	public void onComplete();
}
