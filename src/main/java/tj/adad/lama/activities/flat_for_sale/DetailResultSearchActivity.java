/*
 * Shows the details of one flat for sale, identified by the integer extra "id". On a fresh start
 * it sends a GET for "flat_for_sale/<id>" through a FlatDetailResultResponseHandler. After a
 * configuration change it reuses the handler saved in onSaveInstanceState, so the request is not
 * sent again. Either way the handler goes to an AsyncTaskManager, which reports back through
 * onTaskComplete. That callback either fills the list with the parsed FlatDetail or shows an error
 * dialog that closes the screen, and the kept FlatDetail lets the images button pass its image
 * names on.
 */
package tj.adad.lama.activities.flat_for_sale;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;
import java.util.ArrayList;

import tj.adad.lama.R;
import tj.adad.lama.adapters.DetailFlatInformationListViewAdapter;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.OnTaskCompleteListener;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.FlatDetailResultResponseHandler;
import tj.adad.lama.async_tasks.download.entity.FlatDetail;
import tj.adad.lama.async_tasks.upload.LamaRestClient;
import tj.adad.lama.utils.LamaDialog;

public class DetailResultSearchActivity extends AppCompatActivity implements View.OnClickListener, OnTaskCompleteListener {

    /**
     * Intent extra key under which the image names of the loaded flat are passed to
     * FlatImageViewerActivity.
     */
    public final static String IMAGES_NAME = "images_name";
    /**
     * Bundle key for the response handler kept across recreation; it is written in
     * onSaveInstanceState and read back in onCreate.
     */
    public final static String RESPONSE_HANDLER = "response_handler";

    private LamaJsonResponseHandler detailResultResponseHandler;
    private AsyncTaskManager asyncTaskManager;
    private ListView detailInformationListView;
    private Button showImagesButton;
    /**
     * Stays null until onTaskComplete accepts a successful response, which is why onClick checks
     * it before reading images.
     */
    private FlatDetail flatDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_detail_result_in_search);
        // Sets up the shared ImageLoader singleton before any view that could load images is
        // built.
        initImageLoader();

        // Bundle.getInt returns a primitive and yields 0 when the key is absent, so the request
        // then targets id 0.
        Integer id = getIntent().getExtras().getInt("id");

        detailInformationListView = (ListView) findViewById(R.id.detailFlatResultListView);
        showImagesButton = (Button) findViewById(R.id.showFlatImagesButton);
        showImagesButton.setOnClickListener(this);

        // After recreation the saved handler stands in for a new request, so a rotation does not
        // fetch the flat twice; on a fresh start id 42 requests "flat_for_sale/42".
        if(savedInstanceState != null) {
            detailResultResponseHandler = (FlatDetailResultResponseHandler) savedInstanceState.get(RESPONSE_HANDLER);
        } else {
            detailResultResponseHandler = new FlatDetailResultResponseHandler(getResources());

            if(id != null) {
                LamaRestClient.get("flat_for_sale/" + id, new RequestParams(), detailResultResponseHandler);
            }
        }

        // The handler must be chosen before setupTask runs. This activity is passed in as the
        // listener, so results arrive in onTaskComplete.
        asyncTaskManager = new AsyncTaskManager(this, this);
        asyncTaskManager.setupTask(detailResultResponseHandler);
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(DetailResultSearchActivity.this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Whatever retainTask returns must be Serializable, or this cast throws ClassCastException
        // before anything is saved.
        outState.putSerializable(RESPONSE_HANDLER, (Serializable) asyncTaskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if(id == android.R.id.home) {
            // The Up arrow in the action bar behaves like Back.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.showFlatImagesButton) {
            Intent intent = new Intent(this, FlatImageViewerActivity.class);
            // Without a loaded detail the viewer still starts, just without the IMAGES_NAME extra;
            // the cast also needs getImages to return an ArrayList.
            if(flatDetail != null && flatDetail.getImages() != null) {
                intent.putStringArrayListExtra(IMAGES_NAME, (ArrayList<String>) flatDetail.getImages());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler) {
        if(lamaJsonResponseHandler != null && lamaJsonResponseHandler instanceof FlatDetailResultResponseHandler) {
            FlatDetailResultResponseHandler responseHandler = (FlatDetailResultResponseHandler) lamaJsonResponseHandler;

            // Success needs both a parsed FlatDetail and a status code of exactly -1. Any other
            // outcome falls through to the error dialog, including a null handler or one of
            // another type.
            if(responseHandler.getFlatDetail() != null && responseHandler.getStatusCode() == -1) {
                flatDetail = responseHandler.getFlatDetail();
                BaseAdapter adapter = new DetailFlatInformationListViewAdapter(this, flatDetail);
                detailInformationListView.setAdapter(adapter);

                return;
            }
        }

        // Reached on every failed or unexpected result. Confirming the dialog finishes the
        // activity, so the user is never left on an empty detail screen.
        LamaDialog.createDialog(this, getResources().getString(R.string.connection_to_server_not_available), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DetailResultSearchActivity.this.finish();
            }
        }).create().show();
    }
}
