/*
 * Shows a given list of image file paths as a grid of thumbnails, loading each through the shared
 * ImageLoader with a no_media placeholder until the bitmap arrives. The list is held by reference
 * and read at draw time. Each getView call stamps the cell's holder with its position and starts a
 * fresh load. A finished load fills the cell only if the holder still carries that position.
 */
package tj.adad.lama.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import tj.adad.lama.R;

public class SelectedImagesGridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> imagesPath;
    private final ImageSize targetSize = new ImageSize(90, 90);

    public SelectedImagesGridViewAdapter(Context context, List<String> imagesPath) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imagesPath = imagesPath;
    }

    @Override
    public int getCount() {
        return imagesPath != null ? imagesPath.size() : 0;
    }

    @Override
    public Object getItem(int position) {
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
            convertView = inflater.inflate(R.layout.selected_images_grid_view_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selectedImageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final  ViewHolder holder = viewHolder;
        // A thumbnail that arrives after the cell was recycled to another position is dropped.
        holder.position = position;
        ImageLoader instance = ImageLoader.getInstance();
        // A load is started on every call, including when the cell is redrawn for the same
        // position.
        instance.loadImage("file:///" + imagesPath.get(position), targetSize, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.selectedImage.setImageResource(R.drawable.no_media);
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (holder.position == position) holder.selectedImage.setImageBitmap(loadedImage);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        int position;
        ImageView selectedImage;
    }
}
