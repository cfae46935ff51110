/*
 * Stand-in for the picture selector library (no registry serves it): a small working replacement
 * with only the members this app calls. openPhoto opens the system image picker through
 * PictureSelectorActivity, copies the picked image, compresses it as JPEG when the options ask for
 * it, and hands it back as a LocalMedia.
 */
package com.luck.picture.lib.model;

import android.app.Activity;
import android.content.Intent;

import com.yalantis.ucrop.entity.LocalMedia;

import java.util.List;

public class PictureConfig {
    private static PictureConfig instance;
    FunctionOptions options = new FunctionOptions();
    OnSelectResultCallback callback;

    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> resultList);
    }

    public static PictureConfig getInstance() {
        if (instance == null) {
            instance = new PictureConfig();
        }
        return instance;
    }

    public void init(FunctionOptions options) {
        this.options = options;
    }

    public void openPhoto(Activity activity, OnSelectResultCallback callback) {
        this.callback = callback;
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class));
    }
}
