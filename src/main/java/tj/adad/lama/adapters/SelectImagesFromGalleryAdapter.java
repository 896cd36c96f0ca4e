/*
 * Lists the JPEG files in the Camera folder of external storage as a grid of thumbnails and lets
 * the user tick up to five of them. The constructor reads the file names once. getView draws each
 * cell and loads its thumbnail asynchronously through the shared ImageLoader. onItemClick flips a
 * flag in isSelected and keeps a running count. isSelected is indexed in step with files, and
 * getSelectedFilesUri turns the set flags back into paths.
 */
package tj.adad.lama.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import tj.adad.lama.R;

public class SelectImagesFromGalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, ISelectedImages {

    /**
     * Cap enforced in onItemClick; once it is reached, ticked images can still be unticked.
     */
    private static final int QUANTITY_OF_MAX_AVAILABLE_IMAGE_SELECT = 5;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Names of matching files relative to pictureFolderPath; null when File.list fails, e.g. when
     * the folder does not exist, which getCount and the isSelected sizing treat as an empty grid.
     */
    private String[] files;
    /**
     * Parallel to files: isSelected[i] tells whether files[i] is ticked.
     */
    private boolean[] isSelected;
    private String pictureFolderPath;
    /**
     * Decode size passed to ImageLoader so thumbnails are requested at about 90x90 rather than
     * full camera resolution.
     */
    private final ImageSize targetSize = new ImageSize(90, 90);
    /**
     * Number of true entries in isSelected, kept in step by onItemClick so the cap check does not
     * need to scan the array.
     */
    private int quantityOfSelectedImage = 0;

    public SelectImagesFromGalleryAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pictureFolderPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
        File storageDir = new File(pictureFolderPath);
        this.files = storageDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Only these two spellings match, so a name ending in .Jpg or .jpeg is left out of
                // the grid.
                return filename.endsWith(".jpg") || filename.endsWith(".JPG");
            }
        });
        // Sized from files so a missing folder yields an empty array instead of a null one.
        this.isSelected = new boolean[files != null ? files.length : 0];
    }

    @Override
    public int getCount() {
        return files != null ? files.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the file name is reached through files, not through this.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.galary_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkedImageView = (ImageView) convertView
                    .findViewById(R.id.imgQueueMultiSelected);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.imgQueue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // When a load starts, onLoadingStarted first paints the gray placeholder and the tick
        // state, and onLoadingComplete applies the tick state again together with the real bitmap.
        if (viewHolder.position == null || (viewHolder.position != null && viewHolder.position != position)) {
            final ViewHolder holder = viewHolder;
            // A thumbnail that arrives after the cell was recycled to another position is dropped.
            holder.loadingPosition = position;
            ImageLoader instance = ImageLoader.getInstance();
            instance.loadImage("file:///" + pictureFolderPath + "/" + files[position], targetSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.image.setImageResource(R.color.gray);
                    if (isSelected[position]) {
                        holder.checkedImageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkedImageView.setVisibility(View.GONE);
                    }
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (holder.loadingPosition != position) return;
                    holder.image.setImageBitmap(loadedImage);
                    if (isSelected[position]) {
                        holder.checkedImageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkedImageView.setVisibility(View.GONE);
                    }
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap is accepted while fewer than five images are ticked, or on an already ticked image
        // so it can be unticked. With five ticked, tapping a sixth shows the limit toast and
        // changes nothing, while tapping one of the five drops the count to 4.
        if (quantityOfSelectedImage < QUANTITY_OF_MAX_AVAILABLE_IMAGE_SELECT || isSelected[position]) {
            isSelected[position] = (isSelected[position] ? false : true);
            quantityOfSelectedImage += (isSelected[position] ? 1 : -1);
        } else {
            Toast.makeText(context, "Выбор максимального количество фото пять", Toast.LENGTH_LONG).show();
        }
        // Redraws the grid so the tick overlays follow the new flags; this also runs when the tap
        // was refused.
        notifyDataSetChanged();
    }

    @Override
    public List<String> getSelectedFilesUri() {
        List<String> selectedFiles = new ArrayList<String>();
        for (int i = 0; i < isSelected.length; i++) {
            if (isSelected[i]) {
                selectedFiles.add(pictureFolderPath + "/" + files[i]);
            }
        }
        return selectedFiles;
    }

    static class ViewHolder {
        ImageView image;
        ImageView checkedImageView;
        Integer position = null;
        /**
         * Position whose thumbnail this cell is currently waiting for.
         */
        int loadingPosition;
    }
}
