/*
 * Turns a registration response into one of two results. A JSON object lacking an error value is
 * mapped by Jackson into a RegistrationResult; otherwise the string under its "error" key is kept.
 * Failure overloads keep only the HTTP status code, and all callbacks finish with
 * onProgressFinish, which completes and detaches any tracker.
 */
package tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.download.entity.RegistrationResult;

public class RegistrationResponseHandler extends LamaJsonResponseHandler {

    private RegistrationResult registrationResult;
    /**
     * Unchanged at -1 after a success callback, because that method's parameter named statusCode
     * shadows this field.
     */
    private Integer statusCode = -1;
    private String errorMessage;

    public RegistrationResponseHandler(Resources resources) {
        super(resources);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        if (response.isNull("error")) {
            ObjectMapper mapper = new ObjectMapper();

            try {
                // On an IOException from mapping, neither registrationResult nor errorMessage is
                // set, yet progress still finishes.
                registrationResult = mapper.readValue(response.toString(), RegistrationResult.class);
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else {
            // Reached when "error" holds a non-null value; for example {"error":"x"} sets
            // errorMessage to "x".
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


    public RegistrationResult getRegistrationResult() {
        return registrationResult;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
