/*
 * Model of a WeChat user. It reads server replies, and with a setter on every field it can be
 * edited locally before being stored again. The outer object holds retCode, the message and user;
 * the profile fields all carry the uw prefix.
 */
package com.soltetor.tzsciencemuseum.bean;

/**
 * 微信用户：registUserWX 的应答（服务器的字段名是 retMessge），也存在 WXUserSP 的 "user" 中。
 */
public class WXUserBean {
    private int retCode;
    private String retMessge;
    /**
     * Typed ListBean but holds one object, so the user key must be a JSON object. It is null when
     * the key is absent.
     */
    private ListBean user;

    /**
     * Reads 0 when the reply lacks retCode, since Gson leaves int fields at their default.
     */
    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMessge() {
        return retMessge;
    }

    public void setRetMessge(String retMessge) {
        this.retMessge = retMessge;
    }

    public ListBean getUser() {
        return user;
    }

    public void setUser(ListBean user) {
        this.user = user;
    }

    public static class ListBean {
        /**
         * uwID and uwDeleteFlag are ints and read as 0 when missing; every other field is a String
         * and reads as null.
         */
        private int uwID;
        /**
         * Keys are matched by field name, so renaming any field here stops that key from being
         * read or stored.
         */
        private String uwUnionID;
        private String uwNickName;
        /**
         * Holds the head-image path as sent; this class adds no base URL.
         */
        private String uwHeadImg;
        private String uwSex;
        private String uwBirthday;
        private String uwArea;
        private String uwSignature;
        private String uwCreateTime;
        private String uwUpdateTime;
        private int uwDeleteFlag;

        public int getUwID() {
            return uwID;
        }

        public void setUwID(int uwID) {
            this.uwID = uwID;
        }

        public String getUwUnionID() {
            return uwUnionID;
        }

        public void setUwUnionID(String uwUnionID) {
            this.uwUnionID = uwUnionID;
        }

        public String getUwNickName() {
            return uwNickName;
        }

        public void setUwNickName(String uwNickName) {
            this.uwNickName = uwNickName;
        }

        public String getUwHeadImg() {
            return uwHeadImg;
        }

        public void setUwHeadImg(String uwHeadImg) {
            this.uwHeadImg = uwHeadImg;
        }

        public String getUwSex() {
            return uwSex;
        }

        public void setUwSex(String uwSex) {
            this.uwSex = uwSex;
        }

        public String getUwBirthday() {
            return uwBirthday;
        }

        public void setUwBirthday(String uwBirthday) {
            this.uwBirthday = uwBirthday;
        }

        public String getUwArea() {
            return uwArea;
        }

        public void setUwArea(String uwArea) {
            this.uwArea = uwArea;
        }

        public String getUwSignature() {
            return uwSignature;
        }

        public void setUwSignature(String uwSignature) {
            this.uwSignature = uwSignature;
        }

        public String getUwCreateTime() {
            return uwCreateTime;
        }

        public void setUwCreateTime(String uwCreateTime) {
            this.uwCreateTime = uwCreateTime;
        }

        public String getUwUpdateTime() {
            return uwUpdateTime;
        }

        public void setUwUpdateTime(String uwUpdateTime) {
            this.uwUpdateTime = uwUpdateTime;
        }

        public int getUwDeleteFlag() {
            return uwDeleteFlag;
        }

        public void setUwDeleteFlag(int uwDeleteFlag) {
            this.uwDeleteFlag = uwDeleteFlag;
        }
    }
}
