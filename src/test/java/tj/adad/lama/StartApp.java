/*
 * Builds whatever activity the app's launch intent names, rather than a fixed class, so the
 * captured screen is the one a user would see first. The server must be started before setup,
 * because the launched screen may ask it for data while starting.
 */
package tj.adad.lama;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import lamaserver.LamaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the server of stubs/, launches the manifest's launcher activity under
 * Robolectric, the app's host here, and writes a PNG of the screen it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        LamaServer server = LamaServer.start();
        // The activity class is taken from the launch intent's component. Changing the manifest's
        // launcher therefore changes what is built, with no edit here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling the main looper runs the work posted to the main thread during setup, so it has
        // finished before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size. The Config qualifiers ask for a 360 by 640 dp
        // screen at xhdpi, whose factor of 2 makes 720 by 1280 pixels. NATIVE graphics mode is
        // what lets draw put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        server.stop();
    }
}
