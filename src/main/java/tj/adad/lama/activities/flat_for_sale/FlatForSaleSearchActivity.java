/*
 * Search form for flats for sale, made of spinners for city, rayon, rooms, currency, house type
 * and floor, a price seek bar, and balcony and elevator check boxes. Choosing a city refills the
 * rayon spinner from RayonsFinder. The seek bar range 0..40 maps to a price ceiling that depends
 * on the selected currency, with both ends reserved for the any-price and by-contract markers, and
 * a label shows the current choice. search gathers the selections into a Serializable
 * SearchParameters and hands it to FlatForSaleSearchResultListActivity as the "params" extra.
 */
package tj.adad.lama.activities.flat_for_sale;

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

public class FlatForSaleSearchActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Seek bar maximum. Progress 0 and this value are reserved for the two markers below, which
     * leaves 1..39 for numeric prices.
     */
    private final static int PRICE_SEEK_BAR_MAX_VALUE = 40;
    /**
     * Both markers are negative, while every computed price is at least 5000, so a marker can
     * never be mistaken for an amount.
     */
    private final static int FLAT_ANY_PRICE = -1;
    private final static int FLAT_BY_CONTRACT = -2;

    private Spinner citiesSpinner;
    private Spinner rayonSpinner;
    private Spinner roomsQuantitySpinner;
    private Spinner currencyValuesSpinner;
    private Spinner houseTypesSpinner;
    private Spinner floorSpinner;
    private Button search;
    private SeekBar priceSeekBar;
    private TextView priceTextViewShowing;
    private boolean balcony;
    private boolean elevator;
    private double price;

    private ArrayAdapter<String> citiesAdapter;
    private ArrayAdapter<String> rayonAdapter;
    private ArrayAdapter<String> roomsQuantityAdapter;
    private ArrayAdapter<String> currencyValuesAdapter;
    private ArrayAdapter<String> houseTypesAdapter;
    private ArrayAdapter<String> floorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flat_search);

        citiesSpinner = (Spinner) findViewById(R.id.citiesSpinner);
        rayonSpinner = (Spinner) findViewById(R.id.rayonSpinner);
        roomsQuantitySpinner = (Spinner) findViewById(R.id.roomsQuantitySpinner);
        currencyValuesSpinner = (Spinner) findViewById(R.id.currencyValuesSpinner);
        houseTypesSpinner = (Spinner) findViewById(R.id.houseTypesSpinner);
        floorSpinner = (Spinner) findViewById(R.id.floorSpinner);
        search = (Button) findViewById(R.id.search_btn);
        priceSeekBar = (SeekBar) findViewById(R.id.priceSeekBar);

        LamaRestClient.cancel();
        citiesAdapter  = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.cities_address));
        // Starts empty; the city spinner's onItemSelected fills it.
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

        // Registered last, once every adapter exists. The Spinner reports its initial selection
        // through this listener after layout, and that first call fills the rayons for the first
        // city.
        citiesSpinner.setOnItemSelectedListener(this);
    }

    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        priceSeekBar.setMax(PRICE_SEEK_BAR_MAX_VALUE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Its signature fits a layout onClick handler. Rooms, currency, house type and floor are sent
     * as spinner positions, while city and rayon are sent as text. The first rayon entry is sent
     * as "0" instead of its label, and living area is always 0.0.
     */
    public void search(View view) {
        CheckBox balconyCheckBox = (CheckBox) findViewById(R.id.balcony);
        CheckBox elevatorCheckBox = (CheckBox) findViewById(R.id.elevator);

        String city = citiesSpinner.getSelectedItem().toString();
        String region;
        if(rayonSpinner.getSelectedItemPosition() == 0)
            region = "0";
        else
            region = rayonSpinner.getSelectedItem().toString();

        final int roomsQuantity = roomsQuantitySpinner.getSelectedItemPosition();
        final int currencyValue = currencyValuesSpinner.getSelectedItemPosition();
        // May hold FLAT_ANY_PRICE or FLAT_BY_CONTRACT instead of an amount.
        double price = getPriceValue(priceSeekBar.getProgress());
        final int houseType = houseTypesSpinner.getSelectedItemPosition();
        int floor = floorSpinner.getSelectedItemPosition();
        final boolean balcony = balconyCheckBox.isChecked();
        final boolean elevator = elevatorCheckBox.isChecked();

        SearchParameters params = new SearchParameters(city, region, roomsQuantity, currencyValue, price, 0.0, houseType, floor, balcony, elevator);

        Intent intent = new Intent(this, FlatForSaleSearchResultListActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The two reserved ends are shown by name. Between them the label shows the rounded,
        // digit-grouped amount followed by the currency label selected at the moment of the
        // change.
        if(progress == 0) {
            priceTextViewShowing.setText(getResources().getString(R.string.flat_price_title) + ": (" + getResources().getString(R.string.flat_price_infinity) + ")");
        } else if(progress == PRICE_SEEK_BAR_MAX_VALUE) {
            priceTextViewShowing.setText(getResources().getString(R.string.flat_price_title) + ": (" + getResources().getString(R.string.flat_price_contract) + ")");
        } else {
            priceTextViewShowing.setText(getResources().getString(R.string.flat_price_title) + ": (До " + getPriceStringValue(getPriceValue(progress)) + " " + currencyValuesSpinner.getSelectedItem().toString() + ")");
        }
    }

    /**
     * Maps progress 1..39 linearly onto a range that depends on the currency, and the int cast
     * truncates. For currency position 0 the rate is 5975000 / 39 ≈ 153205.13, so progress 1 gives
     * 25000, progress 2 gives 178205 and progress 39 gives 5846794. For other currencies the rate
     * is 995000 / 39 ≈ 25512.82, so progress 1 gives 5000 and progress 2 gives 30512.
     */
    private int getPriceValue(int progress) {
        int price;
        double firstElement, lastElement;

        if(currencyValuesSpinner.getSelectedItemPosition() == 0) {
            firstElement = 25000;
            lastElement = 6000000;
        } else {
            firstElement = 5000;
            lastElement = 1000000;
        }

        if(progress == 0) {
            price = FLAT_ANY_PRICE;
        } else if(progress == PRICE_SEEK_BAR_MAX_VALUE) {
            price = FLAT_BY_CONTRACT;
        } else {
            // The step count is max - 1 because progress 1, not 0, maps to firstElement.
            double rate = (lastElement - firstElement) / (PRICE_SEEK_BAR_MAX_VALUE - 1);
            price = (int) ((progress - 1) * rate + firstElement);
        }

        return price;
    }

    /**
     * Truncates to whole hundreds, then walks the digits from the right, putting a space before
     * every third digit starting with the first one read. For example, 178205 becomes "178200" and
     * then "178 200 ", trailing space included; 5846794 becomes "5 846 700 ".
     */
    private String getPriceStringValue(int price) {
        String roundedPrice = String.valueOf(price / 100 * 100);
        char[] digits = roundedPrice.toCharArray();
        int i = 0;
        String result = "";

        for(int j = digits.length - 1; j >= 0; j--) {
            if(i++ % 3 == 0) {
                result = " " + result;
            }

            result = digits[j] + result;
        }

        return result;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Rebuilds the rayon list from scratch for the chosen city position, so no rayons from the
        // previous city remain.
        RayonsFinder rayonsFinder = new RayonsFinder(this,position);
        List<String> rayonsList = rayonsFinder.getRayons();
        rayonAdapter.clear();
        for (String rayonName: rayonsList) {
            rayonAdapter.add(rayonName);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Serializable so it can travel as an Intent extra, and fixed after construction since it has
     * only getters. Its price holds either an amount or one of the negative markers.
     */
    static class SearchParameters implements Serializable {
        private String city;
        private String region;
        private int roomsQuantity;
        private int currencyValue;
        private double price;
        private double lifeSquare;
        private int houseType;
        private int floor;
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
