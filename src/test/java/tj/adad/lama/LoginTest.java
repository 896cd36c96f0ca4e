/*
 * Tests sign-in and registration end to end against the stub server that LamaTestCase starts for
 * each test. Each test first registers through register, which leaves that user kept. Tests that
 * then sign in call logout first, so the stored file cannot hide the outcome. Dialog texts are
 * compared with the Russian messages the app shows for the server's error codes.
 */
package tj.adad.lama;

import org.junit.Test;
import org.robolectric.Robolectric;

import tj.adad.lama.activities.lama.LoginActivity;
import tj.adad.lama.activities.lama.RegistrationActivity;
import tj.adad.lama.async_tasks.download.entity.LoginEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends LamaTestCase {

    @Test
    public void registeringSignsTheNewUserIn() {
        register("Фарход", "farhod", "secret");

        // isSigned needs only a Context, so an activity built without setup is enough.
        LoginEntity signed = LoginActivity.isSigned(Robolectric.buildActivity(LoginActivity.class).get());
        assertEquals("Фарход", signed.getName());
        assertTrue(signed.getId() > 0);
    }

    @Test
    public void signInKeepsTheUserAndClosesTheScreen() {
        register("Фарход", "farhod", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clearing the kept user shows that the name checked afterwards comes from this sign-in
        // and not from register.
        LoginActivity.logout(login);

        type(login, R.id.loginEditText, "farhod");
        type(login, R.id.passwordEditText, "secret");
        click(login, R.id.signInButton);
        waitUntil(login::isFinishing);

        assertEquals("Фарход", LoginActivity.isSigned(login).getName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirTexts() {
        register("Фарход", "farhod", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivity.logout(login);

        type(login, R.id.loginEditText, "farhod");
        type(login, R.id.passwordEditText, "wrong");
        click(login, R.id.signInButton);
        assertEquals("Неверный логин или пароль", awaitDialog());
        clickOk();

        // An empty password is still sent. The refusal text comes back from the server, and the
        // kept id stays -1.
        type(login, R.id.passwordEditText, "");
        click(login, R.id.signInButton);
        assertEquals("Заполните все поля", awaitDialog());
        assertFalse(login.isFinishing());
        assertEquals(-1, (int) LoginActivity.isSigned(login).getId());
    }

    @Test
    public void aTakenLoginIsRefused() {
        register("Фарход", "farhod", "secret");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.nameEditText, "Другой");
        type(registration, R.id.phoneNumberEditText, "1");
        type(registration, R.id.loginEditText, "farhod");
        type(registration, R.id.passwordEditText, "x");
        click(registration, R.id.registrationButton);

        // The screen stays open after a refusal, because finish is reached only on success.
        assertEquals("Этот логин уже занят", awaitDialog());
        assertFalse(registration.isFinishing());
    }
}
