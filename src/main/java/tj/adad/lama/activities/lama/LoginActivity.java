/*
 * Signs a user in against the server and remembers them locally. signIn posts the login and
 * password to "login" and registers a LoginResponseHandler with the AsyncTaskManager, which
 * reports back through onTaskComplete. On success, keep stores the id and name and the screen
 * closes; anything else shows an error dialog. The pending handler is saved into the instance
 * state, so a rotation during a request resumes it instead of losing it. RegistrationActivity
 * reuses keep and showError.
 */
package tj.adad.lama.activities.lama;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import tj.adad.lama.R;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.OnTaskCompleteListener;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.LoginResponseHandler;
import tj.adad.lama.async_tasks.download.entity.LoginEntity;
import tj.adad.lama.async_tasks.upload.LamaRestClient;
import tj.adad.lama.utils.LamaDialog;
import tj.adad.lama.utils.PropertiesUtil;

/**
 * Sign-in screen. Who is signed in is kept as id and name in a properties file in the app's private
 * storage; isSigned reads it back and logout removes it.
 */
public class LoginActivity extends AppCompatActivity implements OnTaskCompleteListener {

    public static final String RESPONSE_HANDLER = "response_handler";
    public static final String LOGIN_PROPERTY_FILE_NAME = "login.properties";
    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";

    private AsyncTaskManager asyncTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        asyncTaskManager = new AsyncTaskManager(this, this);
        // After recreation, the handler saved in onSaveInstanceState (null if no request was
        // pending) is attached to the new manager, so its result reaches this instance.
        if (savedInstanceState != null) {
            asyncTaskManager.setupTask((LamaJsonResponseHandler) savedInstanceState.get(RESPONSE_HANDLER));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // retainTask detaches the handler from the old manager and dismisses its dialog before the
        // activity is destroyed. The handler is stored with putSerializable.
        outState.putSerializable(RESPONSE_HANDLER, asyncTaskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    public void signIn(View view) {
        RequestParams params = new RequestParams();
        params.put("login", ((EditText) findViewById(R.id.loginEditText)).getText().toString());
        params.put("password", ((EditText) findViewById(R.id.passwordEditText)).getText().toString());

        // The handler is set up before post, so the manager is already its progress tracker when
        // the first callback arrives.
        LamaJsonResponseHandler loginResponseHandler = new LoginResponseHandler(getResources());
        asyncTaskManager.setupTask(loginResponseHandler);
        LamaRestClient.post("login", params, loginResponseHandler);
    }

    public void openRegistration(View view) {
        // Request code 1 is not checked in onActivityResult, so any OK result closes this screen.
        startActivityForResult(new Intent(this, RegistrationActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registered user is signed in already.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler) {
        // errorCode stays null for a handler of any other type, and showError turns null into the
        // connection message.
        String errorCode = null;
        if (lamaJsonResponseHandler instanceof LoginResponseHandler) {
            LoginResponseHandler responseHandler = (LoginResponseHandler) lamaJsonResponseHandler;
            LoginEntity loginEntity = responseHandler.getLoginEntity();
            // Success needs both a parsed entity and status code -1. A non-null entity with any
            // other status still goes to the error dialog.
            if (loginEntity != null && responseHandler.getStatusCode() == -1) {
                keep(this, loginEntity.getId(), loginEntity.getName());
                finish();
                return;
            }
            errorCode = responseHandler.getErrorMessage();
        }
        showError(this, errorCode);
    }

    /**
     * Shows the text errors.properties gives for the server's error code; without one, the
     * request failed and the dialog says the server can't be reached.
     */
    static void showError(Context context, String errorCode) {
        String message = PropertiesUtil.getErrorMessage(context, errorCode);
        if (message == null) {
            message = context.getString(R.string.connection_to_server_not_available);
        }
        LamaDialog.createDialog(context, message, null).create().show();
    }

    static void keep(Context context, Integer id, String name) {
        Properties properties = new Properties();
        // The id is written as decimal text, for example 42 becomes "42", and isSigned parses it
        // back with Integer.valueOf.
        properties.setProperty(ID_KEY, String.valueOf(id));
        properties.setProperty(NAME_KEY, name);
        // MODE_PRIVATE overwrites any earlier file, so signing in as another user replaces the
        // previous id and name. An IOException is only printed, and the user is then not kept.
        try (OutputStream outputStream = context.openFileOutput(LOGIN_PROPERTY_FILE_NAME, Context.MODE_PRIVATE)) {
            properties.store(outputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The kept user; with nobody signed in, an entity whose id is -1 and name null.
     */
    public static LoginEntity isSigned(Context context) {
        LoginEntity loginEntity = new LoginEntity();
        String id = PropertiesUtil.getMessage(context, LOGIN_PROPERTY_FILE_NAME, ID_KEY);
        // A missing file or key gives null, which becomes id -1. Callers test for nobody signed in
        // by comparing the id with -1, since the returned entity itself is never null.
        loginEntity.setId(id != null ? Integer.valueOf(id) : -1);
        loginEntity.setName(PropertiesUtil.getMessage(context, LOGIN_PROPERTY_FILE_NAME, NAME_KEY));
        return loginEntity;
    }

    public static void logout(Context context) {
        // After deletion, isSigned reports id -1 and a null name. If no file exists, deleteFile
        // returns false and nothing else happens.
        context.deleteFile(LOGIN_PROPERTY_FILE_NAME);
    }
}
