/*
 * Checks the launch path end to end with helpers inherited from AppTest. Each launch call builds
 * LaunchActivity from the launcher intent, advances the looper a second and takes the MainActivity
 * intent it fired. It then requires LaunchActivity to be finishing and tears it down, so one test
 * can launch repeatedly. The test launches three times: with PINGIP set to NO_HOST, normally, and
 * with Bluetooth reported missing, restoring each static in finally. It ends by showing
 * MainActivity from the normal run's intent.
 */
package com.soltetor.tzsciencemuseum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.soltetor.tzsciencemuseum.activity.LaunchActivity;
import com.soltetor.tzsciencemuseum.activity.MainActivity;
import com.soltetor.tzsciencemuseum.constants.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;


public class StartTest extends AppTest {

    /** The resource the image view's bitmap was decoded from. */
    static int avatarResource(ImageView view) {
        // Casts without a check, so a drawable that is not a BitmapDrawable throws
        // ClassCastException; showsUserAvatar tests the type first for that reason.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** True once a loaded image other than the default avatar shows. */
    static boolean showsUserAvatar(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && avatarResource(view) != R.mipmap.headportrait_default;
    }

    /** Starts LaunchActivity from the launcher intent and waits for it to start MainActivity. */
    static Intent launch(Intent launcher) throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        LaunchActivity launch = controller.get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent main = waitForStarted(launch, MainActivity.class);
        assertTrue(launch.isFinishing());
        // Finishing the lifecycle keeps the old activity from lingering while the same test
        // launches again.
        controller.pause().stop().destroy();
        return main;
    }

    @Test
    public void launcherStartEndsInMainActivityLoggedOutWhetherOrNotThePingAnswers() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        String url = Urls.URL;
        String pingIP = Urls.PINGIP;
        // While the ping cannot answer, the assertion below requires the start to leave Urls.URL
        // as it was.
        Urls.PINGIP = NO_HOST;
        try {
            launch(launcher);
            assertEquals(url, Urls.URL);
        } finally {
            Urls.PINGIP = pingIP;
        }
        Intent main = launch(launcher);
        // Checked after the normal launch, whose MainActivity intent is kept for the avatar check
        // at the end.
        assertEquals("http://127.0.0.1:8080/TZScienceMuseum/", Urls.URL);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // a device without Bluetooth starts too
        try {
            launch(launcher);
        } finally {
            // Restored in finally so later tests see Bluetooth as supported even if the launch
            // throws.
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }

        MainActivity activity = start(MainActivity.class, main);
        // With no one logged in, the avatar must be the default resource.
        assertEquals(R.mipmap.headportrait_default, avatarResource((ImageView) activity.findViewById(R.id.iv_headportrait)));
    }
}
