/*
 * Lists the user's placed flats under a single header row. Position 0 is a disabled header, and
 * positions 1..n show the flats found at list index position minus one. Two view types let header
 * rows and flat rows be recycled separately; getView checks the class of the tag's holder before
 * reusing a view, otherwise it inflates a fresh one. Flat rows are filled by fillFlatForSale,
 * which writes the address from addressBuilder, starts an asynchronous thumbnail load guarded by
 * the row's bound position, and sets or clears each field. fillHeader and fillFlatForSale are
 * protected and can be overridden.
 */
package tj.adad.lama.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import tj.adad.lama.R;
import tj.adad.lama.async_tasks.download.entity.FlatForSearchResult;
import tj.adad.lama.async_tasks.upload.LamaRestClient;

public class MyPlacedAdvertisementListViewAdapter extends BaseAdapter {

    /**
     * Flats shown below the header. A null list counts as no flats, and element k is drawn at list
     * position k + 1.
     */
    protected List<FlatForSearchResult> placedFlatsForSale;

    /**
     * Holds the header's TextView, looked up once when the header view is inflated.
     */
    static class HeaderHolderView  {
        TextView headerTextView;
        public HeaderHolderView(View view) {
            headerTextView = (TextView) view.findViewById(R.id.placedAdvertisementHeaderTextView);
        }
    }

    static class FlatForSaleHolderView  {
        /**
         * Starts at -1, a position no row has, until fillFlatForSale records the position the row
         * is bound to.
         */
        int position = -1;
        ImageView flatImage;
        TextView addressTextView;
        TextView quantityOfRoomsTextView;
        TextView totalSquareTextView;
        TextView numberOfStoreysAndFloorTextView;
        TextView priceTextView;

        public FlatForSaleHolderView(View view) {
            flatImage = (ImageView) view.findViewById(R.id.flatPhotoImageView);
            addressTextView = (TextView) view.findViewById(R.id.addressTextView);
            quantityOfRoomsTextView = (TextView) view.findViewById(R.id.quantityOfRoomsTextView);
            totalSquareTextView = (TextView) view.findViewById(R.id.flatTotalSquareTextView);
            numberOfStoreysAndFloorTextView = (TextView) view.findViewById(R.id.numberOfStoreysAndFloorTextView);
            priceTextView = (TextView) view.findViewById(R.id.flatPriceTextView);
        }
    }

    private final ImageSize targetSize = new ImageSize(90, 90);
    protected Context context;
    protected LayoutInflater inflater;

    public MyPlacedAdvertisementListViewAdapter(Context context){
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MyPlacedAdvertisementListViewAdapter(Context context, List<FlatForSearchResult> userPlacedFlatsForSale) {
        this(context);
        this.placedFlatsForSale = userPlacedFlatsForSale;
    }

    @Override
    public int getCount() {
        // One header plus one row per flat, so a null or empty list gives a count of 1, the header
        // alone. E.g. 3 flats give 4 rows.
        return  (1 + (placedFlatsForSale!=null ? placedFlatsForSale.size():0));
    }

    @Override
    public Object getItem(int i) {
        // Rows expose no item object; getView reads placedFlatsForSale directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public static final int HEADER_VIEW_TYPE = 0;
    public static final int FLAT_FOR_SALE_VIEW_TYPE = 1;
    /**
     * Value returned by getViewTypeCount. getItemViewType must return only values below it, here 0
     * and 1.
     */
    public static final int QUANTITY_OF_VIEW_TYPE = 2;
    @Override
    public int getViewTypeCount() {
        return QUANTITY_OF_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a flat row.
        return position == 0 ? HEADER_VIEW_TYPE : FLAT_FOR_SALE_VIEW_TYPE;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HeaderHolderView headerHolderView;
        FlatForSaleHolderView flatForSaleHolderView;

        switch (getItemViewType(i)) {
            case HEADER_VIEW_TYPE:{
                // A recycled view is reused only if its tag is a header holder; otherwise a header
                // layout is inflated fresh.
                if (view != null) {
                    Object holderView = view.getTag();
                    if (holderView instanceof HeaderHolderView) {
                        headerHolderView = (HeaderHolderView) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.my_placed_advertisement_header_list_view_item, viewGroup, false);
                        headerHolderView = new HeaderHolderView(view);
                        view.setTag(headerHolderView);
                    }
                } else {
                    view = inflater.inflate(R.layout.my_placed_advertisement_header_list_view_item, viewGroup, false);
                    headerHolderView = new HeaderHolderView(view);
                    view.setTag(headerHolderView);
                }
                fillHeader(headerHolderView, i);
                break;
            }
            case FLAT_FOR_SALE_VIEW_TYPE: {
                // Starts as null so the check below can tell whether a reusable flat holder was
                // found in the tag.
                flatForSaleHolderView = null;
                if (view != null) {
                    Object holderView = view.getTag();
                    if (holderView instanceof FlatForSaleHolderView) {
                        flatForSaleHolderView = (FlatForSaleHolderView)holderView;
                    }
                }
                if (flatForSaleHolderView == null) {
                    if (view == null) {
                        view = inflater.inflate(R.layout.flat_search_list_of_results, viewGroup, false);
                    }
                    flatForSaleHolderView = new FlatForSaleHolderView(view);
                }
                // The tag is set on every call, so a holder newly built for this view is stored on
                // it for later reuse.
                view.setTag(flatForSaleHolderView);
                // List positions are shifted by the header: position 1 shows element 0, and
                // position 5 shows element 4.
                fillFlatForSale(flatForSaleHolderView, placedFlatsForSale.get(i-1), i);
                break;
            }
        }

        return view;
    }

    protected void fillHeader(HeaderHolderView headerHolderView, int position){
        // Fills only the header position, always with the same string resource.
        if(getItemViewType(position) == HEADER_VIEW_TYPE){
            headerHolderView.headerTextView.setText(R.string.placed_flat_for_sale_list_view_header_item_title);
        }
    }

    protected void fillFlatForSale(final FlatForSaleHolderView holderView, FlatForSearchResult flat, final int position) {

        String address = addressBuilder(flat);

        holderView.addressTextView.setText(address);

        // Recorded before the load, so a photo that arrives after the row was recycled to another
        // flat is dropped.
        holderView.position = position;
        if (flat.getImageTitle() != null) {

            // Loads the thumbnail for "uploads/" plus the image title from the server at a 90x90
            // target size. The listener captures the holder and position as finals for the later
            // callbacks.
            ImageLoader.getInstance().loadImage(LamaRestClient.getAbsoluteUrl("uploads/" + flat.getImageTitle()), targetSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Clears the previous flat's picture while the new one loads, so a recycled
                    // row does not show an old image meanwhile.
                    holderView.flatImage.setImageBitmap(null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (holderView.position == position) holderView.flatImage.setImageBitmap(loadedImage);
                }
            });
        } else {
            // With no image title, clear the picture so the recycled row drops its old bitmap.
            holderView.flatImage.setImageBitmap(null);
        }

        if (flat.getQuantityOfRooms() != null) {
            holderView.quantityOfRoomsTextView.setText(flat.getQuantityOfRooms().toString());
        } else {
            holderView.quantityOfRoomsTextView.setText("");
        }

        if (flat.getLifeSquare() != null) {
            holderView.totalSquareTextView.setText(flat.getLifeSquare().toString());
        } else {
            holderView.totalSquareTextView.setText("");
        }

        if (flat.getNumberOfStoreys() != null && flat.getFloor() != null) {
            holderView.numberOfStoreysAndFloorTextView.setText(flat.getFloor() + "/" + flat.getNumberOfStoreys());
        } else {
            holderView.numberOfStoreysAndFloorTextView.setText("");
        }

        if (flat.getPrice() != null) {
            String currency;
            // Only "dollar" maps to $, and any other value gets the Сомони label.
            if (flat.getCurrency().equals("dollar")) currency = "$";
            else currency = "Сомони";
            holderView.priceTextView.setText(flat.getPrice().toString() + " " + currency);
        } else {
            holderView.priceTextView.setText("");
        }
    }

    /**
     * Like the search list's builder, but it also labels the city and region: "Г. " before the
     * city and ", Рег. " before the region. E.g. city "A", region "C", street "B", house 7 and
     * flat 3 give "Г. A, Рег. C, Ул. B, Д.7, Кв. 3". Region and street must be non-null, since
     * length() is called on them unchecked.
     */
    private String addressBuilder(FlatForSearchResult flatForSearchResult) {
        String address = "";
        if (flatForSearchResult.getCity() != null) {
            address = "Г. " + flatForSearchResult.getCity();
        }
        if(flatForSearchResult.getRegion().length() > 0){
            address = address + ", Рег. " + flatForSearchResult.getRegion();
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

    @Override
    public boolean isEnabled(int position) {
        // The header at position 0 is disabled, so it cannot be selected or clicked; flat rows
        // stay enabled.
        return position!=0;
    }
}
