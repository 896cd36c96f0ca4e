/*
 * Lists rental-flat search results, one row per FlatForRentSearchResult, showing address, rooms,
 * area, floor, price and a photo fetched from the server's uploads folder. getView fills a
 * possibly recycled row from the result at its position, clears any field whose data is missing,
 * and starts the photo load through the shared ImageLoader. A tap opens
 * FlatForRentDetailResultSearchActivity with the tapped result's id passed as the id extra.
 */
package tj.adad.lama.adapters.flat_for_rent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import tj.adad.lama.R;
import tj.adad.lama.activities.flat_for_rent.FlatForRentDetailResultSearchActivity;
import tj.adad.lama.async_tasks.download.entity.flat_for_rent.FlatForRentSearchResult;
import tj.adad.lama.async_tasks.upload.LamaRestClient;

public class FlatForRentSearchResultListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; a null list gives an empty view, and getItem then returns null.
     */
    private List<FlatForRentSearchResult> flatForSearchResults;
    private final ImageSize targetSize = new ImageSize(90, 90);

    public FlatForRentSearchResultListViewAdapter(Context context, List<FlatForRentSearchResult> flatForSearchResults) {
        this.context = context;
        this.flatForSearchResults = flatForSearchResults;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return flatForSearchResults != null ? flatForSearchResults.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return flatForSearchResults != null ? flatForSearchResults.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used; onItemClick looks the result up by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flat_search_list_of_results, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.flatImage = (ImageView) convertView.findViewById(R.id.flatPhotoImageView);
            viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            viewHolder.quantityOfRoomsTextView = (TextView) convertView.findViewById(R.id.quantityOfRoomsTextView);
            viewHolder.totalSquareTextView = (TextView) convertView.findViewById(R.id.flatTotalSquareTextView);
            viewHolder.numberOfStoreysAndFloorTextView = (TextView) convertView.findViewById(R.id.numberOfStoreysAndFloorTextView);
            viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.flatPriceTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FlatForRentSearchResult flatForSearchResult = flatForSearchResults.get(position);
        String address = addressBuilder(flatForSearchResult);
        viewHolder.addressTextView.setText(address);

        // The photo is cleared first, and one that arrives after the row was recycled to another
        // position is dropped.
        viewHolder.position = position;
        if (flatForSearchResult.getImageTitle() != null) {
            final ViewHolder holder = viewHolder;
            ImageLoader instance = ImageLoader.getInstance();
            // The photo URL is built by LamaRestClient.getAbsoluteUrl from uploads/ plus the
            // result's image title.
            instance.loadImage(LamaRestClient.getAbsoluteUrl("uploads/" + flatForSearchResult.getImageTitle()), targetSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.flatImage.setImageBitmap(null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (holder.position == position) holder.flatImage.setImageBitmap(loadedImage);
                }
            });
        } else {
            // Without an image title no load is started and the row simply shows no photo.
            viewHolder.flatImage.setImageBitmap(null);
        }
        // A null field clears its TextView, so a recycled row keeps nothing of the previous result.
        if (flatForSearchResult.getQuantityOfRooms() != null) {
            viewHolder.quantityOfRoomsTextView.setText(flatForSearchResult.getQuantityOfRooms().toString());
        } else {
            viewHolder.quantityOfRoomsTextView.setText("");
        }
        if (flatForSearchResult.getLifeSquare() != null) {
            // This view is filled with the living area from getLifeSquare.
            viewHolder.totalSquareTextView.setText(flatForSearchResult.getLifeSquare().toString());
        } else {
            viewHolder.totalSquareTextView.setText("");
        }
        // Floor and storey count must both be present; floor 3 with 9 storeys gives 3/9.
        if (flatForSearchResult.getNumberOfStoreys() != null && flatForSearchResult.getFloor() != null) {
            viewHolder.numberOfStoreysAndFloorTextView.setText(flatForSearchResult.getFloor() + "/" + flatForSearchResult.getNumberOfStoreys());
        } else {
            viewHolder.numberOfStoreysAndFloorTextView.setText("");
        }
        // Currency is read only when a price is set, and must then be non-null. Dollar shows as $
        // and anything else as Сомони, e.g. 300 $ (за X) with X from getPriceFor().
        if (flatForSearchResult.getPrice() != null) {
            String currency;
            if (flatForSearchResult.getCurrency().equals("dollar")) {
                currency = "$";
            } else {
                currency = "Сомони";
            }
            viewHolder.priceTextView.setText(flatForSearchResult.getPrice().toString() + " " + currency + " (за " + flatForSearchResult.getPriceFor() + ")");
        } else {
            viewHolder.priceTextView.setText("");
        }

        return convertView;
    }

    /**
     * Follows the same rules as the detail screen's address, except that the house number follows
     * Д. with no space. Region and street must be non-null. For example, city A, region B, empty
     * street, house 12 and slash 3 give A, B, Д.12/ 3.
     */
    private String addressBuilder(FlatForRentSearchResult flatForSearchResult) {
        String address = "";
        if (flatForSearchResult.getCity() != null) {
            address = address + flatForSearchResult.getCity();
        }
        if (flatForSearchResult.getRegion().length() > 0) {
            address = address + ", " + flatForSearchResult.getRegion();
        }
        if (flatForSearchResult.getStreet().length() > 0) {
            address = address + ", Ул. " + flatForSearchResult.getStreet();
        }
        if (flatForSearchResult.getHomeNumber() != null && flatForSearchResult.getHomeNumber() != 0) {
            address = address + ", Д." + flatForSearchResult.getHomeNumber();
        }
        if (flatForSearchResult.getHomeSlash() != null && flatForSearchResult.getHomeSlash() != 0) {
            address = address + "/ " + flatForSearchResult.getHomeSlash();
        }
        if (flatForSearchResult.getFlatNumber() != null && flatForSearchResult.getFlatNumber() != 0) {
            address = address + ", Кв. " + flatForSearchResult.getFlatNumber();
        }
        return address;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the result id is passed on. Starting an activity from context without
        // FLAG_ACTIVITY_NEW_TASK needs an Activity context.
        Intent intent = new Intent(context, FlatForRentDetailResultSearchActivity.class);
        intent.putExtra("id", flatForSearchResults.get(position).getId());
        context.startActivity(intent);
    }

    static class ViewHolder {
        /**
         * Position this row was last bound to; onLoadingComplete compares it with the position of
         * its own load.
         */
        int position;
        ImageView flatImage;
        TextView addressTextView;
        TextView quantityOfRoomsTextView;
        TextView totalSquareTextView;
        TextView numberOfStoreysAndFloorTextView;
        TextView priceTextView;
    }
}
