/*
 * Builds MainActivity without AppRun's preference setup, so it starts as a fresh install would. If
 * MainActivity finishes itself and names a next activity, the launch follows that one handoff. It
 * then lays out the window at the display size and draws it into a bitmap, which is written as a
 * PNG under target.
 */
package com.velmeria.instagramdownloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app in Robolectric as a phone does and writes a PNG of its
 * window. Its name keeps it out of the default test run; start it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during start, so any activity MainActivity starts is
        // recorded before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The handoff is followed only when MainActivity is finishing and a next activity was
        // recorded; otherwise MainActivity itself is drawn.
        if (activity.isFinishing() && next != null) {
            // MainActivity handed over (to the message screen), as on a phone.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring with EXACTLY specs at the display size, then laying out at the same bounds,
        // makes the decor view fill the whole bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        // The path is relative to the working directory; if target does not exist there,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App window: " + png);
    }
}
