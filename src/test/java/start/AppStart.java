/*
 * Starts the app from its splash screen under Robolectric and lets the looper and the local
 * backend run. It then prints the main screen's texts and renders that screen into
 * target/start.png; native graphics mode makes the drawing produce real pixels.
 */
package start;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalvera.think.eraire.MainActivity;
import com.jalvera.think.eraire.SplashActivity;

import jobs.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its users start it, on Robolectric as the host: the backend stand-in runs,
 * the launcher opens, the host runs what the app starts, and the screen's texts are printed and
 * its picture saved to target/start.png. Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user grants what the manifest asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must have started MainActivity within 2100 ms of looper clock, or next fails.
        settle(2100);
        MainActivity main = next(splash, MainActivity.class);
        // Services the app started while opening run before the screen is read.
        runServices();
        settle(3000);
        View screen = main.getWindow().getDecorView();
        System.out.println(texts(screen));
        // The decor view's size comes from the layout done in setup; a width or height of 0 makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream needs the target directory to exist already.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
