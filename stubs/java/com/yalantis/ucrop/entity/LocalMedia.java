/* Stand-in for the picture selector's LocalMedia (see PictureConfig): a picked image and its compressed copy. */
package com.yalantis.ucrop.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private String compressPath;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
