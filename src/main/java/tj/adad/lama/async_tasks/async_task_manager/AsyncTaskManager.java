package tj.adad.lama.async_tasks.async_task_manager;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows a progress dialog while its response handler's request runs, and hands the handler to the
 * listener when the request ends. retainTask detaches the handler so that an activity can keep it
 * across a rotation and set it up again.
 */
public class AsyncTaskManager implements IProgressTracker {

    private final OnTaskCompleteListener mTaskCompleteListener;
    private final ProgressDialog mProgressDialog;
    private LamaJsonResponseHandler mResponseHandler;

    public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener) {
        mTaskCompleteListener = taskCompleteListener;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
    }

    public void setupTask(LamaJsonResponseHandler responseHandler) {
        mResponseHandler = responseHandler;
        if (mResponseHandler != null) {
            mResponseHandler.setProgressTracker(this);
        }
    }

    @Override
    public void onProgress(String message) {
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onComplete() {
        mProgressDialog.dismiss();
        LamaJsonResponseHandler responseHandler = mResponseHandler;
        mResponseHandler = null;
        mTaskCompleteListener.onTaskComplete(responseHandler);
    }

    public LamaJsonResponseHandler retainTask() {
        if (mResponseHandler != null) {
            mResponseHandler.setProgressTracker(null);
        }
        mProgressDialog.dismiss();
        return mResponseHandler;
    }
}
