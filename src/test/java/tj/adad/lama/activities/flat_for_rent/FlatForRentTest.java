/*
 * Runs the flat-for-rent flow end to end. A registered user places an advert with
 * FlatForRentAdvertisementActivity, and SearchFlatForRentActivity searches using spinner choices.
 * FlatForRentSearchResultListActivity lists the hits, and a row opens
 * FlatForRentDetailResultSearchActivity. Another test gives FlatForRentSearchResultListViewAdapter
 * one real row plus the rowsWithGaps entries, to check that a reused row view drops the previous
 * flat's photo and figures. The last test places one flat and checks that a different house type,
 * or a ticked balcony, finds nothing.
 */
package tj.adad.lama.activities.flat_for_rent;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import tj.adad.lama.LamaTestCase;
import tj.adad.lama.R;
import tj.adad.lama.adapters.flat_for_rent.FlatForRentSearchResultListViewAdapter;
import tj.adad.lama.async_tasks.download.entity.flat_for_rent.FlatForRentSearchResult;
import tj.adad.lama.async_tasks.upload.LamaRestClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FlatForRentTest extends LamaTestCase {

    @Test
    public void placedRentFlatIsFoundWithItsDetailsAndPhoto() throws Exception {
        register("Фарход", "farhod", "secret");
        cameraPhoto("photo1.jpg", "rent photo");
        FlatForRentAdvertisementActivity form = Robolectric.buildActivity(FlatForRentAdvertisementActivity.class).setup().get();
        select(form, R.id.stoimost, 1);
        pickPhotos(form, 1);
        // A number that doesn't parse is refused, and the form stays for a retry.
        assertEquals(form.getString(R.string.failure_place_advertisement), place(form, ".", 3, 1, 3));
        clickOk();
        assertFalse(form.isFinishing());
        // The retry uses the same 3, 1, 3 as the refused call, so only the price text differs
        // between a refusal and a success.
        assertEquals("Объявление размещено", place(form, "300", 3, 1, 3));
        clickOk();

        SearchFlatForRentActivity search = Robolectric.buildActivity(SearchFlatForRentActivity.class).setup().get();
        // City 3 and house type 4 are meant to match the flat just placed. That flat's row later
        // shows ГБАО, Ишкашим and its detail shows Частный дом.
        select(search, R.id.citiesSpinner, 3);
        select(search, R.id.houseTypesSpinner, 4);
        click(search, R.id.search_btn);
        FlatForRentSearchResultListActivity list = next(search, FlatForRentSearchResultListActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.flatSearchResultListView);
        // The list is filled after a request to the server, so the adapter is polled for instead
        // of being read right after next.
        waitUntil(() -> listView.getAdapter() != null);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("ГБАО, Ишкашим, Ул. Рудаки, Д.5, Кв. 12", text(row, R.id.addressTextView));
        assertEquals("300 Сомони (за сутки)", text(row, R.id.flatPriceTextView));

        listView.performItemClick(row, 0, 0);
        FlatForRentDetailResultSearchActivity detail = next(list, FlatForRentDetailResultSearchActivity.class);
        ListView details = (ListView) detail.findViewById(R.id.detailFlatResultListView);
        waitUntil(() -> details.getAdapter() != null);
        // Detail rows are read by position: 3 holds the house type and 7 holds the name given to
        // register.
        assertEquals("Частный дом", text(details.getAdapter().getView(3, null, details), R.id.flatDetailValueTextView));
        assertEquals("Фарход", text(details.getAdapter().getView(7, null, details), R.id.flatDetailValueTextView));
        // The single photo picked before placing must reach the photo viewer opened from the
        // detail screen.
        assertEquals(1, openPhotos(detail).getAdapter().getCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewFlat() throws Exception {
        register("Фарход", "farhod", "secret");
        cameraPhoto("photo1.jpg", "rent photo");
        FlatForRentAdvertisementActivity form = Robolectric.buildActivity(FlatForRentAdvertisementActivity.class).setup().get();
        pickPhotos(form, 1);
        assertEquals("Объявление размещено", place(form, "300", 0, 0, 0));
        clickOk();
        SearchFlatForRentActivity search = Robolectric.buildActivity(SearchFlatForRentActivity.class).setup().get();
        click(search, R.id.search_btn);
        ListView listView = (ListView) next(search, FlatForRentSearchResultListActivity.class).findViewById(R.id.flatSearchResultListView);
        waitUntil(() -> listView.getAdapter() != null);
        // Only entry 0 is swapped for the flat the server returned, which carries a photo. The
        // other entries come from rowsWithGaps, and the checks on positions 1 and 2 depend on what
        // those entries lack.
        List<FlatForRentSearchResult> flats = rowsWithGaps(FlatForRentSearchResult.class);
        flats.set(0, (FlatForRentSearchResult) listView.getAdapter().getItem(0));
        FlatForRentSearchResultListViewAdapter adapter = new FlatForRentSearchResultListViewAdapter(listView.getContext(), flats);

        View row = assertRecycledRowShowsItsOwnPhoto(adapter, listView, R.id.flatPhotoImageView,
                LamaRestClient.getAbsoluteUrl("uploads/" + flats.get(0).getImageTitle()), null);
        // The checks on the reused row's figures and its empty storeys text show that values from
        // an earlier position are cleared, not left behind.
        assertNoFlatFigures(row);
        adapter.getView(2, row, listView);
        assertEquals("", text(row, R.id.numberOfStoreysAndFloorTextView));

        // Shown from memory, then gone from the row of a flat without a photo.
        adapter.getView(0, row, listView);
        assertNotNull(photo(row, R.id.flatPhotoImageView));
        adapter.getView(1, row, listView);
        assertNull(photo(row, R.id.flatPhotoImageView));
    }

    @Test
    public void rentSearchWithAnotherHouseTypeOrABalconyFindsNothing() {
        register("Фарход", "farhod", "secret");
        // Only this one flat is placed. The house type 2 search must miss it. Setting house type
        // back to 1 before the balcony search shows that the ticked balcony alone empties the
        // second result.
        assertEquals("Объявление размещено", place(Robolectric.buildActivity(FlatForRentAdvertisementActivity.class).setup().get(), "300", 0, 1, 0));
        clickOk();
        SearchFlatForRentActivity search = Robolectric.buildActivity(SearchFlatForRentActivity.class).setup().get();
        select(search, R.id.houseTypesSpinner, 2);
        assertNothingFound(search);

        // Placed flats have no balcony.
        select(search, R.id.houseTypesSpinner, 1);
        click(search, R.id.balcony);
        assertNothingFound(search);
    }

    /**
     * Shared ending for an empty search. The result list still opens, shows not_found_any_flats
     * and finishes after OK, which leaves the search form ready for the next query.
     */
    private static void assertNothingFound(SearchFlatForRentActivity search) {
        click(search, R.id.search_btn);
        FlatForRentSearchResultListActivity list = next(search, FlatForRentSearchResultListActivity.class);
        assertEquals(search.getString(R.string.not_found_any_flats), awaitDialog());
        clickOk();
        assertTrue(list.isFinishing());
    }
}
