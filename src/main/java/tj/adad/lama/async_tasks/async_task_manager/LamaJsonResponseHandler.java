/*
 * Base JSON response handler that passes request progress to an optional IProgressTracker, using
 * an uploading message read from resources in the constructor. Attaching a tracker shows it that
 * message at once. Each progress callback with nonzero bytes written shows it again.
 * onProgressFinish completes the tracker and then detaches it, and subclasses call it from their
 * outcome callbacks.
 */
package tj.adad.lama.async_tasks.async_task_manager;

import android.content.res.Resources;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;

import tj.adad.lama.R;

public class LamaJsonResponseHandler extends JsonHttpResponseHandler implements Serializable {

    protected Throwable error = null;

    protected IProgressTracker mProgressTracker;
    protected final Resources mResources;
    protected String mProgressMessage;
    protected Boolean mResult;

    public LamaJsonResponseHandler(Resources resources) {
        mResources = resources;
        mProgressMessage = mResources.getString(R.string.uploading_message);
    }

    public void setProgressTracker(IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;

        if (this.mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);

            // A tracker attached after mResult is set is completed immediately rather than left
            // waiting.
            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        if (mProgressTracker != null && bytesWritten != 0) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    public void onProgressFinish() {
        if (mProgressTracker != null) { mProgressTracker.onComplete(); }
        // Detaching keeps later progress callbacks from reaching a finished tracker.
        this.mProgressTracker = null;
    }

    public Boolean getmResult() {
        return mResult;
    }

    public Throwable getError() {
        return error;
    }
}
