package com.soltetor.tzsciencemuseum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.soltetor.tzsciencemuseum.activity.LaunchActivity;
import com.soltetor.tzsciencemuseum.activity.MainActivity;
import com.soltetor.tzsciencemuseum.constants.Urls;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


public class StartTest extends AppTest {

    /** The pixel in the middle of what the image view shows. */
    static int centerPixel(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** True once a loaded image other than the default avatar shows. */
    static boolean showsUserAvatar(ImageView view) {
        int pixel = centerPixel(view);
        return pixel != 0 && pixel != DEFAULT_AVATAR;
    }

    static final int DEFAULT_AVATAR = 0xFF9E9E9E;

    @Test
    public void launcherStartEndsInMainActivityOnTheHomeTabLoggedOut() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        LaunchActivity launch = start(LaunchActivity.class, launcher);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent main = waitForStarted(launch, MainActivity.class);
        assertTrue(launch.isFinishing());
        assertEquals("http://" + Urls.PINGIP + ":8080/TZScienceMuseum/", Urls.URL);

        MainActivity activity = start(MainActivity.class, main);
        assertTrue(((RadioButton) activity.findViewById(R.id.btn_home)).isChecked());
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home");
        assertNotNull(home);
        assertTrue(home.isVisible());
        assertEquals(DEFAULT_AVATAR, centerPixel((ImageView) activity.findViewById(R.id.iv_headportrait)));
    }
}
