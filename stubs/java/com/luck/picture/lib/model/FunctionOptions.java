/* Stand-in for the picture selector's options (see PictureConfig): only the setters this app calls. */
package com.luck.picture.lib.model;

public class FunctionOptions {
    private int type;
    private boolean compress;
    private int grade;
    private int themeStyle;
    private int imageSpanCount;
    private int selectMode;

    public static class Builder {
        public FunctionOptions create() {
            return new FunctionOptions();
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean isCompress() {
        return compress;
    }

    /** 1 to 3: the higher, the stronger the compression */
    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }

    public void setThemeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
    }

    public void setImageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }
}
