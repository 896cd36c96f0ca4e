/*
 * Creates an account and signs the new user in. register posts the name, phone number, login and
 * password to "registration" with a RegistrationResponseHandler tracked by the AsyncTaskManager.
 * On success, onTaskComplete stores the returned id and name through LoginActivity.keep and sets
 * RESULT_OK, so the calling LoginActivity finishes too; otherwise it shows
 * LoginActivity.showError's dialog. The pending handler is carried across recreation in the saved
 * state.
 */
package tj.adad.lama.activities.lama;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import tj.adad.lama.R;
import tj.adad.lama.async_tasks.async_task_manager.AsyncTaskManager;
import tj.adad.lama.async_tasks.async_task_manager.LamaJsonResponseHandler;
import tj.adad.lama.async_tasks.async_task_manager.OnTaskCompleteListener;
import tj.adad.lama.async_tasks.async_task_manager.response_handlers_instance.RegistrationResponseHandler;
import tj.adad.lama.async_tasks.download.entity.RegistrationResult;
import tj.adad.lama.async_tasks.upload.LamaRestClient;

/**
 * Registration screen: a registered user is signed in as LoginActivity signs one in, and the screen
 * returns RESULT_OK.
 */
public class RegistrationActivity extends AppCompatActivity implements OnTaskCompleteListener {

    public static final String RESPONSE_HANDLER = "response_handler";
    private AsyncTaskManager asyncTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        asyncTaskManager = new AsyncTaskManager(this, this);
        // Restores a request that was pending before recreation. A null handler leaves nothing
        // tracked.
        if (savedInstanceState != null) {
            asyncTaskManager.setupTask((LamaJsonResponseHandler) savedInstanceState.get(RESPONSE_HANDLER));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(RESPONSE_HANDLER, asyncTaskManager.retainTask());
        super.onSaveInstanceState(outState);
    }

    public void register(View view) {
        RequestParams params = new RequestParams();
        // Fields are sent exactly as typed, with no checks here. Empty or taken values come back
        // as server error codes.
        params.put("name", ((EditText) findViewById(R.id.nameEditText)).getText().toString());
        params.put("phone_number", ((EditText) findViewById(R.id.phoneNumberEditText)).getText().toString());
        params.put("login", ((EditText) findViewById(R.id.loginEditText)).getText().toString());
        params.put("password", ((EditText) findViewById(R.id.passwordEditText)).getText().toString());

        LamaJsonResponseHandler registrationResponseHandler = new RegistrationResponseHandler(getResources());
        asyncTaskManager.setupTask(registrationResponseHandler);
        LamaRestClient.post("registration", params, registrationResponseHandler);
    }

    @Override
    public void onTaskComplete(LamaJsonResponseHandler lamaJsonResponseHandler) {
        String errorCode = null;
        if (lamaJsonResponseHandler instanceof RegistrationResponseHandler) {
            RegistrationResponseHandler responseHandler = (RegistrationResponseHandler) lamaJsonResponseHandler;
            RegistrationResult registrationResult = responseHandler.getRegistrationResult();
            // Success requires a parsed result and status -1. Otherwise the server's error code,
            // for example for a taken login, selects the dialog text.
            if (registrationResult != null && responseHandler.getStatusCode() == -1) {
                LoginActivity.keep(this, registrationResult.getId(), registrationResult.getName());
                // RESULT_OK is set before finish, so LoginActivity.onActivityResult receives it
                // and closes as well.
                setResult(RESULT_OK);
                finish();
                return;
            }
            errorCode = responseHandler.getErrorMessage();
        }
        LoginActivity.showError(this, errorCode);
    }
}
