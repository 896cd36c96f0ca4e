/*
 * Maps a JSON array response into a list of FlatForSearchResult with Jackson and exposes it
 * through getFoundedFlats. A JSON object response is treated only as a possible error report. Any
 * failure overload records just the HTTP status code. Every callback path ends in
 * onProgressFinish, which completes and detaches the tracker.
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

public class FlatSearchResponseHandler extends LamaJsonResponseHandler {

    private List<FlatForSearchResult> foundedFlats;
    private String errorMessage;
    /**
     * Holds -1 until a failure overload runs; the success handlers never set it, since their
     * parameter shadows the field.
     */
    private Integer statusCode = -1;

    public FlatSearchResponseHandler(Resources resources) {
        super(resources);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

        ObjectMapper mapper = new ObjectMapper();

        try {
            // constructCollectionType builds the List<FlatForSearchResult> target type, which a
            // plain class literal cannot express because of type erasure. On an IOException the
            // list stays null.
            foundedFlats = mapper.readValue(response.toString(), mapper.getTypeFactory().constructCollectionType(List.class, FlatForSearchResult.class));
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onProgressFinish();
    }

    /**
     * An object body is read only for "error"; progress finishes as on the array path.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        // isNull is true both when the key is missing and when it holds JSON null. So
        // {"error":null} leaves errorMessage null, while {"error":"x"} stores "x".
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

    public List<FlatForSearchResult> getFoundedFlats() {
        return foundedFlats;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
