/*
 * Model with two independent arrays: list, whose entries each wrap a value array of areas, and
 * top3, the leading exhibits, each with an id, a name and an image name.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 三层楼的展区和人气前三的展品。
 */
public class FloorAreaBean {
    private List<ListBean> list;
    private List<Top3Bean> top3;

    public List<ListBean> getList() {
        return list;
    }

    public List<Top3Bean> getTop3() {
        return top3;
    }

    public static class ListBean {
        /**
         * Areas sit one level down: an area is reached as getList().get(i).getValue().get(j), and
         * the outer entry carries nothing else.
         */
        private List<ValueBean> value;

        public List<ValueBean> getValue() {
            return value;
        }

        public static class ValueBean {
            private int a_id;
            private String a_name;
            private String a_img;

            public int getA_id() {
                return a_id;
            }

            public String getA_name() {
                return a_name;
            }

            public String getA_img() {
                return a_img;
            }
        }
    }

    /**
     * Repeats the id, name and image fields of ExhibitAreaBean.ListBean, without praiseCount.
     */
    public static class Top3Bean {
        private String ex_id;
        private String ex_name;
        private String imgName;

        public String getEx_id() {
            return ex_id;
        }

        public String getEx_name() {
            return ex_name;
        }

        public String getImgName() {
            return imgName;
        }
    }
}
