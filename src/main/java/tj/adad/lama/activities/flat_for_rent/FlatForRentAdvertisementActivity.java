/*
 * Collects a flat-for-rent listing from a form and posts it, with any chosen images, to the
 * server's "flat_for_rent/add" endpoint. The spinners are filled from string-array resources.
 * Choosing a city refills the district spinner, and the image button opens a gallery picker whose
 * result fills a grid. The upload menu action calls uploadData, which reads the form into
 * RequestParams, posts it through LamaRestClient and registers the response handler with
 * AsyncTaskManager; onTaskComplete then shows a success, failure or connection dialog. The handler
 * is saved in the instance-state bundle and registered again in onCreate, so a result that arrives
 * after recreation reaches the new instance.
 */
package tj.adad.lama.activities.flat_for_rent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tj.adad.lama.R;
import tj.adad.lama.activities.flat_for_sale.SelectImagesFromGalleryActivity;
import tj.adad.lama.activities.lama.LoginActivity;
import tj.adad.lama.adapters.SelectedImagesGridViewAdapter;
import tj.adad.lama.adapters.flat_for_rent.RayonsFinder;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.OnTaskCompleteListener;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.PlaceFlatAdvertisementResponseHandler;
import tj.adad.lama.async_tasks.download.entity.LoginEntity;
import tj.adad.lama.async_tasks.upload.LamaRestClient;
import tj.adad.lama.utils.LamaDialog;

public class FlatForRentAdvertisementActivity extends AppCompatActivity implements
        OnTaskCompleteListener,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener
{

    /**
     * In uploadData, position 0 of this spinner is sent as "somoni" and any other position as
     * "dollar".
     */
    private Spinner currencySpinner;
    private ArrayAdapter<String> currencyAdapter;

    private Spinner priceForSpinner;
    private ArrayAdapter<String> priceForAdapter;

    private Spinner quantityOfRoomsSpinner;
    private ArrayAdapter<String> quantityOfRoomsSpinnerAdapter;

    private GridView selectedImagesGridView;
    private Button chooseImageButton;
    /**
     * Null until the picker returns with result code 400. After that it is replaced as a whole by
     * the returned list, and uploadData adds one file part per entry.
     */
    private List<String> selectedImagesUri;

    private Spinner typeOfHomeSpinner;
    private ArrayAdapter<String> typeOfHomeSpinnerAdapter;

    private Spinner cityAddressSpinner;
    private ArrayAdapter<String> cityAddressAdapter;

    private Spinner rayonAddressSpinner;
    /**
     * Starts empty and is refilled by onItemSelected each time a city is chosen.
     */
    private ArrayAdapter<String> rayonAddressAdapter;

    /**
     * Bundle key under which the handler of the request in flight is saved and then restored.
     */
    public static final String RESPONSE_HANDLER = "response_handler";

    /**
     * Can be null after a restore with nothing retained, or after a connection failure in
     * onTaskComplete; uploadData creates a new one in those cases before posting.
     */
    private LamaJsonResponseHandler imageUploadResponseHandler;

    private ImageLoader imageLoader;

    private AsyncTaskManager taskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_for_rent_advertisement);

        taskManager = new AsyncTaskManager(this,this);
        currencyAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item,
                            getResources().getStringArray(R.array.currency_values));

        priceForAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item,
                        getResources().getStringArray(R.array.day_or_month));

        quantityOfRoomsSpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.quantity_of_rooms_values));

        typeOfHomeSpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.type_of_home_values));

        cityAddressAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.cities_address));

        // Backed by an empty list, so districts appear only once a city selection has been
        // reported.
        rayonAddressAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<String>());

        currencySpinner = (Spinner) findViewById(R.id.currencySpinner);
        priceForSpinner = (Spinner) findViewById(R.id.stoimost);
        quantityOfRoomsSpinner = (Spinner) findViewById(R.id.quantityOfRoomSpinner);
        selectedImagesGridView = (GridView) findViewById(R.id.selectedImagesGridView);
        chooseImageButton = (Button) findViewById(R.id.chooseImageButton);
        typeOfHomeSpinner = (Spinner) findViewById(R.id.typeOfHomeSpinner);
        cityAddressSpinner = (Spinner) findViewById(R.id.cityAdressSpinner);
        rayonAddressSpinner = (Spinner) findViewById(R.id.rayonAddressSpinner);

        currencySpinner.setAdapter(currencyAdapter);
        priceForSpinner.setAdapter(priceForAdapter);
        quantityOfRoomsSpinner.setAdapter(quantityOfRoomsSpinnerAdapter);
        typeOfHomeSpinner.setAdapter(typeOfHomeSpinnerAdapter);
        cityAddressSpinner.setAdapter(cityAddressAdapter);
        rayonAddressSpinner.setAdapter(rayonAddressAdapter);

        chooseImageButton.setOnClickListener(this);

        taskManager = new AsyncTaskManager(this,this);

        // On recreation, the handler kept by onSaveInstanceState is registered with the task
        // manager again, so a request started by the previous instance still reports to
        // onTaskComplete here. If nothing was kept, the field stays null until uploadData needs a
        // handler.
        if(savedInstanceState != null)
        {
            imageUploadResponseHandler = (LamaJsonResponseHandler) savedInstanceState.get(RESPONSE_HANDLER);
            if(imageUploadResponseHandler != null)
            {
                taskManager.setupTask(imageUploadResponseHandler);
            }
        }
        else
        {
            imageUploadResponseHandler = new PlaceFlatAdvertisementResponseHandler(getResources());
        }

        // Set after the city adapter is attached, so each city selection, including the one the
        // spinner starts with, goes to onItemSelected to load that city's districts.
        cityAddressSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 400 counts as a returned selection, and the request code is not
        // checked. Any other result keeps the earlier selection and grid as they were.
        if(resultCode == 400)
        {
            Bundle b = data.getExtras();
            selectedImagesUri = b.getStringArrayList(SelectImagesFromGalleryActivity.SELECTED_IMAGES_URI);
            selectedImagesGridView.setAdapter(new SelectedImagesGridViewAdapter(this,
                    selectedImagesUri));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The retained handler is cast to Serializable so it can go in the bundle; onCreate reads
        // it back under RESPONSE_HANDLER.
        outState.putSerializable(RESPONSE_HANDLER,
                (Serializable)taskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.place_flat_advertisement_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_upload_data_to_server)
        {
            // A number that doesn't parse is refused like a failed placement; the form stays.
            try
            {
                uploadData();
            }
            catch (NumberFormatException e)
            {
                LamaDialog.createDialog(this, getResources().getString(R.string.failure_place_advertisement), null).create().show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty numeric fields are sent as 0 or 0.0 rather than left out. Text in a numeric field that
     * doesn't parse makes parseInt or valueOf throw NumberFormatException, which
     * onOptionsItemSelected answers with the failure dialog.
     */
    public void uploadData()
    {
        String currency;
        if(currencySpinner.getSelectedItemPosition() == 0)
            currency = "somoni";
        else currency = "dollar";
        String priceFor = priceForSpinner.getSelectedItem().toString();

        EditText enterPriceEditText = (EditText) findViewById(R.id.priceEditText);
        EditText streetEditText = (EditText) findViewById(R.id.streetEditText);
        EditText homeEditText = (EditText) findViewById(R.id.homeEditText);
        EditText flatEditText = (EditText) findViewById(R.id.flatEditText);
        EditText floorEditText = (EditText) findViewById(R.id.floorEditText);
        EditText numberOfStoreysEditText = (EditText) findViewById(R.id.numberOfStoreysEditText);
        EditText totalSquareEditText = (EditText) findViewById(R.id.totalSquareEditText);
        EditText lifeSquareEditText = (EditText) findViewById(R.id.lifeSquareEditText);
        EditText descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        EditText homeSlashEditText = (EditText) findViewById(R.id.homeSlashEditText);

        // Double.valueOf takes input such as "1500" or "1500.5"; an empty field is sent as 0.0.
        Double enterPrice;
        if(enterPriceEditText.getText().toString().length() != 0)
             enterPrice = Double.valueOf(enterPriceEditText.getText().toString());
        else enterPrice = 0.0;

        String cityAddress = cityAddressSpinner.getSelectedItem().toString();
        String rayonAddress = rayonAddressSpinner.getSelectedItem().toString();
        String street = streetEditText.getText().toString();
        String home = homeEditText.getText().toString();

        Integer homeSlash;

        // The same pattern repeats for flat, floor and storeys: empty gives 0, digits such as "12"
        // give 12, and anything else throws to the caller.
        if(homeSlashEditText.getText().toString().length() == 0)
            homeSlash = 0;
        else
            homeSlash = Integer.parseInt(homeSlashEditText.getText().toString());

        Integer flat;

        if(flatEditText.getText().toString().length() == 0)
            flat = 0;
        else
            flat = Integer.parseInt(flatEditText.getText().toString());

        Integer floor;

        if(floorEditText.getText().toString().length() == 0)
            floor = 0;
        else
            floor = Integer.parseInt(floorEditText.getText().toString());

        Integer numberOfStoreys;

        if(numberOfStoreysEditText.getText().toString().length() == 0)
            numberOfStoreys = 0;
        else
            numberOfStoreys = Integer.parseInt(numberOfStoreysEditText.getText().toString());

        // Spinner positions start at zero, so the first entry (position 0) is sent as 1 room and
        // position 3 as 4 rooms.
        Integer quantityOfRooms = quantityOfRoomsSpinner.getSelectedItemPosition() + 1;

        Double totalSquare;

        if(totalSquareEditText.getText().toString().length() != 0)
             totalSquare = Double.valueOf(totalSquareEditText.getText().toString());
        else
            totalSquare = 0.0;

        Double lifeSquare;

        if(lifeSquareEditText.getText().toString().length() != 0)
             lifeSquare = Double.valueOf(lifeSquareEditText.getText().toString());
        else
            lifeSquare = 0.0;

        String description = descriptionEditText.getText().toString();

        // Unlike quantity_of_rooms, type_of_flat sends the raw zero-based position.
        Integer typeOfHome = typeOfHomeSpinner.getSelectedItemPosition();

        LoginEntity entity = LoginActivity.isSigned(this);
        // Stays null when the entity returned by isSigned has no id, and that null is passed to
        // params.
        Integer userID = null;
        if(entity.getId() != null)
            userID = entity.getId();

        RequestParams params = new RequestParams();
        params.put("price",enterPrice);
        params.put("price_for",priceFor);
        params.put("currency",currency);
        params.put("city",cityAddress);
        params.put("region",rayonAddress);
        params.put("street",street);
        params.put("home_number",home);
        params.put("flat_number",flat);
        params.put("floor",floor);
        params.put("number_of_storeys",numberOfStoreys);
        params.put("quantity_of_rooms",quantityOfRooms);
        params.put("total_square",totalSquare);
        params.put("life_square",lifeSquare);
        params.put("description",description);
        params.put("type_of_flat",typeOfHome);
        params.put("user_id",userID);
        params.put("home_slash",homeSlash);

        // Gives part keys uploaded_file0, uploaded_file1 and so on. The index is incremented while
        // the key argument is evaluated, before the stream is opened, so a file that fails to open
        // still uses up its number. With three paths where the second is missing, the parts are
        // uploaded_file0 and uploaded_file2.
        int iteratorIndex = 0;
        if(selectedImagesUri != null) {
            for (String imageUri : selectedImagesUri) {
                try {
                    params.put("uploaded_file" + iteratorIndex++,
                            new FileInputStream(new File(imageUri)), String.valueOf(imageUri),
                            "multipart/form-data;boundary=*****", true);
                } catch (FileNotFoundException e) {
                    // A file that can't be opened is left out, and the other images and fields are
                    // still sent.
                    e.printStackTrace();
                }
            }
        }
        // Covers the null cases left by a restore with no retained task or by a connection
        // failure.
        if(imageUploadResponseHandler == null)
        {
            imageUploadResponseHandler = new PlaceFlatAdvertisementResponseHandler(getResources());
        }
        // The post starts first, and the same handler is then given to the task manager, which
        // passes its completion on to onTaskComplete.
        LamaRestClient.post("flat_for_rent/add",params,imageUploadResponseHandler);

        taskManager.setupTask(imageUploadResponseHandler);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.chooseImageButton:
                Intent selectImage = new Intent(this,SelectImagesFromGalleryActivity.class);
                // Sends request code 1, which onActivityResult does not check; only the result
                // code matters there.
                startActivityForResult(selectImage,1);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The city spinner's position is passed to RayonsFinder to pick which district list to
        // load.
        RayonsFinder finder = new RayonsFinder(this,position);
        List<String> rayonList = finder.getRayons();

        rayonAddressAdapter.clear();

        // Starts at 1, so the finder's first element is skipped. A four-item list puts items 1 to
        // 3 in the spinner.
        for(int i = 1;i < rayonList.size();i++)
            rayonAddressAdapter.add(rayonList.get(i));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler)
    {
        // A null handler or a handler of another type is ignored.
        if(lamaJsonResponseHandler != null && lamaJsonResponseHandler instanceof PlaceFlatAdvertisementResponseHandler)
        {
            PlaceFlatAdvertisementResponseHandler responseHandler = (PlaceFlatAdvertisementResponseHandler) lamaJsonResponseHandler;
            // Success needs status code -1 together with a success message. The success dialog's
            // button finishes the activity and closes the form.
            if(responseHandler.getStatusCode() == -1 && responseHandler.getSuccessMessage() != null)
            {
                LamaDialog.createDialog(this, getResources().getString(R.string.success_place_advertisement), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).create().show();
            }
            else if(responseHandler.getErrorMessage() != null)
            {
                LamaDialog.createDialog(this, getResources().getString(R.string.failure_place_advertisement), null).create().show();
            }
            else
            {
                // With neither message present, the connection dialog is shown and the handler is
                // dropped, so the next uploadData builds a new one.
                LamaDialog.createDialog(this, getResources().getString(R.string.connection_to_server_not_available), null).create().show();
                imageUploadResponseHandler = null;
            }
        }
    }
}
