/*
 * Model of this device's visit footprints. PushListAdapter shows ex_name, createTime and imgName;
 * ex_id is carried along as a String.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 本设备的参观足迹。
 */
public class PushBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String ex_id;
        private String ex_name;
        private String imgName;
        private String createTime;

        public String getEx_id() {
            return ex_id;
        }

        public String getEx_name() {
            return ex_name;
        }

        public String getImgName() {
            return imgName;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
