/*
 * Renders the details of one rental flat as a fixed list of nine title/value rows. Titles come
 * from the flat_detail_information_titles string array, indexed by row. getView picks each row's
 * value with a switch over the position, reading fields of the FlatForRentDetail given to the
 * constructor. Without a detail object the list is empty, so getView is only reached when
 * flatDetail is set.
 */
package tj.adad.lama.adapters.flat_for_rent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import tj.adad.lama.R;
import tj.adad.lama.async_tasks.download.entity.flat_for_rent.FlatForRentDetail;

public class DetailFlatForRentInformationListViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] titles;
    /**
     * Row count. Rows 0 to 8 are address, rooms, floor, flat type, total area, living area, price,
     * contact name and phone, and the titles array needs at least this many entries.
     */
    private final int QUANTITY_OF_INFORMATION = 9;
    private final ImageSize targetSize = new ImageSize(90, 90);
    private FlatForRentDetail flatDetail;

    public DetailFlatForRentInformationListViewAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titles = context.getResources().getStringArray(R.array.flat_detail_information_titles);
    }

    public DetailFlatForRentInformationListViewAdapter(Context context, Integer id) {
        this(context);
    }

    public DetailFlatForRentInformationListViewAdapter(Context context, FlatForRentDetail flatDetail) {
        this(context);
        this.flatDetail = flatDetail;
    }

    @Override
    public int getCount() {
        // With no detail object the list shows nothing, which keeps getView from dereferencing a
        // null flatDetail.
        return flatDetail != null ? QUANTITY_OF_INFORMATION : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InformationViewHolder informationViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flat_detail_information_list_view_item, parent, false);
            informationViewHolder = new InformationViewHolder();
            informationViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.flatDetailTitleTextView);
            informationViewHolder.valueTextView = (TextView) convertView.findViewById(R.id.flatDetailValueTextView);
            convertView.setTag(informationViewHolder);
        } else {
            informationViewHolder = (InformationViewHolder) convertView.getTag();
        }
        // Both the title and the value are rewritten for every position from 0 to 8, so a recycled
        // row keeps nothing of the row it showed before.
        informationViewHolder.titleTextView.setText(titles[position]);
        switch (position) {
            case 0: String address = addressBuilder(flatDetail);
                informationViewHolder.valueTextView.setText(address);
                break;
            case 1: informationViewHolder.valueTextView.setText(flatDetail.getQuantityOfRooms().toString());
                break;
            // Shown as floor/storeys, e.g. floor 3 of 9 reads 3/9.
            case 2: informationViewHolder.valueTextView.setText(flatDetail.getFloor() + "/" + flatDetail.getNumberOfStoreys());
                break;
            case 3:
                String[] typeOfFlatArray = context.getResources().getStringArray(R.array.type_of_home_values);
                // typeOfFlat holds a numeric string used as an index into type_of_home_values. A
                // non-numeric value makes parseInt throw, and an index past the end of the array
                // throws as well.
                informationViewHolder.valueTextView.setText(typeOfFlatArray[Integer.parseInt(flatDetail.getTypeOfFlat())]);
                break;
            case 4: informationViewHolder.valueTextView.setText(flatDetail.getTotalSquare().toString());
                break;
            case 5: informationViewHolder.valueTextView.setText(flatDetail.getLifeSquare().toString());
                break;
            // Currency must be non-null here. Only dollar maps to $; any other value is shown as
            // Сомони. With price 300 and currency dollar the row reads 300 $ (за X), where X is
            // getPriceFor().
            case 6: String currency;
                if (flatDetail.getCurrency().equals("dollar")) {
                    currency = "$";
                } else {
                    currency = "Сомони";
                }
                    informationViewHolder.valueTextView.setText(flatDetail.getPrice().toString() + " " + currency + " (за " + flatDetail.getPriceFor() + ")");
                break;
            case 7: informationViewHolder.valueTextView.setText(flatDetail.getNameOfAdvPerson());
                break;
            case 8: informationViewHolder.valueTextView.setText(flatDetail.getPhoneNumber());
                break;
        }
        return convertView;
    }

    /**
     * Joins the present address parts with commas. City is added when non-null, region and street
     * when non-empty, and house number, slash and flat number when neither null nor zero. Region
     * and street must not be null, since only their length is checked. For example, city A, region
     * B, empty street, house 12, slash 3 and flat 0 give A, B, Д. 12/ 3.
     */
    private String addressBuilder(FlatForRentDetail flatDetail) {
        String address = "";
        if (flatDetail.getCity() != null) {
            address = address + flatDetail.getCity();
        }
        if (flatDetail.getRegion().length() > 0) {
            address = address + ", " + flatDetail.getRegion();
        }
        if (flatDetail.getStreet().length() > 0) {
            address = address + ", Ул. " + flatDetail.getStreet();
        }
        if (flatDetail.getHomeNumber() != null && flatDetail.getHomeNumber() != 0) {
            address = address + ", Д. " + flatDetail.getHomeNumber();
        }
        if (flatDetail.getHomeSlash() != null && flatDetail.getHomeSlash() != 0) {
            address = address + "/ " + flatDetail.getHomeSlash();
        }
        if (flatDetail.getFlatNumber() != null && flatDetail.getFlatNumber() != 0) {
            address = address + ", Кв. " + flatDetail.getFlatNumber();
        }
        return address;
    }

    /**
     * Loads the image at uri into imageView at the 90x90 target size, showing no_media until the
     * bitmap arrives.
     */
    private void loadImage(String uri, final ImageView imageView) {
        ImageLoader instance = ImageLoader.getInstance();
        instance.loadImage(uri, targetSize, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView.setImageResource(R.drawable.no_media);
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    static class InformationViewHolder {
        TextView titleTextView;
        TextView valueTextView;
    }

    static class GridViewHolder {
        GridView gridView;
    }
}
