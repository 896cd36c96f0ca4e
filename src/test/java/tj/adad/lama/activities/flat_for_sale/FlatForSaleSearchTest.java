/*
 * Covers searching flats for sale. placeFlats registers a user and places two flats, searchForm
 * opens FlatForSaleSearchActivity, and results clicks search and returns the filled list of the
 * FlatForSaleSearchResultListActivity that the click opened. The tests check the rows and the
 * detail screen, narrowing by rayon and house type, and the dialogs for an empty answer and for a
 * stopped server. They also check that each JSON response handler closes its progress dialog when
 * it gets an error object, and that rayon lists are refilled for each city. Others check the
 * SearchParameters the price bar yields and a detail request that survives recreate.
 */
package tj.adad.lama.activities.flat_for_sale;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import tj.adad.lama.LamaTestCase;
import tj.adad.lama.R;
import tj.adad.lama.adapters.FlatSearchResultListViewAdapter;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.FlatSearchResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.MyPlacedAdvertisementResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.flat_for_rent.FlatForRentSearchResponseHandler;
import tj.adad.lama.async_tasks.download.entity.FlatForSearchResult;
import tj.adad.lama.async_tasks.upload.LamaRestClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlatForSaleSearchTest extends LamaTestCase {

    /**
     * Both flats go to the same city and differ only in price and the last two place arguments.
     * The tests below rely on there being exactly two, with the 300000 flat placed first.
     */
    private void placeFlats() {
        register("Фарход", "farhod", "secret");
        // Душанбе, Сино, brick; Душанбе, Фирдавси, panel.
        assertEquals("Объявление размещено", place(Robolectric.buildActivity(PlaceFlatAdvertisementActivity.class).setup().get(), "300000", 0, 0, 0));
        clickOk();
        assertEquals("Объявление размещено", place(Robolectric.buildActivity(PlaceFlatAdvertisementActivity.class).setup().get(), "500000", 0, 1, 1));
        clickOk();
    }

    private static FlatForSaleSearchActivity searchForm() {
        return Robolectric.buildActivity(FlatForSaleSearchActivity.class).setup().get();
    }

    /**
     * Each call clicks search again and takes the list activity started by that click, so one form
     * can be reused with new spinner values. The wait is needed because the adapter is not set
     * right away.
     */
    private static ListView results(FlatForSaleSearchActivity form) {
        click(form, R.id.search_btn);
        FlatForSaleSearchResultListActivity list = next(form, FlatForSaleSearchResultListActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.flatSearchResultListView);
        waitUntil(() -> listView.getAdapter() != null);
        return listView;
    }

    @Test
    public void searchListsTheFlatsAndARowOpensItsDetails() {
        placeFlats();
        ListView listView = results(searchForm());
        // Two rows come back, and the first is the 300000 flat, the one placed first.
        assertEquals(2, listView.getAdapter().getCount());
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Душанбе, Сино, Ул. Рудаки, Д.5, Кв. 12", text(row, R.id.addressTextView));
        assertEquals("300000 Сомони", text(row, R.id.flatPriceTextView));

        listView.performItemClick(row, 0, 0);
        DetailResultSearchActivity detail = next((android.app.Activity) listView.getContext(), DetailResultSearchActivity.class);
        ListView details = (ListView) detail.findViewById(R.id.detailFlatResultListView);
        waitUntil(() -> details.getAdapter() != null);
        // Nine detail rows. Position 3 is the house type, 7 the poster's name and 8 the phone
        // number, which this test never types itself.
        assertEquals(9, details.getAdapter().getCount());
        assertEquals("Кирпичный дом", text(details.getAdapter().getView(3, null, details), R.id.flatDetailValueTextView));
        assertEquals("Фарход", text(details.getAdapter().getView(7, null, details), R.id.flatDetailValueTextView));
        assertEquals("+992 93 000 00 00", text(details.getAdapter().getView(8, null, details), R.id.flatDetailValueTextView));
    }

    @Test
    public void rayonAndHouseTypeNarrowTheSearchAndAnyFindsAll() {
        placeFlats();
        FlatForSaleSearchActivity form = searchForm();
        // Rayon index 2 keeps one of the two flats. Index 0 means no rayon choice, as the final
        // search with both spinners at 0 shows by finding both.
        select(form, R.id.rayonSpinner, 2);
        assertEquals(1, results(form).getAdapter().getCount());

        select(form, R.id.rayonSpinner, 0);
        // House type 2 leaves only the 500000 flat, the one placed with the last two arguments 1,
        // 1.
        select(form, R.id.houseTypesSpinner, 2);
        ListView panel = results(form);
        assertEquals(1, panel.getAdapter().getCount());
        assertEquals("500000 Сомони", text(panel.getAdapter().getView(0, null, panel), R.id.flatPriceTextView));

        select(form, R.id.houseTypesSpinner, 0);
        assertEquals(2, results(form).getAdapter().getCount());
    }

    @Test
    public void emptyResultAndUnreachableServerEachShowTheirDialogAndClose() {
        placeFlats();
        FlatForSaleSearchActivity form = searchForm();
        // City 1 holds neither placed flat, so the list gets an empty answer rather than an error.
        select(form, R.id.citiesSpinner, 1);
        click(form, R.id.search_btn);
        FlatForSaleSearchResultListActivity list = next(form, FlatForSaleSearchResultListActivity.class);
        assertEquals(form.getString(R.string.not_found_any_flats), awaitDialog());
        clickOk();
        assertTrue(list.isFinishing());

        // With the server stopped, the same click gets no answer. The list then shows
        // connection_to_server_not_available and finishes the same way.
        server.stop();
        click(form, R.id.search_btn);
        list = next(form, FlatForSaleSearchResultListActivity.class);
        assertEquals(form.getString(R.string.connection_to_server_not_available), awaitDialog());
        clickOk();
        assertTrue(list.isFinishing());
    }

    @Test
    public void anErrorObjectAnsweringASearchOrMyAdvertsStillEndsTheProgress() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Each of the three handlers is set up through an AsyncTaskManager on a fresh menu, which
        // shows a dialog. onSuccess is then handed a JSON object holding only an error key. The
        // dialog must close and the handler must still be delivered to the callback.
        for (LamaJsonResponseHandler handler : Arrays.asList(new FlatSearchResponseHandler(resources),
                new FlatForRentSearchResponseHandler(resources), new MyPlacedAdvertisementResponseHandler(resources))) {
            // A one-slot array lets the lambda record the handler it receives, because a lambda
            // may only capture effectively final locals.
            LamaJsonResponseHandler[] delivered = {null};
            new AsyncTaskManager(mainMenu(), result -> delivered[0] = result).setupTask(handler);
            assertTrue(latestDialog().isShowing());
            handler.onSuccess(200, null, new JSONObject("{\"error\": \"1\"}"));
            assertFalse(latestDialog().isShowing());
            assertSame(handler, delivered[0]);
        }
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewFlat() throws Exception {
        register("Фарход", "farhod", "secret");
        cameraPhoto("photo1.jpg", "first photo");
        PlaceFlatAdvertisementActivity form = Robolectric.buildActivity(PlaceFlatAdvertisementActivity.class).setup().get();
        pickPhotos(form, 1);
        assertEquals("Объявление размещено", place(form, "300000", 0, 0, 0));
        clickOk();
        ListView listView = results(searchForm());
        // Entry 0 becomes the placed flat with its photo, and the rowsWithGaps entries fill the
        // rest. Position 2 must show 3 rooms and an empty storeys and floor text, even though the
        // row was drawn for other flats before.
        List<FlatForSearchResult> flats = rowsWithGaps(FlatForSearchResult.class);
        flats.set(0, (FlatForSearchResult) listView.getAdapter().getItem(0));
        FlatSearchResultListViewAdapter adapter = new FlatSearchResultListViewAdapter(listView.getContext(), flats);

        View row = assertRecycledRowShowsItsOwnPhoto(adapter, listView, R.id.flatPhotoImageView,
                LamaRestClient.getAbsoluteUrl("uploads/" + flats.get(0).getImageTitle()), null);
        assertNoFlatFigures(row);
        adapter.getView(2, row, listView);
        assertEquals("3", text(row, R.id.quantityOfRoomsTextView));
        assertEquals("", text(row, R.id.numberOfStoreysAndFloorTextView));
    }

    @Test
    public void cityChoiceRefillsTheRayonsFromRayonsFinder() {
        FlatForSaleSearchActivity form = searchForm();
        // City index 2 must refill the rayon spinner from sugd_rayons, with the same length and
        // the same order.
        select(form, R.id.citiesSpinner, 2);
        Spinner rayons = (Spinner) form.findViewById(R.id.rayonSpinner);
        String[] sugd = form.getResources().getStringArray(R.array.sugd_rayons);
        assertEquals(sugd.length, rayons.getCount());
        assertEquals(sugd[1], rayons.getItemAtPosition(1));

        // The place form leaves out the "any rayon" entry.
        PlaceFlatAdvertisementActivity place = Robolectric.buildActivity(PlaceFlatAdvertisementActivity.class).setup().get();
        select(place, R.id.cityAdressSpinner, 2);
        Spinner placeRayons = (Spinner) place.findViewById(R.id.rayonAddressSpinner);
        assertEquals(sugd.length - 1, placeRayons.getCount());
        assertEquals(sugd[1], placeRayons.getItemAtPosition(0));
    }

    /**
     * Reads the SearchParameters that the form puts under the params extra of the intent it
     * starts. Getting the next started activity also removes it from Robolectric's queue, so each
     * call sees only its own click. If nothing was started, the intent is null and the extra
     * lookup throws.
     */
    private static FlatForSaleSearchActivity.SearchParameters parameters(FlatForSaleSearchActivity form) {
        click(form, R.id.search_btn);
        Intent intent = shadowOf(form).getNextStartedActivity();
        return (FlatForSaleSearchActivity.SearchParameters) intent.getSerializableExtra("params");
    }

    @Test
    public void priceBarGivesAnyContractAndCurrencyBoundsWithTheirLabels() {
        FlatForSaleSearchActivity form = searchForm();
        SeekBar bar = (SeekBar) form.findViewById(R.id.priceSeekBar);
        TextView label = (TextView) form.findViewById(R.id.priceShowingNumberTextView);

        FlatForSaleSearchActivity.SearchParameters any = parameters(form);
        // The delta of 0 in these double asserts demands the exact value.
        assertEquals(-1, any.getPrice(), 0);
        assertEquals("0", any.getRegion());
        assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(any.getRoomsQuantity(), any.getCurrencyValue(), any.getHouseType(), any.getFloor()));

        // At progress 40 the label reads договорная and -2 is sent, a value kept apart from the -1
        // sent before any choice.
        bar.setProgress(40);
        assertEquals("Цена: (договорная)", label.getText().toString());
        assertEquals(-2, parameters(form).getPrice(), 0);

        // The label and the value sent are not the same number. At progress 2 in somoni the label
        // shows 178 200 while the parameter is 178205, so the bound sent is slightly above the one
        // shown.
        bar.setProgress(2);
        assertEquals("Цена: (До 178 200  сомони)", label.getText().toString());
        assertEquals(178205, parameters(form).getPrice(), 0);

        // Currency index 1 changes both the scale and the label's unit. Progress 39 then sends
        // 974487, and progress 1 labels До 5 000 $.
        select(form, R.id.currencyValuesSpinner, 1);
        bar.setProgress(39);
        assertEquals(974487, parameters(form).getPrice(), 0);
        bar.setProgress(1);
        assertEquals("Цена: (До 5 000  $)", label.getText().toString());

        bar.setProgress(0);
        assertEquals("Цена: (любая)", label.getText().toString());
    }

    @Test
    public void progressShowsWhileLoadingAndAHandlerKeptAcrossARotationStillDelivers() {
        placeFlats();
        // Id 2 names the second flat placeFlats placed, the 500000 one, whose price appears at
        // detail position 6.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailResultSearchActivity.class).putExtra("id", 2);
        ActivityController<DetailResultSearchActivity> controller;
        // Holding the server's lock keeps the request unanswered until the screen has rotated.
        synchronized (server) {
            controller = Robolectric.buildActivity(DetailResultSearchActivity.class, intent).setup();
            // The dialog is read before recreate, while the request is still held open, so the
            // progress dialog must still be showing with uploading_message.
            ProgressDialog progress = (ProgressDialog) latestDialog();
            assertTrue(progress.isShowing());
            assertEquals(controller.get().getString(R.string.uploading_message), shadowOf(progress).getMessage());

            // The detail screen asks only once: the answer reaches the new screen through the kept handler.
            controller.recreate();
        }
        // Once the lock is released the answer comes in. controller.get() now returns the
        // recreated activity, and its list has to fill even though the request was made by the
        // destroyed one.
        ListView details = (ListView) controller.get().findViewById(R.id.detailFlatResultListView);
        waitUntil(() -> details.getAdapter() != null);
        assertEquals("500000 Сомони", text(details.getAdapter().getView(6, null, details), R.id.flatDetailValueTextView));
    }
}
