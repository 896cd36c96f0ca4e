/*
 * Maps a successful JSON object response into a FlatDetail with a new Jackson ObjectMapper and
 * keeps it for getFlatDetail. Each of the three failure overloads records only the HTTP status
 * code. Every callback, success or failure, ends with onProgressFinish, so the attached tracker is
 * completed and detached.
 */
package tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.download.entity.FlatDetail;

public class FlatDetailResultResponseHandler extends LamaJsonResponseHandler {

    private FlatDetail flatDetail;
    /**
     * Stays -1 after success, because only the failure overloads assign it; the success handler's
     * statusCode parameter shadows this field.
     */
    private Integer statusCode = -1;

    public FlatDetailResultResponseHandler(Resources resources) {
        super(resources);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        ObjectMapper mapper = new ObjectMapper();

        try {
            flatDetail = mapper.readValue(response.toString(), FlatDetail.class);
        } catch (IOException e) {
            // A mapping failure is only printed, so flatDetail stays null while progress still
            // finishes below.
            e.printStackTrace();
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

    public FlatDetail getFlatDetail() {
        return flatDetail;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
