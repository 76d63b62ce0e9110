package com.haohuiyi.meeting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is this app's host. Starts MainActivity with the extras taken from the
 * system properties confMode and authorityManagement, draws its screen to target/main-screen.png
 * and prints the file's path. Run it by name (README); surefire's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStart {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property and is true only for "true", any case; an
        // unset property gives false, e.g. -DconfMode=true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_CONF_MODE, Boolean.getBoolean(MainActivity.EXTRA_CONF_MODE))
                .putExtra(MainActivity.EXTRA_AUTHORITY, Boolean.getBoolean(MainActivity.EXTRA_AUTHORITY));
        // setup runs the activity through create, start and resume, so the views exist.
        View view = Robolectric.buildActivity(MainActivity.class, intent).setup().get().getWindow().getDecorView();
        // Measure and layout must come before draw, with the same 320 x 470 as the bitmap, or the
        // picture is clipped or blank.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory; without a target folder FileOutputStream throws
        // FileNotFoundException.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file.getAbsolutePath());
    }
}
