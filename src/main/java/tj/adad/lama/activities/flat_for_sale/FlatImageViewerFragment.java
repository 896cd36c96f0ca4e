/*
 * Creates one page of the photo viewer. newInstance stores the file name in the fragment's
 * arguments, and onCreateView reads it back and loads the photo into a plain ImageView. Because
 * the name is kept in the arguments and not in a field, it survives when the system recreates the
 * fragment.
 */
package tj.adad.lama.activities.flat_for_sale;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tj.adad.lama.async_tasks.upload.LamaRestClient;

/**
 * One page of the photo viewer: the photo stored on the server under the given file name.
 */
public class FlatImageViewerFragment extends Fragment {

    private static final String IMAGE_FILE_NAME = "image_file_name";

    public static FlatImageViewerFragment newInstance(String imageFileName) {
        Bundle arguments = new Bundle();
        arguments.putString(IMAGE_FILE_NAME, imageFileName);
        FlatImageViewerFragment fragment = new FlatImageViewerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        // The URL is the server base address, then "uploads/", then the file name. For example,
        // photo1.jpg becomes <base>uploads/photo1.jpg. ImageLoader fills the view asynchronously.
        ImageLoader.getInstance().displayImage(
                LamaRestClient.getAbsoluteUrl("uploads/" + getArguments().getString(IMAGE_FILE_NAME)), imageView);
        return imageView;
    }
}
