/*
 * Model of museum messages: each entry has a title, a creation time, an image name and an
 * e_htmlURL string, all Strings that stay null when the reply omits them.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 馆内消息（活动发布）。
 */
public class MessageBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String e_title;
        private String e_create_time;
        private String e_imgName;
        private String e_htmlURL;

        public String getE_title() {
            return e_title;
        }

        public String getE_create_time() {
            return e_create_time;
        }

        public String getE_imgName() {
            return e_imgName;
        }

        public String getE_htmlURL() {
            return e_htmlURL;
        }
    }
}
