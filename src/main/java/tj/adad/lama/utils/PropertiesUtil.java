/*
 * Looks up single string values in properties files. getErrorMessage reads errors.properties from
 * the app's assets, while getMessage reads a named file from the app's private file storage. Each
 * call reopens and reparses the file, closes the stream in a finally block, and returns null
 * rather than throwing when the file is missing or unreadable.
 */
package tj.adad.lama.utils;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

    public static final String errorPropertyFileName = "errors.properties";

    public static String getErrorMessage(Context context, String key) {

        String value = null;

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(errorPropertyFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            Properties properties = new Properties();
            try {
                // If load fails partway through, the lookup below still runs against whatever
                // entries were parsed before the error.
                properties.load(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A null key returns null without a lookup, and a key missing from the file also
            // yields null.
            if (key != null) value = properties.getProperty(key);
        }

        return value;
    }

    public static String getMessage(Context context, String propertyFileName, String key) {

        String value = null;

        InputStream inputStream = null;
        try {

            // openFileInput looks in the app's internal files directory, not in assets, so a file
            // bundled under assets is not found here.
            inputStream = context.openFileInput(propertyFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            Properties properties = new Properties();
            try {
                properties.load(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            value = properties.getProperty(key);
        }

        return value;
    }

}
