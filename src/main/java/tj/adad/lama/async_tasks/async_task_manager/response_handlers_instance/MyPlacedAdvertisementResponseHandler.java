/*
 * Maps a JSON array response into the list returned by getUserFlats, using Jackson with a
 * collection type of FlatForSearchResult. A JSON object response only has its "error" value
 * captured, and the failure overloads capture only the HTTP status code. Every path calls
 * onProgressFinish last, so the tracker is completed and detached whatever the outcome.
 */
package tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.download.entity.FlatForSearchResult;

public class MyPlacedAdvertisementResponseHandler extends LamaJsonResponseHandler {

    private List<FlatForSearchResult> userFlats;
    /**
     * Holds -1 unless a failure overload ran; the success methods' own statusCode parameter hides
     * this field.
     */
    private Integer statusCode = -1;
    private String errorMessage;

    public MyPlacedAdvertisementResponseHandler(Resources resources) {
        super(resources);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

        ObjectMapper mapper = new ObjectMapper();

        try {
            // The whole array is converted in one readValue call. If it throws, the assignment
            // never happens and userFlats is left as it was rather than partly filled.
            userFlats = mapper.readValue(response.toString(), mapper.getTypeFactory().constructCollectionType(List.class, FlatForSearchResult.class));
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onProgressFinish();
    }

    /**
     * This object path records only "error", and finishes progress like the array path.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        // A missing key and an explicit JSON null both count as null here, so only an object such
        // as {"error":"x"} sets errorMessage.
        if (!response.isNull("error")) {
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

    public List<FlatForSearchResult> getUserFlats() {
        return userFlats;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
