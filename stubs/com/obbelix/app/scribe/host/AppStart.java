/*
 * The start: starts the app on the host as the phone would. It registers the stand-ins for the
 * system providers, reports external storage as mounted, launches ActivityLauncher under
 * Robolectric, draws its window into target/start.png and prints the action bar's title and the
 * picture's path. Not a test (its name keeps it out of the test run):
 *   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.obbelix.app.scribe.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.obbelix.app.scribe.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HostProviders.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();

        View decor = launcher.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Title: " + launcher.getActionBar().getTitle());
        System.out.println("Screen: " + png);
    }
}
