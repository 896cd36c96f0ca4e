/*
 * Collects the details of a flat for sale from a form and posts them, with chosen photos, to
 * "flat_for_sale/add". onCreate fills the spinners from string-array resources and prepares a
 * PlaceFlatAdvertisementResponseHandler. Choosing a city refills the region spinner, and the image
 * button opens SelectImagesFromGalleryActivity, whose returned file paths land in
 * selectedImagesUri and the preview grid. The upload menu item runs uploadData, which reads every
 * field, attaches each image file and registers the handler with the AsyncTaskManager, and
 * onTaskComplete then shows a success, failure or connection dialog. The handler survives
 * recreation through the saved-state bundle.
 */
package tj.adad.lama.activities.flat_for_sale;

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

public class PlaceFlatAdvertisementActivity extends AppCompatActivity implements OnTaskCompleteListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final String RESPONSE_HANDLER = "response_handler";
    private Spinner currencySpinner, quantityOfRoomsSpinner;
    private ArrayAdapter<String> currencyAdapter, quantityOfRoomsSpinnerAdapter;
    private GridView selectedImagesGridView;
    /**
     * Set only by onActivityResult. It stays null until images are chosen, and uploadData then
     * sends no files.
     */
    private List<String> selectedImagesUri;
    private Button chooseImageButton;
    private ArrayAdapter<String> typeOfHomeSpinnerAdapter;
    private Spinner typeOfHomeSpinner;
    private Spinner cityAddressSpinner, rayonAddressSpinner;
    /**
     * The region adapter starts empty and is refilled by onItemSelected each time a city is
     * chosen.
     */
    private ArrayAdapter<String> cityAddressAdapter, rayonAddressAdapter;
    private AsyncTaskManager taskManager;
    /**
     * The one handler used for uploads from this screen; it is reused until a connection failure
     * clears it.
     */
    private LamaJsonResponseHandler imageUploadResponseHandler;
    private ImageLoader imageLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_flat_advertisement);

        taskManager = new AsyncTaskManager(this, this);
        //Init currency Spinner
        currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.currency_values));
        //Init number of rooms spinner
        quantityOfRoomsSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.quantity_of_rooms_values));
        //Init type of home spinner
        typeOfHomeSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.type_of_home_values));
        //Init city spinner
        cityAddressAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.cities_address));
        //Init rayon spinner
        rayonAddressAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<String>());

        currencySpinner = (Spinner)findViewById(R.id.currencySpinner);
        quantityOfRoomsSpinner = (Spinner)findViewById(R.id.quantityOfRoomSpinner);
        selectedImagesGridView = (GridView)findViewById(R.id.selectedImagesGridView);
        chooseImageButton = (Button)findViewById(R.id.chooseImageButton);
        typeOfHomeSpinner = (Spinner)findViewById(R.id.typeOfHomeSpinner);
        cityAddressSpinner = (Spinner)findViewById(R.id.cityAdressSpinner);
        rayonAddressSpinner = (Spinner)findViewById(R.id.rayonAddressSpinner);



        currencySpinner.setAdapter(currencyAdapter);
        quantityOfRoomsSpinner.setAdapter(quantityOfRoomsSpinnerAdapter);
        typeOfHomeSpinner.setAdapter(typeOfHomeSpinnerAdapter);
        cityAddressSpinner.setAdapter(cityAddressAdapter);
        rayonAddressSpinner.setAdapter(rayonAddressAdapter);

        chooseImageButton.setOnClickListener(this);

        taskManager = new AsyncTaskManager(this, this);


        // A handler saved by onSaveInstanceState is reattached to the new manager, so an upload
        // still in flight reports back to the recreated screen. The upload itself is started only
        // from the menu.
        if (savedInstanceState != null) {
            imageUploadResponseHandler = (LamaJsonResponseHandler)savedInstanceState.get(RESPONSE_HANDLER);
            if (imageUploadResponseHandler != null) {
                taskManager.setupTask(imageUploadResponseHandler);
            }
        } else {
            imageUploadResponseHandler = new PlaceFlatAdvertisementResponseHandler(getResources());
        }


        // Registered after the adapters are set, so that the city spinner drives the region list.
        cityAddressSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 400 is the result code set by SelectImagesFromGalleryActivity
        if (resultCode == 400) {
            // Each return replaces the previous selection rather than adding to it. The list may
            // be null if the gallery adapter supplied none.
            selectedImagesUri = data.getExtras().getStringArrayList(SelectImagesFromGalleryActivity.SELECTED_IMAGES_URI);
            selectedImagesGridView.setAdapter(new SelectedImagesGridViewAdapter(this, selectedImagesUri));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreate reads. The cast throws ClassCastException if the
        // retained handler is not Serializable.
        outState.putSerializable(RESPONSE_HANDLER, (Serializable) taskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.place_flat_advertisement_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the upload item acts here; every item still falls through to the superclass call
        // below.
        if (id == R.id.action_upload_data_to_server) {
            // A number that doesn't parse is refused like a failed placement; the form stays.
            try {
                uploadData();
            } catch (NumberFormatException e) {
                LamaDialog.createDialog(this, getResources().getString(R.string.failure_place_advertisement), null).create().show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the form, builds the request parameters and starts the upload. Any numeric field that
     * fails to parse throws before a request is sent.
     */
    public void uploadData() {
        //Признали значение валюты
        String selectedCurrency;
        // Position 0 of the currency spinner maps to "somoni"; every other position maps to
        // "dollar".
        if (currencySpinner.getSelectedItemPosition() == 0) {
           selectedCurrency = "somoni";
        } else {
            selectedCurrency = "dollar";
        }

        EditText priceEditText = ((EditText)findViewById(R.id.priceEditText));
        EditText streetEditText = ((EditText)findViewById(R.id.streetEditText));
        EditText homeEditText = ((EditText)findViewById(R.id.homeEditText));
        EditText flatEditText = ((EditText)findViewById(R.id.flatEditText));
        EditText floorEditText = ((EditText)findViewById(R.id.floorEditText));
        EditText numberOfStoreysEditText = ((EditText)findViewById(R.id.numberOfStoreysEditText));
        EditText totalSquareEditText = ((EditText)findViewById(R.id.totalSquareEditText));
        EditText lifeSquareEditText = ((EditText)findViewById(R.id.lifeSquareEditText));
        EditText descriptionEditText = ((EditText)findViewById(R.id.descriptionEditText));
        EditText homeSlashEditText = ((EditText)findViewById(R.id.homeSlashEditText));

        // Empty numeric fields default to zero. Text that doesn't parse throws NumberFormatException,
        // which onOptionsItemSelected answers with the failure dialog.
        Double price;
        if (priceEditText.getText().toString().length() != 0) {
            price = Double.valueOf(priceEditText.getText().toString());
        } else {
            price = Double.valueOf("0");
        }
        // The city and region are sent as their displayed text, not as positions.
        String city = cityAddressSpinner.getSelectedItem().toString();
        String region = rayonAddressSpinner.getSelectedItem().toString();
        String street = streetEditText.getText().toString();
        String homeNumber = homeEditText.getText().toString();
        Integer homeSlash;
        // Follows the same empty-means-zero rule as price, here parsed with Integer.parseInt.
        if (homeSlashEditText.getText().toString().length() == 0) {
            homeSlash = 0;
        } else {
            homeSlash = Integer.parseInt(homeSlashEditText.getText().toString());
        }

        Integer flatNumber;
        if (flatEditText.getText().toString().length() == 0) {
            flatNumber = 0;
        } else {
            flatNumber = Integer.parseInt(flatEditText.getText().toString());
        }
        Integer floorNumber;
        if (floorEditText.getText().toString().length() == 0) {
            floorNumber = 0;
        } else {
            floorNumber = Integer.parseInt(floorEditText.getText().toString());
        }

        Integer numberOfStoreys;
        if (numberOfStoreysEditText.getText().toString().length() == 0) {
            numberOfStoreys = 0;
        } else {
            numberOfStoreys = Integer.parseInt(numberOfStoreysEditText.getText().toString());
        }
        // The room count is the spinner position plus one, so position 0 sends 1 and position 3
        // sends 4.
        Integer quantityOfRooms = quantityOfRoomsSpinner.getSelectedItemPosition() + 1;


        Double totalSquare;
        if (totalSquareEditText.getText().toString().length() != 0) {
            totalSquare = Double.valueOf(totalSquareEditText.getText().toString());
        } else {
            totalSquare = Double.valueOf("0");
        }

        Double lifeSquare;
        if (lifeSquareEditText.getText().toString().length() != 0) {
            lifeSquare = Double.valueOf(lifeSquareEditText.getText().toString());
        } else {
            lifeSquare = Double.valueOf("0");
        }

        String description = descriptionEditText.getText().toString();
        // The home type is sent as the raw spinner position, starting at 0.
        Integer typeOfHome = typeOfHomeSpinner.getSelectedItemPosition();

        //Получить информацию о владельце
        LoginEntity loginEntity = LoginActivity.isSigned(this);
        Integer userId = null;
        // userId stays null when the login entity has no id.
        if (loginEntity.getId() != null) {
            userId = loginEntity.getId();
        }

        RequestParams params = new RequestParams();
        params.put("price", price);
        params.put("currency", selectedCurrency);
        params.put("city", city);
        params.put("region", region);
        params.put("street", street);
        params.put("home_number", homeNumber);
        params.put("flat_number", flatNumber);
        params.put("floor", floorNumber);
        params.put("number_of_storeys", numberOfStoreys);
        params.put("quantity_of_rooms", quantityOfRooms);
        params.put("total_square", totalSquare);
        params.put("life_square", lifeSquare);
        params.put("description", description);
        params.put("type_of_flat", typeOfHome);
        params.put("user_id", userId);
        params.put("home_slash", homeSlash);

        int fileNumber = 0;
        if (selectedImagesUri != null) {
            for (String imageUri : selectedImagesUri) {
                try {
                    // The counter advances before the stream is opened, because the key argument
                    // is evaluated first. A missing file therefore leaves a gap: three paths with
                    // the second one missing send uploaded_file0 and uploaded_file2.
                    params.put("uploaded_file" + fileNumber++,
                            new FileInputStream(new File(imageUri)),
                            String.valueOf(imageUri),
                            "multipart/form-data;boundary=*****",
                            true);
                } catch (FileNotFoundException e) {
                    // A file that cannot be opened is skipped, and the upload goes ahead without
                    // it.
                    e.printStackTrace();
                }
            }
        }

        // Recreates the handler after onTaskComplete cleared it following a connection failure.
        if (imageUploadResponseHandler == null) {
            imageUploadResponseHandler = new PlaceFlatAdvertisementResponseHandler(this.getResources());
        }
        // The handler goes both to the client and to the manager, and the manager later calls
        // onTaskComplete with it.
        LamaRestClient.post("flat_for_sale/add", params, imageUploadResponseHandler);
        taskManager.setupTask(imageUploadResponseHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseImageButton:
                Intent intent = new Intent(this, SelectImagesFromGalleryActivity.class);
                // Request code 1 is not checked on return; onActivityResult reacts only to result
                // code 400.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position of the selected city picks the region list.
        RayonsFinder rayonsFinder = new RayonsFinder(this, position);
        List<String> rayons = rayonsFinder.getRayons();
        rayonAddressAdapter.clear();
        // Starting at 1 copies every entry except index 0, so a list of four names adds three.
        // Clearing and adding through the ArrayAdapter refreshes the region spinner.
        for (int i=1; i<rayons.size(); i++) {
            rayonAddressAdapter.add(rayons.get(i));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler) {
        // A null handler or a handler of another type is ignored, with no dialog.
        if (lamaJsonResponseHandler != null && lamaJsonResponseHandler instanceof PlaceFlatAdvertisementResponseHandler) {
            PlaceFlatAdvertisementResponseHandler responseHandler = (PlaceFlatAdvertisementResponseHandler)lamaJsonResponseHandler;
            // Success needs both status code -1 and a success message. Closing the success dialog
            // finishes the activity.
            if (responseHandler.getStatusCode() == -1 && responseHandler.getSuccessMessage() != null) {
                LamaDialog.createDialog(this, getResources().getString(R.string.success_place_advertisement), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
            } else if (responseHandler.getErrorMessage() != null) {
                // An error message from the server brings up the placement-failure dialog and
                // keeps the form open for another try.
                LamaDialog.createDialog(this, this.getResources().getString(R.string.failure_place_advertisement), null).create().show();
            } else {
                // With neither message present, the result is treated as a connection failure and
                // the form stays open.
                LamaDialog.createDialog(this, getResources().getString(R.string.connection_to_server_not_available), null).create().show();
                // Dropping the handler makes uploadData create a fresh one on the next attempt
                // instead of reusing this one.
                imageUploadResponseHandler = null;
            }
        }
    }
}
