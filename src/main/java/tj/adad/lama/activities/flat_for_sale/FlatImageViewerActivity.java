/*
 * Builds the photo viewer screen: the list of file names is read from the starting intent under
 * the key that DetailResultSearchActivity defines. That list goes to the pager's adapter together
 * with the support fragment manager.
 */
package tj.adad.lama.activities.flat_for_sale;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import tj.adad.lama.R;
import tj.adad.lama.adapters.FlatImageViewerPagerAdapter;

/**
 * Pages through a flat's photos, whose file names come in the IMAGES_NAME extra.
 */
public class FlatImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_image_viewer);

        // The cast needs the layout's flatImagesViewPager to be a support ViewPager.
        ViewPager viewPager = (ViewPager) findViewById(R.id.flatImagesViewPager);
        viewPager.setAdapter(new FlatImageViewerPagerAdapter(getSupportFragmentManager(),
                getIntent().getStringArrayListExtra(DetailResultSearchActivity.IMAGES_NAME)));
    }
}
