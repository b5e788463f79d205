/*
 * Models one post with a page of its comments. getData() gives a DataBean whose post holds the
 * post itself: author icon and name, author id, time, title, content and a count. Its page holds a
 * count and a list of comment rows. Each comment row carries the commenter's icon and name, the
 * time, the text and three ids. Post fields are read only through getters, while comment rows also
 * have setters, so a row can be built in code as well as filled from an answer.
 */
package com.selverix.test;

import com.selverix.Bean.BaseBean;

import java.util.List;

public class PostInfoBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Inside DataBean the name PostBean means the nested class below, which shadows the
         * top-level com.selverix.test.PostBean. Code outside must write
         * PostInfoBean.DataBean.PostBean to reach this one.
         */
        private PostBean post;
        private PageBean page;

        public PostBean getPost() {
            return post;
        }

        public PageBean getPage() {
            return page;
        }

        public static class PostBean {

            private String user_icon;
            private String user_name;
            private int post_user;
            private String post_time;
            private String post_title;
            private String post_content;
            private String post_count;

            public String getUser_icon() {
                return user_icon;
            }

            public String getUser_name() {
                return user_name;
            }

            public int getPost_user() {
                return post_user;
            }

            public String getPost_time() {
                return post_time;
            }

            public String getPost_title() {
                return post_title;
            }

            public String getPost_content() {
                return post_content;
            }

            public String getPost_count() {
                return post_count;
            }
        }

        public static class PageBean {

            /**
             * The page's count is a String that is null until assigned, unlike the int ids inside
             * each row.
             */
            private String count;
            private List<ResultBean> result;

            public String getCount() {
                return count;
            }

            public List<ResultBean> getResult() {
                return result;
            }

            /**
             * One comment in the page. The three int ids read 0 until they are set, and the
             * Strings read null.
             */
            public static class ResultBean {

                private String user_icon;
                private String user_name;
                private String comment_time;
                private String comment_content;
                private int comment_id;
                private int comment_post;
                private int comment_user;

                public String getUser_icon() {
                    return user_icon;
                }

                public void setUser_icon(String user_icon) {
                    this.user_icon = user_icon;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getComment_time() {
                    return comment_time;
                }

                public void setComment_time(String comment_time) {
                    this.comment_time = comment_time;
                }

                public String getComment_content() {
                    return comment_content;
                }

                public void setComment_content(String comment_content) {
                    this.comment_content = comment_content;
                }

                public void setComment_id(int comment_id) {
                    this.comment_id = comment_id;
                }

                public void setComment_post(int comment_post) {
                    this.comment_post = comment_post;
                }

                public void setComment_user(int comment_user) {
                    this.comment_user = comment_user;
                }
            }
        }
    }
}
