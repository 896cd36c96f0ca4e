/*
 * Shows the details of one flat as a fixed list of nine title/value rows, or as an empty list when
 * no FlatDetail is given. getView takes each row's title from a string resource array by position.
 * It picks the value from the FlatDetail in a switch on that same position, so the order of the
 * array and the order of the switch cases must match. Rows reuse their inflated view through an
 * InformationViewHolder kept in the view's tag, and the address row is assembled by addressBuilder
 * from whichever address parts are present.
 */
package tj.adad.lama.adapters;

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
import tj.adad.lama.async_tasks.download.entity.FlatDetail;

public class DetailFlatInformationListViewAdapter extends BaseAdapter {

    /**
     * Fixed row count, used for every non-null FlatDetail. It must not exceed the length of the
     * title array or the cases 0..8 in getView, since both are indexed by row position.
     */
    private final int QUANTITY_OF_INFORMATION = 9;
    private final ImageSize targetSize = new ImageSize(90, 90);
    private Context context;
    private FlatDetail flatDetail;
    private LayoutInflater inflater;
    private String[] titles;

    public DetailFlatInformationListViewAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once per adapter. titles[i] is read for every row, so the array needs at least
        // nine entries.
        this.titles = context.getResources().getStringArray(R.array.flat_detail_information_titles);
    };

    public DetailFlatInformationListViewAdapter(Context context, Integer flatId) {
        this(context);
    }

    public DetailFlatInformationListViewAdapter(Context context, FlatDetail flatDetail) {
        this(context);
        this.flatDetail = flatDetail;
    }

    @Override
    public int getCount() {
        // Without a FlatDetail the list is empty, so getView is never asked for a row and never
        // reads a null flatDetail.
        return flatDetail != null ? QUANTITY_OF_INFORMATION : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        InformationViewHolder informationViewHolder;

        // First use of a row view: inflate it and cache its two TextViews in the tag, so recycled
        // views skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flat_detail_information_list_view_item, viewGroup, false);
            informationViewHolder = new InformationViewHolder();
            informationViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.flatDetailTitleTextView);
            informationViewHolder.valueTextView = (TextView) convertView.findViewById(R.id.flatDetailValueTextView);
            convertView.setTag(informationViewHolder);
        }
        else {
            informationViewHolder = (InformationViewHolder) convertView.getTag();
        }

        informationViewHolder.titleTextView.setText(titles[i]);
        switch (i) {
            case 0: {
                String address = addressBuilder(flatDetail);
                informationViewHolder.valueTextView.setText(address);
                break;
            }
            case 1:
                informationViewHolder.valueTextView.setText(flatDetail.getQuantityOfRooms().toString());
                break;
            case 2: {
                // Floor and storey count are joined with a slash, e.g. floor 3 of a 9-storey
                // building shows as 3/9.
                informationViewHolder.valueTextView.setText(flatDetail.getFloor() +"/"+ flatDetail.getNumberOfStoreys());
                break;
            }
            case 3: {
                String[] typeOfFlatArray = context.getResources().getStringArray(R.array.type_of_home_values);
                // The flat type arrives as a numeric string used as an index into the resource
                // array, e.g. "2" selects the third label. A non-numeric string throws
                // NumberFormatException, and an index past the array's end throws
                // ArrayIndexOutOfBoundsException.
                informationViewHolder.valueTextView.setText(typeOfFlatArray[Integer.parseInt(flatDetail.getTypeOfFlat())]);
                break;
            }
            case 4: {
                informationViewHolder.valueTextView.setText(flatDetail.getTotalSquare().toString());
                break;
            }
            case 5: {
                informationViewHolder.valueTextView.setText(flatDetail.getLifeSquare().toString());
                break;
            }
            case 6: {
                String currency = null;
                // Only the exact value "dollar" gives the $ sign; every other currency string gets
                // the Сомони label.
                if (flatDetail.getCurrency().equals("dollar")) currency = "$";
                else currency = "Сомони";

                informationViewHolder.valueTextView.setText(flatDetail.getPrice().toString()+" "+ currency);
                break;
            }
            case 7: {
                informationViewHolder.valueTextView.setText(flatDetail.getNameOfAdvPerson());
                break;
            }
            case 8: {
                informationViewHolder.valueTextView.setText(flatDetail.getPhoneNumber());
                break;
            }
        }
        return convertView;
    }

    /**
     * Starts from the city and appends each further part only when present: region and street when
     * non-empty, and the house number, its slash part and the flat number when neither null nor
     * zero. E.g. city "A", region "", street "B", house 12, slash 0 and flat 5 give "A, Ул. B, Д.
     * 12, Кв. 5". Region and street are read with length() unchecked, so they must be non-null.
     */
    private String addressBuilder(FlatDetail flatDetail) {
        String address = "";
        if (flatDetail.getCity() != null){
            address="" + flatDetail.getCity();
        }
        if(flatDetail.getRegion().length() > 0){
            address = address + ", " + flatDetail.getRegion();
        }
        if(flatDetail.getStreet().length() > 0){
            address = address + ", Ул. " + flatDetail.getStreet();
        }
        if(flatDetail.getHomeNumber() != null && flatDetail.getHomeNumber()!=0){
            address = address + ", Д. " + flatDetail.getHomeNumber();
        }

        // The slash part follows the house number with no comma, so house 12 with slash 3 reads
        // "Д. 12/ 3".
        if(flatDetail.getHomeSlash() != null && flatDetail.getHomeSlash()!=0){
            address = address+ "/ " + flatDetail.getHomeSlash();
        }

        if(flatDetail.getFlatNumber() != null && flatDetail.getFlatNumber()!=0){
            address = address + ", Кв. "  + flatDetail.getFlatNumber();
        }

        return address;
    }


    private void loadImage(String uri, final ImageView imageView){

        ImageLoader.getInstance().loadImage(uri, targetSize, new SimpleImageLoadingListener() {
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

    /**
     * Cached TextViews of one row, stored as that row view's tag in getView.
     */
    static class InformationViewHolder {
        TextView titleTextView;
        TextView valueTextView;
    }

    static class GridViewHolder {
        GridView gridView;
    }
}
