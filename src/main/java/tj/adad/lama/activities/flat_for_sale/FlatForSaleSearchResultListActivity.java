/*
 * Runs a flat-for-sale search and shows the results in a list. onCreate reads the search
 * parameters from the launching intent's "params" extra and copies them into request parameters.
 * It then registers a FlatSearchResponseHandler with an AsyncTaskManager and posts to
 * "get_flats_for_sale", and the manager later calls onTaskComplete with that handler. The handler
 * survives recreation by being stored in the saved-state bundle and re-registered on restore.
 * Found flats fill the list, while an empty result or a failed response shows a dialog that closes
 * the screen when dismissed.
 */
package tj.adad.lama.activities.flat_for_sale;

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
import tj.adad.lama.adapters.FlatSearchResultListViewAdapter;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.OnTaskCompleteListener;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.FlatSearchResponseHandler;
import tj.adad.lama.async_tasks.upload.LamaRestClient;
import tj.adad.lama.utils.LamaDialog;

/**
 * Registers itself as the manager's completion listener, so onTaskComplete is where every search
 * response arrives.
 */
public class FlatForSaleSearchResultListActivity extends AppCompatActivity implements OnTaskCompleteListener {

    public static final String RESPONSE_HANDLER = "response_handler";
    private AsyncTaskManager asyncTaskManager;
    private ListView lamaListView;

    /**
     * This handler is saved in onSaveInstanceState and restored in onCreate, so it must be
     * Serializable.
     */
    private LamaJsonResponseHandler flatSearchResponseHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_list);

        lamaListView = (ListView)findViewById(R.id.flatSearchResultListView);
        asyncTaskManager = new AsyncTaskManager(this, this);
        // On recreation, the handler saved under RESPONSE_HANDLER is reattached to the new
        // manager, so a response arriving after rotation still reaches this instance.
        if (savedInstanceState != null) {
            flatSearchResponseHandler = (FlatSearchResponseHandler)savedInstanceState.get(RESPONSE_HANDLER);
            if (flatSearchResponseHandler != null) {
                asyncTaskManager.setupTask(flatSearchResponseHandler);
            }
        } else {
            flatSearchResponseHandler = new FlatSearchResponseHandler(getResources());
        }



        initImageLoader();

        //Getting search parameters of previous activity
        FlatForSaleSearchActivity.SearchParameters searchParams = (FlatForSaleSearchActivity.SearchParameters) getIntent().getExtras().get("params");

        //Putting search parameters of previous activity to RequestParams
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


        // Covers a restored bundle whose saved handler was null, for example when retainTask
        // returned nothing.
        if (flatSearchResponseHandler == null) {
            flatSearchResponseHandler = new FlatSearchResponseHandler(getResources());
        }

        // The request is posted on every onCreate, restored or not, and the handler is registered
        // with the manager first.
        asyncTaskManager.setupTask(flatSearchResponseHandler);
        LamaRestClient.post("get_flats_for_sale", params, flatSearchResponseHandler);
    }



    /**
     * Configures the process-wide ImageLoader singleton, with memory and disk caching as the
     * default display options.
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
        // The key matches the one read back in onCreate. The cast throws ClassCastException if the
        // retained handler is not Serializable.
        outState.putSerializable(RESPONSE_HANDLER, (Serializable) asyncTaskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler) {
        // A null handler or a handler of another type is treated as a connection failure.
        if (lamaJsonResponseHandler != null && lamaJsonResponseHandler instanceof FlatSearchResponseHandler) {
            FlatSearchResponseHandler responseHandler = (FlatSearchResponseHandler)lamaJsonResponseHandler;
            // Only a non-null list together with status code -1 counts as a usable response;
            // anything else falls to the connection-failure dialog.
            if (responseHandler.getFoundedFlats() != null && responseHandler.getStatusCode() == -1) {
                if (responseHandler.getFoundedFlats().size() != 0) {
                    // создаем адаптер
                    BaseAdapter adapter =
                        new FlatSearchResultListViewAdapter(this, responseHandler.getFoundedFlats());
                    // устанавливаем адаптер
                    lamaListView.setAdapter(adapter);
                    // The adapter doubles as the click listener, so it must implement
                    // AdapterView.OnItemClickListener or this cast throws.
                    lamaListView.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
                } else {
                    // Closing the dialog finishes the activity, returning the user to the previous
                    // screen instead of leaving an empty list.
                    LamaDialog.createDialog(this, getResources().getString(R.string.not_found_any_flats), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();

                }
            } else {
                LamaDialog.createDialog(this,
                        getResources().getString(R.string.connection_to_server_not_available),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
            }
        } else {
            LamaDialog.createDialog(this,
                    getResources().getString(R.string.connection_to_server_not_available),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }
}
