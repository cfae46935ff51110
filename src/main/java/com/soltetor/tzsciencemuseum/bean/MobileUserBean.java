/*
 * Model of a mobile-number user. It reads server replies, and because every field has a setter it
 * can also be changed locally before being stored again. The outer object carries retCode,
 * retMessage and the user profile.
 */
package com.soltetor.tzsciencemuseum.bean;

/**
 * 手机用户：登录、修改密码的应答，也存在 mobileUserSP 的 "user" 中。
 */
public class MobileUserBean {
    private int retCode;
    private String retMessage;
    /**
     * Null when the reply has no user key, so check it before reading any profile field.
     */
    private UserBean user;

    /**
     * Reads 0 when the reply lacks retCode, since Gson leaves an int field at its default.
     */
    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean {
        /**
         * Gson matches JSON keys to field names, not getters, so the keys are uMobile, uSex and so
         * on, even though the getters are getUMobile and getUSex.
         */
        private int userID;
        private String userName;
        private String password;
        private String uMobile;
        private String uSex;
        private String uBirthday;
        private String uArea;
        private String uSignature;
        /**
         * Holds the head-image path exactly as sent; this class adds no base URL.
         */
        private String uHeadImg;
        /**
         * Times stay Strings in the server's own format; nothing here parses them.
         */
        private String createTime;
        private String updateTime;
        /**
         * Like userID, this is an int, so a missing key reads as 0.
         */
        private int deleteFlag;

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getUMobile() {
            return uMobile;
        }

        public void setUMobile(String uMobile) {
            this.uMobile = uMobile;
        }

        public String getUSex() {
            return uSex;
        }

        public void setUSex(String uSex) {
            this.uSex = uSex;
        }

        public String getUBirthday() {
            return uBirthday;
        }

        public void setUBirthday(String uBirthday) {
            this.uBirthday = uBirthday;
        }

        public String getUArea() {
            return uArea;
        }

        public void setUArea(String uArea) {
            this.uArea = uArea;
        }

        public String getUSignature() {
            return uSignature;
        }

        public void setUSignature(String uSignature) {
            this.uSignature = uSignature;
        }

        public String getUHeadImg() {
            return uHeadImg;
        }

        public void setUHeadImg(String uHeadImg) {
            this.uHeadImg = uHeadImg;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public int getDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(int deleteFlag) {
            this.deleteFlag = deleteFlag;
        }
    }
}
