package tj.adad.lama.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builds the app's message dialogs: the message and an OK button that calls the listener.
 */
public class LamaDialog {

    public static AlertDialog.Builder createDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener);
    }
}
