/*
 * Model of the user's movie tickets. Because mt_receive_flag is an int, a reply without that key
 * leaves it 0, and the ticket then reads as not received.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 我的影票。mt_receive_flag 为 0 表示未领取。
 */
public class CinemaTicketBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String mt_code;
        private String mt_create_time;
        private int mt_receive_flag;

        public String getMt_code() {
            return mt_code;
        }

        public String getMt_create_time() {
            return mt_create_time;
        }

        public int getMt_receive_flag() {
            return mt_receive_flag;
        }
    }
}
