/*
 * Single callback that receives a LamaJsonResponseHandler holding a request's outcome.
 */
package tj.adad.lama.async_tasks.async_task_manager;

public interface OnTaskCompleteListener {
    void onTaskComplete(LamaJsonResponseHandler result);
}
