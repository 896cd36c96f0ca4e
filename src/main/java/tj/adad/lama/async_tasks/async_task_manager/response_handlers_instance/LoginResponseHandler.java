/*
 * Interprets a login response as a JSON object. If it has no error value, Jackson maps it into a
 * LoginEntity; otherwise its error string is kept for getErrorMessage. Failure overloads store
 * only the HTTP status code, and each path finishes progress through onProgressFinish.
 */
package tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.adad.lama.R;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.download.entity.LoginEntity;

public class LoginResponseHandler extends LamaJsonResponseHandler {

    private String errorMessage;
    private LoginEntity loginEntity;
    /**
     * Starts at -1 and is changed only by the failure overloads.
     */
    private Integer statusCode = -1;

    public LoginResponseHandler(Resources resources) {
        super(resources);
        // Replaces the uploading message the super constructor just set, so any tracker attached
        // later shows the login text instead.
        mProgressMessage = resources.getString(R.string.login_progress_message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        // At most one of loginEntity or errorMessage gets filled. {"error":"x"} takes the else
        // branch and sets errorMessage to "x", while an object lacking the key, or holding null
        // there, is mapped whole.
        if (response.isNull("error")) {
            ObjectMapper mapper = new ObjectMapper();

            try {
                loginEntity = mapper.readValue(response.toString(), LoginEntity.class);
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else {
            try {
                errorMessage = response.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onProgressFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        this.statusCode = statusCode;
        super.onProgressFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        this.statusCode = statusCode;
        super.onProgressFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        this.statusCode = statusCode;
        super.onProgressFinish();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public LoginEntity getLoginEntity() {
        return loginEntity;
    }
}
