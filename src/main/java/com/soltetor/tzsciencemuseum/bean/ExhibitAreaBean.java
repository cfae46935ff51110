/*
 * Model of one area's exhibits. ex_id is a String here, while activity ids in other models are
 * ints. praiseCount reads 0 when the reply omits it.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 一个展区的展品。
 */
public class ExhibitAreaBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String ex_id;
        private String ex_name;
        private String imgName;
        private int praiseCount;

        public String getEx_id() {
            return ex_id;
        }

        public String getEx_name() {
            return ex_name;
        }

        public String getImgName() {
            return imgName;
        }

        public int getPraiseCount() {
            return praiseCount;
        }
    }
}
