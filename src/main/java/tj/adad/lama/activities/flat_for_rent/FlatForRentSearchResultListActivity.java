/*
 * Runs a flat-for-rent search and shows its results. onCreate reads the SearchParameters passed
 * under the "params" extra and copies them into request fields. It posts them to
 * "get_flats_for_rent" with a FlatForRentSearchResponseHandler that is also registered with an
 * AsyncTaskManager, which reports back through onTaskComplete. The handler is saved across
 * recreation under RESPONSE_HANDLER and restored in onCreate. onTaskComplete fills the list when
 * flats arrive; otherwise it shows a dialog whose button closes the screen.
 */
package tj.adad.lama.activities.flat_for_rent;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;

import tj.adad.lama.R;
import tj.adad.lama.adapters.flat_for_rent.FlatForRentSearchResultListViewAdapter;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.OnTaskCompleteListener;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.flat_for_rent.FlatForRentSearchResponseHandler;
import tj.adad.lama.async_tasks.upload.LamaRestClient;
import tj.adad.lama.utils.LamaDialog;

public class FlatForRentSearchResultListActivity extends AppCompatActivity implements OnTaskCompleteListener {


    /**
     * Bundle key under which onSaveInstanceState stores the retained handler and onCreate reads it
     * back.
     */
    public static final String    RESPONSE_HANDLER        = "response_handler";
    private             ListView  lamaListView;
    private LamaJsonResponseHandler  flatSearchResponseHandler;
    private AsyncTaskManager         asyncTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_for_rent_search_result_list);

        lamaListView = (ListView) findViewById(R.id.flatSearchResultListView);

        // The manager gets this activity as its listener, so onTaskComplete is where the search
        // result comes back.
        asyncTaskManager = new AsyncTaskManager(this, this);
        if (savedInstanceState != null) {

            // On recreation the handler saved in onSaveInstanceState is restored and
            // re-registered. A null saved value falls through to the null check further down,
            // which creates a fresh one.
            flatSearchResponseHandler = (FlatForRentSearchResponseHandler) savedInstanceState.get(RESPONSE_HANDLER);
            if (flatSearchResponseHandler != null) {
                asyncTaskManager.setupTask(flatSearchResponseHandler);
            }
        } else {
            flatSearchResponseHandler = new FlatForRentSearchResponseHandler(getResources());
        }
        initImageLoader();
        // Requires the "params" extra put by SearchFlatForRentActivity.search; without extras this
        // line throws. The keys below name the request fields, and flat_type carries the
        // house-type spinner position.
        SearchFlatForRentActivity.SearchParameters searchParams = (SearchFlatForRentActivity.SearchParameters) getIntent().getExtras().get("params");
        RequestParams params = new RequestParams();
        params.put("city", searchParams.getCity());
        params.put("region", searchParams.getRegion());
        params.put("rooms_quantity", searchParams.getRoomsQuantity());
        params.put("currency_value", searchParams.getCurrencyValue());
        params.put("price", searchParams.getPrice());
        params.put("life_square", searchParams.getLifeSquare());
        params.put("flat_type", searchParams.getHouseType());
        params.put("floor", searchParams.getFloor());
        params.put("balcony", searchParams.isBalcony());
        params.put("elevator", searchParams.isElevator());
        if (flatSearchResponseHandler == null) {
            flatSearchResponseHandler = new FlatForRentSearchResponseHandler(getResources());
        }
        // Registered before posting, so the manager already holds the handler that the REST call
        // reports into.
        asyncTaskManager.setupTask(flatSearchResponseHandler);
        LamaRestClient.post("get_flats_for_rent", params, flatSearchResponseHandler);

    }

    /**
     * Sets the shared ImageLoader singleton to cache images in memory and on disk by default. It
     * runs in onCreate, before any result list is built.
     */
    public void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores whatever task the manager retains. The cast requires it to be Serializable, and
        // onCreate casts it back to FlatForRentSearchResponseHandler.
        outState.putSerializable(RESPONSE_HANDLER, (Serializable) asyncTaskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this screen contributes no menu entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler) {
        // Any other outcome falls through to the connection-error dialog below: a null handler or
        // one of another type, a null flat list, or a status other than -1.
        if (lamaJsonResponseHandler != null && lamaJsonResponseHandler instanceof FlatForRentSearchResponseHandler) {
            FlatForRentSearchResponseHandler responseHandler = (FlatForRentSearchResponseHandler) lamaJsonResponseHandler;
            // -1 marks a successful response
            if (responseHandler.getFoundedFlats() != null && responseHandler.getStatusCode() == -1) {
                // An empty list is a successful search with no matches; this dialog's button also
                // closes the screen.
                if (responseHandler.getFoundedFlats().size() != 0) {
                    BaseAdapter adapter = new FlatForRentSearchResultListViewAdapter(this, responseHandler.getFoundedFlats());
                    lamaListView.setAdapter(adapter);
                    // The adapter doubles as the click listener, so it must implement
                    // OnItemClickListener or this cast fails.
                    lamaListView.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
                } else {
                    LamaDialog.createDialog(this, getResources().getString(R.string.not_found_any_flats), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlatForRentSearchResultListActivity.this.finish();
                        }
                    }).create().show();
                }
                // Returning here keeps the connection-error dialog below from also appearing.
                return;
            }
        }
        LamaDialog.createDialog(this, getResources().getString(R.string.connection_to_server_not_available), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlatForRentSearchResultListActivity.this.finish();
            }
        }).create().show();

    }
}
