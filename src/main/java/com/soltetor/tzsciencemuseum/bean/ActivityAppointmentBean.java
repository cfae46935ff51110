/*
 * Model of the bookable-activities reply. When parsed with Gson, keys must match these field
 * names. ListBean is Serializable, so one activity can travel whole in an Intent extra.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 可预约的活动。bookingFlag："0" 可预约，"-1" 人满，"-2" 已过期，"-3" 违约三次，"-4" 已预约。
 */
public class ActivityAppointmentBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private int a_id;
        private String a_title;
        private String a_start_time;
        private String a_image;
        /**
         * Kept as a String, so checks compare against the string codes, not ints.
         */
        private String bookingFlag;

        public int getA_id() {
            return a_id;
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

        public String getBookingFlag() {
            return bookingFlag;
        }
    }
}
