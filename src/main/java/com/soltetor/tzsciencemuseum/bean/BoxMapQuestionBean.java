/*
 * Model of the openTreasure reply: status codes, a floor, a count, a beacon id, box positions and
 * one question. Which fields are filled depends on retCode and flag. Those left absent stay 0 or
 * null.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * openTreasure 的应答：retCode 1 表示信标在 floorID 层；retCode 0 时 flag 1 带题目，flag 0 只带位置。
 */
public class BoxMapQuestionBean {
    private int retCode;
    private int flag;
    private int floorID;
    private int count;
    private String bluetoothID;
    private List<PositionBean> position;
    /**
     * Despite its name this is a single object, so the reply's list key must hold a JSON object,
     * not an array.
     */
    private ListBean list;

    public int getRetCode() {
        return retCode;
    }

    public int getFlag() {
        return flag;
    }

    public int getFloorID() {
        return floorID;
    }

    public int getCount() {
        return count;
    }

    public String getBluetoothID() {
        return bluetoothID;
    }

    public List<PositionBean> getPosition() {
        return position;
    }

    public ListBean getList() {
        return list;
    }

    public static class PositionBean {
        private int tp_tearsure_left;
        private int tp_tearsure_top;

        public int getTp_tearsure_left() {
            return tp_tearsure_left;
        }

        public int getTp_tearsure_top() {
            return tp_tearsure_top;
        }
    }

    public static class ListBean {
        private String q_content;
        private String ao_optionA;
        private String ao_optionB;
        private String ao_optionC;
        /**
         * The question, the three options and the answer are all plain Strings; nothing in this
         * class links the answer to an option.
         */
        private String q_answer;

        public String getQ_content() {
            return q_content;
        }

        public String getAo_optionA() {
            return ao_optionA;
        }

        public String getAo_optionB() {
            return ao_optionB;
        }

        public String getAo_optionC() {
            return ao_optionC;
        }

        public String getQ_answer() {
            return q_answer;
        }
    }
}
