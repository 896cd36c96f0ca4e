/*
 * Holds the outcome of one flat-detail request. A successful JSON object is turned by Jackson into
 * a FlatForRentDetail, while any of the three failure callbacks records the HTTP status instead.
 * Every callback ends by calling the parent's onProgressFinish, and the caller reads the result
 * afterwards through getFlatDetail and getStatusCode.
 */
package tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.flat_for_rent;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.download.entity.flat_for_rent.FlatForRentDetail;

public class FlatForRentDetailResultResponseHandler extends LamaJsonResponseHandler {
    private FlatForRentDetail flatDetail;
    /**
     * Stays -1 unless a failure callback runs, so -1 together with a non-null detail means
     * success. A parse error in onSuccess leaves the detail null while the status is still -1.
     */
    private Integer statusCode = -1;

    public FlatForRentDetailResultResponseHandler(Resources resources) {
        super(resources);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            flatDetail = objectMapper.readValue(response.toString(), FlatForRentDetail.class);
        } catch (IOException e) {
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

    public FlatForRentDetail getFlatDetail() {
        return flatDetail;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
