/*
 * Model of the user's bookings. Each entry carries bk_id rather than the activity's a_id. It is
 * Serializable, so a booking can be passed in an Intent extra.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的预约。
 */
public class MineAppointmentBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private int bk_id;
        private String a_title;
        private String a_start_time;
        private String a_image;

        public int getBk_id() {
            return bk_id;
        }

        public String getA_title() {
            return a_title;
        }

        public String getA_start_time() {
            return a_start_time;
        }

        public String getA_image() {
            return a_image;
        }
    }
}
