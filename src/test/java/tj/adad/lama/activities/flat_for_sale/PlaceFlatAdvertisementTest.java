/*
 * Tests placing a flat for sale with photos. It covers the gallery screen's limit and the result
 * it returns, the picked photos shown on the place form, and the upload together with the photo
 * viewer. It also covers the list of the signed-in user's own adverts and the reuse of a row by
 * MyPlacedAdvertisementListViewAdapter. Activities are built with Robolectric, and the results are
 * read from views, dialogs, toasts, result intents and files fetched back from the server.
 */
package tj.adad.lama.activities.flat_for_sale;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tj.adad.lama.LamaTestCase;
import tj.adad.lama.R;
import tj.adad.lama.activities.lama.MyPlacedAdvertisementActivity;
import tj.adad.lama.adapters.MyPlacedAdvertisementListViewAdapter;
import tj.adad.lama.adapters.SelectImagesFromGalleryAdapter;
import tj.adad.lama.async_tasks.download.entity.FlatForSearchResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaceFlatAdvertisementTest extends LamaTestCase {

    @Test
    public void galleryPicksAtMostFiveJpegPhotos() throws Exception {
        // Six JPEGs and one PNG are written to the camera folder. The grid count of six shows the
        // PNG is not offered, and the sixth JPEG is there to go past the limit of five.
        for (int i = 1; i <= 6; i++) {
            cameraPhoto("photo" + i + ".jpg", "photo " + i);
        }
        cameraPhoto("picture.png", "not listed");
        SelectImagesFromGalleryActivity gallery = Robolectric.buildActivity(SelectImagesFromGalleryActivity.class).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.galleryGridView);
        assertEquals(6, grid.getAdapter().getCount());

        // The sixth tick is refused with a toast. After position 0 is unticked, position 5 fits,
        // so the result should hold five different paths.
        for (int i = 0; i < 6; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("Выбор максимального количество фото пять", ShadowToast.getTextOfLatestToast());
        // Unticking one frees a place for the sixth.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 5, 5);

        clickMenuItem(gallery, R.id.action_choose_selected_images);
        // The gallery ends with result code 400 and the paths under SELECTED_IMAGES_URI. Each path
        // must name one of the six JPEGs, and no path may repeat.
        assertEquals(400, shadowOf(gallery).getResultCode());
        List<String> picked = shadowOf(gallery).getResultIntent().getStringArrayListExtra(SelectImagesFromGalleryActivity.SELECTED_IMAGES_URI);
        assertEquals(5, picked.size());
        assertEquals(5, new HashSet<>(picked).size());
        for (String path : picked) {
            assertTrue(path, path.matches(".*/DCIM/Camera/photo[1-6]\\.jpg"));
        }
    }

    @Test
    public void placedFlatReachesTheServerWithItsPhotosAndTheViewerPagesThem() throws Exception {
        register("Фарход", "farhod", "secret");
        cameraPhoto("photo1.jpg", "first photo");
        cameraPhoto("photo2.jpg", "second photo");
        PlaceFlatAdvertisementActivity form = Robolectric.buildActivity(PlaceFlatAdvertisementActivity.class).setup().get();
        List<String> picked = pickPhotos(form, 2);
        GridView selected = (GridView) form.findViewById(R.id.selectedImagesGridView);
        assertEquals(2, selected.getAdapter().getCount());
        // Both grids show the two photos in the gallery's order.
        assertRecycledRowShowsItsOwnPhoto((BaseAdapter) selected.getAdapter(), selected, R.id.selectedImageView,
                "file:///" + picked.get(0), "file:///" + picked.get(1));
        // A fresh SelectImagesFromGalleryAdapter built on the form is checked the same way through
        // its imgQueue view. Both adapters must give each position its own file.
        assertRecycledRowShowsItsOwnPhoto(new SelectImagesFromGalleryAdapter(form), selected, R.id.imgQueue,
                "file:///" + picked.get(0), "file:///" + picked.get(1));

        // A number that doesn't parse is refused, and the form stays for a retry.
        assertEquals(form.getString(R.string.failure_place_advertisement), place(form, ".", 0, 0, 0));
        clickOk();
        assertFalse(form.isFinishing());
        assertEquals("Объявление размещено", place(form, "250000", 0, 0, 0));
        clickOk();
        assertTrue(form.isFinishing());

        // The test opens the detail of id 1, which it takes to be the flat just placed.
        DetailResultSearchActivity detail = Robolectric.buildActivity(DetailResultSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailResultSearchActivity.class).putExtra("id", 1)).setup().get();
        ListView details = (ListView) detail.findViewById(R.id.detailFlatResultListView);
        waitUntil(() -> details.getAdapter() != null);
        ViewPager pager = openPhotos(detail);
        assertEquals(2, pager.getAdapter().getCount());

        // The viewer's intent names the stored photos. Fetching each one from uploads/ must return
        // the two texts written by cameraPhoto. They are compared as a set because their order is
        // not part of the check.
        Set<String> served = new HashSet<>();
        for (String name : ((FlatImageViewerActivity) pager.getContext()).getIntent().getStringArrayListExtra(DetailResultSearchActivity.IMAGES_NAME)) {
            served.add(fetch("uploads/" + name));
        }
        assertEquals(new HashSet<>(Arrays.asList("first photo", "second photo")), served);
    }

    @Test
    public void myAdvertsListOnlyTheSignedInUsersFlatsUnderTheHeaderWithTheirPhotos() throws Exception {
        register("Фарход", "farhod", "secret");
        // Two users place one flat each, and only the second adds a photo. The list that follows
        // must hold a header and one flat, two entries in all, because the second user is the one
        // signed in last.
        assertEquals("Объявление размещено", place(Robolectric.buildActivity(PlaceFlatAdvertisementActivity.class).setup().get(), "100000", 0, 0, 0));
        clickOk();
        register("Зарина", "zarina", "secret");
        cameraPhoto("photo1.jpg", "her photo");
        PlaceFlatAdvertisementActivity form = Robolectric.buildActivity(PlaceFlatAdvertisementActivity.class).setup().get();
        pickPhotos(form, 1);
        assertEquals("Объявление размещено", place(form, "200000", 0, 0, 0));
        clickOk();

        MyPlacedAdvertisementActivity mine = Robolectric.buildActivity(MyPlacedAdvertisementActivity.class).setup().get();
        ListView listView = (ListView) mine.findViewById(R.id.flatSearchResultListView);
        waitUntil(() -> listView.getAdapter() != null);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals(mine.getString(R.string.placed_flat_for_sale_list_view_header_item_title),
                text(listView.getAdapter().getView(0, null, listView), R.id.placedAdvertisementHeaderTextView));
        // The row the list shows: a second fill of the same photo would race it in ImageLoader.
        waitUntil(() -> listView.getChildCount() == 2);
        View row = listView.getChildAt(1);
        assertEquals("200000 Сомони", text(row, R.id.flatPriceTextView));
        ImageView photo = (ImageView) row.findViewById(R.id.flatPhotoImageView);
        // The photo loads in the background, so the test waits until the view holds a
        // BitmapDrawable that has a bitmap.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
    }

    @Test
    public void aRecycledMyAdvertRowShowsOnlyItsNewFlat() throws Exception {
        // No server is involved. The adapter gets the rowsWithGaps list directly, with a plain
        // FrameLayout as the parent.
        MyPlacedAdvertisementListViewAdapter adapter = new MyPlacedAdvertisementListViewAdapter(RuntimeEnvironment.getApplication(),
                rowsWithGaps(FlatForSearchResult.class));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Position 1 fills the row with storeys and floor 3/9. Positions 2 and 3 are then drawn
        // into the same row and must clear the figures left over from position 1.
        View row = adapter.getView(1, null, parent);
        assertEquals("3/9", text(row, R.id.numberOfStoreysAndFloorTextView));
        adapter.getView(2, row, parent);
        assertNoFlatFigures(row);
        adapter.getView(3, row, parent);
        assertEquals("", text(row, R.id.numberOfStoreysAndFloorTextView));
    }
}
