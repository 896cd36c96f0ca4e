/*
 * Fills a search result list with one row per FlatForSearchResult, and acts as its own click
 * listener to open the detail screen for the tapped row. getView reuses rows through a ViewHolder
 * kept in the view's tag. It writes the address built by addressBuilder, starts an asynchronous
 * thumbnail load from the server's uploads path, and sets or clears each field. Because a load
 * finishes after getView returns, the holder records the position it was last bound to. A finished
 * load is applied only if that position still matches. The click handler reads the same list by
 * position as getView.
 */
package tj.adad.lama.adapters;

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
import tj.adad.lama.activities.flat_for_sale.DetailResultSearchActivity;
import tj.adad.lama.async_tasks.download.entity.FlatForSearchResult;
import tj.adad.lama.async_tasks.upload.LamaRestClient;

public class FlatSearchResultListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<FlatForSearchResult> flatForSearchResults;
    private final ImageSize targetSize = new ImageSize(90, 90);
    private LayoutInflater inflater;
    private Context context;

    public FlatSearchResultListViewAdapter(Context context, List<FlatForSearchResult> flatForSearchResults) {
        this.context = context;
        this.flatForSearchResults = flatForSearchResults;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return flatForSearchResults !=null ? flatForSearchResults.size(): 0;
    }

    @Override
    public Object getItem(int i) {
        return flatForSearchResults != null ? flatForSearchResults.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; the click handler finds the flat by position instead.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A non-null view is a recycled row that already carries the ViewHolder set in the else
        // branch when it was first inflated.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.flat_search_list_of_results, viewGroup, false);
            holder = new ViewHolder();
            holder.flatImage = (ImageView) view.findViewById(R.id.flatPhotoImageView);
            holder.addressTextView = (TextView) view.findViewById(R.id.addressTextView);
            holder.quantityOfRoomsTextView = (TextView) view.findViewById(R.id.quantityOfRoomsTextView);
            holder.totalSquareTextView = (TextView) view.findViewById(R.id.flatTotalSquareTextView);
            holder.numberOfStoreysAndFloorTextView = (TextView) view.findViewById(R.id.numberOfStoreysAndFloorTextView);
            holder.priceTextView = (TextView) view.findViewById(R.id.flatPriceTextView);
            view.setTag(holder);
        }

        FlatForSearchResult flat = flatForSearchResults.get(i);

        String address = addressBuilder(flat);

        holder.addressTextView.setText(address);
        // Recorded before the load, so a picture that arrives after the row was recycled to
        // another flat is dropped.
        holder.position = i;
        if (flat.getImageTitle() != null) {
            final ViewHolder holder_ = holder;
            // The URL is the server's absolute address for "uploads/" plus the image title,
            // requested at a target size of 90x90. The callbacks run later, possibly after this
            // row has been rebound to another position.
            ImageLoader.getInstance().loadImage(LamaRestClient.getAbsoluteUrl("uploads/" + flat.getImageTitle()), targetSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Clears the previous flat's picture while the new one loads, so a recycled
                    // row does not show an old image meanwhile.
                    holder_.flatImage.setImageBitmap(null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (holder_.position == i) holder_.flatImage.setImageBitmap(loadedImage);
                }
            });
        } else {
            // With no image title, clear the picture instead of leaving the recycled row's old
            // bitmap.
            holder.flatImage.setImageBitmap(null);
        }
        // Fields that are null are cleared, so a recycled row keeps nothing of the flat before.
        if (flat.getQuantityOfRooms() != null) {
            holder.quantityOfRoomsTextView.setText(flat.getQuantityOfRooms().toString());
        } else {
            holder.quantityOfRoomsTextView.setText("");
        }

        if (flat.getLifeSquare() != null) {
            // This row's square field is filled from the life square value.
            holder.totalSquareTextView.setText(flat.getLifeSquare().toString());
        } else {
            holder.totalSquareTextView.setText("");
        }

        if (flat.getNumberOfStoreys() != null && flat.getFloor() != null) {
            holder.numberOfStoreysAndFloorTextView.setText(flat.getFloor() + "/" + flat.getNumberOfStoreys());
        } else {
            holder.numberOfStoreysAndFloorTextView.setText("");
        }

        if (flat.getPrice() != null) {
            String currency;
            // Only "dollar" maps to $, and anything else maps to the Сомони label. E.g. price
            // 50000 in "dollar" reads "50000 $".
            if (flat.getCurrency().equals("dollar")) currency = "$";
            else currency = "Сомони";
            holder.priceTextView.setText(flat.getPrice().toString() + " " + currency);
        } else {
            holder.priceTextView.setText("");
        }

        return view;
    }

    /**
     * Same assembly as the detail adapter's address, except that the house number follows "Д."
     * with no space. E.g. city "A", region "", street "B", house 7 and slash 2 give "A, Ул. B,
     * Д.7/ 2".
     */
    private String addressBuilder(FlatForSearchResult flatForSearchResult) {
        String address = "";
        if (flatForSearchResult.getCity() != null) {
            address = "" + flatForSearchResult.getCity();
        }
        if(flatForSearchResult.getRegion().length() > 0){
            address = address + ", " + flatForSearchResult.getRegion();
        }
        if(flatForSearchResult.getStreet().length() > 0){
            address = address + ", Ул. " + flatForSearchResult.getStreet();
        }
        if(flatForSearchResult.getHomeNumber() != null && flatForSearchResult.getHomeNumber()!=0){
            address = address + ", Д." + flatForSearchResult.getHomeNumber();
        }

        if(flatForSearchResult.getHomeSlash() != null && flatForSearchResult.getHomeSlash()!=0){
            address = address+ "/ " + flatForSearchResult.getHomeSlash();
        }

        if(flatForSearchResult.getFlatNumber() != null && flatForSearchResult.getFlatNumber()!=0){
            address = address + ", Кв. "  + flatForSearchResult.getFlatNumber();
        }

        return address;
    }

    /**
     * Sends the tapped flat's id as the "id" extra to DetailResultSearchActivity. Position i
     * indexes the same list that getView draws from.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(context, DetailResultSearchActivity.class);
        intent.putExtra("id", flatForSearchResults.get(i).getId());
        context.startActivity(intent);
    }

    /**
     * Per-row cache of views, plus the position the row was last bound to, which the image
     * callback compares against.
     */
    static class ViewHolder {
        int position;
        ImageView flatImage;
        TextView addressTextView;
        TextView quantityOfRoomsTextView;
        TextView totalSquareTextView;
        TextView numberOfStoreysAndFloorTextView;
        TextView priceTextView;
    }
}
