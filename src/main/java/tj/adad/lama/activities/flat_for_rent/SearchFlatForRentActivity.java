/*
 * Collects flat-for-rent search criteria from spinners, check boxes and a price seek bar, then
 * starts FlatForRentSearchResultListActivity with them. Choosing a city refills the region spinner
 * from RayonsFinder. The seek bar runs from 0 to 40: 0 means any price, 40 means by contract, and
 * 1 to 39 map linearly onto a price range that depends on the selected currency. That price is
 * shown live in a text view. search packs everything into a Serializable SearchParameters and
 * passes it under the "params" extra.
 */
package tj.adad.lama.activities.flat_for_rent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tj.adad.lama.R;
import tj.adad.lama.adapters.flat_for_rent.RayonsFinder;
import tj.adad.lama.async_tasks.upload.LamaRestClient;

@SuppressWarnings("deprecation")
public class SearchFlatForRentActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener , AdapterView.OnItemSelectedListener {


    /**
     * Seek bar maximum. Positions 0 and 40 carry special meanings, leaving 39 price steps.
     */
    private static final int PRICE_SEEK_BAR_MAX_VALUE = 40;
    /**
     * Price sentinels sent instead of an amount: -1 at progress 0 (no limit) and -2 at progress 40
     * (price by contract).
     */
    private static final int FLAT_ANY_PRICE           = -1;
    private static final int FLAT_BY_CONTRACT         = -2;
    private Spinner        citiesSpinner;
    private Spinner        rayonSpinner;
    private Spinner        roomsQuantitySpinner;
    private Spinner        currencyValuesSpinner;
    private Spinner        houseTypesSpinner;
    private Spinner        floorSpinner;
    private TextView       priceTextViewShowing;
    private SeekBar        priceSeekBar;
    private ArrayAdapter<String>   citiesAdapter;
    private ArrayAdapter<String>   rayonAdapter;
    private ArrayAdapter<String>   roomsQuantityAdapter;
    private ArrayAdapter<String>   currencyValuesAdapter;
    private ArrayAdapter<String>   houseTypesAdapter;
    private ArrayAdapter<String>   floorAdapter;
    private Button         search;
    private boolean        elevator;
    private boolean        balcony;
    private double         price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_flat_for_rent);

        citiesSpinner = (Spinner) findViewById(R.id.citiesSpinner);
        rayonSpinner = (Spinner) findViewById(R.id.rayonSpinner);
        roomsQuantitySpinner = (Spinner) findViewById(R.id.roomsQuantitySpinner);
        currencyValuesSpinner = (Spinner) findViewById(R.id.currencyValuesSpinner);
        houseTypesSpinner = (Spinner) findViewById(R.id.houseTypesSpinner);
        floorSpinner = (Spinner) findViewById(R.id.floorSpinner);
        search = (Button) findViewById(R.id.search_btn);
        priceSeekBar = (SeekBar) findViewById(R.id.priceSeekBar);


        LamaRestClient.cancel();

        citiesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.cities_address));
        // The region list starts empty and is filled by onItemSelected when a city is selected.
        rayonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
        roomsQuantityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.quantity_of_rooms_in_search));
        currencyValuesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.currency_values));
        houseTypesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.type_of_home_in_search));
        floorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.floors));
        priceTextViewShowing = (TextView) findViewById(R.id.priceShowingNumberTextView);

        citiesSpinner.setAdapter(citiesAdapter);
        rayonSpinner.setAdapter(rayonAdapter);
        roomsQuantitySpinner.setAdapter(roomsQuantityAdapter);
        currencyValuesSpinner.setAdapter(currencyValuesAdapter);
        houseTypesSpinner.setAdapter(houseTypesAdapter);
        floorSpinner.setAdapter(floorAdapter);
        priceSeekBar.setOnSeekBarChangeListener(this);

        init();
        // Registered last, after the adapters exist. The spinner's initial selection then loads
        // the regions of the first city.
        citiesSpinner.setOnItemSelectedListener(this);
    }

    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The bar's max must equal PRICE_SEEK_BAR_MAX_VALUE, or getPriceValue and
        // onProgressChanged would not recognise the contract position.
        priceSeekBar.setMax(PRICE_SEEK_BAR_MAX_VALUE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void search(View view) {
        CheckBox balconyCheckBox = (CheckBox) findViewById(R.id.balcony);
        CheckBox elevatorCheckBox = (CheckBox) findViewById(R.id.elevator);

        String city = citiesSpinner.getSelectedItem().toString();
        // Position 0 of the region list is sent as "0" rather than as its text; any other position
        // sends the region name.
        String region = rayonSpinner.getSelectedItemPosition() == 0 ? "0" : rayonSpinner.getSelectedItem().toString();

        // These criteria are sent as spinner positions, not labels, so their meaning depends on
        // the order of the string arrays.
        int roomsQuantity = roomsQuantitySpinner.getSelectedItemPosition();
        int currencyValue = currencyValuesSpinner.getSelectedItemPosition();
        // Price is -1, -2 or an amount in the selected currency, widened to double for
        // SearchParameters.
        double price = getPriceValue(priceSeekBar.getProgress());
        int houseType = houseTypesSpinner.getSelectedItemPosition();
        int floor = floorSpinner.getSelectedItemPosition();

        boolean balcony = balconyCheckBox.isChecked();
        boolean elevator = elevatorCheckBox.isChecked();

        // Living area is always passed as 0. Note the argument order: price comes before
        // lifeSquare, then houseType and floor.
        SearchParameters params = new SearchParameters(city, region, roomsQuantity, currencyValue, price, 0, houseType, floor, balcony, elevator);
        Intent intent = new Intent(this, FlatForRentSearchResultListActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress == 0) {
            priceTextViewShowing.setText(getResources().getString(R.string.flat_price_title) + ": (" + getResources().getString(R.string.flat_price_infinity) + ")");
        } else if (progress == PRICE_SEEK_BAR_MAX_VALUE) {
            priceTextViewShowing.setText(getResources().getString(R.string.flat_price_title) + ": (" + getResources().getString(R.string.flat_price_contract) + ")");
        } else {
            // For progress 1 to 39 the text shows the rounded upper bound followed by the
            // currently selected currency label. For example, progress 2 in the first currency
            // shows "178 200".
            priceTextViewShowing.setText(getResources().getString(R.string.flat_price_title) + ": (До " + getPriceStringValue(getPriceValue(progress)) + " " + currencyValuesSpinner.getSelectedItem().toString() + ")");
        }

    }

    /**
     * Maps progress linearly: progress 1 gives firstElement, and each further step adds (base -
     * firstElement) / 39, so the amount approaches base but never reaches it. Currency position 0
     * spans 25 000 to 6 000 000 with a step of about 153 205.13, so progress 2 gives 178 205 and
     * progress 39 gives 5 846 794 after truncation to int. Other currencies span 5 000 to 1 000
     * 000, so progress 2 gives 30 512.
     */
    private int getPriceValue(int progress) {
        int price = progress;
        double base;
        double firstElement;
        if (currencyValuesSpinner.getSelectedItemPosition() == 0) {
            base = 6000000;
            firstElement = 25000;
        } else {
            base = 1000000;
            firstElement = 5000;
        }
        if (progress == 0) {
            price = FLAT_ANY_PRICE;
        } else if (progress == PRICE_SEEK_BAR_MAX_VALUE) {
            price = FLAT_BY_CONTRACT;
        } else {
            double ratio = (base - firstElement) / (PRICE_SEEK_BAR_MAX_VALUE - 1);
            price = (int) ((price - 1) * ratio + firstElement);
        }
        return price;
    }

    /**
     * Rounds down to whole hundreds, then walks the digits from the right and prepends a space
     * before every third digit, starting with the first. So 178205 becomes "178 200 ", with a
     * trailing space. It is only called with the positive amounts from progress 1 to 39.
     */
    private String getPriceStringValue(int value) {
        String bufferString = String.valueOf(value / 100 * 100);
        char[] bufferCharArray = bufferString.toCharArray();
        String resultString = "";
        int digitCount = 0;
        for (int i = bufferCharArray.length - 1; i >= 0; i--) {
            if (digitCount++ % 3 == 0) {
                resultString = " " + resultString;
            }
            resultString = bufferCharArray[i] + resultString;

        }
        return resultString;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected city position is passed to RayonsFinder. The region adapter is then cleared
        // and refilled, which discards the previously chosen region.
        RayonsFinder rayonsFinder = new RayonsFinder(this, position);
        List<String> rayons = rayonsFinder.getRayons();
        rayonAdapter.clear();
        for (String rayon : rayons) {
            rayonAdapter.add(rayon);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Search criteria set once in the constructor and read through getters. It is Serializable so
     * it can travel as an Intent extra to the results screen, where each getter fills one request
     * field.
     */
    static class SearchParameters implements Serializable {
        private int     roomsQuantity;
        private int     currencyValue;
        private int     houseType;
        private int     floor;
        private double  lifeSquare;
        private String  city;
        private String  region;
        private double  price;
        private boolean balcony;
        private boolean elevator;

        public SearchParameters(String city, String region, int roomsQuantity, int currencyValue, double price, double lifeSquare, int houseType, int floor, boolean balcony, boolean elevator) {
            this.city = city;
            this.region = region;
            this.roomsQuantity = roomsQuantity;
            this.currencyValue = currencyValue;
            this.price = price;
            this.lifeSquare = lifeSquare;
            this.houseType = houseType;
            this.floor = floor;
            this.balcony = balcony;
            this.elevator = elevator;
        }

        public String getCity() {
            return city;
        }

        public String getRegion() {
            return region;
        }

        public int getRoomsQuantity() {
            return roomsQuantity;
        }

        public int getCurrencyValue() {
            return currencyValue;
        }

        public double getPrice() {
            return price;
        }

        public double getLifeSquare() {
            return lifeSquare;
        }

        public int getHouseType() {
            return houseType;
        }

        public int getFloor() {
            return floor;
        }

        public boolean isBalcony() {
            return balcony;
        }

        public boolean isElevator() {
            return elevator;
        }

    }
}
