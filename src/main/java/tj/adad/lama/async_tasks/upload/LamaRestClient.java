package tj.adad.lama.async_tasks.upload;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends every request of the app through one shared AsyncHttpClient. Paths are relative to the
 * server's base address, the system property lama.server.url, read on each call.
 */
public class LamaRestClient {

    public static final String BASE_URL_PROPERTY = "lama.server.url";
    private static final String DEFAULT_BASE_URL = "http://flats.example/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Cancels the requests still pending.
     */
    public static void cancel() {
        client.cancelAllRequests(true);
    }

    public static String getAbsoluteUrl(String relativeUrl) {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + relativeUrl;
    }
}
