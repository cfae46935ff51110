/* Stand-in for the picture selector's LocalMedia (see PictureConfig): the compressed copy of a picked image. */
package com.yalantis.ucrop.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
