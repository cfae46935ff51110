/*
 * Drives the real start path under Robolectric. The launcher intent starts LaunchActivity, the
 * looper advances one second so it can hand over, and the intent it fired starts MainActivity
 * through the inherited start helper. The home screen then gets about five seconds of wall time to
 * settle. After that, its visible texts are printed by a recursive walk and the banner is tapped
 * through its pages to collect captions. Last, the decor view is drawn into a bitmap at the
 * configured screen size.
 */
package com.soltetor.tzsciencemuseum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetor.tzsciencemuseum.activity.LaunchActivity;
import com.soltetor.tzsciencemuseum.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start (mvn -B test -Pstart): the host's part and no more. Starts LaunchActivity as the
 * launcher would, follows it to MainActivity, prints what the home screen shows and saves it as
 * target/home.png. It asserts nothing; the test command does not run it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Asks the package manager for the launcher intent instead of building one, so the
        // manifest's launcher entry is what gets exercised.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LaunchActivity launch = start(LaunchActivity.class, launcher);
        // Advances the main looper's clock by one second so delayed work posted by LaunchActivity
        // runs before its next activity is looked for.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity main = start(MainActivity.class, waitForStarted(launch, MainActivity.class));
        final View banner = main.findViewById(R.id.banner_home);
        Set<String> captions = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + 5000;
        // Each turn idles the looper and then sleeps 50 ms, so work that other threads post to the
        // main thread gets a chance to land before the screen is read.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("Home screen shows:");
        print(root);
        for (int i = 0; i < 5; i++) {
            // Child 1 is the caption view that BGABanner adds after its image. Each tap moves one
            // page on, so with fewer than five pages the captions repeat, and the LinkedHashSet
            // keeps each one once in the order seen.
            captions.add(((TextView) ((ViewGroup) banner).getChildAt(1)).getText().toString());
            banner.performClick();
        }
        System.out.println("Banner captions: " + captions);
        banner.performClick();
        // The 360 by 640 dp screen at xhdpi's factor of two gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This is a relative path, so the target folder must already exist under the working
        // directory or the stream throws FileNotFoundException.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE is skipped with its whole
     * subtree, and each non-empty TextView, buttons included, prints its text indented by two
     * spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
