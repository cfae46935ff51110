/*
 * Model of a floor's treasure boxes, each with int left and top values and a flag. A missing flag
 * reads 0, so such a box counts as not opened.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 一层楼的宝箱：位置和是否已打开（flag 1），count 是今天已答对的题数。
 */
public class TreasureBoxBean {
    private int count;
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int tp_tearsure_left;
        private int tp_tearsure_top;
        private int flag;

        public int getTp_tearsure_left() {
            return tp_tearsure_left;
        }

        public int getTp_tearsure_top() {
            return tp_tearsure_top;
        }

        public int getFlag() {
            return flag;
        }
    }
}
