/*
 * Declares only commentArray. Gson skips every other key, so the same reply can also be parsed as
 * ShareListBean. Each comment carries a user name, a head image and the text.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * 一条分享的评论（分享本身在同一应答的 list 中，按 ShareListBean 读取）。
 */
public class ShareListParticularBean {
    private List<CommentArrayBean> commentArray;

    public List<CommentArrayBean> getCommentArray() {
        return commentArray;
    }

    public static class CommentArrayBean {
        private String userName;
        private String headImg;
        private String shareComment;

        public String getUserName() {
            return userName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getShareComment() {
            return shareComment;
        }
    }
}
