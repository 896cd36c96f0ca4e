/*
 * Shows the details of one rental flat, named by the int extra "id" and fetched from
 * "flat_for_rent/<id>". onCreate sets up the ImageLoader singleton and starts the GET only on
 * first creation. On every creation it registers the handler, new or restored from the bundle,
 * with AsyncTaskManager. onTaskComplete fills the list from the parsed FlatForRentDetail, or shows
 * a connection dialog that closes the screen. The handler is kept through onSaveInstanceState, so
 * a recreation such as a rotation waits on the same request instead of sending it again.
 */
package tj.adad.lama.activities.flat_for_rent;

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
import tj.adad.lama.activities.flat_for_sale.FlatImageViewerActivity;
import tj.adad.lama.adapters.flat_for_rent.DetailFlatForRentInformationListViewAdapter;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.OnTaskCompleteListener;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.flat_for_rent.FlatForRentDetailResultResponseHandler;
import tj.adad.lama.async_tasks.download.entity.flat_for_rent.FlatForRentDetail;
import tj.adad.lama.async_tasks.upload.LamaRestClient;
import tj.adad.lama.utils.LamaDialog;

public class FlatForRentDetailResultSearchActivity extends AppCompatActivity implements View.OnClickListener,
                                                                                        OnTaskCompleteListener
{

    public static final String RESPONSE_HANDLER = "response_handler";
    /**
     * Extra key that carries the flat's image names to FlatImageViewerActivity.
     */
    public static final String IMAGES_NAME = "images_name";
    private ListView detailInformationListView;
    private Button showImagesButton;

    private LamaJsonResponseHandler detailResultResponseHandler;
    private AsyncTaskManager asyncTaskManager;
    /**
     * Null until onTaskComplete receives a successful detail; onClick checks it before passing
     * images.
     */
    private FlatForRentDetail flatDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_for_rent_detail_result_search);
        initImageLoader();
        // For example, an id of 42 gives the request path "flat_for_rent/42".
        Integer flatDetailID = getIntent().getExtras().getInt("id");
        detailInformationListView = (ListView) findViewById(R.id.detailFlatResultListView);
        showImagesButton = (Button) findViewById(R.id.showFlatImagesButton);
        showImagesButton.setOnClickListener(this);

        if (savedInstanceState != null)
        {
            // The restored handler is attached to the task manager below
            detailResultResponseHandler = (FlatForRentDetailResultResponseHandler) savedInstanceState.get(RESPONSE_HANDLER);
        }
        else
        {
            detailResultResponseHandler = new FlatForRentDetailResultResponseHandler(getResources());
            if(flatDetailID != null)
                LamaRestClient.get("flat_for_rent/"+flatDetailID,new RequestParams(),detailResultResponseHandler);
        }

        asyncTaskManager = new AsyncTaskManager(this,this);
        // Runs for both the fresh and the restored handler, so completion always goes to this
        // instance's onTaskComplete.
        asyncTaskManager.setupTask(detailResultResponseHandler);
    }

    /**
     * Sets memory and disk caching as the default display options of the shared ImageLoader
     * instance. It runs on each onCreate, before the list adapter is set.
     */
    private void initImageLoader()
    {
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                                                         .cacheInMemory(true)
                                                         .cacheOnDisk(true)
                                                         .build();

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                                                                   .defaultDisplayImageOptions(displayImageOptions)
                                                                   .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfiguration);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(RESPONSE_HANDLER,
                (Serializable)asyncTaskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No menu resource is inflated here; returning true still lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings)
        {
            return true;
        }
        else if(id  == android.R.id.home)
        {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.showFlatImagesButton:
                  Intent showFlatForRentImages = new Intent(this,FlatImageViewerActivity.class);
                  // If the detail or its image list has not loaded, the viewer starts without the
                  // IMAGES_NAME extra. The list is cast to a raw ArrayList to fit
                  // putStringArrayListExtra.
                  if(flatDetail != null && flatDetail.getImages() != null)
                      showFlatForRentImages.putStringArrayListExtra(IMAGES_NAME,(ArrayList)flatDetail.getImages());
                  startActivity(showFlatForRentImages);
                break;
        }
    }

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler)
    {
        if(lamaJsonResponseHandler != null && lamaJsonResponseHandler instanceof FlatForRentDetailResultResponseHandler)
        {
            FlatForRentDetailResultResponseHandler handler = (FlatForRentDetailResultResponseHandler) lamaJsonResponseHandler;
            // Success needs both a parsed detail and status code -1; the detail is kept for the
            // images button.
            if(handler.getFlatDetail() != null && handler.getStatusCode() == -1)
            {
                flatDetail = handler.getFlatDetail();
                BaseAdapter adapter = new DetailFlatForRentInformationListViewAdapter(this,flatDetail);
                detailInformationListView.setAdapter(adapter);
                return;
            }
        }

        // Reached in every other case, including a null handler or one of another type. The
        // dialog's button finishes the activity.
        LamaDialog.createDialog(this,getResources().getString(R.string.connection_to_server_not_available),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
    }
}
