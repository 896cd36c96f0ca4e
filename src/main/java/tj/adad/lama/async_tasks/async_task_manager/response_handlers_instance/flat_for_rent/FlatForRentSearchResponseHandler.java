/*
 * Collects the result of a flat search. A JSON array reply is mapped by Jackson into a list of
 * FlatForRentSearchResult, and a JSON object reply is read only for an "error" message. Each of
 * the three failure callbacks stores the HTTP status. Every path ends by calling the parent's
 * onProgressFinish, after which the caller checks getFoundedFlats, getErrorMessage and
 * getStatusCode to tell which case happened.
 */
package tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.flat_for_rent;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.download.entity.flat_for_rent.FlatForRentSearchResult;

public class FlatForRentSearchResponseHandler extends LamaJsonResponseHandler {
    private List<FlatForRentSearchResult> foundedFlats;
    private Integer statusCode = -1;
    private String errorMessage;

    public FlatForRentSearchResponseHandler(Resources resources) {
        super(resources);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // constructCollectionType builds the List<FlatForRentSearchResult> type at runtime,
            // because List.class alone loses its element type to erasure. If mapping throws, the
            // list stays null.
            foundedFlats = objectMapper.readValue(response.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, FlatForRentSearchResult.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onProgressFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // isNull is true both when the key is missing and when it holds JSON null, so only a real
        // error value is stored. An object without it leaves all three results at their defaults:
        // null list, null message and status -1.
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

    public List<FlatForRentSearchResult> getFoundedFlats() {
        return foundedFlats;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
