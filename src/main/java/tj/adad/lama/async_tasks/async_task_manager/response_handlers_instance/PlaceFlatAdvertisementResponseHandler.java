/*
 * Reads a placement response as a JSON object carrying either a "success" or an "error" string,
 * exposed by getSuccessMessage and getErrorMessage, with no entity mapping. Failure overloads
 * record the HTTP status code only. Every callback ends in onProgressFinish.
 */
package tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance;

import android.content.res.Resources;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;

public class PlaceFlatAdvertisementResponseHandler extends LamaJsonResponseHandler {
    private String errorMessage;
    private String successMessage;
    /**
     * Remains -1 while no failure overload has run.
     */
    private Integer statusCode = -1;

    public PlaceFlatAdvertisementResponseHandler(Resources resources) {
        super(resources);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        // When "error" is absent or null, "success" is read instead; for example {"success":"ok"}
        // stores "ok". If that key is also missing, getString throws a JSONException, which is
        // printed and leaves successMessage null.
        if (response.isNull("error")) {
            try {
                successMessage = response.getString("success");
            } catch (JSONException e) {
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

    public String getSuccessMessage() {
        return successMessage;
    }
}
