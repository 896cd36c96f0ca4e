/*
 * Drives the main menu, a FlatForSaleMainActivity obtained from mainMenu(), through its buttons
 * and its menu items. One test runs with a user who has just been registered and one runs with no
 * user. In both, placing either kind of advert depends on being signed in. Without a user, each
 * place button gives a sign-in dialog and then LoginActivity. After a confirmed logout, the same
 * button shows the dialog again and starts nothing.
 */
package tj.adad.lama;

import org.junit.Test;

import tj.adad.lama.activities.flat_for_rent.FlatForRentAdvertisementActivity;
import tj.adad.lama.activities.flat_for_rent.SearchFlatForRentActivity;
import tj.adad.lama.activities.flat_for_sale.FlatForSaleMainActivity;
import tj.adad.lama.activities.flat_for_sale.FlatForSaleSearchActivity;
import tj.adad.lama.activities.flat_for_sale.PlaceFlatAdvertisementActivity;
import tj.adad.lama.activities.lama.LoginActivity;
import tj.adad.lama.activities.lama.MyPlacedAdvertisementActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends LamaTestCase {

    @Test
    public void buttonsOpenTheirScreensForASignedInUser() {
        // Registering first lets every button below get past the sign-in dialog. The five click
        // and next pairs run in order on one menu, and each next is given the class for the click
        // just before it.
        register("Фарход", "farhod", "secret");
        FlatForSaleMainActivity menu = mainMenu();

        click(menu, R.id.flatForSaleButton);
        next(menu, PlaceFlatAdvertisementActivity.class);
        click(menu, R.id.searchFlatForSaleButton);
        next(menu, FlatForSaleSearchActivity.class);
        click(menu, R.id.flatForRentButton);
        next(menu, FlatForRentAdvertisementActivity.class);
        click(menu, R.id.searchFlatForRentButton);
        next(menu, SearchFlatForRentActivity.class);
        clickMenuItem(menu, R.id.action_my_placed_advertisement);
        next(menu, MyPlacedAdvertisementActivity.class);
    }

    @Test
    public void placingWhileSignedOutAsksToSignIn() {
        FlatForSaleMainActivity menu = mainMenu();
        // Both place buttons take the same signed-out path: the dialog, its OK, then
        // LoginActivity. Each pass must therefore end back on the menu.
        for (int button : new int[] {R.id.flatForSaleButton, R.id.flatForRentButton}) {
            click(menu, button);
            assertEquals("Войдите в систему", awaitDialog());
            clickOk();
            next(menu, LoginActivity.class);
        }
        // Signed out, the logout item offers sign-in too.
        clickMenuItem(menu, R.id.action_logout);
        assertEquals("Войдите в систему", awaitDialog());
    }

    @Test
    public void logoutAfterConfirmBringsTheGateBack() {
        register("Фарход", "farhod", "secret");
        FlatForSaleMainActivity menu = mainMenu();

        clickMenuItem(menu, R.id.action_logout);
        assertEquals(menu.getString(R.string.logout_message), awaitDialog());
        clickOk();
        // After OK, isSigned reports id -1 and a null name, which the test treats as signed out.
        // The following click then gets only the dialog, and a null next started activity shows
        // that nothing was launched.
        assertEquals(-1, (int) LoginActivity.isSigned(menu).getId());
        assertNull(LoginActivity.isSigned(menu).getName());

        click(menu, R.id.flatForSaleButton);
        assertEquals("Войдите в систему", awaitDialog());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
