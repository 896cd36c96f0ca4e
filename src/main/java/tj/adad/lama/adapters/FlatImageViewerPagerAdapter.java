/*
 * Pages through a list of image file names, creating one FlatImageViewerFragment per name on
 * demand by position. Without a list, as with the single-argument constructor, the pager reports
 * zero pages, so getItem is not asked for any page.
 */
package tj.adad.lama.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import tj.adad.lama.activities.flat_for_sale.FlatImageViewerFragment;

public class FlatImageViewerPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> imagesFileName;

    public FlatImageViewerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public FlatImageViewerPagerAdapter(FragmentManager fm, List<String> imagesFileName){
        this(fm);
        this.imagesFileName = imagesFileName;
    }

    @Override
    public Fragment getItem(int i) {
        return imagesFileName != null ? FlatImageViewerFragment.newInstance(imagesFileName.get(i)): null;
    }

    @Override
    public int getCount() {
        return imagesFileName != null ? imagesFileName.size(): 0;
    }
}
