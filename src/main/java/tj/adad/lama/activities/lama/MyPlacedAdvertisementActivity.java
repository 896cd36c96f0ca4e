/*
 * Shows the listings placed by whoever is signed in. onCreate configures the shared ImageLoader,
 * then either resumes a saved request handler or posts the signed-in user's id to the server. On
 * success, onTaskComplete fills the list with MyPlacedAdvertisementListViewAdapter; otherwise it
 * shows the connection dialog, whose OK closes the screen. The handler survives rotation through
 * the saved state.
 */
package tj.adad.lama.activities.lama;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import tj.adad.lama.R;
import tj.adad.lama.adapters.MyPlacedAdvertisementListViewAdapter;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.OnTaskCompleteListener;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.MyPlacedAdvertisementResponseHandler;
import tj.adad.lama.async_tasks.upload.LamaRestClient;
import tj.adad.lama.utils.LamaDialog;

/**
 * Lists the flats for sale that the signed-in user placed, fetched from "my_flats_for_sale".
 */
public class MyPlacedAdvertisementActivity extends AppCompatActivity implements OnTaskCompleteListener {

    public static final String RESPONSE_HANDLER = "response_handler";
    private AsyncTaskManager asyncTaskManager;
    private ListView placedAdvertisementListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_list);

        placedAdvertisementListView = (ListView) findViewById(R.id.flatSearchResultListView);
        // Configures the process-wide ImageLoader singleton with memory and disk caching as the
        // default for later display calls, including the row photos. This runs before any row can
        // ask it to display.
        initImageLoader();
        asyncTaskManager = new AsyncTaskManager(this, this);

        // A request still running before a rotation is taken up again; otherwise the list is
        // asked for anew.
        LamaJsonResponseHandler responseHandler = null;
        if (savedInstanceState != null) {
            responseHandler = (LamaJsonResponseHandler) savedInstanceState.get(RESPONSE_HANDLER);
        }
        if (responseHandler == null) {
            responseHandler = new MyPlacedAdvertisementResponseHandler(getResources());
            RequestParams params = new RequestParams();
            // With nobody signed in, isSigned gives id -1, so "-1" is sent as user_id.
            params.put("user_id", LoginActivity.isSigned(this).getId());
            LamaRestClient.post("my_flats_for_sale", params, responseHandler);
        }
        // setupTask runs after post in both branches. It makes the manager the progress tracker of
        // either the resumed handler or the new one.
        asyncTaskManager.setupTask(responseHandler);
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(RESPONSE_HANDLER, asyncTaskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler) {
        if (lamaJsonResponseHandler instanceof MyPlacedAdvertisementResponseHandler) {
            MyPlacedAdvertisementResponseHandler responseHandler = (MyPlacedAdvertisementResponseHandler) lamaJsonResponseHandler;
            // Success needs a non-null list and status -1. An empty list still counts as success
            // and yields an empty adapter.
            if (responseHandler.getUserFlats() != null && responseHandler.getStatusCode() == -1) {
                placedAdvertisementListView.setAdapter(new MyPlacedAdvertisementListViewAdapter(this, responseHandler.getUserFlats()));
                return;
            }
        }
        // Every failure, including a server error code, shows the same connection text, unlike
        // LoginActivity.showError. OK finishes the activity because there is nothing to list.
        LamaDialog.createDialog(this, getResources().getString(R.string.connection_to_server_not_available), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }
}
