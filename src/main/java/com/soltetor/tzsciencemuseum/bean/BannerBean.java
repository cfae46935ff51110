/*
 * Model of the banner reply: a list whose entries each hold an img path and a content text; absent
 * keys stay null.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 首页轮播图：图片路径（相对 Urls.URL）和说明。
 */
public class BannerBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String img;
        private String content;

        public String getImg() {
            return img;
        }

        public String getContent() {
            return content;
        }
    }
}
