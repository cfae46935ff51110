/*
 * Model of one page of shares. ShareParticularActivity also parses its single-share reply into
 * this class.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 分享列表的一页。
 */
public class ShareListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int shareID;
        private String userName;
        private String headImg;
        private String createTime;
        /**
         * The JSON key is sContent, matching the field, not the getter name getSContent.
         */
        private String sContent;
        private int praiseCount;
        private int commentCount;
        /**
         * Null when the reply omits shareImgList; ShareListIamgeAdapter copes because its getCount
         * treats a null list as empty.
         */
        private List<ShareImgListBean> shareImgList;

        public int getShareID() {
            return shareID;
        }

        public String getUserName() {
            return userName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getSContent() {
            return sContent;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public List<ShareImgListBean> getShareImgList() {
            return shareImgList;
        }

        public static class ShareImgListBean {
            /**
             * ShareListIamgeAdapter draws a null name as an empty cell instead of a picture.
             */
            private String imgName;

            public String getImgName() {
                return imgName;
            }
        }
    }
}
