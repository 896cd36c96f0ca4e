/*
 * Lets the user pick images from the device gallery in a grid and hands their file paths back to
 * the screen that started it. SelectImagesFromGalleryAdapter both fills the grid and receives item
 * clicks. When the confirm menu item is chosen, the paths it reports through ISelectedImages are
 * put in the result intent under SELECTED_IMAGES_URI. The shared ImageLoader is configured in
 * onCreate, and its caches are wiped in onDestroy.
 */
package tj.adad.lama.activities.flat_for_sale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import tj.adad.lama.R;
import tj.adad.lama.adapters.ISelectedImages;
import tj.adad.lama.adapters.SelectImagesFromGalleryAdapter;

public class SelectImagesFromGalleryActivity extends AppCompatActivity {

    /**
     * PlaceFlatAdvertisementActivity.onActivityResult reads this key to get the chosen paths.
     */
    public static final String SELECTED_IMAGES_URI = "selected_images_uri";
    private BaseAdapter imagesAdapter;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_images_from_galary);

        gridView = (GridView)findViewById(R.id.galleryGridView);
        imagesAdapter = new SelectImagesFromGalleryAdapter(this);

        gridView.setAdapter(imagesAdapter);
        // The adapter also handles clicks, so it must implement AdapterView.OnItemClickListener or
        // this cast throws.
        gridView.setOnItemClickListener((AdapterView.OnItemClickListener)imagesAdapter);

        initImageLoader();

    }


    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_images_from_galary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.action_choose_selected_images) {
            ArrayList<String> selectedImagesFileUri = null;
            // If the adapter does not implement ISelectedImages, the extra is null and the caller
            // then sends no images.
            if (imagesAdapter instanceof ISelectedImages) {
                selectedImagesFileUri = (ArrayList<String>)((ISelectedImages)imagesAdapter).getSelectedFilesUri();
            }
            Intent intent = new Intent(this, PlaceFlatAdvertisementActivity.class);
            intent.putStringArrayListExtra(SELECTED_IMAGES_URI, selectedImagesFileUri);
            // 400 is the result code checked by PlaceFlatAdvertisementActivity
            setResult(400, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clears both caches of the process-wide ImageLoader, including anything cached through
        // other screens' use of it.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }
}
