package tj.adad.lama;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import lamaserver.LamaServer;
import tj.adad.lama.activities.flat_for_sale.FlatForSaleMainActivity;
import tj.adad.lama.activities.flat_for_sale.SelectImagesFromGalleryActivity;
import tj.adad.lama.activities.lama.LoginActivity;
import tj.adad.lama.async_tasks.upload.LamaRestClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server of stubs/, and drives the app's screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LamaTestCase {

    protected LamaServer server;

    @Before
    public void startServer() throws IOException {
        server = LamaServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main Looper until the condition holds: the requests answer on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(activityClass, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return LamaTestCase.<T>controller(intent).get();
    }

    public static FlatForSaleMainActivity mainMenu() {
        return Robolectric.buildActivity(FlatForSaleMainActivity.class).setup().get();
    }

    /** Waits for a message dialog and answers its text. */
    public static String awaitDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickMenuItem(Activity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new user through the login screen's registration button, which signs them in. */
    public static void register(String name, String login, String password) {
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(loginActivity, R.id.registrationButton);
        Intent toRegistration = shadowOf(loginActivity).getNextStartedActivity();
        Activity registration = controller(toRegistration).get();
        type(registration, R.id.nameEditText, name);
        type(registration, R.id.phoneNumberEditText, "+992 93 000 00 00");
        type(registration, R.id.loginEditText, login);
        type(registration, R.id.passwordEditText, password);
        click(registration, R.id.registrationButton);
        waitUntil(registration::isFinishing);
        // The login screen closes behind a registered user.
        shadowOf(loginActivity).receiveResult(toRegistration, shadowOf(registration).getResultCode(), null);
        assertTrue(loginActivity.isFinishing());
    }

    /** Fills a place screen's form as a user would and sends it; answers the dialog's text. */
    public static String place(Activity form, String price, int city, int rayon, int typeOfHome) {
        select(form, R.id.cityAdressSpinner, city);
        select(form, R.id.rayonAddressSpinner, rayon);
        select(form, R.id.typeOfHomeSpinner, typeOfHome);
        select(form, R.id.quantityOfRoomSpinner, 1);
        type(form, R.id.priceEditText, price);
        type(form, R.id.streetEditText, "Рудаки");
        type(form, R.id.homeEditText, "5");
        type(form, R.id.flatEditText, "12");
        type(form, R.id.floorEditText, "3");
        type(form, R.id.numberOfStoreysEditText, "9");
        type(form, R.id.totalSquareEditText, "64.5");
        clickMenuItem(form, R.id.action_upload_data_to_server);
        return awaitDialog();
    }

    /** Picks the first photos of the gallery through the form's choose button and hands them back. */
    public static List<String> pickPhotos(Activity form, int count) {
        click(form, R.id.chooseImageButton);
        Intent toGallery = shadowOf(form).getNextStartedActivity();
        Activity gallery = controller(toGallery).get();
        GridView grid = (GridView) gallery.findViewById(R.id.galleryGridView);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i);
        }
        clickMenuItem(gallery, R.id.action_choose_selected_images);
        shadowOf(form).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return shadowOf(gallery).getResultIntent().getStringArrayListExtra(SelectImagesFromGalleryActivity.SELECTED_IMAGES_URI);
    }

    /** Opens the photo viewer from a loaded detail screen and waits for its first photo. */
    public static ViewPager openPhotos(Activity detail) {
        click(detail, R.id.showFlatImagesButton);
        Activity viewer = next(detail, tj.adad.lama.activities.flat_for_sale.FlatImageViewerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.flatImagesViewPager);
        waitUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        return pager;
    }

    /** The bytes the server serves at the path. */
    public static String fetch(String path) throws IOException {
        try (InputStream inputStream = new URL(LamaRestClient.getAbsoluteUrl(path)).openStream()) {
            return new String(inputStream.readAllBytes(), "UTF-8");
        }
    }

    /** Writes a photo into the folder the gallery screen lists. */
    public static File cameraPhoto(String name, String content) throws IOException {
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File photo = new File(folder, name);
        try (FileOutputStream outputStream = new FileOutputStream(photo)) {
            outputStream.write(content.getBytes("UTF-8"));
        }
        return photo;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The bitmap that the row's ImageView shows, or null. */
    public static Bitmap photo(View row, int imageId) {
        Drawable drawable = ((ImageView) row.findViewById(imageId)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static boolean cached(String uri) {
        return uri == null || !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    /** True while ImageLoader still has to deliver a load of the photo to its listener. */
    private static boolean loading(String uri) {
        return ImageLoader.getInstance().getLoadingUriForView(new NonViewAware(uri, new ImageSize(1, 1), ViewScaleType.CROP)) != null;
    }

    /**
     * Fills a new row with the first item and, before its photo lands, with the second, as a fast
     * scroll recycles it; the second's photo, if it has one, comes from memory as a recently shown
     * one does. Checks that the row ends with the second's photo, or with none, and answers it.
     */
    public static View assertRecycledRowShowsItsOwnPhoto(BaseAdapter adapter, ViewGroup parent, int imageId, String firstUri, String secondUri) throws InterruptedException {
        // The rows that the screen itself shows load these photos first, and each is delivered
        // just after it is cached: one load of a photo at a time, since ImageLoader delivers only
        // one of two that run together.
        waitUntil(() -> cached(firstUri) && cached(secondUri));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ImageLoader.getInstance().clearMemoryCache();
        View shown = adapter.getView(1, null, parent);
        waitUntil(() -> secondUri == null || !loading(secondUri));

        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        waitUntil(() -> !loading(firstUri));
        assertSame(photo(shown, imageId), photo(row, imageId));
        return row;
    }

    /**
     * Search rows as a server may send them: a full flat, one without rooms, square, floor or
     * price, and one with a floor but no number of storeys.
     */
    public static <T> List<T> rowsWithGaps(Class<T> type) throws IOException {
        String place = "\"city\":\"Душанбе\",\"region\":\"Сино\",\"street\":\"Рудаки\"";
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue("[{" + place + ",\"quantity_of_rooms\":2,\"life_square\":40.5,\"floor\":3,"
                        + "\"number_of_storeys\":9,\"price\":1000,\"currency\":\"somoni\"},{" + place + "},{"
                        + place + ",\"quantity_of_rooms\":3,\"floor\":4}]",
                mapper.getTypeFactory().constructCollectionType(List.class, type));
    }

    /** Checks that the row shows nothing for rooms, square, floor and price. */
    public static void assertNoFlatFigures(View row) {
        for (int id : new int[]{R.id.quantityOfRoomsTextView, R.id.flatTotalSquareTextView, R.id.numberOfStoreysAndFloorTextView, R.id.flatPriceTextView}) {
            assertEquals("", text(row, id));
        }
    }
}
