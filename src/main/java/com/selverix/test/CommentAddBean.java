/*
 * Holds the answer to adding a comment. getData() leads to a DataBean with the commenter's icon
 * path and a CommentBean with the saved comment's text, time and the ids of the comment, its post
 * and its user. Only getters exist, so the fields are filled from outside the class's own code.
 * Whether the outer class is serializable depends on BaseBean.
 */
package com.selverix.test;

import com.selverix.Bean.BaseBean;

import java.io.Serializable;

public class CommentAddBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /**
         * A fixed id keeps serialized instances readable after compatible edits to the class;
         * changing it makes earlier serialized data fail to load.
         */
        private static final long serialVersionUID = 1L;

        private String user_icon;
        private CommentBean comment;

        public String getUser_icon() {
            return user_icon;
        }

        public CommentBean getComment() {
            return comment;
        }

        public static class CommentBean implements Serializable {

            private static final long serialVersionUID = 1L;

            private String comment_content;
            private String comment_time;
            private int comment_id;
            private int comment_post;
            private int comment_user;

            public String getComment_content() {
                return comment_content;
            }

            public String getComment_time() {
                return comment_time;
            }

            public int getComment_id() {
                return comment_id;
            }

            public int getComment_post() {
                return comment_post;
            }

            public int getComment_user() {
                return comment_user;
            }
        }
    }
}
