/*
 * Part of the picture selector stand-in (see PictureConfig): asks the system picker for an image,
 * writes a compressed copy to the cache folder and gives it to PictureConfig's callback.
 */
package com.luck.picture.lib.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class PictureSelectorActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub hands picking to the system picker, whereas the real selector activity shows
        // the library's own photo grid.
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PictureConfig config = PictureConfig.getInstance();
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                File out = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
                int quality = config.options.isCompress() ? 100 - 20 * Math.max(1, config.options.getGrade()) : 100;
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                }
                config.callback.onSelectSuccess(Collections.singletonList(new LocalMedia(out.getAbsolutePath())));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
